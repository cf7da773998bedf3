package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStateListener
import java.util.concurrent.ConcurrentHashMap

/** Each notebook's runtime settings and kernel session. */
class JupyterRuntimeService {
  private val runtimes = ConcurrentHashMap<NotebookVirtualFile, JupyterNotebookRuntimeSettings>()
  private val sessions = ConcurrentHashMap<NotebookVirtualFile, JupyterNotebookSession>()

  fun getRuntime(file: NotebookVirtualFile): JupyterNotebookRuntimeSettings? = runtimes[file]

  /** Gives the notebook its runtime; a session it had is closed. */
  fun setRuntime(file: NotebookVirtualFile, settings: JupyterNotebookRuntimeSettings) {
    runtimes[file] = settings
    sessions.remove(file)?.kernelClient?.close()
  }

  /** The notebook's session; null until one is started. */
  fun getSession(file: NotebookVirtualFile): JupyterNotebookSession? = sessions[file]

  /** The notebook's session, opened from its runtime (starting a managed server) if it has none; null when offline. */
  @Synchronized
  fun startSession(file: NotebookVirtualFile): JupyterNotebookSession? {
    sessions[file]?.let { return it }
    val (http, path) = getRuntime(file)?.accept(object : JupyterNotebookRuntimeSettings.Visitor<Pair<HttpSession, String>?> {
      override fun visit(settings: JupyterNotebookOfflineSettings): Pair<HttpSession, String>? = null

      override fun visit(settings: JupyterNotebookSessionSettings) = HttpSession(settings.url, settings.token) to file.name

      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings): Pair<HttpSession, String> {
        val server = settings.jupyterServerExecution
        val http = server.start()
        server.addStateListener(JupyterServerStateListener { sessions.remove(file) })
        val path = file.toNioPath()
        return http to if (path.startsWith(server.rootDir)) server.rootDir.relativize(path).toString() else file.name
      }
    }) ?: return null
    return runBlocking { JupyterNotebookSession.start(http, path) }.also { sessions[file] = it }
  }

  companion object {
    fun getInstance(project: Project): JupyterRuntimeService = project.getService(JupyterRuntimeService::class.java)
  }
}
