// Stand-in for the IDE host: a remote position converter.
package com.jetbrains.python.debugger.remote.vfs

import com.intellij.util.PathMapper
import com.jetbrains.python.debugger.*

class PyRemotePositionConverter(debugProcess: PyDebugProcess, private val pathMapper: PathMapper) : PyPositionConverter {
  override fun toLocalPath(pythonPath: String) = pathMapper.convertToLocal(pythonPath)
}
