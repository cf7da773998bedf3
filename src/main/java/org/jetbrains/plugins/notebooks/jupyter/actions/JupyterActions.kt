/*
 * Small helpers shared by Jupyter actions: the move direction, a marker interface, the editor and
 * notebook-file checks on an event, and building a new cell and placing the caret in it.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.lang.ASTNode
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.editor.NotebookCellLines
import org.jetbrains.plugins.notebooks.jupyter.nbformat.JupyterCellType
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterParserDefinition

enum class ActionDestination { UP, DOWN }

interface JupyterEditorAction

fun getEditor(event: AnActionEvent): Editor? = event.getData(CommonDataKeys.EDITOR)

fun inJupyterFile(event: AnActionEvent): Boolean = event.getData(CommonDataKeys.VIRTUAL_FILE) is NotebookVirtualFile

/** The node of a new cell holding [code]; a cell that is not the last ends with the line break before the next one. */
fun createEmptyCell(project: Project, type: JupyterCellType, isLast: Boolean, code: String): ASTNode {
  val parserDefinition = JupyterParserDefinition()
  // valueOf needs the JupyterCellType name to be CODE or MARKDOWN; code "x" in a cell that is not
  // last gives "#%%\nx\n".
  val text = NotebookCellLines.marker(NotebookCellLines.CellType.valueOf(type.name)) + "\n" + code + if (isLast) "" else "\n"
  return parserDefinition.parse(text).firstChildNode!!.also { cell -> cell.getChildren().forEach { parserDefinition.createElement(it) } }
}

/** Where the caret goes in a new cell: the start of its source. */
fun PsiElement.getCaretInsertPosition(type: JupyterCellType): Int = textRange.startOffset + (firstChild?.textLength ?: 0)
