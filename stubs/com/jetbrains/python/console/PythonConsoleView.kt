// Stand-in for the IDE host: the Python console's root type and keys.
package com.jetbrains.python.console

import com.intellij.execution.console.ConsoleRootType
import com.intellij.openapi.util.Key
import com.jetbrains.python.parsing.console.PythonConsoleData

object PyConsoleRootType : ConsoleRootType("py") {
  @JvmStatic
  fun getInstance(): PyConsoleRootType = this
}

object PyConsoleUtil {
  @JvmField
  val PYTHON_CONSOLE_DATA: Key<PythonConsoleData> = Key.create("python-console-data")
}

object PythonConsoleView {
  /** Marks a console's input file. */
  @JvmField
  val CONSOLE_KEY: Key<Boolean> = Key.create("PYDEV_CONSOLE_KEY")
}
