// Stand-in for the IDE host: remote process control.
package com.intellij.remote

import com.google.common.net.HostAndPort
import com.intellij.openapi.util.Pair
import com.intellij.util.*

interface RemoteProcessControl {
  fun getRemoteSocket(localPort: Int): Pair<String, Int>
  fun getLocalTunnel(remotePort: Int): HostAndPort
  fun getFileMappings(): List<PathMappingSettings.PathMapping>
  fun getMappingSettings(): PathMapper
}
