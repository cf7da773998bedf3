// Stand-in for the IDE host: editor action handlers, wrapped as the descriptor says, and the typed action.
package com.intellij.openapi.editor.actionSystem

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.*

class EditorActionManager private constructor() {
  private val handlers = HashMap<String, EditorActionHandler>()

  init {
    handlers["EditorEscape"] = HostHandler({ it.selectionModel.hasSelection() }) { it.selectionModel.removeSelection() }
    handlers["EditorUp"] = HostHandler { moveLine(it, -1) }
    handlers["EditorDown"] = HostHandler { moveLine(it, 1) }
    handlers["EditorRight"] = HostHandler { it.caretModel.moveToOffset(it.caretModel.offset + 1) }
    // Removes only the character before the caret, even with a selection, which the platform's
    // backspace deletes instead.
    handlers["EditorBackSpace"] = HostHandler({ it.caretModel.offset > 0 }) { it.document.deleteString(it.caretModel.offset - 1, it.caretModel.offset) }
    for (entry in PluginDescriptor.extensions("com.intellij.editorActionHandler")) {
      val id = entry.getValue("action")
      (PluginDescriptor.instantiate(entry.getValue("implementationClass"), handlers[id]) as EditorActionHandler?)?.let { handlers[id] = it }
    }
  }

  fun getActionHandler(actionId: String): EditorActionHandler = handlers.getValue(actionId)

  fun perform(actionId: String, editor: Editor, dataContext: DataContext): Boolean {
    val handler = getActionHandler(actionId)
    if (!handler.isEnabled(editor, null, dataContext)) return false
    handler.execute(editor, editor.caretModel.primaryCaret, dataContext)
    return true
  }

  private class HostHandler(private val enabled: (Editor) -> Boolean = { true }, private val action: (Editor) -> Unit) : EditorActionHandler() {
    override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext?): Boolean = enabled(editor)
    override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext?) = runWriteAction { action(editor) }
  }

  companion object {
    private val theInstance by lazy { EditorActionManager() }

    fun getInstance(): EditorActionManager = theInstance

    private fun moveLine(editor: Editor, delta: Int) {
      val position = editor.caretModel.logicalPosition
      val line = (position.line + delta).coerceIn(0, editor.document.lineCount - 1)
      editor.caretModel.primaryCaret.moveToLogicalPosition(position.copy(line = line))
    }
  }
}

fun interface TypedActionHandler {
  fun execute(editor: Editor, charTyped: Char, dataContext: DataContext)
}

class TypedAction private constructor() {
  /**
   * The default handler inserts at the caret and keeps any selection; typing in the platform
   * editor replaces the selection.
   */
  var rawHandler: TypedActionHandler = TypedActionHandler { editor, char, _ ->
    runWriteAction { editor.document.insertString(editor.caretModel.offset, char.toString()) }
  }
    private set

  fun setupRawHandler(handler: TypedActionHandler): TypedActionHandler = rawHandler.also { rawHandler = handler }

  fun actualExecute(editor: Editor, charTyped: Char, dataContext: DataContext) = rawHandler.execute(editor, charTyped, dataContext)

  companion object {
    private val instance = TypedAction()

    fun getInstance(): TypedAction = instance
  }
}
