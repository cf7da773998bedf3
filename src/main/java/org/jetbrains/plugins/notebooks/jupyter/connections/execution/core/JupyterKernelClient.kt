package org.jetbrains.plugins.notebooks.jupyter.connections.execution.core

import com.fasterxml.jackson.databind.JsonNode
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage.JupyterExecutionState
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import java.io.IOException
import java.net.URI
import java.net.http.WebSocket
import java.time.Instant
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CompletionStage
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

/** A kernel's channels over the server's websocket (Jupyter messaging protocol v5, JSON). */
class JupyterKernelClient(http: HttpSession, kernelId: String) : WebSocket.Listener {
  private class Run(val future: CompletableFuture<String>, val out: StringBuilder = StringBuilder())

  private val clientSession = UUID.randomUUID().toString()
  private val runs = ConcurrentHashMap<String, Run>()
  private val text = StringBuilder()
  private val webSocket: WebSocket

  @Volatile
  var executionState: JupyterExecutionState = JupyterExecutionState.STARTING
    private set

  init {
    val uri = http.getRequestURI("api/kernels/$kernelId/channels", "session_id=$clientSession")
    webSocket = HttpSession.client.newWebSocketBuilder().header("Authorization", "token ${http.token}")
      .buildAsync(URI(uri.toString().replaceFirst("http", "ws")), this).get(60, TimeUnit.SECONDS)
  }

  /** Runs [code]; completes with what it printed, returned or raised once the kernel is idle again. */
  fun execute(code: String, silent: Boolean, storeHistory: Boolean): CompletableFuture<String> {
    val id = UUID.randomUUID().toString()
    val run = Run(CompletableFuture())
    runs[id] = run
    val none = emptyMap<String, Any>()
    val message = mapOf(
      "header" to mapOf("msg_id" to id, "msg_type" to "execute_request", "session" to clientSession, "username" to "",
                        "date" to Instant.now().toString(), "version" to "5.3"),
      "content" to mapOf("code" to code, "silent" to silent, "store_history" to storeHistory, "user_expressions" to none,
                         "allow_stdin" to false, "stop_on_error" to true),
      "parent_header" to none, "metadata" to none, "channel" to "shell", "buffers" to emptyList<Any>())
    try {
      synchronized(webSocket) { webSocket.sendText(jackson.writeValueAsString(message), true).join() }
    }
    catch (e: Exception) {
      runs.remove(id)
      run.future.completeExceptionally(e)
    }
    return run.future
  }

  fun close() {
    webSocket.sendClose(WebSocket.NORMAL_CLOSURE, "")
  }

  override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
    text.append(data)
    if (last) {
      val message = jackson.readTree(text.toString())
      text.setLength(0)
      handle(message["header"]["msg_type"].asText(), message["parent_header"].path("msg_id").asText(), message["content"])
    }
    webSocket.request(1)
    return null
  }

  private fun handle(type: String, parentId: String, content: JsonNode) {
    if (type == "status") {
      val state = content["execution_state"].asText()
      JupyterExecutionState.entries.find { it.name.equals(state, true) }?.let { executionState = it }
      if (state == "restarting" || state == "dead") failAll("The kernel died")
    }
    val run = runs[parentId] ?: return
    when (type) {
      "stream" -> run.out.append(content["text"].asText())
      "execute_result", "display_data" -> content["data"]?.get("text/plain")?.let { run.out.append(it.asText()).append('\n') }
      "error" -> content["traceback"].forEach { run.out.append(it.asText().replace(ANSI_CODES, "")).append('\n') }
      "status" -> if (content["execution_state"].asText() == "idle") runs.remove(parentId)?.future?.complete(run.out.toString())
    }
  }

  private fun failAll(reason: String) {
    runs.keys.toList().forEach { runs.remove(it)?.future?.completeExceptionally(IOException(reason)) }
  }

  override fun onClose(webSocket: WebSocket, statusCode: Int, reason: String): CompletionStage<*>? {
    failAll("The kernel connection closed")
    return null
  }

  override fun onError(webSocket: WebSocket, error: Throwable) = failAll("The kernel connection failed: $error")
}

private val ANSI_CODES = Regex("\u001B\\[[0-9;]*m")
