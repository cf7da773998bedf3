package org.jetbrains.plugins.notebooks.jupyter.server

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.io.path.createTempDirectory

class JupyterServerExecutionTest {
  @Test
  fun listenersHearTheServerStop() {
    val server = JupyterServerExecution(createTempDirectory("jupyter-stop"))
    val stopped = CountDownLatch(1)
    server.addStateListener { stopped.countDown() }
    server.start()
    server.stop()
    assertTrue(stopped.await(30, TimeUnit.SECONDS))
  }
}
