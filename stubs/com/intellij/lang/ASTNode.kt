// Stand-in for the IDE host: syntax tree nodes, languages and a plain parser definition.
package com.intellij.lang

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType

/**
 * No registry of ids is kept here, so two languages may share an id, unlike the platform's
 * Language, which registers each id and rejects a second one.
 */
open class Language(val id: String) {
  override fun toString(): String = id
}

interface ParserDefinition {
  fun parse(text: CharSequence): ASTNode
  fun createElement(node: ASTNode): PsiElement
}

class ASTNode(val elementType: IElementType, private var leafText: String? = null) {
  private val childNodes = ArrayList<ASTNode>()
  var treeParent: ASTNode? = null
    private set
  var psi: PsiElement? = null

  val text: String get() = leafText ?: childNodes.joinToString("") { it.text }
  val textLength: Int get() = text.length
  val startOffset: Int get() = treeParent?.let { parent -> parent.startOffset + parent.childNodes.takeWhile { it !== this }.sumOf { it.textLength } } ?: 0
  val textRange: TextRange get() = startOffset.let { TextRange(it, it + textLength) }
  val firstChildNode: ASTNode? get() = childNodes.firstOrNull()
  val treeNext: ASTNode? get() = treeParent?.childNodes?.let { siblings -> siblings.getOrNull(siblings.indexOfFirst { it === this } + 1) }

  fun getChildren(): List<ASTNode> = childNodes.toList()

  fun addChild(child: ASTNode, anchorBefore: ASTNode? = null) {
    child.treeParent?.removeChild(child)
    val index = childNodes.indexOfFirst { it === anchorBefore }
    childNodes.add(if (index < 0) childNodes.size else index, child)
    child.treeParent = this
  }

  fun removeChild(child: ASTNode) {
    childNodes.removeIf { it === child }
    child.treeParent = null
  }

  fun replaceContentFrom(other: ASTNode) {
    childNodes.toList().forEach { removeChild(it) }
    leafText = other.leafText
    other.childNodes.toList().forEach { addChild(it) }
  }
}
