package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.util.concurrent.ConcurrentHashMap

class PathHashMap<P, S, V : Any>(private val partsOf: (P) -> List<S>) {
  private val map = ConcurrentHashMap<List<S>, V>()
  val keys: Set<List<S>> get() = map.keys

  operator fun get(path: P): V? = map[partsOf(path)]
  operator fun set(path: P, value: V): V? = map.put(partsOf(path), value)
  fun putIfAbsent(path: P, value: V): V? = map.putIfAbsent(partsOf(path), value)
  fun compute(path: P, remapping: (P, V?) -> V?): V? = map.compute(partsOf(path)) { _, old -> remapping(path, old) }
  fun remove(path: P): V? = map.remove(partsOf(path))
  fun clear() = map.clear()

  fun directValuesOf(path: P): Collection<V> =
    partsOf(path).let { parts -> map.filterKeys { it.size == parts.size + 1 && it.subList(0, parts.size) == parts }.values }

  companion object {
    fun <V : Any> createForJupyterRemotePath(): PathHashMap<JupyterRemotePath, String, V> = PathHashMap { listOf(it.authority) + it.jupyterPathParts }
  }
}
