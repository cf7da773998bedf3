// Stand-in for the IDE host: the Python debugger's process and its path (position) converters.
package com.jetbrains.python.debugger

class PyDebugProcess

/** Converts file paths between the IDE's side and the debugged Python's side. */
interface PyPositionConverter {
  fun toPythonPath(localPath: String): String
  fun toLocalPath(pythonPath: String): String
}

interface PositionConverterProvider {
  fun createPositionConverter(debugProcess: PyDebugProcess): PyPositionConverter
}
