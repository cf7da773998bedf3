/*
 * Runs a Python process under Docker Compose and serves the remote-control and debugger queries
 * about it. Path translation goes through one PyRemotePathMapper, which is shared by
 * getMappingSettings and the debugger position converter. Socket lookups are delegated to the
 * socket provider, while tunnels resolve to localhost. Stopping takes two steps: the first kill
 * request interrupts the process, and any later one force-kills it.
 */
package com.jetbrains.python.docker.remote

import com.google.common.net.HostAndPort
import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.UnixProcessManager
import com.intellij.openapi.util.Pair
import com.intellij.openapi.util.SystemInfo
import com.intellij.remote.RemoteProcessControl
import com.intellij.util.PathMapper
import com.intellij.util.PathMappingSettings
import com.jetbrains.python.debugger.PositionConverterProvider
import com.jetbrains.python.debugger.PyDebugProcess
import com.jetbrains.python.debugger.PyPositionConverter
import com.jetbrains.python.debugger.remote.vfs.PyRemotePositionConverter
import com.jetbrains.python.remote.PyRemotePathMapper
import com.jetbrains.python.remote.PyRemoteSocketToLocalHostProvider
import com.jetbrains.python.run.PythonProcessHandler
import java.util.concurrent.atomic.AtomicBoolean

class PyDockerComposeProcessHandler(commandLine: GeneralCommandLine, pathMapper: PyRemotePathMapper?,
                                    private val remoteSocketProvider: PyRemoteSocketToLocalHostProvider)
  : PythonProcessHandler(commandLine), RemoteProcessControl, PositionConverterProvider {

  /**
   * Starts empty, and nothing in this class adds to it, so getFileMappings hands back an empty
   * list.
   */
  private val fileMappings: List<PathMappingSettings.PathMapping> = ArrayList()
  /**
   * A null mapper is replaced by a fresh PyRemotePathMapper, so the getters and the converter
   * never receive null.
   */
  private val pathMapper: PyRemotePathMapper = pathMapper ?: PyRemotePathMapper()
  /**
   * Shared flag that records whether killProcess has already taken its graceful path.
   */
  private val isFirstKillProcessInvocation = AtomicBoolean(true)

  override fun getMappingSettings(): PathMapper {
    return pathMapper
  }

  override fun getRemoteSocket(localPort: Int): Pair<String, Int> {
    return remoteSocketProvider.getRemoteSocket(localPort)
  }

  /**
   * No port translation is done: remote port 5678 maps to localhost:5678.
   */
  override fun getLocalTunnel(remotePort: Int): HostAndPort {
    return HostAndPort.fromParts("localhost", remotePort)
  }

  override fun getFileMappings(): List<PathMappingSettings.PathMapping> {
    return fileMappings
  }

  override fun createPositionConverter(debugProcess: PyDebugProcess): PyPositionConverter {
    return PyRemotePositionConverter(debugProcess, pathMapper)
  }

  /**
   * On Unix, SIGINT is sent to the process id and true is returned at once, without waiting for
   * the process to exit. Platforms that are neither Windows nor Unix report false.
   */
  override fun destroyProcessGracefully(): Boolean {
    when {
      SystemInfo.isWindows -> return super.destroyProcessGracefully()
      SystemInfo.isUnix -> {
        UnixProcessManager.sendSignal(UnixProcessManager.getProcessId(process), UnixProcessManager.SIGINT)
        return true
      }
      else -> return false
    }
  }

  override fun killProcess() {
    // the first kill request stops the process gracefully, later ones kill it
    if (isFirstKillProcessInvocation.compareAndSet(true, false)) {
      // compareAndSet is atomic, so among concurrent callers exactly one takes this graceful path.
      destroyProcessGracefully()
    }
    else {
      // Any later call escalates to the parent's forced kill.
      super.killProcess()
    }
  }

}
