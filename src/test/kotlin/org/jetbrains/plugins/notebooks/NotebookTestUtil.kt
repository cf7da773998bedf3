/*
 * Gives notebook tests a shared temporary project and helpers that write a notebook from its text
 * form, open a file in an editor and run registered actions.
 */
package org.jetbrains.plugins.notebooks

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.*
import java.nio.file.*

val testProject = Project("notebooks", Files.createTempDirectory("notebooks").toString())

/** Writes a notebook of the given text form and opens it as the host does, with the caret at [caretAt]. */
fun openNotebook(text: String = "#%%\na = 1\n#%%\nb = 2\n#%%\nc = 3", caretAt: String = "b = 2"): Editor {
  val path = Files.createTempFile(Path.of(testProject.basePath!!), "nb", ".ipynb")
  // The text form is converted to notebook bytes first, so the file opens through the notebook
  // file system like a saved one.
  Files.write(path, NotebookVirtualFile.textToNotebook(text, ByteArray(0)))
  return open(NotebookVirtualFileSystem.getNotebookVirtualFileSystem().findFileByPath(path.toString())!!).also {
    // The caret goes to the first occurrence of caretAt.
    it.caretModel.moveToOffset(text.indexOf(caretAt))
  }
}

/**
 * single() fails unless opening yields exactly one editor, and that editor must be a TextEditor.
 */
fun open(file: VirtualFile): Editor = (FileEditorManager.getInstance(testProject).openFile(file, true).single() as TextEditor).editor

/** Runs a registered action in the editor's data context as the host does; false when it was disabled. */
fun runAction(id: String, editor: Editor?): Boolean =
  ActionManager.getInstance().tryToExecute(ActionManager.getInstance().getAction(id), null, DataManager.getInstance().getDataContext(editor?.contentComponent))
