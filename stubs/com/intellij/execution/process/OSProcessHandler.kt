// Stand-in for the IDE host: a handler of a local process, collecting its stdout and stderr.
package com.intellij.execution.process

import com.intellij.execution.configurations.GeneralCommandLine
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

open class OSProcessHandler(commandLine: GeneralCommandLine) {
  val process: Process = commandLine.createProcess()
  private val text = StringBuffer()
  private var readers = emptyList<Thread>()
  val output: String get() = text.toString()

  fun startNotify() {
    readers = listOf(process.inputStream, process.errorStream).map { stream ->
      thread(isDaemon = true) { stream.reader().forEachLine { text.append(it).append('\n') } }
    }
  }

  open fun destroyProcessGracefully(): Boolean {
    process.destroy()
    return true
  }

  open fun killProcess() {
    process.destroyForcibly()
  }

  fun waitFor(millis: Long): Boolean =
    process.waitFor(millis, TimeUnit.MILLISECONDS).also { if (it) readers.forEach(Thread::join) }
}
