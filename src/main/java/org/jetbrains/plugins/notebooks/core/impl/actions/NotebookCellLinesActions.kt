/*
 * Base classes and helpers for actions on notebook cells. One base forwards work to the cell edit
 * handler kept in the editor's user data. The other is enabled only for an editor with cell
 * support and at least one cell, and hands subclasses its cell lines and selection. The free
 * functions edit the document text, so intervals are read again from the text afterwards.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.project.DumbAwareAction
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookEditorCellEditActionsHandler
import org.jetbrains.plugins.notebooks.core.api.getAnyEditor
import org.jetbrains.plugins.notebooks.editor.*
import org.jetbrains.plugins.notebooks.jupyter.actions.*

abstract class NotebookCellLinesWithSelectionOverrideOldActionBase : DumbAwareAction() {
  abstract fun isEnabled(event: AnActionEvent): Boolean

  override fun update(event: AnActionEvent) {
    event.presentation.isEnabled = isEnabled(event)
  }

  protected fun withCellEditActionsHandler(event: AnActionEvent, action: (NotebookEditorCellEditActionsHandler) -> Unit) {
    getAnyEditor(event.dataContext)?.getUserData(NotebookEditorCellEditActionsHandler.KEY)?.let(action)
  }
}

/** An action on the cells of an editor that has cell lines and a cell selection; enabled only there. */
abstract class NotebookCellLinesWithSelectionActionBase : DumbAwareAction() {
  override fun update(e: AnActionEvent) {
    e.presentation.isEnabled = cellsEditor(e) != null
  }

  override fun actionPerformed(e: AnActionEvent) {
    val editor = cellsEditor(e) ?: return
    // The !! holds because cellsEditor already passed the same support test that
    // cellSelectionModel checks.
    actionPerformed(e, editor, NotebookCellLines[editor], editor.cellSelectionModel!!)
  }

  abstract fun actionPerformed(event: AnActionEvent, editor: EditorImpl, cellLines: NotebookCellLines, cellSelection: NotebookCellSelectionModel)

  private fun cellsEditor(e: AnActionEvent): EditorImpl? =
    (e.getData(CommonDataKeys.EDITOR) as? EditorImpl)?.takeIf { NotebookCellLines.hasSupport(it) && NotebookCellLines[it].intervals.isNotEmpty() }
}

/** Inserts [cellText] (whole cells) before the cell at [idx], or after the last cell; gives the inserted cells. */
fun insertCells(document: Document, cellLines: NotebookCellLines, cellText: String, idx: Int): List<NotebookCellLines.Interval> {
  val intervals = cellLines.intervals
  // The text goes at the start of that cell's marker line, so it must end with a line break to
  // keep the marker on its own line.
  if (idx < intervals.size) {
    document.insertString(document.getLineStartOffset(intervals[idx].lines.first), cellText)
  }
  else {
    // A non-empty document gets a separating break and the text loses its trailing one: "#%%\na"
    // plus "#%% md\nb\n" gives "#%%\na\n#%% md\nb".
    document.insertString(document.textLength, (if (document.textLength > 0) "\n" else "") + cellText.removeSuffix("\n"))
  }
  val count = NotebookCellLines.intervalsOf(cellText.removeSuffix("\n")).size
  return cellLines.intervals.subList(idx, idx + count)
}

/** Joins the primary cell into the cell above it ([ActionDestination.UP]) or the cell below into it, by removing a marker line. */
fun mergePrimaryCell(editor: EditorImpl, cellLines: NotebookCellLines, cellSelection: NotebookCellSelectionModel, destination: ActionDestination) {
  val intervals = cellLines.intervals
  val primary = cellSelection.primarySelectedCell.ordinal
  // UP merges the primary cell into the one above, DOWN merges the next cell into the primary;
  // either way the lower cell's marker line is deleted, and cell 0 has nothing above it.
  val lower = intervals.getOrNull(if (destination == ActionDestination.UP) primary else primary + 1) ?: return
  if (lower.ordinal == 0) return
  val document = editor.document
  val markerLine = lower.lines.first
  if (markerLine + 1 < document.lineCount) document.deleteString(document.getLineStartOffset(markerLine), document.getLineStartOffset(markerLine + 1))
  else document.deleteString(document.getLineEndOffset(markerLine - 1), document.getLineEndOffset(markerLine))
}

abstract class NotebookSelectNeighbourCellActionBase(private val delta: Int) : NotebookCellLinesWithSelectionActionBase(), JupyterEditorAction {
  private fun neighbour(editor: Editor) = NotebookCellLines[editor].intervals.getOrNull(editor.cellSelectionModel!!.primarySelectedCell.ordinal + delta)

  override fun update(e: AnActionEvent) {
    super.update(e)
    // The && keeps the !! lookup from running when the base found no cells editor; at the first or
    // last cell there is no neighbour, so the action is disabled.
    e.presentation.isEnabled = e.presentation.isEnabled && neighbour(getAnyEditor(e.dataContext)!!) != null
  }

  override fun actionPerformed(event: AnActionEvent, editor: EditorImpl, cellLines: NotebookCellLines, cellSelection: NotebookCellSelectionModel) {
    neighbour(editor)?.let { cellSelection.selectSingleCell(it) }
  }
}

class NotebookSelectCellAboveAction : NotebookSelectNeighbourCellActionBase(-1)
