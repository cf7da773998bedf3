// Stand-in for the IDE host: something that can be disposed.
package com.intellij.openapi

fun interface Disposable {
  fun dispose()
}
