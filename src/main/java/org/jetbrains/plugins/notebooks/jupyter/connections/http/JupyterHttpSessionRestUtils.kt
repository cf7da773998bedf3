/*
 * Adds a GET helper to HttpSession that builds the request URI, accepts only status 200 and parses
 * the response body as untyped JSON.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

import com.fasterxml.jackson.core.JsonProcessingException
import com.intellij.openapi.diagnostic.Attachment
import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import org.jetbrains.plugins.notebooks.jackson

/**
 * @throws RuntimeExceptionWithAttachments
 */
suspend fun HttpSession.getObject(endpoint: String, query: String? = null): Any? {

  val requestURI = getRequestURI(endpoint, query)

  val response: String = executeAndCheckAsync(
    HttpSession.Request(HttpSession.Method.GET, requestURI), intArrayOf(200)
  )

  return try {
    jackson.readValue(response, Any::class.java)
  }
  catch (err: JsonProcessingException) {
    // A body that fails to parse is rethrown with the request line and the raw response attached
    // for diagnosis.
    throw RuntimeExceptionWithAttachments("GET $requestURI", err, Attachment("response.json", response))
  }
}
