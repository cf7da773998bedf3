package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import java.util.concurrent.ConcurrentHashMap

class JupyterRuntimeService {
  private val runtimes = ConcurrentHashMap<NotebookVirtualFile, JupyterNotebookRuntimeSettings>()
  private val sessions = ConcurrentHashMap<NotebookVirtualFile, JupyterNotebookSession>()

  fun getRuntime(file: NotebookVirtualFile): JupyterNotebookRuntimeSettings? = runtimes[file]

  fun setRuntime(file: NotebookVirtualFile, settings: JupyterNotebookRuntimeSettings) {
    runtimes[file] = settings
  }

  fun getSession(file: NotebookVirtualFile): JupyterNotebookSession? = sessions[file]

  /** The notebook's session, opened from its runtime if it has none; null when offline. */
  @Synchronized
  fun startSession(file: NotebookVirtualFile): JupyterNotebookSession? {
    sessions[file]?.let { return it }
    val (http, path) = when (val runtime = runtimes[file]) {
      is JupyterNotebookSessionSettings -> HttpSession(runtime.url, runtime.token) to file.name
      is ManagedJupyterServerNotebookSessionSettings -> with(runtime.jupyterServerExecution) {
        addStateListener { sessions.remove(file) }
        start() to rootDir.relativize(file.toNioPath()).toString()
      }
      else -> return null
    }
    return JupyterNotebookSession(http, path).also { sessions[file] = it }
  }

  companion object {
    fun getInstance(project: Project): JupyterRuntimeService = project.getService(JupyterRuntimeService::class.java)
  }
}
