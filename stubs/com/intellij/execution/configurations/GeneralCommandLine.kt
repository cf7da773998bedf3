// Stand-in for the IDE host: a command line that starts a local process.
package com.intellij.execution.configurations

class GeneralCommandLine(val exePath: String, vararg parameters: String) {
  val parameters = parameters.toList()

  fun createProcess(): Process = ProcessBuilder(listOf(exePath) + parameters).start()
}
