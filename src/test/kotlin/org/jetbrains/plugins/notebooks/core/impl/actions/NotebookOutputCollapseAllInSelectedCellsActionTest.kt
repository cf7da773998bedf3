package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.getOutputInlays
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.openNotebook
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.setCellOutput
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import kotlin.io.path.createTempDirectory

class NotebookOutputCollapseAllInSelectedCellsActionTest {
  @Test
  fun collapsesOnlyTheOutputsOfTheSelectedCells() {
    val project = Project("collapse", createTempDirectory("collapse").toString())
    val (editor, cells) = openNotebook(project, JupyterNotebookOfflineSettings, "1", "2", "3")
    cells.forEach { editor.setCellOutput(it.textRange.startOffset, it.textRange.endOffset, it.code) }
    editor.selectionModel.setSelection(cells[1].textRange.startOffset + 1, cells[2].textRange.startOffset + 1)
    val action = ActionManager.getInstance().getAction("NotebookOutputCollapseAllInSelectedCellsAction")
    ActionManager.getInstance().tryToExecute(action, null, DataManager.getInstance().getDataContext(editor.contentComponent))
    val collapsed = editor.getOutputInlays(0, editor.document.textLength).sortedBy { it.offset }.map { it.renderer.collapsed }
    assertEquals(listOf(false, true, true), collapsed)
  }
}
