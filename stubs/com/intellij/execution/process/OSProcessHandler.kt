// Stand-in for the IDE host: processes and Unix signals.
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine

open class OSProcessHandler(commandLine: GeneralCommandLine) {
  val process = commandLine.createProcess()

  open fun destroyProcessGracefully(): Boolean {
    process.destroy()
    return true
  }

  open fun killProcess() { process.destroyForcibly() }
}

object UnixProcessManager {
  const val SIGINT = 2
  fun getProcessId(process: Process) = process.pid().toInt()
  /**
   * Runs the kill command, unlike the platform's direct native call.
   */
  fun sendSignal(pid: Int, signal: Int) = ProcessBuilder("kill", "-$signal", "$pid").start().waitFor()
}
