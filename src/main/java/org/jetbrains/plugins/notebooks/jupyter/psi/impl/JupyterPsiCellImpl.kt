/*
 * Derives cell facts from the node. cellType maps the first line's marker type, or code when there
 * is no marker, to JupyterCellType by constant name. code joins the SOURCE children and drops one
 * trailing line break unless no sibling follows.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi.impl

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.ASTNode
import org.jetbrains.plugins.notebooks.editor.NotebookCellLines
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.*

class JupyterPsiCellImpl(node: ASTNode) : ASTWrapperPsiElement(node), JupyterPsiCell {
  override val cellType: JupyterCellType
    get() = JupyterCellType.valueOf((NotebookCellLines.markerType(text.substringBefore('\n')) ?: NotebookCellLines.CellType.CODE).name)

  override val code: String
    get() = node.getChildren().filter { it.elementType == JupyterParserDefinition.SOURCE }.joinToString("") { it.text }
      .let { if (nextSibling != null) it.removeSuffix("\n") else it }
}
