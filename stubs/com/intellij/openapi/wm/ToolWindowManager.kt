// Stand-in for the IDE host: a project's tool windows, and focus requests.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import java.awt.Component

enum class ToolWindowAnchor { BOTTOM }

class RegisterToolWindowTask(val id: String, val anchor: ToolWindowAnchor, val canCloseContent: Boolean)

class ToolWindowManager {
  private val toolWindows = HashMap<String, ToolWindow>()

  fun getToolWindow(id: String): ToolWindow? = synchronized(toolWindows) { toolWindows[id] }

  fun registerToolWindow(task: RegisterToolWindowTask): ToolWindow = synchronized(toolWindows) { ToolWindow().also { toolWindows[task.id] = it } }

  companion object {
    @JvmStatic
    fun getInstance(project: Project): ToolWindowManager = project.getService(ToolWindowManager::class.java)
  }
}

/** Headless: a request only records the component that gets the focus. */
class IdeFocusManager {
  @Volatile var focusedComponent: Component? = null
    private set

  fun requestFocus(component: Component, forced: Boolean) {
    focusedComponent = component
  }

  companion object {
    private val instance = IdeFocusManager()

    @JvmStatic
    fun getGlobalInstance(): IdeFocusManager = instance
  }
}
