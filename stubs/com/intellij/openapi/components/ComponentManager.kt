// Stand-in for the IDE host: services, made once, as the descriptor registers them.
package com.intellij.openapi.components

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.*

@Target(AnnotationTarget.CLASS)
annotation class Service

open class ComponentManager : UserDataHolderBase() {
  private val project: Project? get() = this as? Project
  private val services = HashMap<Class<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  fun <T> getService(serviceClass: Class<T>): T = synchronized(services) {
    services.getOrPut(serviceClass) {
      val kind = if (project == null) "applicationService" else "projectService"
      val implementation = PluginDescriptor.extensions("com.intellij.$kind")
        .firstOrNull { it["serviceInterface"] == serviceClass.name }?.get("serviceImplementation")
      // With no registered implementation this stub builds the requested class itself, where the
      // platform gives null unless the class is a light service.
      val cls = implementation?.let { Class.forName(it) } ?: serviceClass
      val constructor = cls.declaredConstructors.first { c -> c.parameterTypes.all { it == Project::class.java } }
      constructor.isAccessible = true
      (if (constructor.parameterCount == 1) constructor.newInstance(project) else constructor.newInstance())
    }
  } as T
}

inline fun <reified T : Any> service(): T = ApplicationManager.getApplication().getService(T::class.java)

inline fun <reified T : Any> Project.service(): T = getService(T::class.java)
