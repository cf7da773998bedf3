// Stand-in for the IDE host: remote Python interpreters.
package com.jetbrains.python.remote

import com.intellij.openapi.projectRoots.SdkAdditionalData
import com.intellij.openapi.util.Pair
import com.intellij.remote.ext.Credentials
import com.intellij.util.*

class PyRemoteSdkAdditionalData(private val credentials: Credentials<*>) : SdkAdditionalData {
  fun connectionCredentials() = credentials
}

fun interface PyRemoteSocketToLocalHostProvider {
  fun getRemoteSocket(localPort: Int): Pair<String, Int>
}

class PyRemotePathMapper(private val mappings: List<PathMappingSettings.PathMapping> = emptyList()) : PathMapper {
  override fun convertToLocal(remotePath: String) =
    mappings.firstOrNull { remotePath.startsWith(it.remoteRoot) }?.let { it.localRoot + remotePath.removePrefix(it.remoteRoot) } ?: remotePath
}
