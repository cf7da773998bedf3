// Stand-in for the IDE host: the running OS.
package com.intellij.openapi.util

object SystemInfo {
  private val osName = System.getProperty("os.name")
  val isMac = osName.startsWith("Mac")
  val isWindows = osName.startsWith("Windows")
  val isUnix = !isWindows
}
