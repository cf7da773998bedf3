package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.editor.notebookCellEditorScrollingPositionKeeper
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.editor.JUPYTER_EDITOR_KEY
import org.jetbrains.plugins.notebooks.jupyter.jupyterConsole.JupyterConsoleService
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

class JupyterCellExecutionManager(private val project: Project) {
  /**
   * Runs `code ?: the cell's code` in [session], else in the session of the cell's notebook (started from its runtime).
   * Returns at once; what the code prints, returns or raises shows as the cell's output unless [silent]; a failure to
   * run it at all reaches [onError].
   */
  fun executeCode(code: String?, cell: JupyterPsiCell, silent: Boolean, storeHistory: Boolean,
                  onError: (Throwable) -> Unit, session: JupyterNotebookSession? = null) {
    val (text, file) = runReadAction { (code ?: cell.code) to getJupyterVirtualFile(cell) }
    ApplicationManager.getApplication().executeOnPooledThread {
      try {
        val kernel = (session ?: file?.let { JupyterRuntimeService.getInstance(project).startSession(it) }
                      ?: throw IllegalStateException("No Jupyter session for ${file?.name ?: "the cell"}")).kernelClient
        kernel.execute(text, silent, storeHistory).whenComplete { output, e ->
          if (e != null) onError(e)
          else if (!silent) ApplicationManager.getApplication().invokeLater { showOutput(cell, output) }
        }
      }
      catch (e: Exception) {
        onError(e)
      }
    }
  }

  private fun showOutput(cell: JupyterPsiCell, output: String) = runReadAction {
    val editor = cell.containingFile.virtualFile?.getUserData(JUPYTER_EDITOR_KEY) ?: return@runReadAction
    editor.setCellOutput(cell.textRange.startOffset, cell.textRange.endOffset, output)
    editor.notebookCellEditorScrollingPositionKeeper?.restoreSelectedCellPosition()
  }

  companion object {
    fun getInstance(project: Project): JupyterCellExecutionManager = project.getService(JupyterCellExecutionManager::class.java)

    /** The cell's notebook; for a console cell, the notebook the console runs against. */
    fun getJupyterVirtualFile(cell: JupyterPsiCell): NotebookVirtualFile? {
      val file = cell.containingFile.virtualFile as? NotebookVirtualFile ?: return null
      return service<JupyterConsoleService>().realVirtualFiles[file] ?: file
    }
  }
}
