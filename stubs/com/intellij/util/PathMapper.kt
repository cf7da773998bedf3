// Stand-in for the IDE host: path mappings.
package com.intellij.util

interface PathMapper {
  fun convertToLocal(remotePath: String): String
}

class PathMappingSettings {
  class PathMapping(val localRoot: String, val remoteRoot: String)
}
