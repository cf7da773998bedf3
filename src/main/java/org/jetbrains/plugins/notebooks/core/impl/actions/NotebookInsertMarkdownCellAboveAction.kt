/*
 * Binds the shared insertion action to adding a markdown cell above the primary selected cell.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.editor.NotebookCellLines
import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination

class NotebookInsertMarkdownCellAboveAction private constructor() : NotebookInsertCell(ActionDestination.UP, NotebookCellLines.CellType.MARKDOWN)
