// Stand-in for the IDE host: a node type.
package com.intellij.psi.tree

/**
 * Takes no language, unlike IntelliJ's, whose constructor needs one.
 */
open class IElementType(val debugName: String) {
  override fun toString(): String = debugName
}
