// Stand-in for the IDE host: write commands, each one undoable step, recorded by the command processor.
package com.intellij.openapi.command

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.Document
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiFile

class WriteCommandAction private constructor(private val project: Project, private val files: List<PsiFile>) {
  private var name: String? = null

  fun withName(name: String?): WriteCommandAction = apply { this.name = name }

  fun <E : Throwable> run(action: () -> Unit) = CommandProcessor.getInstance().executeCommand(project, { runWriteAction(action) }, name)

  companion object {
    @JvmStatic
    fun writeCommandAction(project: Project, vararg files: PsiFile?): WriteCommandAction = WriteCommandAction(project, files.filterNotNull())
  }
}

/** Runs commands one at a time; [undo] takes back the last command's document changes as one step. */
class CommandProcessor private constructor() {
  private class Change(val document: Document, val offset: Int, val oldText: String, val newText: String)

  private val undoStack = ArrayList<Pair<String?, List<Change>>>()
  @Volatile private var recording: MutableList<Change>? = null
  var currentCommandName: String? = null
    private set

  fun executeCommand(project: Project?, command: () -> Unit, name: String?): Unit = synchronized(this) {
    val changes = ArrayList<Change>()
    currentCommandName = name
    recording = changes
    try {
      command()
    }
    finally {
      recording = null
      currentCommandName = null
    }
    if (changes.isNotEmpty()) undoStack.add(name to changes)
  }

  /** Called by documents before a change; records it when a command is running. */
  internal fun beforeChange(document: Document, offset: Int, oldText: String, newText: String) {
    if (document.getUserData(UNDO_DISABLED) != true) recording?.add(Change(document, offset, oldText, newText))
  }

  fun undo() = synchronized(this) {
    undoStack.removeLastOrNull()?.second?.asReversed()?.forEach { runWriteAction { it.document.replaceString(it.offset, it.offset + it.newText.length, it.oldText) } }
  }

  companion object {
    internal val UNDO_DISABLED = Key.create<Boolean>("UNDO_DISABLED")
    private val instance = CommandProcessor()

    @JvmStatic
    fun getInstance(): CommandProcessor = instance
  }
}
