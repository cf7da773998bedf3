// Stand-in for the IDE host: tool windows and focus.
package com.intellij.openapi.wm

import com.intellij.openapi.project.Project
import com.intellij.ui.content.ContentManager
import java.awt.Component
import javax.swing.Icon

enum class ToolWindowAnchor { BOTTOM }

class RegisterToolWindowTask(val id: String, anchor: ToolWindowAnchor, canCloseContent: Boolean)

class ToolWindow {
  @get:JvmName("contentManager")
  val contentManager = ContentManager()
  var isActive = false

  fun getContentManager() = contentManager

  /**
   * The icon is dropped.
   */
  fun setIcon(icon: Icon) {}

  /**
   * Also marks the window active here; in IntelliJ show alone does not, activate does.
   */
  fun show() { isActive = true }
}

class ToolWindowManager {
  private val toolWindows = HashMap<String, ToolWindow>()

  fun getToolWindow(id: String) = toolWindows[id]

  fun registerToolWindow(task: RegisterToolWindowTask) = ToolWindow().also { toolWindows[task.id] = it }

  companion object { fun getInstance(project: Project) = project.getService(ToolWindowManager::class.java) }
}

object IdeFocusManager {
  fun getGlobalInstance() = this

  fun requestFocus(component: Component, forced: Boolean) = component.requestFocusInWindow()
}
