// Stand-in for the IDE host: the running operating system, from os.name.
package com.intellij.openapi.util

object SystemInfo {
  private val osName = System.getProperty("os.name").lowercase()
  val isMac = osName.startsWith("mac")
  val isWindows = osName.startsWith("windows")
  val isLinux = osName.startsWith("linux")
  val isUnix = !isWindows
}
