// Stand-in for the IDE host: reads META-INF/plugin.xml as the platform does.
package com.intellij.ide.plugins

import com.intellij.openapi.extensions.ExtensionNotApplicableException
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

object PluginDescriptor {
  private val registrations = ArrayList<Pair<String, Map<String, String>>>()

  init {
    for (url in javaClass.classLoader.getResources("META-INF/plugin.xml")) {
      val root = url.openStream().use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.documentElement
      for (group in root.childElements()) {
        val namespace = if (group.tagName == "actions") "" else group.getAttribute("defaultExtensionNs") + "."
        group.childElements().forEach { registrations.add(namespace + it.tagName to it.attributeMap()) }
      }
    }
  }

  fun extensions(pointName: String): List<Map<String, String>> = registrations.filter { it.first == pointName }.map { it.second }

  fun instantiate(className: String, vararg arguments: Any?): Any? {
    val constructor = Class.forName(className).declaredConstructors.first { it.parameterCount == arguments.size }
    constructor.isAccessible = true
    return try {
      constructor.newInstance(*arguments)
    }
    catch (e: java.lang.reflect.InvocationTargetException) {
      if (e.targetException is ExtensionNotApplicableException) null else throw e.targetException
    }
  }

  private fun Element.childElements(): List<Element> =
    (0 until childNodes.length).map { childNodes.item(it) }.filterIsInstance<Element>()

  private fun Element.attributeMap(): Map<String, String> =
    (0 until attributes.length).associate { attributes.item(it).nodeName to attributes.item(it).nodeValue }
}
