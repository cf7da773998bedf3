// Stand-in for the IDE host: what the Python parser knows about a console's input.
package com.jetbrains.python.parsing.console

class PythonConsoleData {
  var isIPythonEnabled = false
}
