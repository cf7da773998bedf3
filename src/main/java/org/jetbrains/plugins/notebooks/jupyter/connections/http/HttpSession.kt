/*
 * Sends token-authenticated HTTP requests to one Jupyter server. getRequestURI resolves an
 * endpoint and query against baseUrl, and executeAndCheckAsync sends a Request through the shared
 * client, returning the body only for an expected status.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

import kotlinx.coroutines.future.await
import java.io.IOException
import java.net.URI
import java.net.http.*

class HttpSession(val baseUrl: String, val token: String) {
  enum class Method { GET, POST, PUT, PATCH, DELETE }

  class Request(val method: Method, val uri: URI, val body: String? = null)

  // Resolution follows RFC 3986 rules, so a baseUrl without a trailing slash loses its last path
  // segment.
  fun getRequestURI(endpoint: String, query: String? = null) = URI(baseUrl).resolve(URI(null, null, endpoint, query, null))

  suspend fun executeAndCheckAsync(request: Request, expectedCodes: IntArray): String {
    val httpRequest = HttpRequest.newBuilder(request.uri).header("Authorization", "token $token")
      .method(request.method.name, HttpRequest.BodyPublishers.ofString(request.body ?: "")).build()
    val response = client.sendAsync(httpRequest, HttpResponse.BodyHandlers.ofString()).await()
    /**
     * Any other status throws IOException naming the method, URI, status and body.
     */
    if (response.statusCode() !in expectedCodes)
      throw IOException("${request.method} ${request.uri}: status ${response.statusCode()} ${response.body()}")
    return response.body()
  }

  companion object {
    val client: HttpClient = HttpClient.newHttpClient()
  }
}
