package org.jetbrains.plugins.notebooks.core.impl.actions

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiManager
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFileSystem
import org.jetbrains.plugins.notebooks.editor.actions.InlayToolbarActionWrapper
import org.jetbrains.plugins.notebooks.editor.cellSelectionModel
import org.jetbrains.plugins.notebooks.jackson
import org.jetbrains.plugins.notebooks.jupyter.editor.getCells
import org.jetbrains.plugins.notebooks.open
import org.jetbrains.plugins.notebooks.openNotebook
import org.jetbrains.plugins.notebooks.runAction
import org.jetbrains.plugins.notebooks.testProject
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.event.MouseEvent
import java.nio.file.Files

class NotebookCellActionsTest {
  @Test
  fun insertActionsAddOneEmptyCellOfTheirTypeAndSelectIt() {
    for ((id, expected) in listOf(
      "NotebookInsertCellAboveAction" to "#%%\na = 1\n#%%\n\n#%%\nb = 2\n#%%\nc = 3",
      "NotebookInsertCellBelowAction" to "#%%\na = 1\n#%%\nb = 2\n#%%\n\n#%%\nc = 3",
      "NotebookInsertMarkdownCellAboveAction" to "#%%\na = 1\n#%% md\n\n#%%\nb = 2\n#%%\nc = 3",
      "NotebookInsertMarkdownCellBelowAction" to "#%%\na = 1\n#%%\nb = 2\n#%% md\n\n#%%\nc = 3")) {
      val editor = openNotebook()
      assertTrue(runAction(id, editor))
      assertEquals(expected, editor.document.text, id)
      assertEquals(if ("Above" in id) 1 else 2, editor.cellSelectionModel!!.primarySelectedCell.ordinal, id)
    }
    val editor = openNotebook(caretAt = "c = 3")
    runAction("NotebookInsertCellBelowAction", editor)
    assertEquals("#%%\na = 1\n#%%\nb = 2\n#%%\nc = 3\n#%%\n", editor.document.text)
  }

  @Test
  fun insertActionsAreDisabledWithoutANotebookEditor() {
    val text = Files.writeString(Files.createTempFile("plain", ".txt"), "a")
    assertFalse(runAction("NotebookInsertCellAboveAction", null))
    assertFalse(runAction("NotebookInsertCellAboveAction", open(LocalFileSystem.getInstance().findFile(text)!!)))
  }

  @Test
  fun mergeCellAboveJoinsThePrimaryCellIntoTheOneAboveButNotTheFirstCell() {
    val editor = openNotebook()
    assertTrue(runAction("NotebookMergeCellAboveAction", editor))
    assertEquals("#%%\na = 1\nb = 2\n#%%\nc = 3", editor.document.text)
    editor.caretModel.moveToOffset(0)
    runAction("NotebookMergeCellAboveAction", editor)
    assertEquals("#%%\na = 1\nb = 2\n#%%\nc = 3", editor.document.text)
  }

  @Test
  fun inlayToolbarWrapperRunsInTheClickedEditorAndKeepsItsScrolling() {
    val editor = openNotebook()
    editor.scrollingModel.scroll(3, 7)
    val click = MouseEvent(editor.contentComponent, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 1, false)
    InlayToolbarActionWrapper(ActionManager.getInstance().getAction("NotebookInsertCellBelowAction"))
      .actionPerformed(AnActionEvent.createFromInputEvent(click, "", null, DataManager.getInstance().getDataContext(null)))
    assertEquals("#%%\na = 1\n#%%\nb = 2\n#%%\n\n#%%\nc = 3", editor.document.text)
    assertEquals(3 to 7, editor.scrollingModel.horizontalScrollOffset to editor.scrollingModel.verticalScrollOffset)
  }

  @Test
  fun savingWritesNbformatKeepingMarkdownCellsAndMetadata() {
    val path = Files.writeString(Files.createTempFile("meta", ".ipynb"), """{"metadata": {"kernelspec": {"name": "python3"}}, "cells": [
      {"cell_type": "markdown", "source": ["# Title\n", "text"]}, {"cell_type": "code", "source": "x = 1\n"}]}""")
    val file = NotebookVirtualFileSystem.getNotebookVirtualFileSystem().findFileByPath(path.toString())!!
    val editor = open(file)
    assertEquals("#%% md\n# Title\ntext\n#%%\nx = 1\n", editor.document.text)
    runWriteAction { editor.document.insertString(editor.document.text.indexOf("x = 1"), "y") }
    FileDocumentManager.getInstance().saveAllDocuments()
    val notebook = jackson.readTree(file.localPath.toFile())
    assertEquals("markdown", notebook["cells"][0]["cell_type"].asText())
    assertEquals(listOf("# Title\n", "text"), notebook["cells"][0]["source"].map { it.asText() })
    assertEquals(listOf("yx = 1\n"), notebook["cells"][1]["source"].map { it.asText() })
    assertEquals("python3", notebook["metadata"]["kernelspec"]["name"].asText())
    assertEquals(4, notebook["nbformat"].asInt())
    assertEquals("#%% md\n# Title\ntext\n#%%\nyx = 1\n", NotebookVirtualFile.notebookToText(Files.readAllBytes(file.localPath)))
    assertEquals("", NotebookVirtualFile.notebookToText(ByteArray(0)))
  }

  @Test
  fun cellElementsStayValidAndFollowTheirTextAcrossEdits() {
    val editor = openNotebook()
    val cells = getCells(PsiDocumentManager.getInstance(testProject).getPsiFile(editor.document)!!)!!
    runWriteAction { editor.document.insertString(0, "#%%\nz = 0\n") }
    PsiDocumentManager.getInstance(testProject).commitDocument(editor.document)
    val after = getCells(PsiManager.getInstance(testProject).findFile(cells[1].containingFile.virtualFile)!!)!!
    assertEquals(4, after.size)
    assertSame(cells[1], after[2])
    assertTrue(cells[1].isValid)
    assertEquals("b = 2", cells[1].code)
    assertEquals(editor.document.text.indexOf("#%%\nb = 2"), cells[1].textOffset)
  }
}
