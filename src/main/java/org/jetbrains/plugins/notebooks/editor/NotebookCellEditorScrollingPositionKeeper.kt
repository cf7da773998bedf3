/*
 * Scrolls the caret into view when a cell position is saved; each access to the extension property
 * builds a new keeper.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.*

class NotebookCellEditorScrollingPositionKeeper(private val editor: Editor) {
  fun saveSelectedCellPosition() = editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
}

val Editor.notebookCellEditorScrollingPositionKeeper: NotebookCellEditorScrollingPositionKeeper?
  get() = NotebookCellEditorScrollingPositionKeeper(this)
