/*
 * Switches the notebook editor into command mode; the action is offered only in a Jupyter file
 * while command-mode actions are not yet active, and only with the new Jupyter editor switch on.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.editor.NewJupyterEditorSwitch
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorAction
import org.jetbrains.plugins.notebooks.jupyter.actions.inJupyterFile

class JupyterTurnCommandModeOnAction : DumbAwareAction(), JupyterEditorAction {
  override fun update(event: AnActionEvent) {
    if (NewJupyterEditorSwitch.isNewJupyterEditorEnabled())
      event.presentation.setEnabledAndVisible(inJupyterFile(event) && !isCommandModeActionActive(event))
    else
      event.presentation.setEnabledAndVisible(false)
  }

  override fun actionPerformed(e: AnActionEvent) {
    // With the switch off, running the action only hides it and leaves the mode unchanged.
    if (NewJupyterEditorSwitch.isNewJupyterEditorEnabled())
      setMode(NotebookEditorMode.COMMAND)
    else
      e.presentation.setEnabledAndVisible(false)
  }
}
