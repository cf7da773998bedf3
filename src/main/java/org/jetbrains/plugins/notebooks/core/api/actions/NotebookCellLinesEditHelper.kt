/*
 * Builds the text of a new cell for editors that have cell lines, and declares the handler through
 * which a notebook editor exposes its insert-cell actions.
 */
package org.jetbrains.plugins.notebooks.core.api.actions

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key
import org.jetbrains.plugins.notebooks.editor.NotebookCellLines

class NotebookCellLinesEditHelper private constructor() {
  /**
   * The marker, a line break, the text and a closing line break: makeCell("x = 1", CODE) gives
   * "#%%\nx = 1\n".
   */
  fun makeCell(text: String, type: NotebookCellLines.CellType): String? = NotebookCellLines.marker(type) + "\n" + text + "\n"

  companion object {
    private val instance = NotebookCellLinesEditHelper()

    /**
     * All editors share one instance; editors without cell support get null.
     */
    operator fun get(editor: Editor): NotebookCellLinesEditHelper? = if (NotebookCellLines.hasSupport(editor)) instance else null
  }
}

/** The cell edit actions of a notebook editor, kept in the editor's user data. */
interface NotebookEditorCellEditActionsHandler {
  fun insertCodeCellAbove()
  fun insertCodeCellBelow()
  fun insertMarkdownCellAbove()
  fun insertMarkdownCellBelow()

  companion object {
    val KEY: Key<NotebookEditorCellEditActionsHandler> = Key.create("NotebookEditorCellEditActionsHandler")
  }
}
