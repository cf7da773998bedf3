package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.core.api.getAnyEditor
import org.jetbrains.plugins.notebooks.editor.cellSelectionModel
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.getOutputInlays

/** Hides the outputs of the selected cells. */
class NotebookOutputCollapseAllInSelectedCellsAction : AnAction() {
  override fun actionPerformed(event: AnActionEvent) {
    val editor = getAnyEditor(event.dataContext) ?: return
    val document = editor.document
    for (cell in editor.cellSelectionModel?.selectedCells.orEmpty()) {
      editor.getOutputInlays(document.getLineStartOffset(cell.lines.first), document.getLineEndOffset(cell.lines.last))
        .forEach { it.renderer.collapsed = true }
    }
  }
}
