package org.jetbrains.plugins.notebooks.jupyter.connections.ui

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

object JupyterErrorReporter {
  private val LOG = Logger.getInstance(JupyterErrorReporter::class.java)

  fun displayAndLogError(project: Project, e: Throwable) {
    LOG.warn("Jupyter (${project.name}): ${e.message}", e)
  }
}
