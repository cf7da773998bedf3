/*
 * Gates the backspace editor action on notebook mode: a notebook editor is recognised by its file
 * editor's virtual file and a non-null notebook PSI file in the data context, and there backspace
 * is both disabled and ignored unless the current mode is edit.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.PlatformDataKeys
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import org.jetbrains.plugins.notebooks.core.api.getNotebookPsiFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.editor.NewJupyterEditorSwitch

/**
 * Lets backspace through to the original handler only outside notebook editors
 * or when the notebook is in edit mode.
 */
private class JupyterEditorBackSpaceKeyHandler(
  private val originalHandler: EditorActionHandler?) : EditorActionHandler() {
  init {
    NewJupyterEditorSwitch.extensionIsForNewJupyterEditor()
  }

  override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext): Boolean {
    // Both checks must pass, so a missing original handler leaves backspace disabled in every
    // editor.
    return backspaceShouldWork(dataContext) && originalHandler?.isEnabled(editor, caret, dataContext) == true
  }

  private fun backspaceShouldWork(dataContext: DataContext): Boolean {
    return !isNotebookEditor(dataContext) || currentMode() == NotebookEditorMode.EDIT
  }

  private fun isNotebookEditor(dataContext: DataContext): Boolean {
    // Both conditions must hold, so a notebook file whose PSI file cannot be found is treated as
    // an ordinary editor.
    return dataContext.getData(PlatformDataKeys.FILE_EDITOR)?.file is NotebookVirtualFile &&
           getNotebookPsiFile(dataContext) != null
  }

  override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext) {
    if (backspaceShouldWork(dataContext))
      originalHandler?.execute(editor, caret, dataContext)
  }
}
