// Stand-in for the IDE host: the Python debugger's process and its path (position) converters.
package com.jetbrains.python.debugger

class PyDebugProcess

interface PyPositionConverter {
  fun toLocalPath(pythonPath: String): String
}

interface PositionConverterProvider {
  fun createPositionConverter(debugProcess: PyDebugProcess): PyPositionConverter
}
