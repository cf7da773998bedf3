/*
 * Binds the shared insertion action to adding a code cell above the primary selected cell.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.editor.NotebookCellLines
import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination

class NotebookInsertCellAboveAction private constructor() : NotebookInsertCell(ActionDestination.UP, NotebookCellLines.CellType.CODE)
