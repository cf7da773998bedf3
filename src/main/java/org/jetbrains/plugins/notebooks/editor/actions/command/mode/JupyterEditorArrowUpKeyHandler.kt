/*
 * Makes the up arrow run the notebook select-cell-above action instead of the original handler,
 * but only in a Jupyter editor in command mode.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import org.jetbrains.plugins.notebooks.core.impl.actions.NotebookSelectCellAboveAction

private class JupyterEditorArrowUpKeyHandler(originalHandler: EditorActionHandler?) : JupyterModeEditorActionHandler(
  originalHandler, NotebookSelectCellAboveAction::class.java, overridesOriginal = true) {
  override fun isJupyterEditorActionEnabled(editor: Editor, dataContext: DataContext?): Boolean {
    // In edit mode this returns false, so the key falls through to ordinary caret movement.
    return super.isJupyterEditorActionEnabled(editor, dataContext) && currentMode() == NotebookEditorMode.COMMAND
  }
}
