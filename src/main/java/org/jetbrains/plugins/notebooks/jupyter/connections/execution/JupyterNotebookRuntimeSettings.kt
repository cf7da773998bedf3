package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution

/** Where a notebook's code runs. */
sealed interface JupyterNotebookRuntimeSettings {
  fun <T> accept(visitor: Visitor<T>): T

  interface Visitor<T> {
    fun visit(settings: JupyterNotebookOfflineSettings): T
    fun visit(settings: JupyterNotebookSessionSettings): T
    fun visit(settings: ManagedJupyterServerNotebookSessionSettings): T
  }
}

/** No kernel: the notebook is only edited. */
object JupyterNotebookOfflineSettings : JupyterNotebookRuntimeSettings {
  override fun <T> accept(visitor: JupyterNotebookRuntimeSettings.Visitor<T>): T = visitor.visit(this)
}

/** A Jupyter server already running at [url], reached with [token]. */
class JupyterNotebookSessionSettings(val url: String, val token: String) : JupyterNotebookRuntimeSettings {
  override fun <T> accept(visitor: JupyterNotebookRuntimeSettings.Visitor<T>): T = visitor.visit(this)
}

/** A server the plugin starts itself on first use. */
class ManagedJupyterServerNotebookSessionSettings(val jupyterServerExecution: JupyterServerExecution) : JupyterNotebookRuntimeSettings {
  override fun <T> accept(visitor: JupyterNotebookRuntimeSettings.Visitor<T>): T = visitor.visit(this)
}
