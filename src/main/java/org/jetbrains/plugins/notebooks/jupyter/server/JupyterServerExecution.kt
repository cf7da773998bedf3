/*
 * Starts one local jupyter-server on demand, returns a session for it, and notifies listeners when
 * that process exits.
 */
package org.jetbrains.plugins.notebooks.jupyter.server

import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.jupyter.connections.http.*
import java.io.IOException
import java.net.ServerSocket
import java.nio.file.Path
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList

fun interface JupyterServerStateListener {
  fun serverStopped()
}

class JupyterServerExecution(val rootDir: Path) {
  private val listeners = CopyOnWriteArrayList<JupyterServerStateListener>()
  private var process: Process? = null
  private lateinit var session: HttpSession

  fun addStateListener(listener: JupyterServerStateListener) = listeners.add(listener)

  @Synchronized
  fun start(): HttpSession {
    // A live process keeps its session, and the lock keeps concurrent callers from launching two
    // servers.
    if (process?.isAlive == true) return session
    // Binding port 0 finds a free port, which is released at once; with port_retries=0 the server
    // exits rather than move if the port is taken meanwhile.
    val port = ServerSocket(0).use { it.localPort }
    session = HttpSession("http://127.0.0.1:$port/", UUID.randomUUID().toString())
    val started = ProcessBuilder("/usr/bin/jupyter-server", "--allow-root", "--ip=127.0.0.1", "--port=$port",
                                 "--ServerApp.port_retries=0", "--ServerApp.token=${session.token}", "--ServerApp.root_dir=$rootDir")
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().also { process = it }
    Runtime.getRuntime().addShutdownHook(Thread { started.destroy() })
    started.onExit().thenRun { listeners.forEach { it.serverStopped() } }
    // Polls the status endpoint every 200 ms while the process lives; if it exits first, the exit
    // code goes into an IOException.
    while (started.isAlive) {
      if (runCatching { runBlocking { session.getObject("api/status") } }.isSuccess) return session
      Thread.sleep(200)
    }
    throw IOException("jupyter-server exited with code ${started.exitValue()}")
  }

  fun stop() {
    process?.destroy()
  }
}
