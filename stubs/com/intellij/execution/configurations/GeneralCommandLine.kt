// Stand-in for the IDE host: a local command line.
package com.intellij.execution.configurations

class GeneralCommandLine(private vararg val command: String) {
  fun createProcess() = ProcessBuilder(*command).start()
}
