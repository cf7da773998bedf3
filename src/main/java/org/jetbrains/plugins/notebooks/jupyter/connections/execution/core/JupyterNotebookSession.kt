/*
 * Speaks the Jupyter kernel protocol for one notebook. Creating a client blocks while it asks the
 * server for a session and opens the kernel's channel web socket. execute sends an execute request
 * under a fresh id and returns a future. Replies are matched to that future by their parent
 * message id, their text is collected, and the future completes when the kernel reports idle for
 * it. A dead or restarting kernel, or a closed socket, fails every pending run.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage.JupyterExecutionState
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import java.io.IOException
import java.net.URI
import java.net.http.WebSocket
import java.util.UUID
import java.util.concurrent.*

class JupyterNotebookSession(http: HttpSession, path: String) {
  val kernelClient = JupyterKernelClient(http, path)
}

class JupyterKernelClient(http: HttpSession, path: String) : WebSocket.Listener {
  private class Run : CompletableFuture<String>() {
    val out = StringBuilder()
  }

  private val runs = ConcurrentHashMap<String, Run>()
  private val text = StringBuilder()
  private val webSocket: WebSocket

  @Volatile
  var executionState = JupyterExecutionState.STARTING
    private set

  init {
    val request = HttpSession.Request(HttpSession.Method.POST, http.getRequestURI("api/sessions"),
                                      jackson.writeValueAsString(mapOf("path" to path, "type" to "notebook")))
    val kernelId = jackson.readTree(runBlocking { http.executeAndCheckAsync(request, intArrayOf(201)) })["kernel"]["id"].asText()
    // Replacing the first "http" turns http into ws and https into wss.
    val uri = URI(http.getRequestURI("api/kernels/$kernelId/channels").toString().replaceFirst("http", "ws"))
    webSocket = HttpSession.client.newWebSocketBuilder().header("Authorization", "token ${http.token}").buildAsync(uri, this).join()
  }

  fun execute(code: String, silent: Boolean, storeHistory: Boolean): CompletableFuture<String> {
    val id = UUID.randomUUID().toString()
    // The run is registered before sending, so a fast reply still finds it.
    val run = Run().also { runs[id] = it }
    val message = mapOf("header" to mapOf("msg_id" to id, "msg_type" to "execute_request"), "parent_header" to mapOf<String, Any>(),
                        "metadata" to mapOf<String, Any>(), "channel" to "shell",
                        "content" to mapOf("code" to code, "silent" to silent, "store_history" to storeHistory))
    // The lock allows one send at a time, as the web socket takes no new send before the last one
    // completes.
    synchronized(webSocket) { webSocket.sendText(jackson.writeValueAsString(message), true).join() }
    return run
  }

  override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
    text.append(data)
    // Asks for the next message; without it no further onText calls arrive.
    webSocket.request(1)
    // Fragments collect in text until the last one arrives.
    if (!last) return null
    val message = jackson.readTree(text.toString()).also { text.setLength(0) }
    val content = message["content"]
    // Messages without an execution state give an empty string, which matches no state.
    val state = content.path("execution_state").asText().uppercase()
    JupyterExecutionState.entries.find { it.name == state }?.let { executionState = it }
    if (state == "DEAD" || state == "RESTARTING") failAll("The kernel died")
    val parentId = message["parent_header"].path("msg_id").asText()
    val run = runs[parentId] ?: return null
    // Results and tracebacks end with a line break, and traceback lines lose their ANSI colour
    // codes.
    when (message["header"]["msg_type"].asText()) {
      "stream" -> run.out.append(content["text"].asText())
      "execute_result", "display_data" -> content["data"]["text/plain"]?.let { run.out.append(it.asText()).append('\n') }
      "error" -> content["traceback"].forEach { run.out.append(it.asText().replace(Regex("\u001B\\[[0-9;]*m"), "")).append('\n') }
      "status" -> if (state == "IDLE") runs.remove(parentId)?.complete(run.out.toString())
    }
    return null
  }

  private fun failAll(reason: String) {
    // Removing before failing means each run is completed once.
    runs.keys.forEach { runs.remove(it)?.completeExceptionally(IOException(reason)) }
  }

  override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String): CompletionStage<*>? {
    failAll("The kernel connection closed")
    return null
  }
}
