package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import java.nio.file.Path

/**
 * A file on a Jupyter server, read from its local copy [localFile]; what is written to it is uploaded.
 * [isOnServer] tells whether the file is known to exist on the server: the first upload of one that isn't reports its creation there.
 */
class JupyterRemoteVirtualFile(
  private val remoteFileSystem: JupyterRemoteFileSystem,
  override val parent: JupyterRemoteVirtualFile?,
  @Volatile var remotePath: JupyterRemotePath,
  val localFile: NewVirtualFile,
  @Volatile private var isOnServer: Boolean,
  private val strategy: JupyterRemoteFileStrategy,
) : VirtualFile() {
  private val uploads = Mutex()

  init {
    remoteFileSystem.events.track(this)
  }

  override val name: String get() = remotePath.nameOrAuthority
  override val path: String get() = remotePath.fullPath
  override val fileSystem: JupyterRemoteFileSystem get() = remoteFileSystem
  override val isDirectory: Boolean get() = localFile.isDirectory
  override val isValid: Boolean get() = localFile.isValid
  override val timeStamp: Long get() = localFile.timeStamp
  override val length: Long get() = localFile.length

  /** The registered children; what the local copy holds beyond them gets registered first. */
  override val children: Array<VirtualFile>?
    get() {
      if (!isDirectory) return null
      for (local in localFile.children.orEmpty()) {
        val childPath = remotePath.resolve(local.name)
        if (remoteFileSystem.files[childPath] == null) {
          remoteFileSystem.files.putIfAbsent(childPath, JupyterRemoteVirtualFile(remoteFileSystem, this, childPath, local as NewVirtualFile, isOnServer, strategy))
        }
      }
      return remoteFileSystem.getChildren(remotePath).toTypedArray()
    }

  override fun contentsToByteArray(): ByteArray = localFile.contentsToByteArray()

  override fun getOutputStream(requestor: Any?): OutputStream = object : ByteArrayOutputStream() {
    override fun close() {
      localFile.setBinaryContent(toByteArray())
      upload()
    }
  }

  override fun refresh(asynchronous: Boolean, recursive: Boolean) = localFile.refresh(asynchronous, recursive)

  override fun toNioPath(): Path = localFile.toNioPath()

  private fun upload() {
    val queuedPath = remotePath
    remoteFileSystem._vfs_private_fileUploadQueued(queuedPath)
    remoteFileSystem.getScope().launch(Dispatchers.IO) {
      // One upload at a time; each sends the content the local copy has when it starts.
      uploads.withLock {
        strategy.upload(remotePath, localFile.contentsToByteArray())
        remoteFileSystem._vfs_private_fileUploadFinished(queuedPath)
        if (!isOnServer) {
          isOnServer = true
          remoteFileSystem._vfs_private_fileCreatedOnServer(this@JupyterRemoteVirtualFile)
        }
      }
    }
  }
}
