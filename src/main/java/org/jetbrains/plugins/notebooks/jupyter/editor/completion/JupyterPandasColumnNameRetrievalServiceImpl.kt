/*
 * Fetches the column names of a pandas DataFrame variable for completion by running a Python
 * snippet in the notebook's live kernel. getPandasColumns finds the cell's notebook file and needs
 * a running session whose kernel is not busy. It then fills the snippet with the variable
 * expression and a column level, and sends it through the vars command executor.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.completion

import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.message.JupyterStatusMessage
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.variables.JupyterVarsCommandExecutor

class JupyterPandasColumnNameRetrievalServiceImpl(private val project: Project): JupyterPandasColumnNameRetrievalService {

  override fun getPandasColumns(cell: JupyterPsiCell, name: Pair<String, Int>): List<String> {
    // The file lookup runs inside a read action; a null result ends the call with an empty list on
    // the next line.
    val file = ReadAction.compute<NotebookVirtualFile?, Throwable> {
      JupyterCellExecutionManager.getJupyterVirtualFile(cell)
    }
    file ?: return emptyList()
    JupyterRuntimeService.getInstance(project).getSession(file) ?: return emptyList()
    // A busy kernel yields no columns, so completion never queues code behind a running cell.
    if (isKernelBusy(project, file))
      return emptyList()
    val varExecutor = JupyterVarsCommandExecutor.getInstance(project)
    // name.first is inserted verbatim as a Python expression and name.second as the MultiIndex
    // level, e.g. ("df", 1) gives print_columns(df, 1).
    val code = PANDAS_COLUMN_NAMES_CODE.format(name.first, name.second)
    // The snippet prints one column per line with embedded newlines escaped, so splitting on
    // newlines gives one name each. Non-DataFrames and swallowed exceptions print nothing and give
    // an empty list.
    return varExecutor.executeCommands(project, listOf(code), cell).split("\n").filter { it.isNotEmpty() }
  }

  private fun isKernelBusy(project: Project, virtualFile: NotebookVirtualFile): Boolean {
    // A null session or kernel client compares unequal to BUSY, so it counts as not busy.
    return JupyterRuntimeService.getInstance(project).getSession(virtualFile)?.kernelClient?.executionState ==  JupyterStatusMessage.JupyterExecutionState.BUSY
  }

  companion object {
    //language=Python
    private const val PANDAS_COLUMN_NAMES_CODE = """
try:
    from pandas import DataFrame
    from pandas import MultiIndex

    def print_columns(name, column_number):
        if not isinstance(name, DataFrame):
            return
        if isinstance(name.columns, MultiIndex):
            for c in name.columns.levels[column_number]:
                print(c.replace('\n', '\\n'))
        else:
            for c in name.columns:
                print(c.replace('\n', '\\n'))


    print_columns(%s, %s)
except:
    pass
"""
  }
}
