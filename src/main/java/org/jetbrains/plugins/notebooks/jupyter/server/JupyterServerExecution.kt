package org.jetbrains.plugins.notebooks.jupyter.server

import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.getObject
import java.io.IOException
import java.net.InetAddress
import java.net.ServerSocket
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

/** A `jupyter-server` the plugin runs itself, on a free loopback port with its own token, serving [rootDir]. */
class JupyterServerExecution(val rootDir: Path, private val command: String = "/usr/bin/jupyter-server") {
  private val listeners = CopyOnWriteArrayList<JupyterServerStateListener>()
  private var process: Process? = null
  private var session: HttpSession? = null

  fun addStateListener(listener: JupyterServerStateListener) {
    listeners += listener
  }

  /** Starts the server unless it runs already and waits until it answers; gives its HTTP session. */
  @Synchronized
  fun start(): HttpSession {
    session?.let { if (process!!.isAlive) return it }
    val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    val http = HttpSession("http://127.0.0.1:$port/", UUID.randomUUID().toString())
    val started = ProcessBuilder(command, "--no-browser", "--allow-root", "--ip=127.0.0.1", "--port=$port",
                                 "--ServerApp.port_retries=0", "--ServerApp.token=${http.token}", "--ServerApp.root_dir=$rootDir")
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    process = started
    Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
    started.onExit().thenRun { listeners.forEach { it.serverStopped() } }
    // Polls the status endpoint until the server answers, for at most 60 s.
    repeat(300) {
      if (!started.isAlive) throw IOException("jupyter-server exited with code ${started.exitValue()}")
      if (runCatching { runBlocking { http.getObject("api/status") } }.isSuccess) return http.also { session = it }
      Thread.sleep(200)
    }
    started.destroy()
    throw IOException("jupyter-server did not answer on port $port")
  }

  /** Ends the server's process; the listeners hear serverStopped once it has ended. */
  fun stop() {
    process?.destroy()
  }
}
