// Stand-in for the IDE host: the folded-text popup (none here).
package com.intellij.openapi.editor.impl

import com.intellij.openapi.editor.Editor

object FoldingPopupManager {
  /**
   * Does nothing here; the platform turns off the folded-text popup for that editor.
   */
  fun disableForEditor(editor: Editor) {}
}
