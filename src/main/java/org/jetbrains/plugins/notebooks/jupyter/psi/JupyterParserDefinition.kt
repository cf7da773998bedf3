/*
 * Turns each NotebookCellLines interval into a CELL node with optional MARKER and SOURCE children,
 * cut from the text by line offsets. createElement wraps CELL nodes in JupyterPsiCellImpl and all
 * other nodes in a plain wrapper.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.lang.*
import com.intellij.psi.PsiElement
import com.intellij.psi.tree.IElementType
import org.jetbrains.plugins.notebooks.editor.NotebookCellLines
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterPsiCellImpl

/** Builds a notebook's PSI from its text form: a cell for each interval of the cell lines, holding its marker line and source. */
class JupyterParserDefinition : ParserDefinition {
  override fun parse(text: CharSequence): ASTNode {
    val root = ASTNode(FILE)
    val lines = text.toString().split("\n")
    // lineStarts has one more entry than lines, the last one past the end; for "#%%\na = 1" it is
    // [0, 4, 10].
    val lineStarts = lines.runningFold(0) { offset, line -> offset + line.length + 1 }
    for (interval in NotebookCellLines.intervalsOf(text.toString())) {
      val cell = ASTNode(CELL)
      val start = lineStarts[interval.lines.first]
      // That extra entry assumes a break after the final line, so end is clamped, turning 10 into
      // the length 9.
      val end = minOf(lineStarts[interval.lines.last + 1], text.length)
      // Only a recognized marker line is split off; if the first line is source, sourceStart stays
      // at start and no MARKER child is added.
      val sourceStart = if (NotebookCellLines.markerType(lines[interval.lines.first]) != null) minOf(lineStarts[interval.lines.first + 1], end) else start
      if (sourceStart > start) cell.addChild(ASTNode(MARKER, text.substring(start, sourceStart)))
      if (end > sourceStart) cell.addChild(ASTNode(SOURCE, text.substring(sourceStart, end)))
      root.addChild(cell)
    }
    return root
  }

  override fun createElement(node: ASTNode): PsiElement =
    if (node.elementType == CELL) JupyterPsiCellImpl(node) else ASTWrapperPsiElement(node)

  companion object {
    val FILE = IElementType("JUPYTER_FILE")
    val CELL = IElementType("JUPYTER_CELL")
    val MARKER = IElementType("JUPYTER_CELL_MARKER")
    val SOURCE = IElementType("JUPYTER_CELL_SOURCE")
  }
}
