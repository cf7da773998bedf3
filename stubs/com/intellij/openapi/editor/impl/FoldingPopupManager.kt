// Stand-in for the IDE host: the popup showing folded text; the stand-in shows none and only marks the editor.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.Key

object FoldingPopupManager {
  private val DISABLED = Key.create<Boolean>("FoldingPopupManager.disabled")

  @JvmStatic
  fun disableForEditor(editor: Editor) = editor.putUserData(DISABLED, true)
}
