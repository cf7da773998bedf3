/*
 * A predicate that is true only for Jackson ObjectNode values; null and every other value give
 * false.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

import com.fasterxml.jackson.databind.node.ObjectNode

private object ObjectNodeFilter : (Any?) -> Boolean {
  override fun invoke(it: Any?): Boolean = it is ObjectNode
}
