// Stand-in for the IDE host: a pair, a holder and the OS.
package com.intellij.openapi.util

/**
 * Identity equality, unlike IntelliJ's value-equal Pair.
 */
class Pair<A, B>(val first: A, val second: B)

class Ref<T>(private var value: T? = null) {
  fun get() = value
  fun set(value: T?) { this.value = value }

  companion object { fun <T> create() = Ref<T>() }
}

object SystemInfo {
  private val osName = System.getProperty("os.name")
  val isMac = osName.startsWith("Mac")
  val isWindows = osName.startsWith("Windows")
  val isUnix = !isWindows
}
