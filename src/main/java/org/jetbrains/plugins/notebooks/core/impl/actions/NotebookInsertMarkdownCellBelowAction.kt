/*
 * Binds the shared insertion action to adding a markdown cell below the primary selected cell.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import org.jetbrains.plugins.notebooks.editor.NotebookCellLines
import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination

class NotebookInsertMarkdownCellBelowAction private constructor() : NotebookInsertCell(ActionDestination.DOWN, NotebookCellLines.CellType.MARKDOWN)
