// Stand-in for the IDE host: a mutable holder of one value.
package com.intellij.openapi.util

class Ref<T> {
  private var value: T? = null
  fun get() = value
  fun set(value: T?) { this.value = value }

  companion object {
    @JvmStatic fun <T> create() = Ref<T>()
  }
}
