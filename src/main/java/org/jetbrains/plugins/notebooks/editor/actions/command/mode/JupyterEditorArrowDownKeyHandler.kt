/*
 * Makes the down arrow run the select-cell-below action instead of the original handler, but only
 * in a Jupyter editor that is in command mode.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler

private class JupyterEditorArrowDownKeyHandler(originalHandler: EditorActionHandler?) : JupyterModeEditorActionHandler(
  originalHandler, JupyterSelectCellBelowCommandModeAction::class.java, overridesOriginal = true) {
  override fun isJupyterEditorActionEnabled(editor: Editor, dataContext: DataContext?): Boolean {
    // Outside command mode this is false, so the original caret movement runs.
    return super.isJupyterEditorActionEnabled(editor, dataContext) && currentMode() == NotebookEditorMode.COMMAND
  }
}
