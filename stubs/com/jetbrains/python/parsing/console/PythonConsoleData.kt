// Stand-in for the IDE host: the Python parser's console data.
package com.jetbrains.python.parsing.console

class PythonConsoleData {
  var isIPythonEnabled = false
}
