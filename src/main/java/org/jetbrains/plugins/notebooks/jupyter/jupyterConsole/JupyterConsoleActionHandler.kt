/*
 * Runs console input: the editor text goes to history, the editor is cleared in a write action,
 * then the view executes the captured text.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.execution.console.*
import com.intellij.openapi.application.runWriteAction

class JupyterConsoleActionHandler(private val view: JupyterConsoleView) : BaseConsoleExecuteActionHandler {
  override fun runExecuteAction(console: LanguageConsoleImpl) {
    val document = view.consoleEditor.document
    val text = document.text
    view.historyController.addToHistory(text)
    runWriteAction { document.setText("") }
    view.executeCode(text)
  }
}
