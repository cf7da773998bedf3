/*
 * Keeps one notebook editor mode for the whole process, not one per editor, and swaps the raw
 * typing handler to match it; the rest builds action events for editor actions.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.ide.*
import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.TypedAction
import java.awt.event.KeyEvent
import org.jetbrains.plugins.notebooks.core.api.getNotebookEditor

enum class NotebookEditorMode { EDIT, COMMAND }

@Volatile
private var mode: NotebookEditorMode = NotebookEditorMode.EDIT

fun currentMode(): NotebookEditorMode = mode

/** Command mode blocks typing into notebooks; edit mode puts the default typing back. */
fun setMode(newMode: NotebookEditorMode) {
  TypedAction.getInstance().setupRawHandler(
    if (newMode == NotebookEditorMode.COMMAND) JupyterCommandModeTypingBlocker else JupyterCommandModeTypingBlocker.DEFAULT_RAW_HANDLER)
  mode = newMode
}

fun isCommandModeActionActive(event: AnActionEvent): Boolean =
  getNotebookEditor(event.dataContext) != null && currentMode() == NotebookEditorMode.COMMAND

fun anActionEventForEditorAction(action: AnAction, dataContext: DataContext?, editor: Editor, keyEvent: KeyEvent?): AnActionEvent =
  AnActionEvent.createFromAnAction(action, keyEvent, "EditorAction", dataContext ?: DataManager.getInstance().getDataContext(editor.contentComponent))

/**
 * Gives the event the IDE event queue is dispatching at the moment.
 */
fun keyEventForEditorAction(editor: Editor): KeyEvent? = IdeEventQueue.trueCurrentEvent
