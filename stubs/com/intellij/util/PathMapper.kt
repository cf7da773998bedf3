// Stand-in for the IDE host: mapping between local and remote paths.
package com.intellij.util

interface PathMapper {
  fun convertToLocal(remotePath: String): String
}

class PathMappingSettings {
  class PathMapping(val localRoot: String, val remoteRoot: String)
}
