// Stand-in for the IDE host: a remote process's sockets, tunnels and path mappings.
package com.intellij.remote

import com.google.common.net.HostAndPort
import com.intellij.openapi.util.Pair
import com.intellij.util.PathMapper
import com.intellij.util.PathMappingSettings

interface RemoteProcessControl {
  fun getRemoteSocket(localPort: Int): Pair<String, Int>
  fun getLocalTunnel(remotePort: Int): HostAndPort
  fun getFileMappings(): List<PathMappingSettings.PathMapping>
  fun getMappingSettings(): PathMapper
}
