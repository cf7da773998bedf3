/*
 * Two command-mode actions: one selects the cell after the primary one, and the other switches the
 * shared mode back to edit. The second is shown only when the new editor is on, a notebook editor
 * is present and command mode is active.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookSelectNeighbourCellActionBase
import org.jetbrains.plugins.notebooks.editor.NewJupyterEditorSwitch
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorAction

class JupyterSelectCellBelowCommandModeAction : NotebookSelectNeighbourCellActionBase(1)

class JupyterTurnEditModeOnAction : DumbAwareAction(), JupyterEditorAction {
  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(NewJupyterEditorSwitch.isNewJupyterEditorEnabled() && isCommandModeActionActive(e))
  }

  override fun actionPerformed(e: AnActionEvent) = setMode(NotebookEditorMode.EDIT)
}
