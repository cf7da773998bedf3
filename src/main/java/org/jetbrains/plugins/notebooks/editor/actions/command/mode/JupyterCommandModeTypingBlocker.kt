package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.TypedAction
import com.intellij.openapi.editor.actionSystem.TypedActionHandler
import com.intellij.openapi.editor.ex.EditorEx
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile

/**
 * Ensures that 'typing' actions are not accepted by editors of notebook files;
 * other editors get the default raw handler.
 */
object JupyterCommandModeTypingBlocker : TypedActionHandler {
  /**
   * This is read once, when the object is first used, so it holds whichever raw handler was set
   * before that.
   */
  val DEFAULT_RAW_HANDLER: TypedActionHandler = TypedAction.getInstance().rawHandler

  override fun execute(editor: Editor, charTyped: Char, dataContext: DataContext) {
    // The editor must be an EditorEx; any other editor fails this cast.
    val virtualFile = (editor as EditorEx).virtualFile
    // Characters typed into notebook files are dropped.
    if (virtualFile is NotebookVirtualFile)
      return
    else
      DEFAULT_RAW_HANDLER.execute(editor, charTyped, dataContext)
  }
}
