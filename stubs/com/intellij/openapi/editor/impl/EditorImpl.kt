// Stand-in for the IDE host: the editor, whose component gives its data context, and the editor factory.
package com.intellij.openapi.editor.impl

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.editor.*
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.*
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import java.awt.BorderLayout
import javax.swing.*

class EditorImpl(private val myDocument: Document, private val myProject: Project?, override val virtualFile: VirtualFile?) : UserDataHolderBase(), EditorEx {
  private val caretModel = CaretModel(this)
  private val selectionModel = SelectionModel(this)
  private val scrollingModel = ScrollingModel(this)
  private val inlayModel = InlayModel(this)
  private val settings = EditorSettings()
  private val gutter = EditorGutter()
  private val colorsScheme = EditorColorsScheme()
  private var disposed = false
  override var highlighter: EditorHighlighter? = null
  override var isRendererMode: Boolean = false

  private val contentComponent: JComponent = object : JPanel(), DataProvider {
    override fun getData(dataId: String): Any? = when (dataId) {
      CommonDataKeys.EDITOR.name -> this@EditorImpl
      CommonDataKeys.PROJECT.name -> myProject
      CommonDataKeys.VIRTUAL_FILE.name -> virtualFile
      PlatformDataKeys.FILE_EDITOR.name -> getUserData(FILE_EDITOR_KEY)
      CommonDataKeys.PSI_FILE.name -> if (myProject != null && virtualFile != null) PsiManager.getInstance(myProject).findFile(virtualFile) else null
      else -> null
    }
  }
  private val component: JComponent = JPanel(BorderLayout()).apply { add(contentComponent) }

  override fun getDocument() = myDocument
  override fun getProject() = myProject
  override fun getCaretModel() = caretModel
  override fun getSelectionModel() = selectionModel
  override fun getScrollingModel() = scrollingModel
  override fun getInlayModel() = inlayModel
  override fun getSettings() = settings
  override fun getGutter() = gutter
  override fun getColorsScheme() = colorsScheme
  override fun getContentComponent() = contentComponent
  override fun getComponent() = component
  override fun isDisposed() = disposed

  // Only sets the flag and disposes inlays; the caret and selection markers stay on the document,
  // while the platform releases everything the editor holds.
  internal fun release() {
    disposed = true
    inlayModel.disposeAll()
  }

  companion object {
    val FILE_EDITOR_KEY: Key<FileEditor> = Key.create("FILE_EDITOR")
  }
}

class EditorFactory {
  fun createEditor(document: Document, project: Project?, file: VirtualFile?): EditorEx = EditorImpl(document, project, file)

  fun releaseEditor(editor: com.intellij.openapi.editor.Editor) = (editor as EditorImpl).release()

  companion object {
    private val instance = EditorFactory()

    fun getInstance(): EditorFactory = instance
  }
}
