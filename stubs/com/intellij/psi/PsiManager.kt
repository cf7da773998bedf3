// Stand-in for the IDE host: PSI files from the registered parser, kept in step with their documents.
package com.intellij.psi

import com.intellij.extapi.psi.ASTWrapperPsiElement
import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.lang.*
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
  /**
   * language is ignored here; IntelliJ returns the tree for that language or null.
   */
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
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return null
    // Commits the document on every lookup here, so callers see current text; in IntelliJ findFile
    // commits nothing and may give a tree behind the document.
    cachedFile(file)?.let { return it.also { PsiDocumentManager.getInstance(project).commitDocument(document) } }
    val language = PluginDescriptor.extensions("com.intellij.fileType").firstOrNull { it["extensions"] == file.extension }?.get("language")
    val definition = PluginDescriptor.extensions("com.intellij.lang.parserDefinition").firstOrNull { it["language"] == language }
                       ?.let { PluginDescriptor.instantiate(it.getValue("implementationClass")) as ParserDefinition } ?: return null
    val root = definition.parse(document.text).also { createElements(it.getChildren(), definition) }
    return synchronized(files) { files.getOrPut(file) { PsiFileImpl(FileViewProvider(this, file), root, definition) } }
      .also { PsiDocumentManager.getInstance(project).markCommitted(document) }
  }

  internal fun cachedFile(file: VirtualFile): PsiFileImpl? = synchronized(files) { files[file] }

  fun findViewProvider(file: VirtualFile): FileViewProvider? = findFile(file)?.viewProvider

  internal fun createElements(nodes: List<ASTNode>, definition: ParserDefinition): Unit = nodes.forEach {
    it.psi = definition.createElement(it)
    createElements(it.getChildren(), definition)
  }

  companion object {
    fun getInstance(project: Project): PsiManager = project.getService(PsiManager::class.java)
  }
}

class PsiDocumentManager(private val project: Project) {
  fun getPsiFile(document: Document): PsiFile? = FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).findFile(it) }

  fun getDocument(file: PsiFile): Document? = FileDocumentManager.getInstance().getDocument(file.virtualFile)

  fun markCommitted(document: Document) = document.putUserData(COMMITTED, document.modificationStamp)

  /**
   * Reparses the document, keeping the elements whose text is unchanged at the start and the end; the elements between
   * take over the new text in order, so they stay valid and follow their text.
   */
  fun commitDocument(document: Document) {
    val file = FileDocumentManager.getInstance().getFile(document)?.let { PsiManager.getInstance(project).cachedFile(it) } ?: return
    synchronized(file) {
      if (document.getUserData(COMMITTED) == document.modificationStamp) return
      markCommitted(document)
      val old = file.node.getChildren()
      val new = file.parserDefinition.parse(document.text).getChildren()
      var prefix = 0
      while (prefix < minOf(old.size, new.size) && old[prefix].text == new[prefix].text) prefix++
      var suffix = 0
      while (suffix < minOf(old.size, new.size) - prefix && old[old.size - 1 - suffix].text == new[new.size - 1 - suffix].text) suffix++
      for (i in prefix until maxOf(old.size, new.size) - suffix) {
        val oldNode = old.getOrNull(i)?.takeIf { i < old.size - suffix }
        val newNode = new.getOrNull(i)?.takeIf { i < new.size - suffix }
        when {
          newNode == null -> file.node.removeChild(oldNode!!)
          oldNode == null -> file.node.addChild(newNode, old.getOrNull(old.size - suffix))
          else -> oldNode.replaceContentFrom(newNode)
        }
        PsiManager.getInstance(project).createElements(listOfNotNull(newNode?.takeIf { oldNode == null }) + oldNode?.getChildren().orEmpty(), file.parserDefinition)
      }
    }
  }

  companion object {
    private val COMMITTED = Key.create<Long>("COMMITTED_STAMP")

    fun getInstance(project: Project): PsiDocumentManager = project.getService(PsiDocumentManager::class.java)
  }
}
