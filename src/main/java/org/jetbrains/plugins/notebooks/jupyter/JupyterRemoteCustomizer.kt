package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.ex.EditorEx
import org.jetbrains.plugins.notebooks.jupyter.editor.JUPYTER_EDITOR_KEY

@Service
class JupyterRemoteCustomizer {
  /** Makes the console's history editor the one that shows the outputs of its file's cells. */
  fun addConsoleOutputInlayManager(editor: EditorEx) {
    editor.virtualFile?.putUserData(JUPYTER_EDITOR_KEY, editor)
  }

  companion object {
    fun getInstance(): JupyterRemoteCustomizer = service()
  }
}
