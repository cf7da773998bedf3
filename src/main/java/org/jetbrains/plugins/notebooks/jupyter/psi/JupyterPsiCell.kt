/*
 * Lets PSI consumers read a cell's type and source without parsing its marker line themselves.
 */
package org.jetbrains.plugins.notebooks.jupyter.psi

import com.intellij.psi.PsiElement
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType

/** A cell of a notebook's PSI: its marker line, then its source. */
interface JupyterPsiCell : PsiElement {
  val cellType: JupyterCellType

  /** The cell's source, without its marker line and the line break that separates it from the next cell. */
  val code: String
}
