package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.diagnostic.Logger
import com.intellij.util.io.createDirectories
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Method
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.io.File
import java.nio.file.*
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

val JUPYTER_VFS_LOG = Logger.getInstance(JupyterRemoteFileSystem::class.java)

fun jupyterRemotePathToFileSystemPath(path: String): String =
  if (File.separatorChar == '\\') path.replace(Regex("[<>:\"|?*\\\\]"), "_") else path

class JupyterRemoteFileStrategy {
  val servers = ConcurrentHashMap<String, HttpSession>()

  suspend fun fetchIntoLocalFile(remotePath: JupyterRemotePath, localFile: Path) {
    if (request(remotePath, Method.GET, "content=0")["type"].asText() == "directory") {
      localFile.createDirectories()
      for (child in request(remotePath, Method.GET, "content=1")["content"]) {
        val name = child["name"].asText()
        fetchIntoLocalFile(remotePath.resolve(name), localFile.resolve(jupyterRemotePathToFileSystemPath(name)))
      }
    }
    else {
      // As a plain file, a notebook comes byte for byte as the server keeps it.
      val content = request(remotePath, Method.GET, "type=file&format=base64&content=1")["content"].asText()
      Files.write(localFile, Base64.getMimeDecoder().decode(content))
    }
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
      jackson.readTree(executeAndCheckAsync(HttpSession.Request(method, uri, body?.let(jackson::writeValueAsString)), intArrayOf(200, 201, 204)))
    }
}
