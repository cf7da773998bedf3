package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.application.ApplicationManager
import kotlinx.coroutines.asCoroutineDispatcher
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import java.net.URI
import java.nio.file.*
import java.util.concurrent.Executor
import kotlin.coroutines.CoroutineContext

class JupyterRemoteFileSystemImpl : JupyterRemoteFileSystem(JupyterRemoteFileStrategy()) {
  override val localFileRoot: Path = Files.createTempDirectory("jupyter-remote")
  override val temporaryDirectory: Path = localFileRoot.resolve(".downloads")

  override fun myDispatchingContext(): CoroutineContext = Executor(ApplicationManager.getApplication()::invokeLater).asCoroutineDispatcher()

  fun addServer(session: HttpSession): String = URI(session.baseUrl).let { "${it.host}:${it.port}" }.also { strategy.servers[it] = session }
}
