// Stand-in for the IDE host: a language console, its execute action, history and prompt.
package com.intellij.execution.console

import com.intellij.lang.Language
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.editor.*
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.EditorFactory
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import java.awt.BorderLayout
import java.nio.file.Files
import javax.swing.*

abstract class LanguageConsoleImpl(val project: Project, val title: String, language: Language) : JPanel(BorderLayout()), Disposable {
  @get:JvmName("virtualFile")
  val virtualFile = LocalFileSystem.getInstance().findFile(Files.createTempFile("console", ".py"))!!
  val consoleEditor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(virtualFile)!!, project, virtualFile)
  val historyViewer by lazy { doCreateHistoryEditor() }

  fun getVirtualFile() = virtualFile

  protected abstract fun doCreateHistoryEditor(): EditorEx

  protected open fun createCenterComponent(): JComponent = apply {
    add(historyViewer.component, BorderLayout.CENTER)
    add(consoleEditor.component, BorderLayout.SOUTH)
  }

  // Filters are dropped in this stub; the platform's console applies them to printed text.
  fun addMessageFilter(filter: Any) {}

  override fun dispose() = EditorFactory.getInstance().releaseEditor(consoleEditor)
}

interface BaseConsoleExecuteActionHandler {
  fun runExecuteAction(console: LanguageConsoleImpl)
}

class ConsoleExecuteAction(private val console: LanguageConsoleImpl, private val handler: BaseConsoleExecuteActionHandler) : AnAction() {
  override fun actionPerformed(e: AnActionEvent) = handler.runExecuteAction(console)
}

class ConsoleHistoryController(rootType: Any, persistenceId: String, console: LanguageConsoleImpl) {
  val history = ArrayList<String>()

  /**
   * No history navigation or persistence is set up here, unlike the platform's controller.
   */
  fun install() {}

  fun addToHistory(command: String) = history.add(command)
}

class ConsolePromptDecorator(editor: EditorEx) : TextAnnotationGutterProvider {
  var mainPrompt = ""
  var indentPrompt = ""

  override fun getLineText(line: Int, editor: Editor) = if (line == 0) mainPrompt else indentPrompt
}
