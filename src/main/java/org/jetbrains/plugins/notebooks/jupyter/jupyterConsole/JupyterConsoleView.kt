/*
 * Provides a Jupyter console built on the platform's language console. The history area is a
 * notebook editor obtained from JupyterConsoleService, and the input line is the console editor.
 * Each submission is appended as a new code cell to the console's notebook file, and then the last
 * cell is run through JupyterCellExecutionManager with the notebook's session. The constructor's
 * init block must set myScheme and tempNotebookVirtualFile before createCenterComponent runs,
 * because the highlighter setup reads both.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.execution.console.ConsoleExecuteAction
import com.intellij.execution.console.ConsoleHistoryController
import com.intellij.execution.console.ConsolePromptDecorator
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.impl.ConsoleViewUtil
import com.intellij.openapi.actionSystem.CustomShortcutSet
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.command.undo.UndoUtil
import com.intellij.openapi.components.service
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ScrollType
import com.intellij.openapi.editor.colors.ColorKey
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.impl.FoldingPopupManager
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.intellij.ui.content.Content
import com.jetbrains.python.PythonLanguage
import com.jetbrains.python.console.PyConsoleRootType
import com.jetbrains.python.console.PyConsoleUtil
import com.jetbrains.python.console.PythonConsoleView
import com.jetbrains.python.console.completion.PythonConsoleAutopopupBlockingHandler
import com.jetbrains.python.parsing.console.PythonConsoleData
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.editor.DefaultNotebookEditorAppearance
import org.jetbrains.plugins.notebooks.editor.notebookCellEditorScrollingPositionKeeper
import org.jetbrains.plugins.notebooks.jupyter.JupyterBundle
import org.jetbrains.plugins.notebooks.jupyter.JupyterCustomizer
import org.jetbrains.plugins.notebooks.jupyter.JupyterLanguage
import org.jetbrains.plugins.notebooks.jupyter.JupyterRemoteCustomizer
import org.jetbrains.plugins.notebooks.jupyter.JupyterSyntaxHighlighter
import org.jetbrains.plugins.notebooks.jupyter.JupyterTemplateEditorHighlighter
import org.jetbrains.plugins.notebooks.jupyter.actions.CELL_EXECUTED
import org.jetbrains.plugins.notebooks.jupyter.actions.CellRunMode
import org.jetbrains.plugins.notebooks.jupyter.actions.createEmptyCell
import org.jetbrains.plugins.notebooks.jupyter.actions.getCaretInsertPosition
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterCellExecutionManager
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.core.JupyterNotebookSession
import org.jetbrains.plugins.notebooks.jupyter.connections.ui.JupyterErrorReporter
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.psi.impl.JupyterPsiCellImpl
import java.util.Locale
import javax.swing.JComponent

private val LOG = Logger.getInstance(JupyterConsoleView::class.java)

/**
 * Console whose history viewer is a notebook editor, tied to the notebook file whose runtime
 * session it runs code in.
 */
