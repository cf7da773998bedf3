package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.fasterxml.jackson.databind.JsonNode
import com.intellij.util.io.createDirectories
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession.Method
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.nio.file.Files
import java.nio.file.Path
import java.util.Base64

/** How the remote file system reaches the files on the servers. */
interface JupyterRemoteFileStrategy {
  /** Downloads the file, or the directory with all it holds, into [localFile]. */
  suspend fun fetchIntoLocalFile(remotePath: JupyterRemotePath, localFile: Path)

  suspend fun upload(remotePath: JupyterRemotePath, content: ByteArray)

  suspend fun rename(remotePath: JupyterRemotePath, newName: String)

  suspend fun delete(remotePath: JupyterRemotePath)

  suspend fun createDirectory(remotePath: JupyterRemotePath)
}

/** Works through the server's contents API; [sessionOf] gives the server of an authority. */
class JupyterContentsFileStrategy(private val sessionOf: (String) -> HttpSession) : JupyterRemoteFileStrategy {
  override suspend fun fetchIntoLocalFile(remotePath: JupyterRemotePath, localFile: Path) =
    fetch(remotePath, request(remotePath, Method.GET, "content=0")["type"].asText(), localFile)

  private suspend fun fetch(remotePath: JupyterRemotePath, type: String, localFile: Path) {
    if (type != "directory") {
      // Asked for as a plain file, a notebook comes byte for byte as the server keeps it.
      val content = request(remotePath, Method.GET, "type=file&format=base64&content=1")["content"].asText()
      Files.write(localFile, Base64.getMimeDecoder().decode(content))
      return
    }
    localFile.createDirectories()
    for (child in request(remotePath, Method.GET, "content=1")["content"]) {
      val name = child["name"].asText()
      fetch(remotePath.resolve(name), child["type"].asText(), localFile.resolve(jupyterRemotePathToFileSystemPath(name)))
    }
  }

  override suspend fun upload(remotePath: JupyterRemotePath, content: ByteArray) {
    request(remotePath, Method.PUT, body = mapOf("type" to "file", "format" to "base64", "content" to Base64.getEncoder().encodeToString(content)))
  }

  override suspend fun rename(remotePath: JupyterRemotePath, newName: String) {
    request(remotePath, Method.PATCH, body = mapOf("path" to remotePath.parent!!.resolve(newName).jupyterPathParts.joinToString("/")))
  }

  override suspend fun delete(remotePath: JupyterRemotePath) {
    request(remotePath, Method.DELETE)
  }

  override suspend fun createDirectory(remotePath: JupyterRemotePath) {
    request(remotePath, Method.PUT, body = mapOf("type" to "directory"))
  }

  private suspend fun request(remotePath: JupyterRemotePath, method: Method, query: String? = null, body: Map<String, String>? = null): JsonNode {
    val session = sessionOf(remotePath.authority)
    val uri = session.getRequestURI("api/contents/" + remotePath.jupyterPathParts.joinToString("/"), query)
    val response = session.executeAndCheckAsync(HttpSession.Request(method, uri, body?.let(jackson::writeValueAsString)), intArrayOf(200, 201, 204))
    return jackson.readTree(response)
  }
}
