package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import java.util.concurrent.TimeUnit

class JupyterVarsCommandExecutor {
  /** Runs the codes silently in the kernel of the cell's notebook; gives what they printed ("" when there is no session or it fails). */
  fun executeCommands(project: Project, codes: List<String>, cell: JupyterPsiCell): String {
    val file = runReadAction { JupyterCellExecutionManager.getJupyterVirtualFile(cell) } ?: return ""
    val kernel = JupyterRuntimeService.getInstance(project).getSession(file)?.kernelClient ?: return ""
    return try {
      codes.joinToString("") { kernel.execute(it, silent = true, storeHistory = false).get(TIMEOUT_SECONDS, TimeUnit.SECONDS) }
    }
    catch (e: Exception) {
      LOG.warn("Variable commands failed in ${file.name}", e)
      ""
    }
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterVarsCommandExecutor::class.java)
    private const val TIMEOUT_SECONDS = 30L

    fun getInstance(project: Project): JupyterVarsCommandExecutor = project.getService(JupyterVarsCommandExecutor::class.java)
  }
}
