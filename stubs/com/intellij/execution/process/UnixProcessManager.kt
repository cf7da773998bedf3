// Stand-in for the IDE host: process ids and signals on Unix.
package com.intellij.execution.process

object UnixProcessManager {
  const val SIGINT = 2

  fun getProcessId(process: Process): Int = process.pid().toInt()

  fun sendSignal(pid: Int, signal: Int): Int = ProcessBuilder("kill", "-$signal", "$pid").start().waitFor()
}
