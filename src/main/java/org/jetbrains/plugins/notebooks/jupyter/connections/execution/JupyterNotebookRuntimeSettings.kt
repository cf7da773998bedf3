package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution

sealed interface JupyterNotebookRuntimeSettings {
  fun <T> accept(visitor: Visitor<T>): T = when (this) {
    is JupyterNotebookOfflineSettings -> visitor.visit(this)
    is JupyterNotebookSessionSettings -> visitor.visit(this)
    is ManagedJupyterServerNotebookSessionSettings -> visitor.visit(this)
  }

  interface Visitor<T> {
    fun visit(settings: JupyterNotebookOfflineSettings): T
    fun visit(settings: JupyterNotebookSessionSettings): T
    fun visit(settings: ManagedJupyterServerNotebookSessionSettings): T
  }
}

object JupyterNotebookOfflineSettings : JupyterNotebookRuntimeSettings

class JupyterNotebookSessionSettings(val url: String, val token: String) : JupyterNotebookRuntimeSettings

class ManagedJupyterServerNotebookSessionSettings(val jupyterServerExecution: JupyterServerExecution) : JupyterNotebookRuntimeSettings
