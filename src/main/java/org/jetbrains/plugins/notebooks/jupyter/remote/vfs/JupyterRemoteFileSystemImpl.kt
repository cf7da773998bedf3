package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.asCoroutineDispatcher
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import java.io.IOException
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext

/**
 * The file system registered under "jupyter-remote": the files of the servers added with [addServer], copied under a
 * fresh temporary directory. Events are dispatched on the host's UI thread.
 */
class JupyterRemoteFileSystemImpl private constructor(private val servers: MutableMap<String, HttpSession>) :
  JupyterRemoteFileSystem(JupyterContentsFileStrategy { servers[it] ?: throw IOException("No Jupyter server is connected at $it") }) {
  constructor() : this(ConcurrentHashMap())

  private val root = Files.createTempDirectory("jupyter-remote")
  override val localFileRoot: Path = root.resolve("files")
  override val temporaryDirectory: Path = root.resolve("downloads")
  private val dispatcher = Executor { ApplicationManager.getApplication().invokeLater(it) }.asCoroutineDispatcher()

  override fun myDispatchingContext(): CoroutineContext = dispatcher

  /** Makes the server's files reachable under its authority (host:port), which this returns. */
  fun addServer(session: HttpSession): String = URI(session.baseUrl).let { "${it.host}:${it.port}" }.also { servers[it] = session }
}
