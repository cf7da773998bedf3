// Stand-in for the IDE host: the key marking a console input in which completion pops up only on request.
package com.jetbrains.python.console.completion

import com.intellij.openapi.util.Key

object PythonConsoleAutopopupBlockingHandler {
  @JvmField
  val REPL_KEY: Key<Any> = Key.create("python.repl.console.editor")
}
