// Stand-in for the IDE host: the console's execute action and handler, its history and its input prompt.
package com.intellij.execution.console

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.TextAnnotationGutterProvider
import com.intellij.openapi.editor.ex.EditorEx

abstract class BaseConsoleExecuteActionHandler {
  abstract fun runExecuteAction(console: LanguageConsoleImpl)
}

class ConsoleExecuteAction(private val console: LanguageConsoleImpl, private val handler: BaseConsoleExecuteActionHandler) : AnAction() {
  override fun actionPerformed(e: AnActionEvent) = handler.runExecuteAction(console)
}

abstract class ConsoleRootType(consoleTypeId: String)

class ConsoleHistoryController(rootType: ConsoleRootType, persistenceId: String, console: LanguageConsoleImpl) {
  val history: MutableList<String> = ArrayList()

  /** The stand-in binds no keys for browsing the history. */
  fun install() {}

  fun addToHistory(command: String) {
    if (command.isNotBlank()) history.add(command)
  }
}

/** The prompt in the input's gutter: [mainPrompt] on the first line, [indentPrompt] on the others. */
class ConsolePromptDecorator(editor: EditorEx) : TextAnnotationGutterProvider {
  var mainPrompt: String = "> "
  var indentPrompt: String = ""

  override fun getLineText(line: Int, editor: Editor): String = if (line == 0) mainPrompt else indentPrompt
}
