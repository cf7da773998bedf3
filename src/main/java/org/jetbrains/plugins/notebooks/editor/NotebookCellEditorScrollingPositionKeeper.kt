package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.util.Key

/** Keeps the selected cell in view while outputs change. */
class NotebookCellEditorScrollingPositionKeeper(private val editor: Editor) {
  private var savedOffset = -1

  fun saveSelectedCellPosition() {
    savedOffset = editor.caretModel.offset
  }

  /** Scrolls back to the selected cell unless the caret has left it meanwhile. */
  fun restoreSelectedCellPosition() {
    if (editor.caretModel.offset == savedOffset) editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
  }
}

private val KEEPER_KEY = Key.create<NotebookCellEditorScrollingPositionKeeper>("NotebookCellEditorScrollingPositionKeeper")

val Editor.notebookCellEditorScrollingPositionKeeper: NotebookCellEditorScrollingPositionKeeper?
  get() = getUserData(KEEPER_KEY) ?: NotebookCellEditorScrollingPositionKeeper(this).also { putUserData(KEEPER_KEY, it) }
