// Stand-in for the IDE host: virtual files, file systems, their listeners and local files.
package com.intellij.openapi.vfs

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.util.UserDataHolderBase
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import java.io.*
import java.nio.file.*
import java.nio.file.attribute.FileTime
import java.util.concurrent.CopyOnWriteArrayList

abstract class VirtualFile : UserDataHolderBase() {
  abstract val name: String
  abstract val path: String
  abstract val fileSystem: VirtualFileSystem
  abstract val isDirectory: Boolean
  abstract val isValid: Boolean
  abstract val parent: VirtualFile?
  abstract val children: Array<VirtualFile>?
  abstract val timeStamp: Long
  abstract val length: Long
  val extension: String? get() = name.substringAfterLast('.', "").ifEmpty { null }

  abstract fun contentsToByteArray(): ByteArray
  abstract fun getOutputStream(requestor: Any?): OutputStream
  abstract fun refresh(asynchronous: Boolean, recursive: Boolean)
  /**
   * Any path string is mapped here, unlike IntelliJ, where a file whose file system has no NIO
   * mapping throws UnsupportedOperationException.
   */
  open fun toNioPath(): Path = Paths.get(path)
  fun setBinaryContent(content: ByteArray) = getOutputStream(this).use { it.write(content) }
  fun findChild(name: String): VirtualFile? = children?.firstOrNull { it.name == name }
  fun rename(requestor: Any?, newName: String) = fileSystem.renameFileOf(requestor, this, newName)
  fun delete(requestor: Any?) = fileSystem.deleteFileOf(requestor, this)
  /**
   * Throws UnsupportedOperationException for local files here, as LocalFileSystem overrides
   * neither create method; IntelliJ's local file system creates the file or directory.
   */
  fun createChildData(requestor: Any?, name: String) = fileSystem.createChildFileOf(requestor, this, name)
  fun createChildDirectory(requestor: Any?, name: String) = fileSystem.createChildDirectoryOf(requestor, this, name)

  companion object {
    const val PROP_NAME: String = "name"
  }
}

/** A file system; what it does not support throws. */
abstract class VirtualFileSystem {
  abstract fun getProtocol(): String
  abstract fun findFileByPath(path: String): VirtualFile?
  open fun refresh(asynchronous: Boolean) {}
  open fun refreshAndFindFileByPath(path: String): VirtualFile? = findFileByPath(path)
  open fun addVirtualFileListener(listener: VirtualFileListener) {}
  open fun removeVirtualFileListener(listener: VirtualFileListener) {}
  open fun isReadOnly(): Boolean = false
  protected open fun deleteFile(requestor: Any?, file: VirtualFile): Unit = throw UnsupportedOperationException()
  protected open fun moveFile(requestor: Any?, file: VirtualFile, newParent: VirtualFile): Unit = throw UnsupportedOperationException()
  protected open fun renameFile(requestor: Any?, file: VirtualFile, newName: String): Unit = throw UnsupportedOperationException()
  protected open fun createChildFile(requestor: Any?, vDir: VirtualFile, fileName: String): VirtualFile = throw UnsupportedOperationException()
  protected open fun createChildDirectory(requestor: Any?, vDir: VirtualFile, dirName: String): VirtualFile = throw UnsupportedOperationException()
  protected open fun copyFile(requestor: Any?, file: VirtualFile, newParent: VirtualFile, copyName: String): VirtualFile = throw UnsupportedOperationException()
  internal fun renameFileOf(requestor: Any?, file: VirtualFile, newName: String) = renameFile(requestor, file, newName)
  internal fun deleteFileOf(requestor: Any?, file: VirtualFile) = deleteFile(requestor, file)
  internal fun createChildFileOf(requestor: Any?, dir: VirtualFile, name: String) = createChildFile(requestor, dir, name)
  internal fun createChildDirectoryOf(requestor: Any?, dir: VirtualFile, name: String) = createChildDirectory(requestor, dir, name)
}

open class VirtualFileEvent(val requestor: Any?, val file: VirtualFile, val parent: VirtualFile?)

/**
 * propertyName is dropped here, unlike IntelliJ's event, which returns it from getPropertyName.
 */
class VirtualFilePropertyEvent(requestor: Any?, file: VirtualFile, propertyName: String, val oldValue: Any?, val newValue: Any?)
  : VirtualFileEvent(requestor, file, file.parent)

