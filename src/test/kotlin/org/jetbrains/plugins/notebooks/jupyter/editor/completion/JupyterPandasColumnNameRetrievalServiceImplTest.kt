/*
 * Checks column-name lookup for pandas variables held in a managed kernel. There are no names
 * before the defining cell runs, the names appear afterwards, and there are none while another
 * cell keeps the kernel busy.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.completion

import org.jetbrains.plugins.notebooks.jupyter.connections.execution.*
import org.jetbrains.plugins.notebooks.testProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test

class JupyterPandasColumnNameRetrievalServiceImplTest {
  @Test
  fun columnsOfTheKernelsVariablesAndNoneWithoutSessionOrWhileBusy() {
    val service = testProject.getService(JupyterPandasColumnNameRetrievalService::class.java)
    val (editor, cells) = openNotebook(ManagedJupyterServerNotebookSessionSettings(testServer), """import pandas as pd, time
df = pd.DataFrame({'a': [1], 'x\ny': [2]})
mi = pd.DataFrame([[1, 2]], columns=pd.MultiIndex.from_tuples([('p', 'q'), ('r', 's')]))
print(n := 5)""", "time.sleep(5)")
    assertEquals(emptyList<String>(), service.getPandasColumns(cells[0], "df" to 0))
    val manager = JupyterCellExecutionManager.getInstance(testProject)
    manager.executeCode(null, cells[0], false, true, { throw it })
    awaitOutputs(editor, 1)
    // The newline inside the second column name comes back escaped, as a backslash followed by n.
    assertEquals(listOf("a", "x\\ny"), service.getPandasColumns(cells[0], "df" to 0))
    // With 1, the MultiIndex gives the second name of each tuple, q and s; n is an int, so it has
    // no columns.
    assertEquals(listOf("q", "s"), service.getPandasColumns(cells[0], "mi" to 1))
    assertEquals(emptyList<String>(), service.getPandasColumns(cells[0], "n" to 0))
    manager.executeCode(null, cells[1], false, true, { throw it })
    // This gives the five-second cell time to start before the lookup.
    Thread.sleep(1000) // the kernel is now busy
    assertEquals(emptyList<String>(), service.getPandasColumns(cells[0], "df" to 0))
  }
}
