// The start, doing the host's part: opens the notebook named by the first argument in the Jupyter editor, runs each
// further argument as an action id, an editor action id or `type:<chars>`, prints the mode and the cells (the selected
// one marked >) after each step, and saves the notebook.
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.editor.actionSystem.*
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.project.Project
import java.io.File
import kotlin.system.exitProcess
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFileSystem
import org.jetbrains.plugins.notebooks.editor.*
import org.jetbrains.plugins.notebooks.editor.actions.command.mode.currentMode

/**
 * Each step runs against the same editor and data context, and the printout after it shows the
 * document as that step left it.
 */
fun main(args: Array<String>) {
  // When no notebook file is found for the first argument, the usage line is printed and nothing
  // else runs.
  val file = NotebookVirtualFileSystem.getNotebookVirtualFileSystem().findFileByPath(args.firstOrNull().orEmpty())
             ?: return println("usage: <notebook.ipynb> [action id | editor action id | type:<chars>]...")
  val project = Project("example", File(file.path).parent)
  // single() requires the notebook to open in exactly one editor, and that editor must be a text
  // editor.
  val editor = (FileEditorManager.getInstance(project).openFile(file, true).single() as TextEditor).editor
  val dataContext = DataManager.getInstance().getDataContext(editor.contentComponent)
  // The empty first step runs nothing, so the state before any action is printed first.
  for (step in listOf("") + args.drop(1)) {
    when {
      step.isEmpty() -> {}
      // Characters go one by one through the typed action, so whichever typing handler the current
      // mode installed sees each of them.
      step.startsWith("type:") -> step.removePrefix("type:").forEach { TypedAction.getInstance().actualExecute(editor, it, dataContext) }
      step.startsWith("Editor") -> EditorActionManager.getInstance().perform(step, editor, dataContext)
      else -> ActionManager.getInstance().tryToExecute(ActionManager.getInstance().getAction(step), null, dataContext)
    }
    val lines = editor.document.text.split("\n")
    val intervals = NotebookCellLines[editor].intervals
    // With no cells the selection lookup is skipped, because finding the primary cell needs an
    // interval that holds the caret's line.
    val selected = editor.cellSelectionModel?.takeIf { intervals.isNotEmpty() }?.primarySelectedCell
    println("> $step\nmode: ${currentMode()}, caret at line ${editor.caretModel.logicalPosition.line}")
    intervals.forEach { interval -> interval.lines.forEach { println((if (interval == selected) "> " else "  ") + lines[it]) } }
  }
  // Saving goes through the notebook file's output stream, which writes the cells back as nbformat
  // JSON.
  FileDocumentManager.getInstance().saveAllDocuments()
  println("Saved ${file.path}")
  exitProcess(0)
}
