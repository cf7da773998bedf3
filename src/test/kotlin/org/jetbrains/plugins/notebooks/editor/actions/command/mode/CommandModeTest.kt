/*
 * Drives a three-cell notebook editor through key actions and typing to check what command mode
 * and edit mode each do with Escape, the arrows, Right, typing, Backspace and output collapsing.
 * JUnit makes a new instance per test, so every test opens a fresh notebook, and the BeforeEach
 * hook then sets edit mode. Keys run through the editor action manager and characters through the
 * typed action, both with the data context of the editor's content component.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.ide.DataManager
import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.*
import com.intellij.openapi.vfs.LocalFileSystem
import org.jetbrains.plugins.notebooks.editor.*
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.*
import org.jetbrains.plugins.notebooks.*
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import java.nio.file.Files

class CommandModeTest {
  private val editor = openNotebook()

  private fun key(id: String, target: Editor = editor) = EditorActionManager.getInstance().perform(id, target, context(target))

  private fun type(char: Char, target: Editor = editor) = TypedAction.getInstance().actualExecute(target, char, context(target))

  private fun context(target: Editor) = DataManager.getInstance().getDataContext(target.contentComponent)

  private val selectedCell get() = editor.cellSelectionModel!!.primarySelectedCell.ordinal

  @BeforeEach
  fun editMode() = setMode(NotebookEditorMode.EDIT)

  @Test
  fun escClearsTheSelectionFirstThenTurnsCommandModeOn() {
    // Offsets 0 to 3 cover the first #%% marker.
    editor.selectionModel.setSelection(0, 3)
    key("EditorEscape")
    assertFalse(editor.selectionModel.hasSelection())
    assertEquals(NotebookEditorMode.EDIT, currentMode())
    // Only the second Escape, with no selection left, turns command mode on; after that the
    // turn-on action reports false.
    key("EditorEscape")
    assertEquals(NotebookEditorMode.COMMAND, currentMode())
    assertFalse(runAction("JupyterTurnCommandModeOnAction", editor))
  }

  @Test
  fun upAndDownSelectCellsInCommandModeAndMoveTheCaretOtherwise() {
    key("EditorDown")
    assertEquals(4, editor.caretModel.logicalPosition.line)
    setMode(NotebookEditorMode.COMMAND)
    key("EditorUp")
    assertEquals(1, selectedCell)
    key("EditorUp")
    assertEquals(0, selectedCell)
    key("EditorUp")
    assertEquals(0, editor.caretModel.logicalPosition.line)
    key("EditorDown")
    key("EditorDown")
    assertEquals(2, selectedCell)
  }

  @Test
  fun rightTurnsEditModeOnInCommandModeOnly() {
    setMode(NotebookEditorMode.COMMAND)
    val offset = editor.caretModel.offset
    // Right switches to edit mode without moving the caret; only the next Right moves it.
    key("EditorRight")
    assertEquals(NotebookEditorMode.EDIT to offset, currentMode() to editor.caretModel.offset)
    key("EditorRight")
    assertEquals(offset + 1, editor.caretModel.offset)
  }

  @Test
  fun typingAndBackspaceChangeNotebooksInEditModeOnly() {
    val plain = open(LocalFileSystem.getInstance().findFile(Files.writeString(Files.createTempFile("plain", ".txt"), "a"))!!)
    setMode(NotebookEditorMode.COMMAND)
    // In command mode the notebook ignores both the x and the Backspace. The plain editor takes x
    // at offset 0, giving xa, and Backspace removes it again.
    type('x')
    key("EditorBackSpace")
    assertEquals("#%%\na = 1\n#%%\nb = 2\n#%%\nc = 3", editor.document.text)
    type('x', plain)
    assertEquals("xa", plain.document.text)
    key("EditorBackSpace", plain)
    assertEquals("a", plain.document.text)
    setMode(NotebookEditorMode.EDIT)
    "xy".forEach { type(it) }
    key("EditorBackSpace")
    // xy goes in at offset 14, before b, and Backspace removes the y.
    assertEquals("#%%\na = 1\n#%%\nxb = 2\n#%%\nc = 3", editor.document.text)
  }

  @Test
  fun collapseOutputsRunsInCommandModeOnTheSelectedCellsOnly() {
    // Offsets 10 and 20 start the second and third #%% lines, so these outputs sit on cells 1 and
    // 2. Only the caret's cell 1 collapses, giving true, false by offset.
    editor.setCellOutput(10, 20, "2")
    editor.setCellOutput(20, editor.document.textLength, "3")
    assertFalse(runAction("JupyterNotebookCollapseOutputsCommandModeAction", editor))
    setMode(NotebookEditorMode.COMMAND)
    assertTrue(runAction("JupyterNotebookCollapseOutputsCommandModeAction", editor))
    assertEquals(listOf(true, false), editor.getOutputInlays(0, editor.document.textLength).sortedBy { it.offset }.map { it.renderer.collapsed })
  }

  @Test
  fun switchedOffTheKeyHandlersAreNotAppliedAndTheActionsHide() {
    System.setProperty(NewJupyterEditorSwitch.PROPERTY, "false")
    try {
      assertNull(PluginDescriptor.instantiate("org.jetbrains.plugins.notebooks.editor.actions.command.mode.JupyterEscKeyHandler", null))
      assertFalse(runAction("JupyterTurnCommandModeOnAction", editor))
      setMode(NotebookEditorMode.COMMAND)
      assertFalse(runAction("JupyterTurnEditModeOnAction", editor))
    }
    finally {
      // This runs even if an assertion fails, so later tests see the default switch.
      System.clearProperty(NewJupyterEditorSwitch.PROPERTY)
    }
  }
}
