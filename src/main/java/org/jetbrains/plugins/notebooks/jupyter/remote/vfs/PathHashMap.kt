package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.util.concurrent.ConcurrentHashMap

/** A concurrent map from paths of type [P], keyed by their lists of parts [S]. */
class PathHashMap<P, S, V : Any>(private val partsOf: (P) -> List<S>) {
  private val map = ConcurrentHashMap<List<S>, V>()

  val keys: Set<List<S>> get() = map.keys

  operator fun get(path: P): V? = map[partsOf(path)]

  /** Returns the previous value. */
  operator fun set(path: P, value: V): V? = map.put(partsOf(path), value)

  fun putIfAbsent(path: P, value: V): V? = map.putIfAbsent(partsOf(path), value)

  fun compute(path: P, remapping: (P, V?) -> V?): V? = map.compute(partsOf(path)) { _, old -> remapping(path, old) }

  fun remove(path: P): V? = map.remove(partsOf(path))

  fun clear() = map.clear()

  /** Values whose paths are the children of [path]. */
  fun directValuesOf(path: P): Sequence<V> {
    val parts = partsOf(path)
    return map.entries.asSequence().filter { (key) -> key.size == parts.size + 1 && key.subList(0, parts.size) == parts }.map { it.value }
  }

  companion object {
    fun <V : Any> createForJupyterRemotePath(): PathHashMap<JupyterRemotePath, String, V> =
      PathHashMap { listOf(it.authority) + it.jupyterPathParts }
  }
}
