/*
 * Tests the compose process handler on a local python3 process. A first kill interrupts and a
 * second forces the kill, and tunnels and debugger paths go through the given mapper.
 */
package com.jetbrains.python.docker.remote

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.openapi.util.Pair
import com.intellij.util.PathMappingSettings.PathMapping
import com.jetbrains.python.debugger.PyDebugProcess
import com.jetbrains.python.remote.PyRemotePathMapper
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class PyDockerComposeProcessHandlerTest {
  private fun python(script: String, mapper: PyRemotePathMapper? = null) =
    PyDockerComposeProcessHandler(GeneralCommandLine("/usr/bin/python3", "-c", script), mapper) { Pair("remote", it) }

  @Test
  fun `first kill interrupts, the second kills`() {
    fun exitAfterKills(script: String, kills: Int) = python("import signal, time\n$script\nprint('ready', flush=True); time.sleep(30)").run {
      // Waiting for the ready line ensures any signal handler is set before killing.
      process.inputReader().readLine()
      repeat(kills) { killProcess() }
      process.waitFor()
    }
    // Exit codes are 128 plus the signal: SIGINT 2 ends a default script, while one ignoring
    // SIGINT survives the first kill and ends by SIGKILL 9.
    assertEquals(128 + 2, exitAfterKills("", 1))
    assertEquals(128 + 9, exitAfterKills("signal.signal(signal.SIGINT, signal.SIG_IGN)", 2))
  }

  @Test
  fun `tunnel and paths`() {
    val handler = python("", PyRemotePathMapper(listOf(PathMapping("/p", "/opt/project"))))
    assertEquals("localhost:5000", handler.getLocalTunnel(5000).toString())
    assertEquals("/p/a.py", handler.createPositionConverter(PyDebugProcess()).toLocalPath("/opt/project/a.py"))
    // Without a mapper the remote path comes back unchanged.
    assertEquals("/opt/project/a.py", python("").createPositionConverter(PyDebugProcess()).toLocalPath("/opt/project/a.py"))
  }
}
