/*
 * Base for command-mode actions that forward to another registered action; the wrapper is enabled
 * only while the new Jupyter editor switch is on and command-mode actions are active, and is
 * hidden otherwise.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.editor.NewJupyterEditorSwitch
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorAction
import kotlin.reflect.KClass

abstract class JupyterCommandModeActionWrapper(private val action: AnAction) : DumbAwareAction(), JupyterEditorAction {
  /**
   * Looks the delegate up by the class's simple name, so the action must be registered under that
   * id.
   */
  constructor(cls: KClass<out AnAction>) : this(ActionManager.getInstance().getAction(cls.java.simpleName))

  override fun update(event: AnActionEvent) {
    if (NewJupyterEditorSwitch.isNewJupyterEditorEnabled()) {
      event.presentation.isEnabled = isCommandModeActionActive(event)
    }
    else {
      event.presentation.setEnabledAndVisible(false)
    }
  }

  override fun actionPerformed(event: AnActionEvent) {
    if (NewJupyterEditorSwitch.isNewJupyterEditorEnabled()) {
      action.actionPerformed(event)
    }
    else {
      event.presentation.setEnabledAndVisible(false)
    }
  }
}
