package com.jetbrains.python.docker.remote

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.util.Pair
import com.intellij.util.PathMappingSettings.PathMapping
import com.jetbrains.python.debugger.PyDebugProcess
import com.jetbrains.python.remote.PyRemotePathMapper
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class PyDockerComposeProcessHandlerTest {
  private fun python(script: String, mapper: PyRemotePathMapper? = null) =
    PyDockerComposeProcessHandler(GeneralCommandLine("/usr/bin/python3", "-c", script), mapper) { Pair("remote", it + 1) }.also {
      it.startNotify()
      repeat(250) { _ -> if (it.process.isAlive && "ready" !in it.output) Thread.sleep(20) }
    }

  @Test
  fun `first kill interrupts, the second kills`() {
    val interrupted = python("import time\ntry:\n print('ready', flush=True); time.sleep(30)\nexcept KeyboardInterrupt:\n print('bye')")
    interrupted.killProcess()
    assertTrue(interrupted.waitFor(10_000))
    assertEquals("ready\nbye\n", interrupted.output)

    val stubborn = python("import signal, time\nsignal.signal(signal.SIGINT, signal.SIG_IGN)\nprint('ready', flush=True); time.sleep(30)")
    stubborn.killProcess()
    assertFalse(stubborn.waitFor(500))
    stubborn.killProcess()
    assertTrue(stubborn.waitFor(10_000))
  }

  @Test
  fun `sockets and paths`() {
    val handler = python("", PyRemotePathMapper(listOf(PathMapping("/p", "/opt/project"))))
    assertEquals(5001, handler.getRemoteSocket(5000).second)
    assertEquals("localhost:5000", handler.getLocalTunnel(5000).toString())
    assertEquals("/p/a.py", handler.createPositionConverter(PyDebugProcess()).toLocalPath("/opt/project/a.py"))
    assertEquals("/opt/project/a.py", python("").createPositionConverter(PyDebugProcess()).toLocalPath("/opt/project/a.py"))
  }
}
