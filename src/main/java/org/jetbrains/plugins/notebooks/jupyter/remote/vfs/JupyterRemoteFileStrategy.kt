/*
 * Mirrors files between a Jupyter server's contents API and local copies; each call finds the
 * session registered for the path's authority and hits api/contents with JSON bodies. The file
 * system impl keeps copies under a temp directory and registers sessions by host:port. PathHashMap
 * keys values by a path's part list, so it can also find a path's direct children.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.io.createDirectories
import kotlinx.coroutines.asCoroutineDispatcher
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.*
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.io.File
import java.net.URI
import java.nio.file.*
import java.util.Base64
import java.util.concurrent.*

val JUPYTER_VFS_LOG = Logger.getInstance(JupyterRemoteFileSystem::class.java)

/**
 * On Windows, reserved characters and backslashes become underscores, so "a:b" becomes "a_b";
 * elsewhere names pass unchanged.
 */
fun jupyterRemotePathToFileSystemPath(path: String): String =
  if (File.separatorChar == '\\') path.replace(Regex("[<>:\"|?*\\\\]"), "_") else path

class JupyterRemoteFileStrategy {
  val servers = ConcurrentHashMap<String, HttpSession>()

  suspend fun fetchIntoLocalFile(remotePath: JupyterRemotePath, localFile: Path) {
    // A request without content decides the kind first. Directories are created, listed and each
    // child fetched recursively, while files come as base64, which the MIME decoder reads even
    // with line breaks.
    if (request(remotePath, Method.GET, "content=0")["type"].asText() == "directory") {
      localFile.createDirectories()
      for (child in request(remotePath, Method.GET, "content=1")["content"]) {
        val name = child["name"].asText()
        fetchIntoLocalFile(remotePath.resolve(name), localFile.resolve(jupyterRemotePathToFileSystemPath(name)))
      }
    }
    else Files.write(localFile, Base64.getMimeDecoder().decode(request(remotePath, Method.GET, "type=file&format=base64&content=1")["content"].asText()))
  }

  suspend fun upload(remotePath: JupyterRemotePath, content: ByteArray) =
    request(remotePath, Method.PUT, body = mapOf("type" to "file", "format" to "base64", "content" to Base64.getEncoder().encodeToString(content)))

  suspend fun rename(remotePath: JupyterRemotePath, newName: String) =
    request(remotePath, Method.PATCH, body = mapOf("path" to (remotePath.jupyterPathParts.dropLast(1) + newName).joinToString("/")))

  suspend fun delete(remotePath: JupyterRemotePath) = request(remotePath, Method.DELETE)

  suspend fun createDirectory(remotePath: JupyterRemotePath) = request(remotePath, Method.PUT, body = mapOf("type" to "directory"))

  private suspend fun request(remotePath: JupyterRemotePath, method: Method, query: String? = null, body: Map<String, String>? = null) =
    servers.getValue(remotePath.authority).run {
      val uri = getRequestURI("api/contents/" + remotePath.jupyterPathParts.joinToString("/"), query)
      jackson.readTree(executeAndCheckAsync(Request(method, uri, body?.let(jackson::writeValueAsString)), intArrayOf(200, 201, 204)))
    }
}

class JupyterRemoteFileSystemImpl : JupyterRemoteFileSystem(JupyterRemoteFileStrategy()) {
  override val localFileRoot = Files.createTempDirectory("jupyter-remote")
  override val temporaryDirectory = localFileRoot.resolve(".downloads")

  /**
   * Coroutines resume through invokeLater, on the UI thread.
   */
  override fun myDispatchingContext() = Executor(ApplicationManager.getApplication()::invokeLater).asCoroutineDispatcher()

  /**
   * Returns the key it stored; a URL with no explicit port yields port -1 in it.
   */
  fun addServer(session: HttpSession) = URI(session.baseUrl).let { "${it.host}:${it.port}" }.also { strategy.servers[it] = session }
}

class PathHashMap<P, S, V : Any>(private val partsOf: (P) -> List<S>) {
  private val map = ConcurrentHashMap<List<S>, V>()
  val keys: Set<List<S>> get() = map.keys

  /**
   * Paths with equal part lists share one entry, whatever P instance is passed.
   */
  operator fun get(path: P): V? = map[partsOf(path)]
  operator fun set(path: P, value: V): V? = map.put(partsOf(path), value)
  fun putIfAbsent(path: P, value: V): V? = map.putIfAbsent(partsOf(path), value)
  fun compute(path: P, remapping: (P, V?) -> V?): V? = map.compute(partsOf(path)) { _, old -> remapping(path, old) }
  fun remove(path: P): V? = map.remove(partsOf(path))
  fun clear() = map.clear()

  /**
   * Scans all keys for those exactly one part longer with this prefix; for [h:1, a] it includes
   * [h:1, a, b] but not [h:1, a, b, c] or [h:1, a] itself.
   */
  fun directValuesOf(path: P): Collection<V> =
    partsOf(path).let { parts -> map.filterKeys { it.dropLast(1) == parts }.values }

  companion object {
    fun <V : Any> createForJupyterRemotePath(): PathHashMap<JupyterRemotePath, String, V> = PathHashMap { listOf(it.authority) + it.jupyterPathParts }
  }
}
