package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.core.api.getNotebookEditor
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookCellLinesWithSelectionActionBase
import org.jetbrains.plugins.notebooks.editor.*
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorAction

/** Selects the cell below the primary one; enabled where there is one. */
class JupyterSelectCellBelowCommandModeAction : NotebookCellLinesWithSelectionActionBase(), JupyterEditorAction {
  override fun update(e: AnActionEvent) {
    super.update(e)
    val editor = getNotebookEditor(e.dataContext)
    e.presentation.isEnabled = e.presentation.isEnabled && editor != null &&
                               NotebookCellSelectionModel(editor).primarySelectedCell.ordinal < NotebookCellLines[editor].intervals.size - 1
  }

  override fun actionPerformed(event: AnActionEvent, editor: EditorImpl, cellLines: NotebookCellLines, cellSelection: NotebookCellSelectionModel) {
    cellLines.intervals.getOrNull(cellSelection.primarySelectedCell.ordinal + 1)?.let { cellSelection.selectSingleCell(it) }
  }
}

/** Turns edit mode on; enabled in a notebook editor in command mode. */
class JupyterTurnEditModeOnAction : DumbAwareAction(), JupyterEditorAction {
  override fun update(e: AnActionEvent) {
    e.presentation.setEnabledAndVisible(NewJupyterEditorSwitch.isNewJupyterEditorEnabled() && isCommandModeActionActive(e))
  }

  override fun actionPerformed(e: AnActionEvent) = setMode(NotebookEditorMode.EDIT)
}
