/*
 * Merges the primary selected cell with the cell above it by calling mergePrimaryCell with the UP
 * destination inside one named write command.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.impl.EditorImpl
import org.jetbrains.plugins.notebooks.editor.NotebookCellLines
import org.jetbrains.plugins.notebooks.editor.NotebookCellSelectionModel
import org.jetbrains.plugins.notebooks.jupyter.actions.ActionDestination

class NotebookMergeCellAboveAction private constructor() : NotebookCellLinesWithSelectionActionBase() {

  override fun actionPerformed(event: AnActionEvent, editor: EditorImpl, cellLines: NotebookCellLines, cellSelection: NotebookCellSelectionModel) {
    // With no project in the event, the action returns before any edit is made.
    val project = event.project ?: return

    // Running inside a write command named after the action's template text makes the merge one
    // undoable step.
    WriteCommandAction.writeCommandAction(project).withName(templateText).run<RuntimeException> {
      mergePrimaryCell(editor, cellLines, cellSelection, ActionDestination.UP)
    }
  }

}
