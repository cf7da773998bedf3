// Stand-in for the IDE host: a PSI element over a node; tree changes reach the document.
package com.intellij.extapi.psi

import com.intellij.lang.ASTNode
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.*
import com.intellij.psi.*

open class ASTWrapperPsiElement(private val myNode: ASTNode) : UserDataHolderBase(), PsiElement {
  init {
    myNode.psi = this
  }

  override fun getNode(): ASTNode = myNode
  override fun getParent(): PsiElement? = myNode.treeParent?.psi
  override fun getChildren(): Array<PsiElement> = myNode.getChildren().mapNotNull { it.psi }.toTypedArray()
  override fun getFirstChild(): PsiElement? = myNode.firstChildNode?.psi
  override fun getNextSibling(): PsiElement? = myNode.treeNext?.psi
  override fun getTextRange(): TextRange = myNode.textRange
  override fun getTextOffset(): Int = myNode.startOffset
  override fun getTextLength(): Int = myNode.textLength
  override fun getText(): String = myNode.text
  override fun textMatches(text: CharSequence): Boolean = getText() == text.toString()
  override fun textMatches(element: PsiElement): Boolean = getText() == element.text
  override fun isValid(): Boolean = getContainingFile()?.let { it === this || it.isValid } == true
  override fun getContainingFile(): PsiFile? = generateSequence(myNode) { it.treeParent }.last().psi as? PsiFile
  override fun getProject(): Project = getContainingFile()!!.project

  // This stub moves the given element's own node into the tree and returns that same element,
  // where IntelliJ inserts and returns a copy; it also edits the document directly and marks it
  // committed.
  override fun addAfter(element: PsiElement, anchor: PsiElement): PsiElement {
    val documentManager = PsiDocumentManager.getInstance(getProject())
    val document = documentManager.getDocument(getContainingFile()!!)!!
    val offset = anchor.textRange.endOffset
    myNode.addChild(element.node, anchor.node.treeNext)
    document.insertString(offset, element.text)
    documentManager.markCommitted(document)
    return element
  }

  override fun toString(): String = "${javaClass.simpleName}(${myNode.elementType})"
}
