// Stand-in for the IDE host: undo settings; the stand-in keeps no undo history.
package com.intellij.openapi.command.undo

import com.intellij.openapi.editor.Document

object UndoUtil {
  /**
   * Does nothing here; the platform stops recording undo for the document.
   */
  fun disableUndoFor(document: Document) {}
}
