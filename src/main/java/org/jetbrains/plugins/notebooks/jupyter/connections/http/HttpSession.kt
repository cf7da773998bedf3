package org.jetbrains.plugins.notebooks.jupyter.connections.http

import kotlinx.coroutines.future.await
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse

/** A Jupyter server reached at [baseUrl] (e.g. http://127.0.0.1:8888/) with its [token]. */
class HttpSession(val baseUrl: String, val token: String) {
  enum class Method { GET, POST, PUT, PATCH, DELETE }

  class Request(val method: Method, val uri: URI, val body: String? = null)

  /** The endpoint (e.g. "api/contents/a b.txt") under the base URL; illegal characters are quoted. */
  fun getRequestURI(endpoint: String, query: String? = null): URI {
    val base = URI(baseUrl)
    return URI(base.scheme, null, base.host, base.port, base.path.trimEnd('/') + "/" + endpoint.trimStart('/'), query, null)
  }

  /** Sends the request; gives the body, or throws when the status is not one of [expectedCodes]. */
  suspend fun executeAndCheckAsync(request: Request, expectedCodes: IntArray): String {
    val body = request.body?.let { HttpRequest.BodyPublishers.ofString(it) } ?: HttpRequest.BodyPublishers.noBody()
    val httpRequest = HttpRequest.newBuilder(request.uri).header("Authorization", "token $token")
      .method(request.method.name, body).build()
    val response = client.sendAsync(httpRequest, HttpResponse.BodyHandlers.ofString()).await()
    if (response.statusCode() !in expectedCodes)
      throw IOException("${request.method} ${request.uri}: status ${response.statusCode()} ${response.body().take(500)}")
    return response.body()
  }

  companion object {
    val client: HttpClient = HttpClient.newHttpClient()
  }
}
