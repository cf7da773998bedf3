// Stand-in for the IDE host: PSI files built by the registered parser from their documents, kept in step with them on commit.
package com.intellij.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.lang.ASTNode
import com.intellij.lang.Language
import com.intellij.lang.ParserDefinition
import com.intellij.openapi.editor.Document
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile

interface PsiFile : PsiElement {
  val virtualFile: VirtualFile
  val viewProvider: FileViewProvider
}

class FileViewProvider internal constructor(val manager: PsiManager, val virtualFile: VirtualFile) {
  fun getPsi(language: Language): PsiFile? = manager.findFile(virtualFile)
}

class PsiFileImpl internal constructor(override val viewProvider: FileViewProvider, root: ASTNode, internal val parserDefinition: ParserDefinition)
  : ASTWrapperPsiElement(root), PsiFile {
  override val virtualFile: VirtualFile get() = viewProvider.virtualFile
  override fun getProject(): Project = viewProvider.manager.project
  override fun isValid(): Boolean = virtualFile.isValid
}

class PsiManager(val project: Project) {
  private val files = HashMap<VirtualFile, PsiFileImpl>()

  fun findFile(file: VirtualFile): PsiFile? {
    val cached = synchronized(files) { files[file] }
    if (cached != null) return cached.also { PsiDocumentManager.getInstance(project).commitDocument(FileDocumentManager.getInstance().getDocument(file)!!) }
    val language = PluginDescriptor.extensions("com.intellij.fileType").firstOrNull { file.extension in it["extensions"].orEmpty().split(';') }?.get("language")
    val definition = PluginDescriptor.extensions("com.intellij.lang.parserDefinition").firstOrNull { it["language"] == language }
                       ?.let { PluginDescriptor.instantiate(it.getValue("implementationClass")) as ParserDefinition } ?: return null
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
    val root = definition.parse(document.text)
    root.getChildren().forEach { createElements(it, definition) }
    return synchronized(files) {
      files.getOrPut(file) { PsiFileImpl(FileViewProvider(this, file), root, definition).also { document.putUserData(COMMITTED, document.modificationStamp) } }
    }
  }

  internal fun cachedFile(file: VirtualFile): PsiFileImpl? = synchronized(files) { files[file] }

  fun findViewProvider(file: VirtualFile): FileViewProvider? = findFile(file)?.viewProvider

  internal fun createElements(node: ASTNode, definition: ParserDefinition) {
    node.psi = definition.createElement(node)
    node.getChildren().forEach { createElements(it, definition) }
  }

  companion object {
    internal val COMMITTED = Key.create<Long>("COMMITTED_STAMP")

    fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}

class PsiDocumentManager(private val project: Project) {
  fun getPsiFile(document: Document): PsiFile? = FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }

  fun getDocument(file: PsiFile): Document? = FileDocumentManager.getInstance().getDocument(file.virtualFile)

  fun isCommitted(document: Document): Boolean = document.getUserData(PsiManager.COMMITTED) == document.modificationStamp

  fun markCommitted(document: Document) = document.putUserData(PsiManager.COMMITTED, document.modificationStamp)

  /**
   * Reparses the document and keeps the file's elements whose text is unchanged at the start and the end; elements in
   * between take over the new text in order, so they stay valid and follow their text.
   */
  fun commitDocument(document: Document) {
    if (isCommitted(document)) return
    val file = FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).cachedFile(it) } ?: return
    synchronized(file) {
      if (isCommitted(document)) return
      markCommitted(document)
      val root = file.node
      val old = root.getChildren()
      val new = file.parserDefinition.parse(document.text).getChildren()
      var prefix = 0
      while (prefix < minOf(old.size, new.size) && old[prefix].text == new[prefix].text) prefix++
      var suffix = 0
      while (suffix < minOf(old.size, new.size) - prefix && old[old.size - 1 - suffix].text == new[new.size - 1 - suffix].text) suffix++
      val oldMiddle = old.subList(prefix, old.size - suffix)
      val newMiddle = new.subList(prefix, new.size - suffix)
      val anchor = old.getOrNull(old.size - suffix)
      for (i in 0 until maxOf(oldMiddle.size, newMiddle.size)) {
        val oldNode = oldMiddle.getOrNull(i)
        val newNode = newMiddle.getOrNull(i)
        when {
          newNode == null -> root.removeChild(oldNode!!)
          oldNode == null -> root.addChild(newNode, anchor).also { PsiManager.getInstance(project).createElements(newNode, file.parserDefinition) }
          else -> {
            oldNode.replaceContentFrom(newNode)
            oldNode.getChildren().forEach { PsiManager.getInstance(project).createElements(it, file.parserDefinition) }
          }
        }
      }
    }
  }

  companion object {
    fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
  }
}
