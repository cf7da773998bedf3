package org.jetbrains.plugins.notebooks.jupyter.editor.completion

import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.awaitOutputs
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage.JupyterExecutionState
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.openNotebook
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import kotlin.io.path.createTempDirectory

class JupyterPandasColumnNameRetrievalServiceImplTest {
  companion object {
    private val root = createTempDirectory("jupyter-pandas")
    private val server = JupyterServerExecution(root)
    private val project = Project("pandas", root.toString())

    @JvmStatic @AfterAll fun stop() = server.stop()
  }

  private val service get() = project.getService(JupyterPandasColumnNameRetrievalService::class.java)

  private fun run(cell: JupyterPsiCell) = JupyterCellExecutionManager.getInstance(project).executeCode(null, cell, false, true, { throw it })

  @Test
  fun columnsOfTheKernelsVariables() {
    val (editor, cells) = openNotebook(project, ManagedJupyterServerNotebookSessionSettings(server), """import pandas as pd
df = pd.DataFrame({'a': [1], 'x\ny': [2]})
mi = pd.DataFrame([[1, 2]], columns=pd.MultiIndex.from_tuples([('p', 'q'), ('r', 's')]))
n = 5
print('defined')""")
    run(cells[0])
    awaitOutputs(editor, 1)
    assertEquals(listOf("a", "x\\ny"), service.getPandasColumns(cells[0], "df" to 0))
    assertEquals(listOf("q", "s"), service.getPandasColumns(cells[0], "mi" to 1))
    assertEquals(emptyList<String>(), service.getPandasColumns(cells[0], "n" to 0))
  }

  @Test
  fun noSessionOrBusyKernelGivesNone() {
    val (_, cells) = openNotebook(project, ManagedJupyterServerNotebookSessionSettings(server), "import time, pandas as pd; df = pd.DataFrame({'a': [1]}); time.sleep(5)")
    assertEquals(emptyList<String>(), service.getPandasColumns(cells[0], "df" to 0))
    run(cells[0])
    val file = JupyterCellExecutionManager.getJupyterVirtualFile(cells[0])!!
    repeat(200) { if (JupyterRuntimeService.getInstance(project).getSession(file)?.kernelClient?.executionState != JupyterExecutionState.BUSY) Thread.sleep(50) }
    assertEquals(emptyList<String>(), service.getPandasColumns(cells[0], "df" to 0))
  }
}
