// Stand-in for the IDE host: a no-autopopup key.
package com.jetbrains.python.console.completion

import com.intellij.openapi.util.Key

object PythonConsoleAutopopupBlockingHandler {
  val REPL_KEY = Key.create<Any>("python.repl.console.editor")
}
