// Stand-in for the IDE host: Python console keys and history type.
package com.jetbrains.python.console

import com.intellij.openapi.util.Key
import com.jetbrains.python.parsing.console.PythonConsoleData

object PyConsoleRootType {
  fun getInstance() = this
}

object PyConsoleUtil {
  val PYTHON_CONSOLE_DATA = Key.create<PythonConsoleData>("python-console-data")
}

object PythonConsoleView {
  val CONSOLE_KEY = Key.create<Boolean>("PYDEV_CONSOLE_KEY")
}
