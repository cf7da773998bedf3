// Stand-in for the IDE host: turning undo off for a document.
package com.intellij.openapi.command.undo

import com.intellij.openapi.command.CommandProcessor
import com.intellij.openapi.editor.Document

object UndoUtil {
  @JvmStatic
  fun disableUndoFor(document: Document) = document.putUserData(CommandProcessor.UNDO_DISABLED, true)
}
