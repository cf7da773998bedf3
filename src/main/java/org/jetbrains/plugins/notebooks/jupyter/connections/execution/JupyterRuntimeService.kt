/*
 * Remembers how each notebook file reaches a kernel and caches one session per file. Settings are
 * offline, a server URL with a token, or a managed server; only the last two can start a session.
 * The managed server's state listener removes the cached session, so the next start builds a new
 * one.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import java.util.concurrent.ConcurrentHashMap

sealed interface JupyterNotebookRuntimeSettings {
  /**
   * The sealed when covers every settings type, so a new type needs a branch here and a visit
   * method.
   */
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

class JupyterRuntimeService {
  private val runtimes = ConcurrentHashMap<NotebookVirtualFile, JupyterNotebookRuntimeSettings>()
  private val sessions = ConcurrentHashMap<NotebookVirtualFile, JupyterNotebookSession>()

  fun getRuntime(file: NotebookVirtualFile) = runtimes[file]

  fun setRuntime(file: NotebookVirtualFile, settings: JupyterNotebookRuntimeSettings) = runtimes.set(file, settings)

  fun getSession(file: NotebookVirtualFile) = sessions[file]

  /**
   * Synchronized so two callers cannot build two sessions for one file.
   */
  @Synchronized
  fun startSession(file: NotebookVirtualFile): JupyterNotebookSession? = sessions.getOrPut(file) {
    // Offline or unset settings return null and cache nothing.
    when (val runtime = runtimes[file]) {
      is JupyterNotebookSessionSettings -> JupyterNotebookSession(HttpSession(runtime.url, runtime.token), file.name)
      is ManagedJupyterServerNotebookSessionSettings -> with(runtime.jupyterServerExecution) {
        addStateListener { sessions.remove(file) }
        // The session path is the notebook's path relative to the server root.
        JupyterNotebookSession(start(), rootDir.relativize(file.toNioPath()).toString())
      }
      else -> return null
    }
  }

  companion object {
    fun getInstance(project: Project) = project.getService(JupyterRuntimeService::class.java)
  }
}
