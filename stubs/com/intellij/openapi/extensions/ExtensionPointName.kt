// Stand-in for the IDE host: extension points filled from the plugin descriptor.
package com.intellij.openapi.extensions

import com.intellij.ide.plugins.PluginDescriptor

class ExtensionPointName<T : Any>(val name: String) {
  private val registered = ArrayList<T>()

  @Suppress("UNCHECKED_CAST")
  val extensionList: List<T>
    get() = synchronized(registered) {
      // Creates descriptor extensions once per name, in file order, ignoring the platform's order
      // attribute.
      extensions.getOrPut(name) {
        PluginDescriptor.extensions(name).mapNotNull { PluginDescriptor.instantiate(it["implementation"] ?: it.getValue("instance")) }
      } as List<T> + registered
    }

  fun registerExtension(extension: T) = synchronized(registered) { registered.add(extension) }

  fun <V : T> findExtensionOrFail(cls: Class<V>): V = cls.cast(extensionList.firstOrNull { cls.isInstance(it) } ?: error("Could not find extension: $cls"))

  companion object {
    private val extensions = HashMap<String, List<Any>>()

    fun <T : Any> create(name: String): ExtensionPointName<T> = ExtensionPointName(name)
  }
}

class ExtensionNotApplicableException private constructor() : RuntimeException(null, null, false, false) {
  companion object {
    val INSTANCE = ExtensionNotApplicableException()

    fun create(): ExtensionNotApplicableException = INSTANCE
  }
}
