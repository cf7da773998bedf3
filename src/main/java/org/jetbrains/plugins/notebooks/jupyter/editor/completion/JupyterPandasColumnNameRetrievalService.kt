/*
 * Declares a service that lists pandas column names for a cell and a name pair.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.completion

import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

interface JupyterPandasColumnNameRetrievalService {
  fun getPandasColumns(cell: JupyterPsiCell, name: Pair<String, Int>): List<String>
}
