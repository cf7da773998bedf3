package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.execution.console.BaseConsoleExecuteActionHandler
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.openapi.application.runWriteAction

/** Sends the console's input to the kernel: it goes to the history, the input is cleared and the code runs as a new cell. */
class JupyterConsoleActionHandler(private val view: JupyterConsoleView) : BaseConsoleExecuteActionHandler() {
  override fun runExecuteAction(console: LanguageConsoleImpl) {
    val document = view.consoleEditor.document
    val text = document.text
    view.historyController.addToHistory(text)
    runWriteAction { document.setText("") }
    view.executeCode(text)
  }
}
