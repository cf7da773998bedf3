/*
 * Tests notebook cell actions end to end in real editors. It covers inserts around the primary
 * cell, disabled inserts outside notebooks, merging upward, a toolbar-wrapped insert, the nbformat
 * round trip through the text form, and cell PSI kept across edits.
 */
package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.plugins.notebooks.core.impl.file.*
import org.jetbrains.plugins.notebooks.editor.actions.InlayToolbarActionWrapper
import org.jetbrains.plugins.notebooks.editor.cellSelectionModel
import org.jetbrains.plugins.notebooks.*
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.awt.event.MouseEvent
import java.nio.file.Files

class NotebookCellActionsTest {
  @Test
  fun insertActionsAddOneEmptyCellOfTheirTypeAndSelectIt() {
    // Each case reopens the three-cell default notebook; the last one inserts below the final
    // cell, leaving a trailing empty cell.
    for ((id, expected) in listOf("NotebookInsertCellAboveAction" to "#%%\na = 1\n#%%\n\n#%%\nb = 2\n#%%\nc = 3",
                                  "NotebookInsertCellBelowAction" to "#%%\na = 1\n#%%\nb = 2\n#%%\n\n#%%\nc = 3",
                                  "NotebookInsertMarkdownCellAboveAction" to "#%%\na = 1\n#%% md\n\n#%%\nb = 2\n#%%\nc = 3",
                                  "NotebookInsertMarkdownCellBelowAction" to "#%%\na = 1\n#%%\nb = 2\n#%% md\n\n#%%\nc = 3",
                                  "NotebookInsertCellBelowAction" to "#%%\na = 1\n#%%\nb = 2\n#%%\nc = 3\n#%%\n")) {
      val last = expected.endsWith("#%%\n")
      val editor = openNotebook(caretAt = if (last) "c = 3" else "b = 2")
      runAction(id, editor)
      // The new cell becomes primary: ordinal 1 above b, 2 below it, 3 below c.
      assertEquals(expected to if (last) 3 else if ("Above" in id) 1 else 2, editor.document.text to editor.cellSelectionModel!!.primarySelectedCell.ordinal)
    }
  }

  @Test
  fun insertActionsAreDisabledWithoutANotebookEditor() {
    // The action must report itself disabled both with no editor and with a plain text file open.
    assertFalse(runAction("NotebookInsertCellAboveAction", null))
    val text = LocalFileSystem.getInstance().findFile(Files.writeString(Files.createTempFile("plain", ".txt"), "a"))!!
    assertFalse(runAction("NotebookInsertCellAboveAction", open(text)))
  }

  @Test
  fun mergeCellAboveJoinsThePrimaryCellIntoTheOneAboveButNotTheFirstCell() {
    val editor = openNotebook()
    // The first merge joins b into a; at offset 0 the caret is in the first cell, where merging
    // above changes nothing.
    runAction("NotebookMergeCellAboveAction", editor)
    editor.caretModel.moveToOffset(0)
    runAction("NotebookMergeCellAboveAction", editor)
    assertEquals("#%%\na = 1\nb = 2\n#%%\nc = 3", editor.document.text)
  }

  @Test
  fun inlayToolbarWrapperRunsInTheClickedEditorAndKeepsItsScrolling() {
    val editor = openNotebook()
    editor.scrollingModel.scroll(3, 7)
    // The click's source component is the editor, while the data context passed in comes from no
    // component.
    val click = MouseEvent(editor.contentComponent, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false)
    InlayToolbarActionWrapper(ActionManager.getInstance().getAction("NotebookInsertCellBelowAction"))
      .actionPerformed(AnActionEvent.createFromInputEvent(click, "", null, DataManager.getInstance().getDataContext(null)))
    assertEquals("#%%\na = 1\n#%%\nb = 2\n#%%\n\n#%%\nc = 3", editor.document.text)
    // Inserting must leave the scroll offsets set earlier untouched.
    assertEquals(3 to 7, editor.scrollingModel.horizontalScrollOffset to editor.scrollingModel.verticalScrollOffset)
  }

  @Test
  fun theTextFormIsReadFromNbformatAndWrittenBackKeepingCellTypesAndMetadata() {
    val path = Files.writeString(Files.createTempFile("meta", ".ipynb"), """{"metadata": {"kernelspec": {"name": "python3"}}, "cells": [
      {"cell_type": "markdown", "source": ["# Title\n", "text"]}, {"cell_type": "code", "source": "x = 1\n"}]}""")
    val editor = open(NotebookVirtualFileSystem.getNotebookVirtualFileSystem().findFileByPath(path.toString())!!)
    // Markdown cells get a "#%% md" marker and code cells "#%%", and source line arrays are
    // joined.
    assertEquals("#%% md\n# Title\ntext\n#%%\nx = 1\n", editor.document.text)
    runWriteAction { editor.document.insertString(editor.document.text.indexOf("x = 1"), "y") }
    FileDocumentManager.getInstance().saveAllDocuments()
    val notebook = jackson.readTree(path.toFile())
    // Saving writes empty metadata for each cell, a null execution count and no outputs for code,
    // and source split into lines that keep their breaks.
    assertEquals("""[{"cell_type":"markdown","metadata":{},"source":["# Title\n","text"]},""" +
                 """{"cell_type":"code","metadata":{},"source":["yx = 1\n"],"execution_count":null,"outputs":[]}]""", notebook["cells"].toString())
    // Notebook metadata survives, nbformat is written as 4, and empty bytes read as empty text.
    assertEquals("""{"kernelspec":{"name":"python3"}} 4""", "${notebook["metadata"]} ${notebook["nbformat"]}")
    assertEquals("", NotebookVirtualFile.notebookToText(ByteArray(0)))
  }

  @Test
  fun cellElementsStayValidAndFollowTheirTextAcrossEdits() {
    val editor = openNotebook()
    val documentManager = PsiDocumentManager.getInstance(testProject)
    val cell = getCells(documentManager.getPsiFile(editor.document)!!)!![1]
    runWriteAction { editor.document.insertString(0, "#%%\nz = 0\n") }
    documentManager.commitDocument(editor.document)
    // The ten inserted characters shift the cell from index 1 to 2 and its offset from 10 to 20,
    // yet the same element stays valid with unchanged code.
    assertSame(cell, getCells(cell.containingFile)!![2])
    assertEquals(listOf(true, "b = 2", 20), listOf(cell.isValid, cell.code, cell.textOffset))
  }
}
