/*
 * Marks as collapsed every output inlay between the start of a selected cell's first line and the
 * end of its last line, for each selected cell; without an editor or cell selection nothing
 * happens.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.*
import org.jetbrains.plugins.notebooks.core.api.getAnyEditor
import org.jetbrains.plugins.notebooks.editor.cellSelectionModel
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.getOutputInlays

class NotebookOutputCollapseAllInSelectedCellsAction : AnAction() {
  override fun actionPerformed(event: AnActionEvent) {
    val editor = getAnyEditor(event.dataContext) ?: return
    for (cell in editor.cellSelectionModel?.selectedCells.orEmpty()) editor.document.run {
      editor.getOutputInlays(getLineStartOffset(cell.lines.first), getLineEndOffset(cell.lines.last)).forEach { it.renderer.collapsed = true }
    }
  }
}
