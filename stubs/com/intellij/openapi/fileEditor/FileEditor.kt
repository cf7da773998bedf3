// Stand-in for the IDE host: file editors, their providers and manager, and file documents.
package com.intellij.openapi.fileEditor

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.editor.*
import com.intellij.openapi.editor.impl.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.*
import com.intellij.openapi.vfs.VirtualFile
import javax.swing.JComponent

interface FileEditor : UserDataHolder, Disposable {
  val file: VirtualFile?
  val component: JComponent
}

interface TextEditor : FileEditor {
  val editor: Editor
}

class TextEditorImpl(val project: Project, override val file: VirtualFile) : UserDataHolderBase(), TextEditor {
  override val editor: Editor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(file)!!, project, file)
    .also { it.putUserData(EditorImpl.FILE_EDITOR_KEY, this) }
  override val component: JComponent get() = editor.component

  override fun dispose() = EditorFactory.getInstance().releaseEditor(editor)
}

interface FileEditorProvider {
  fun accept(project: Project, file: VirtualFile): Boolean
  fun createEditor(project: Project, file: VirtualFile): FileEditor
}

class FileEditorManager(private val project: Project) {
  private val editors = LinkedHashMap<VirtualFile, FileEditor>()

  /**
   * Uses only the first provider that accepts the file, falling back to a plain text editor, and
   * ignores focusEditor; the platform opens an editor from every accepting provider.
   */
  fun openFile(file: VirtualFile, focusEditor: Boolean): Array<FileEditor> = arrayOf(editors.getOrPut(file) {
    PluginDescriptor.extensions("com.intellij.fileEditorProvider")
      .map { PluginDescriptor.instantiate(it.getValue("implementation")) as FileEditorProvider }
      .firstOrNull { it.accept(project, file) }?.createEditor(project, file) ?: TextEditorImpl(project, file)
  })

  companion object {
    fun getInstance(project: Project): FileEditorManager = project.getService(FileEditorManager::class.java)
  }
}

class FileDocumentManager private constructor() {
  private val documents = HashMap<VirtualFile, Document>()

  fun getDocument(file: VirtualFile): Document? = synchronized(documents) {
    documents[file]?.takeIf { isDocumentUnsaved(it) || it.getUserData(LOADED_STAMP) == file.timeStamp }
      ?: (documents[file]?.apply { runWriteAction { setText(load(file)) } } ?: Document(load(file)))
        .also { it.putUserData(FILE_KEY, file); saved(it, file); documents[file] = it }
  }

  fun getFile(document: Document): VirtualFile? = document.getUserData(FILE_KEY)

  fun isDocumentUnsaved(document: Document): Boolean = document.getUserData(SAVED_STAMP) != document.modificationStamp

  fun saveAllDocuments() = synchronized(documents) { documents.entries.filter { isDocumentUnsaved(it.value) } }.forEach { (file, document) ->
    file.setBinaryContent(document.text.toByteArray())
    saved(document, file)
  }

  /**
   * Decodes every file as UTF-8 and turns only CRLF into LF; the platform uses the file's charset
   * and also converts a lone CR.
   */
  private fun load(file: VirtualFile) = String(file.contentsToByteArray(), Charsets.UTF_8).replace("\r\n", "\n")

  private fun saved(document: Document, file: VirtualFile) {
    document.putUserData(SAVED_STAMP, document.modificationStamp)
    document.putUserData(LOADED_STAMP, file.timeStamp)
  }

  companion object {
    private val FILE_KEY = Key.create<VirtualFile>("FILE_KEY")
    private val SAVED_STAMP = Key.create<Long>("SAVED_STAMP")
    private val LOADED_STAMP = Key.create<Long>("LOADED_STAMP")
    private val instance = FileDocumentManager()

    fun getInstance(): FileDocumentManager = instance
  }
}
