package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

/** Hooks around cell execution; by default they only log. */
@Service
class JupyterCustomizer {
  fun onExecutionStarted(cell: JupyterPsiCell) {
    LOG.debug("Execution started in the cell at ${cell.textRange}")
  }

  companion object {
    private val LOG = Logger.getInstance(JupyterCustomizer::class.java)

    fun getInstance(): JupyterCustomizer = service()
  }
}