interface VirtualFileListener {
  fun propertyChanged(event: VirtualFilePropertyEvent) {}
  fun beforePropertyChange(event: VirtualFilePropertyEvent) {}
  fun fileCreated(event: VirtualFileEvent) {}
  fun fileDeleted(event: VirtualFileEvent) {}
}

/** File systems by protocol, as the descriptor registers them. */
class VirtualFileManager private constructor() {
  private val fileSystems = HashMap<String, VirtualFileSystem>()

  fun getFileSystem(protocol: String): VirtualFileSystem? = synchronized(fileSystems) {
    fileSystems.getOrPut(protocol) {
      val entry = PluginDescriptor.extensions("com.intellij.virtualFileSystem").firstOrNull { it["key"] == protocol } ?: return null
      PluginDescriptor.instantiate(entry.getValue("implementationClass")) as VirtualFileSystem
    }
  }

  companion object {
    private val instance = VirtualFileManager()

    fun getInstance(): VirtualFileManager = instance
  }
}

object VfsUtil {
  /**
   * refreshIfNeeded is ignored, as lookups here always check the disk.
   */
  fun findFile(path: Path, refreshIfNeeded: Boolean): VirtualFile? = LocalFileSystem.getInstance().findFile(path)
}

/** Files on this machine, one instance per path; reads and writes go straight to disk. */
class LocalFileSystem private constructor() : VirtualFileSystem() {
  private val files = HashMap<Path, LocalFile>()
  private val listeners = CopyOnWriteArrayList<VirtualFileListener>()

  override fun getProtocol(): String = "file"

  fun findFile(path: Path): LocalFile? = path.toAbsolutePath().normalize().let { normal ->
    if (!Files.exists(normal)) null else synchronized(files) { files.getOrPut(normal) { LocalFile(normal) } }
  }

  override fun findFileByPath(path: String): VirtualFile? = findFile(Paths.get(path))
  override fun addVirtualFileListener(listener: VirtualFileListener) = listeners.plusAssign(listener)
  override fun removeVirtualFileListener(listener: VirtualFileListener) = listeners.minusAssign(listener)

  override fun deleteFile(requestor: Any?, file: VirtualFile) {
    val event = VirtualFileEvent(requestor, file, file.parent)
    (file as LocalFile).nioPath.toFile().deleteRecursively()
    listeners.forEach { it.fileDeleted(event) }
  }

  /**
   * Tells no listener here, unlike IntelliJ, which sends beforePropertyChange and propertyChanged
   * for the name.
   */
  override fun renameFile(requestor: Any?, file: VirtualFile, newName: String) {
    val local = file as LocalFile
    local.nioPath = Files.move(local.nioPath, local.nioPath.resolveSibling(newName))
    synchronized(files) { files[local.nioPath] = local }
  }

  inner class LocalFile(internal var nioPath: Path) : NewVirtualFile() {
    override val name: String get() = nioPath.fileName?.toString() ?: nioPath.toString()
    override val path: String get() = nioPath.toString()
    override val fileSystem: VirtualFileSystem get() = this@LocalFileSystem
    override val isDirectory: Boolean get() = Files.isDirectory(nioPath)
    override val isValid: Boolean get() = Files.exists(nioPath)
    override val parent: VirtualFile? get() = nioPath.parent?.let { findFile(it) }
    override val children: Array<VirtualFile>?
      get() = if (isDirectory) Files.list(nioPath).use { list -> list.sorted().map { findFile(it) as VirtualFile }.toList().toTypedArray() } else null
    override var timeStamp: Long
      get() = Files.getLastModifiedTime(nioPath).toMillis()
      set(value) = Files.setLastModifiedTime(nioPath, FileTime.fromMillis(value)).let { }
    override val length: Long get() = Files.size(nioPath)
    override fun contentsToByteArray(): ByteArray = Files.readAllBytes(nioPath)
    override fun getOutputStream(requestor: Any?): OutputStream = object : ByteArrayOutputStream() {
      override fun close() = Files.write(nioPath, toByteArray()).let { }
    }
    /**
     * Does nothing, as every property here reads the disk on each call, unlike IntelliJ, which
     * keeps cached state until a refresh.
     */
    override fun refresh(asynchronous: Boolean, recursive: Boolean) {}
    override fun toNioPath(): Path = nioPath
  }

  companion object {
    private val instance = LocalFileSystem()

    fun getInstance(): LocalFileSystem = instance
  }
}
