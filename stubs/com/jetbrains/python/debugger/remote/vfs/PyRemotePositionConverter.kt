// Stand-in for the IDE host: the debugger's converter for a remote Python, through a path mapper.
package com.jetbrains.python.debugger.remote.vfs

import com.intellij.util.PathMapper
import com.jetbrains.python.debugger.PyDebugProcess
import com.jetbrains.python.debugger.PyPositionConverter

class PyRemotePositionConverter(val debugProcess: PyDebugProcess, private val pathMapper: PathMapper) : PyPositionConverter {
  override fun toLocalPath(pythonPath: String) = pathMapper.convertToLocal(pythonPath)
}
