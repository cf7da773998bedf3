// Stand-in for the IDE host: the disposal tree, user data keys, text ranges and computations.
package com.intellij.openapi.util

import com.intellij.openapi.Disposable
import java.util.concurrent.ConcurrentHashMap

object Disposer {
  private val children = HashMap<Disposable, MutableList<Disposable>>()
  private val disposed = ConcurrentHashMap.newKeySet<Disposable>()

  fun register(parent: Disposable, child: Disposable) = synchronized(children) {
    children.getOrPut(parent) { ArrayList() }.add(child)
  }

  fun dispose(disposable: Disposable) {
    if (!disposed.add(disposable)) return
    synchronized(children) { children.remove(disposable) }?.asReversed()?.forEach { dispose(it) }
    disposable.dispose()
  }
}

class Key<T>(private val name: String) {
  override fun toString(): String = name

  companion object {
    fun <T> create(name: String): Key<T> = Key(name)
  }
}

interface UserDataHolder {
  fun <T> getUserData(key: Key<T>): T?
  fun <T> putUserData(key: Key<T>, value: T?)
}

open class UserDataHolderBase : UserDataHolder {
  private val userData = ConcurrentHashMap<Key<*>, Any>()

  @Suppress("UNCHECKED_CAST")
  override fun <T> getUserData(key: Key<T>): T? = userData[key] as T?

  override fun <T> putUserData(key: Key<T>, value: T?) {
    if (value == null) userData.remove(key) else userData[key] = value
  }
}

/**
 * Accepts a start after the end, unlike IntelliJ's TextRange, whose constructor asserts start <=
 * end.
 */
data class TextRange(val startOffset: Int, val endOffset: Int)

fun interface Computable<T> {
  fun compute(): T
}

fun interface ThrowableComputable<T, E : Throwable> {
  fun compute(): T
}
