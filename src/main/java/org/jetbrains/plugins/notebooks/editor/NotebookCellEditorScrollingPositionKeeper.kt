package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.*

/** Brings the selected cell into view before a run changes its outputs. */
class NotebookCellEditorScrollingPositionKeeper(private val editor: Editor) {
  fun saveSelectedCellPosition() = editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
}

val Editor.notebookCellEditorScrollingPositionKeeper: NotebookCellEditorScrollingPositionKeeper?
  get() = NotebookCellEditorScrollingPositionKeeper(this)
