/*
 * Opens notebook files in a text editor whose editor is recorded on the file and given a cell edit
 * handler. That handler computes a target index from the primary selected cell and inserts through
 * insertCells in one write command.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor

import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.editor.*
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.notebooks.core.api.actions.*
import org.jetbrains.plugins.notebooks.core.impl.actions.insertCells
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.editor.*
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell

val JUPYTER_EDITOR_KEY: Key<Editor> = Key.create("JUPYTER_EDITOR")

/**
 * True only for an EditorEx showing a notebook file; any other editor gives false rather than an
 * error.
 */
val Editor.isJupyter: Boolean get() = (this as? EditorEx)?.virtualFile is NotebookVirtualFile

/**
 * Null for a non-notebook file, so callers can tell it apart from a notebook without cells, which
 * gives an empty list.
 */
fun getCells(psiFile: PsiFile): List<JupyterPsiCell>? =
  if (psiFile.virtualFile is NotebookVirtualFile) psiFile.children.filterIsInstance<JupyterPsiCell>() else null

/** Opens notebooks in the Jupyter editor: a text editor over the text form, with its own cell edit actions. */
class JupyterDSFileEditorProvider : FileEditorProvider {
  override fun accept(project: Project, file: VirtualFile): Boolean = file is NotebookVirtualFile

  override fun createEditor(project: Project, file: VirtualFile): FileEditor = createJupyterFileEditor(project, file as NotebookVirtualFile)

  fun createJupyterFileEditor(project: Project, file: NotebookVirtualFile): TextEditor = TextEditorImpl(project, file).also {
    // Lets code holding only the file reach its editor; opening another editor for the same file
    // overwrites the entry.
    file.putUserData(JUPYTER_EDITOR_KEY, it.editor)
    it.editor.putUserData(NotebookEditorCellEditActionsHandler.KEY, JupyterCellEditActionsHandler(project, it.editor))
  }
}

/** Inserts cells around the primary one with the cell lines' helpers, as one write command, and selects the new cell. */
private class JupyterCellEditActionsHandler(private val project: Project, private val editor: Editor) : NotebookEditorCellEditActionsHandler {
  override fun insertCodeCellAbove() = insert(NotebookCellLines.CellType.CODE, 0)
  override fun insertCodeCellBelow() = insert(NotebookCellLines.CellType.CODE, 1)
  override fun insertMarkdownCellAbove() = insert(NotebookCellLines.CellType.MARKDOWN, 0)
  override fun insertMarkdownCellBelow() = insert(NotebookCellLines.CellType.MARKDOWN, 1)

  private fun insert(type: NotebookCellLines.CellType, shift: Int) {
    // A missing model ends the action with no write command.
    val cellSelection = editor.cellSelectionModel ?: return
    val cellText = NotebookCellLinesEditHelper[editor]?.makeCell("", type) ?: return
    WriteCommandAction.writeCommandAction(project).withName("Insert Cell").run<RuntimeException> {
      // An empty notebook has no primary cell, so the new one goes first. Otherwise shift 0 takes
      // the primary cell's index, inserting above it, and 1 takes the next index, so inserting
      // below primary ordinal 1 gives index 2.
      val idx = if (NotebookCellLines[editor].intervals.isEmpty()) 0 else cellSelection.primarySelectedCell.ordinal + shift
      insertCells(editor.document, NotebookCellLines[editor], cellText, idx).firstOrNull()?.let { cellSelection.selectSingleCell(it) }
      editor.scrollingModel.scrollToCaret(ScrollType.MAKE_VISIBLE)
    }
  }
}
