/*
 * A message bus topic announcing an executed cell with its editor, offset, cell type and run mode;
 * RUN is the only mode.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.openapi.editor.Editor
import com.intellij.util.messages.Topic
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType

enum class CellRunMode { RUN }

fun interface JupyterCellExecutedListener {
  fun cellExecuted(editor: Editor, offset: Int, type: JupyterCellType, mode: CellRunMode)
}

val CELL_EXECUTED: Topic<JupyterCellExecutedListener> = Topic("Jupyter cell executed", JupyterCellExecutedListener::class.java)
