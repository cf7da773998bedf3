/*
 * Inserts an empty code or markdown cell above or below the primary selected cell. isEnabled and
 * actionPerformed share the direction and cell type given to the constructor. For non-Jupyter
 * editors with a cell selection model, actionPerformed edits the document directly through
 * NotebookCellLines. Only when that path does not run does it pass the matching insert method of
 * NotebookEditorCellEditActionsHandler to withCellEditActionsHandler.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.ScrollType
import org.jetbrains.plugins.notebooks.core.api.getAnyEditor
import org.jetbrains.plugins.notebooks.core.api.getNotebookEditor
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookCellLinesEditHelper
import org.jetbrains.plugins.notebooks.core.api.actions.NotebookEditorCellEditActionsHandler
import org.jetbrains.plugins.notebooks.editor.NotebookCellLines
import org.jetbrains.plugins.notebooks.editor.cellSelectionModel
import org.jetbrains.plugins.notebooks.editor.hasCellSelectionModelSupport
import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination
import org.jetbrains.plugins.notebooks.jupyter.editor.isJupyter

sealed class NotebookInsertCell(private val direction: ActionDestination, private val cellType: NotebookCellLines.CellType) :
    NotebookCellLinesWithSelectionOverrideOldActionBase() {

  /**
   * Probes with makeCell("", cellType), so the action is offered only when the editor's edit
   * helper can produce text for this cell type.
   */
  override fun isEnabled(event: AnActionEvent): Boolean =
    // If there is a notebook editor then this class is not responsible for enabling the action.
    // Otherwise, the option should be available if there is another generic editor.
    getNotebookEditor(event.dataContext) != null ||
    getAnyEditor(event.dataContext)
      ?.takeIf { it.hasCellSelectionModelSupport && NotebookCellLines.hasSupport(it) }
      ?.takeIf { NotebookCellLinesEditHelper[it]?.makeCell("", cellType) != null } != null

  override fun actionPerformed(event: AnActionEvent) {
    val isJupyter = getAnyEditor(event.dataContext)?.isJupyter == true
    // True only after the write command below has run. A Jupyter editor, an editor without
    // NotebookCellLines support or one with no cell selection model leaves it false and routes to
    // the fallback.
    val wasHandled = !isJupyter && getAnyEditor(event.dataContext)?.let { editor ->
      if (NotebookCellLines.hasSupport(editor)) {
        val cellLines = NotebookCellLines[editor]
        editor.cellSelectionModel?.let { cellSelection ->
          val editHelper = NotebookCellLinesEditHelper[editor] ?: return
          val cellText = editHelper.makeCell("", cellType) ?: return
          val project = event.project ?: return

          // Here IS edit command
          WriteCommandAction.writeCommandAction(project)
            .withName(templateText)
            .run<RuntimeException> {
              // UP inserts at the selected cell's ordinal, pushing that cell down, and DOWN
              // inserts after it; for example, ordinal 3 gives index 3 or 4.
              val idx = when (direction) {
                ActionDestination.UP -> cellSelection.primarySelectedCell.ordinal
                ActionDestination.DOWN -> cellSelection.primarySelectedCell.ordinal + 1
              }

              val document = editor.document
              val newCells = insertCells(document, cellLines, cellText, idx)
              // Moves the selection onto the first inserted cell, if any was created, before
              // scrolling to the caret.
              newCells.firstOrNull()?.let {
                cellSelection.selectSingleCell(it)
              }
              editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
            }
          true
        }
      }
      else null
    } == true

    // Fall back to the cell edit actions handler when the generic editor did not handle the insertion
    if (!wasHandled) {
      when (cellType) {
        NotebookCellLines.CellType.CODE -> {
          when (direction) {
            ActionDestination.UP -> withCellEditActionsHandler(event, NotebookEditorCellEditActionsHandler::insertCodeCellAbove)
            ActionDestination.DOWN -> withCellEditActionsHandler(event, NotebookEditorCellEditActionsHandler::insertCodeCellBelow)
          }
        }

        NotebookCellLines.CellType.MARKDOWN -> {
          when (direction) {
            ActionDestination.UP -> withCellEditActionsHandler(event, NotebookEditorCellEditActionsHandler::insertMarkdownCellAbove)
            ActionDestination.DOWN -> withCellEditActionsHandler(event, NotebookEditorCellEditActionsHandler::insertMarkdownCellBelow)
          }
        }
      }
    }
  }

}
