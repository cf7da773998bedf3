// The start: does the host's part for the plug-in. Opens the notebook named by the first argument in the Jupyter editor,
// runs each further argument as an action id, an editor action id (EditorEscape, EditorUp, ...) or `type:<chars>`,
// prints the editor mode and the cells (the selected one marked with >) after each step, and saves the notebook.
import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionManager
import com.intellij.openapi.editor.actionSystem.TypedAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import java.io.File
import kotlin.system.exitProcess
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFileSystem
import org.jetbrains.plugins.notebooks.editor.NotebookCellLines
import org.jetbrains.plugins.notebooks.editor.cellSelectionModel
import org.jetbrains.plugins.notebooks.editor.actions.command.mode.currentMode

fun main(args: Array<String>) {
  val path = args.firstOrNull() ?: return println("usage: <notebook.ipynb> [action id | editor action id | type:<chars>]...")
  val project = Project("example", File(path).absoluteFile.parent)
  val file = NotebookVirtualFileSystem.getNotebookVirtualFileSystem().findFileByPath(path) ?: return println("No notebook at $path")
  val editor = (FileEditorManager.getInstance(project).openFile(file, true).single() as TextEditor).editor
  val dataContext = DataManager.getInstance().getDataContext(editor.contentComponent)
  printState(editor)
  for (step in args.drop(1)) {
    println("> $step")
    when {
      step.startsWith("type:") -> step.removePrefix("type:").forEach { TypedAction.getInstance().actualExecute(editor, it, dataContext) }
      step.startsWith("Editor") -> EditorActionManager.getInstance().perform(step, editor, dataContext)
      else -> ActionManager.getInstance().tryToExecute(ActionManager.getInstance().getAction(step), null, dataContext)
    }
    printState(editor)
  }
  FileDocumentManager.getInstance().saveAllDocuments()
  println("Saved $path")
  exitProcess(0)
}

private fun printState(editor: Editor) {
  val lines = editor.document.text.split("\n")
  val selected = editor.cellSelectionModel?.takeIf { NotebookCellLines[editor].intervals.isNotEmpty() }?.primarySelectedCell
  println("mode: ${currentMode()}, caret at line ${editor.caretModel.logicalPosition.line}")
  for (interval in NotebookCellLines[editor].intervals) {
    interval.lines.forEach { println((if (interval == selected) "> " else "  ") + lines[it]) }
  }
}
