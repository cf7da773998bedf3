// Stand-in for the IDE host: a pair and a mutable holder.
package com.intellij.openapi.util

class Pair<A, B>(val first: A, val second: B)

class Ref<T>(private var value: T? = null) {
  fun get() = value
  fun set(value: T?) { this.value = value }

  companion object {
    fun <T> create() = Ref<T>()
  }
}
