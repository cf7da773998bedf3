/*
 * Two application services: the execution hook does nothing, and the remote customizer stores the
 * editor in its file's user data, which is where cell execution looks for the editor to show
 * output in.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.components.*
import com.intellij.openapi.editor.ex.EditorEx
import org.jetbrains.plugins.notebooks.jupyter.editor.JUPYTER_EDITOR_KEY
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

@Service
class JupyterCustomizer {
  fun onExecutionStarted(cell: JupyterPsiCell) {}

  companion object {
    fun getInstance(): JupyterCustomizer = service()
  }
}

@Service
class JupyterRemoteCustomizer {
  fun addConsoleOutputInlayManager(editor: EditorEx) {
    editor.virtualFile?.putUserData(JUPYTER_EDITOR_KEY, editor)
  }

  companion object {
    fun getInstance(): JupyterRemoteCustomizer = service()
  }
}
