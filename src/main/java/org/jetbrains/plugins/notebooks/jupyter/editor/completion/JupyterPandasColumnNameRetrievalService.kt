package org.jetbrains.plugins.notebooks.jupyter.editor.completion

import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

interface JupyterPandasColumnNameRetrievalService {
  /** The columns of the kernel variable name.first, at the MultiIndex level name.second. */
  fun getPandasColumns(cell: JupyterPsiCell, name: Pair<String, Int>): List<String>
}