class JupyterConsoleView(project: Project, title: String, val realNotebookVirtualFile: NotebookVirtualFile) :
    LanguageConsoleImpl(project, "Jupyter Console: $title", PythonLanguage.getInstance()) {
  val myJupyterConsoleActionHandler: JupyterConsoleActionHandler
  val jupyterConsolePanel: JupyterConsolePanel
  private var jupyterEditor: TextEditor? = null

  private lateinit var myScheme: EditorColorsScheme

  // Looked up once at construction, so later executions keep using this session. It may be null if
  // the runtime service has no session for the notebook.
  private val jupyterNotebookSession: JupyterNotebookSession? =
    JupyterRuntimeService.getInstance(this.project).getSession(this.realNotebookVirtualFile)


  // Binds Ctrl+Enter and Shift+Enter to the execute action. The shortcuts are registered on the
  // console editor component only, so they do not fire in the history viewer.
  private fun addConsoleExecuteAction() {
    val action = ConsoleExecuteAction(
      this, myJupyterConsoleActionHandler
    )

    val keyStrings = arrayOf(
      "control ENTER",
      "shift ENTER"
    )
    action.registerCustomShortcutSet(CustomShortcutSet.fromString(*keyStrings), consoleEditor.component)
  }

  // Builds the history viewer from the service's last notebook file and disables undo on its
  // document. If no editor is produced, the error is logged, and the cast to EditorEx then throws
  // because the value is null.
  override fun doCreateHistoryEditor(): EditorEx {
    jupyterEditor = service<JupyterConsoleService>().lastNotebookVirtualFile?.let { file ->
      service<JupyterConsoleService>().createJupyterEditor(project, file)
    }

    if (jupyterEditor == null) {
      LOG.error("Jupyter Editor not found")
    }

    jupyterEditor?.editor?.document?.let { document ->
      UndoUtil.disableUndoFor(document)
    }

    return jupyterEditor?.editor as EditorEx
  }

  // Runs the banner cell before handing out the panel content, so the IPython banner is the first
  // output shown.
  fun showPanel(): Content {
    executeFirstCell()
    return jupyterConsolePanel.createContent()
  }

  private fun executeFirstCell() {
    // Without a backing notebook file there is no cell to run, so the banner step is skipped.
    if (tempNotebookVirtualFile == null) return
    // Reset the history document to a single cell that prints the IPython banner
    ApplicationManager.getApplication().runWriteAction(Runnable {
      historyViewer.document.setText("")
      historyViewer.document.setText("#%%\n" + STARTING_STRING)
    })
    val documentManager = PsiDocumentManager.getInstance(project)
    // The commit makes the PSI cells match the new text before execute looks up the last cell.
    documentManager.commitDocument(historyViewer.document)
    execute(null)
  }

  override fun createCenterComponent(): JComponent {
    val centerComponent: JComponent = super.createCenterComponent()
    // Renderer mode makes the history viewer display-only, and line numbers and markers give it
    // the notebook gutter look.
    historyViewer.isRendererMode = true
    historyViewer.settings.isLineMarkerAreaShown = true
    historyViewer.settings.isLineNumbersShown = true
    historyViewer.highlighter = JupyterTemplateEditorHighlighter(
      JupyterSyntaxHighlighter(),
      project, tempNotebookVirtualFile, myScheme
    )
    JupyterRemoteCustomizer.getInstance().addConsoleOutputInlayManager(historyViewer)
    // Existing gutter annotations are cleared so the "In [ ]:" prompt decorator is the only text
    // annotation in the input gutter.
    consoleEditor.gutter.closeAllAnnotations()
    val consolePromptDecorator = ConsolePromptDecorator(consoleEditor)
    consolePromptDecorator.mainPrompt = MAIN_PROMPT
    consolePromptDecorator.indentPrompt = INDENT_PROMPT
    // The prompt uses the notebook's execution-count gutter colour from myScheme, so myScheme must
    // already be set.
    consoleEditor.getColorsScheme().setColor(
      ColorKey.find("CONSOLE_PROMPT_COLOR"),
      DefaultNotebookEditorAppearance.getGutterInputExecutionCountForegroundColor(myScheme)
    )
    consoleEditor.gutter.registerTextAnnotation(consolePromptDecorator)
    return centerComponent
  }

  // Appends the code as a new cell inside an undoable write command, then runs it. Null, empty or
  // whitespace-only input is ignored.
  fun executeCode(code: String?) {
    if (code.isNullOrBlank())
      return

    // The command name comes from the enum name: "CODE" is lowercased to "code" and its first
    // letter is title-cased, giving "Code".
    val actionName = JupyterBundle.message(
      "add.cell.command.name",
      JupyterCellType.CODE.name.lowercase(Locale.getDefault()).replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
    )
    val viewProvider = PsiManager.getInstance(project).findViewProvider(tempNotebookVirtualFile!!)
    if (viewProvider == null) {
      LOG.error("FileViewProvider not found")
      return
    }
    WriteCommandAction.writeCommandAction(project, viewProvider.getPsi(JupyterLanguage))
      .withName(actionName)
      .run<RuntimeException> {
        addNewCell(code, null)
      }
    execute(code)
  }

  // Inserts a code cell after targetCell, or after the document's last cell when targetCell is
  // null. The caret is then moved into the new cell and scrolled into view. A missing editor, file
  // or cell is logged and the method returns.
  fun addNewCell(code: String, targetCell: JupyterPsiCell?, editor: Editor? = historyViewer) {
    val type = JupyterCellType.CODE
    if (editor == null) {
      LOG.error("Jupyter Editor not found")
      return
    }
    val file = PsiDocumentManager.getInstance(project).getPsiFile(editor.document) ?: run {
      LOG.error("File for Jupyter Console Editor not found")
      return
    }
    // last() throws if getCells returns an empty list.
    val lastCell = targetCell ?: getCells(file)?.last() ?: run {
      LOG.error("Last cell in Jupyter Console file not found")
      return
    }

    // Adds a line break before the new cell only when getOffset reports that the previous cell
    // does not end on a fresh line.
    getOffset(editor, lastCell)?.let { editor.document.insertString(it, "\n") }


    // The newline was inserted into the document directly, so it is committed before the PSI tree
    // is changed.
    PsiDocumentManager.getInstance(project).commitDocument(editor.document)

    // The flag passed here is true when lastCell has no next sibling, meaning the new cell goes at
    // the end of the file. The code is trimmed at the end first, so "x = 1\n\n" becomes "x = 1".
    val newCell = JupyterPsiCellImpl(
      createEmptyCell(project, type, lastCell.nextSibling == null, code.trimEnd())
    )
    val cell = lastCell.parent.addAfter(newCell, lastCell)
    if (cell != null) {
      editor.caretModel.moveToOffset(cell.getCaretInsertPosition(type))
      editor.caretModel.primaryCaret.removeSelection()
      editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
    }
  }

  // Returns the cell's end offset when a newline must be inserted there, and null otherwise. For
  // example, a cell ending in "x = 1" ends at column 5, so its end offset is returned. A cell
  // whose text equals its first child also gets its end offset.
  private fun getOffset(editor: Editor, targetCell: JupyterPsiCell): Int? {
    val insertedPosition = targetCell.textOffset + targetCell.textLength
    if (editor.offsetToLogicalPosition(insertedPosition).column > 0) {
      return insertedPosition
    }
    if (targetCell.textMatches(targetCell.getFirstChild())) {
      return insertedPosition
    }
    return null
  }

  // Runs the last cell of the console notebook. Documents are saved first, and the selected cell's
  // scroll position is recorded beforehand.
  private fun execute(code: String?) {
    FileDocumentManager.getInstance().saveAllDocuments()

    val positionKeeper = historyViewer.notebookCellEditorScrollingPositionKeeper
    positionKeeper?.saveSelectedCellPosition()

    val psiFile = PsiManager.getInstance(project).findFile(tempNotebookVirtualFile!!) ?: run {
      LOG.error("psiFile for Jupyter Console Editor not found")
      return
    }
    // Throws if getCells returns null or an empty list.
    val lastCell = getCells(psiFile)!!.last()

    // Inside run, this refers to the project. Failures are reported both through the error
    // callback and through the catch around the call.
    project.run {
      try {
        JupyterCellExecutionManager.getInstance(this).executeCode(
          code,
          lastCell,
          false,
          true,
          { e -> JupyterErrorReporter.displayAndLogError(project, e) },
          session = jupyterNotebookSession
        )
      }
      catch (e: Exception) {
        JupyterErrorReporter.displayAndLogError(this, e)
      }
    }

    val messageBus = ApplicationManager.getApplication().messageBus
    // CELL_EXECUTED is published only for a cell with non-zero length. An empty range makes
    // startOffset equal to endOffset, so empty cells are skipped.
    if (lastCell.startOffset != lastCell.endOffset)
      messageBus.syncPublisher(CELL_EXECUTED).cellExecuted(historyViewer, lastCell.startOffset, JupyterCellType.CODE,
                                                           CellRunMode.RUN)
    JupyterCustomizer.getInstance().onExecutionStarted(lastCell)
  }

  // Stores console input history under the Python console root type. The empty string is the id
  // passed to the controller.
  val historyController: ConsoleHistoryController

  // The history viewer's file, cast to NotebookVirtualFile. Code that runs cells reads it with !!,
  // so a null value throws there.
  val tempNotebookVirtualFile: NotebookVirtualFile?

  init {
    historyController =
      ConsoleHistoryController(PyConsoleRootType.getInstance(), "", this)
    historyController.install()

    myScheme = historyViewer.colorsScheme
    // This cast throws if the history viewer's file is not a NotebookVirtualFile, and it yields
    // null if the viewer has no file.
    tempNotebookVirtualFile = historyViewer.virtualFile as NotebookVirtualFile?
    consoleEditor.putUserData(PythonConsoleAutopopupBlockingHandler.REPL_KEY, Any())
    historyViewer.putUserData(ConsoleViewUtil.EDITOR_IS_CONSOLE_HISTORY_VIEW, true)
    // Together with the Python console data marked as IPython-enabled, this marks the input file
    // as a Python console for Python language features.
    virtualFile.putUserData(PythonConsoleView.CONSOLE_KEY, true)
    val data = PythonConsoleData()
    data.isIPythonEnabled = true
    virtualFile.putUserData(PyConsoleUtil.PYTHON_CONSOLE_DATA, data)
    FoldingPopupManager.disableForEditor(historyViewer)

    // The handler must exist before addConsoleExecuteAction, which passes it to the execute
    // action.
    myJupyterConsoleActionHandler = JupyterConsoleActionHandler(this)

    addConsoleExecuteAction()

    jupyterConsolePanel = JupyterConsolePanel(this)
    jupyterConsolePanel.setMainPanel(createCenterComponent())

    // The panel, and the notebook editor if one was created, are registered for disposal together
    // with this console.
    Disposer.register(this, jupyterConsolePanel)
    jupyterEditor?.let { Disposer.register(this, it) }
  }

  companion object {
    /**
     * The main and continuation prompts are padded to the same width, so they line up in the
     * gutter.
     */
    private const val MAIN_PROMPT = "    In [ ]: "
    private const val INDENT_PROMPT = "       ...: "
    /**
     * Python statement run as the first cell to print the IPython banner.
     */
    private const val STARTING_STRING = "print(get_ipython().banner)"
  }
}
