/*
 * Logs a throwable as a warning with its stack trace, prefixed by the project name.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.ui

import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.project.Project

object JupyterErrorReporter {
  fun displayAndLogError(project: Project, e: Throwable) =
    Logger.getInstance(JupyterErrorReporter::class.java).warn("Jupyter (${project.name}): ${e.message}", e)
}
