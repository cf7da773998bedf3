package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.*
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.io.*

class JupyterRemoteVirtualFile(
  override val fileSystem: JupyterRemoteFileSystem,
  override val parent: JupyterRemoteVirtualFile?,
  @Volatile var remotePath: JupyterRemotePath,
  val localFile: NewVirtualFile,
  @Volatile private var isOnServer: Boolean,
  private val strategy: JupyterRemoteFileStrategy,
) : VirtualFile() {
  private val uploads = Mutex()

  init {
    localFile.putUserData(REMOTE_FILE, this)
  }

  override val name get() = remotePath.nameOrAuthority
  override val path get() = remotePath.fullPath
  override val isDirectory get() = localFile.isDirectory
  override val isValid get() = localFile.isValid
  override val timeStamp get() = localFile.timeStamp
  override val length get() = localFile.length

  override val children: Array<VirtualFile>?
    get() {
      if (!isDirectory) return null
      for (local in localFile.children.orEmpty()) {
        fileSystem.files.compute(remotePath.resolve(local.name)) { childPath, registered ->
          registered ?: JupyterRemoteVirtualFile(fileSystem, this, childPath, local as NewVirtualFile, isOnServer, strategy)
        }
      }
      return fileSystem.getChildren(remotePath).toTypedArray()
    }

  override fun contentsToByteArray(): ByteArray = localFile.contentsToByteArray()

  override fun getOutputStream(requestor: Any?): OutputStream = object : ByteArrayOutputStream() {
    override fun close() {
      localFile.setBinaryContent(toByteArray())
      fileSystem._vfs_private_fileUploadQueued(remotePath)
      fileSystem.getScope().launch {
        uploads.withLock {
          strategy.upload(remotePath, localFile.contentsToByteArray())
          fileSystem._vfs_private_fileUploadFinished(remotePath)
          if (!isOnServer) {
            isOnServer = true
            fileSystem._vfs_private_fileCreatedOnServer(this@JupyterRemoteVirtualFile)
          }
        }
      }
    }
  }

  override fun refresh(asynchronous: Boolean, recursive: Boolean) = localFile.refresh(asynchronous, recursive)

  companion object {
    /** The remote file of a local copy. */
    val REMOTE_FILE: Key<JupyterRemoteVirtualFile> = Key.create("JUPYTER_REMOTE_FILE")
  }
}
