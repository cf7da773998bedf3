/*
 * Runs a cell's code on a kernel and shows the result under the cell. The code and file are read
 * under a read action, and the kernel call runs on a pooled thread. A non-silent result is applied
 * on the event thread to the editor stored in the file's user data. Output is one block inlay per
 * cell, replaced on each run.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.*
import com.intellij.openapi.components.service
import com.intellij.openapi.editor.*
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.editor.JUPYTER_EDITOR_KEY
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleService
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

class JupyterCellExecutionManager(private val project: Project) {
  fun executeCode(code: String?, cell: JupyterPsiCell, silent: Boolean, storeHistory: Boolean,
                  onError: (Throwable) -> Unit, session: JupyterNotebookSession? = null) {
    val (text, file) = runReadAction { (code ?: cell.code) to getJupyterVirtualFile(cell) }
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        // A file that is not a notebook file, or one without session settings, gives no session;
        // the error is caught below and passed to onError.
        val kernel = (session ?: file?.let { JupyterRuntimeService.getInstance(project).startSession(it) }
                      ?: error("No Jupyter session for ${file?.name}")).kernelClient
        // The callback runs on the thread that completes the future, or at once if it is already
        // done, so onError may run off the event thread.
        kernel.execute(text, silent, storeHistory).whenComplete { output, e ->
          if (e != null) onError(e)
          else if (!silent) ApplicationManager.getApplication().invokeLater {
            runReadAction {
              // Without a stored editor the output is dropped.
              val editor = cell.containingFile.virtualFile?.getUserData(JUPYTER_EDITOR_KEY)
              cell.textRange.run { editor?.setCellOutput(startOffset, endOffset, output) }
            }
          }
        }
      }
      catch (e: Exception) {
        onError(e)
      }
    }
  }

  companion object {
    fun getInstance(project: Project) = project.getService(JupyterCellExecutionManager::class.java)

    fun getJupyterVirtualFile(cell: JupyterPsiCell) =
      (cell.containingFile.virtualFile as? NotebookVirtualFile)?.let { service<JupyterConsoleService>().realVirtualFiles[it] ?: it }
  }
}

class JupyterOutputRenderer(val text: String) : EditorCustomElementRenderer {
  var collapsed = false
}

@Suppress("UNCHECKED_CAST")
fun Editor.getOutputInlays(startOffset: Int, endOffset: Int): List<Inlay<JupyterOutputRenderer>> =
  inlayModel.getBlockElementsInRange(startOffset, endOffset).filter { it.renderer is JupyterOutputRenderer } as List<Inlay<JupyterOutputRenderer>>

fun Editor.setCellOutput(startOffset: Int, endOffset: Int, text: String) {
  // The inlay goes at the end of the line holding the range's last character; maxOf keeps an empty
  // range on its start line.
  val end = document.getLineEndOffset(document.getLineNumber(maxOf(startOffset, endOffset - 1)))
  getOutputInlays(startOffset, end).forEach { it.dispose() }
  if (text.isNotEmpty()) inlayModel.addBlockElement(end, true, false, 0, JupyterOutputRenderer(text))
}
