package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession

/** A notebook's kernel session on a Jupyter server. */
class JupyterNotebookSession private constructor(http: HttpSession, kernelId: String) {
  val kernelClient = JupyterKernelClient(http, kernelId)

  companion object {
    /** Opens a python3 kernel session for [path] and connects to the kernel's channels. */
    suspend fun start(http: HttpSession, path: String): JupyterNotebookSession {
      val body = jackson.writeValueAsString(mapOf("path" to path, "type" to "notebook", "kernel" to mapOf("name" to "python3")))
      val request = HttpSession.Request(HttpSession.Method.POST, http.getRequestURI("api/sessions"), body)
      val session = jackson.readTree(http.executeAndCheckAsync(request, intArrayOf(200, 201)))
      return JupyterNotebookSession(http, session["kernel"]["id"].asText())
    }
  }
}
