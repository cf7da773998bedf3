/*
 * Runs code snippets on the kernel of the notebook holding a cell and returns their concatenated
 * results.
 */
package org.jetbrains.plugins.notebooks.jupyter.variables

import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.*
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import java.util.concurrent.TimeUnit

class JupyterVarsCommandExecutor {
  fun executeCommands(project: Project, codes: List<String>, cell: JupyterPsiCell): String {
    val file = runReadAction { JupyterCellExecutionManager.getJupyterVirtualFile(cell) } ?: return ""
    val kernel = JupyterRuntimeService.getInstance(project).getSession(file)?.kernelClient ?: return ""
    // Snippets run one after another, each waiting up to 30 seconds; any failure or timeout yields
    // an empty string, as does a missing file or kernel.
    return runCatching { codes.joinToString("") { kernel.execute(it, true, false).get(30, TimeUnit.SECONDS) } }.getOrDefault("")
  }

  companion object {
    fun getInstance(project: Project) = project.getService(JupyterVarsCommandExecutor::class.java)
  }
}
