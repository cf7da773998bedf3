// Stand-in for the IDE host: debugger position converters.
package com.jetbrains.python.debugger

class PyDebugProcess

interface PyPositionConverter {
  fun toLocalPath(pythonPath: String): String
}

interface PositionConverterProvider {
  fun createPositionConverter(debugProcess: PyDebugProcess): PyPositionConverter
}
