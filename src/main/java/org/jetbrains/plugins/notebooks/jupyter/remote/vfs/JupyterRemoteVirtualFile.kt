/*
 * Presents a remote Jupyter file as a VirtualFile over a local copy. Name and path come from the
 * remote path and everything else from localFile, which points back to this object under
 * REMOTE_FILE. Writes land locally first and then upload on the file system's scope, one at a time
 * per file. The dispatcher relays created, renamed, deleted and upload events, giving the
 * remote-only ones just to JupyterRemoteVfsListener instances.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.*
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.*
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.io.*
import java.util.concurrent.CopyOnWriteArrayList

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
    // Lets the local deletion listener map a local file back to this object.
    localFile.putUserData(REMOTE_FILE, this)
  }

  override val name get() = remotePath.nameOrAuthority
  override val path get() = remotePath.fullPath
  override val isDirectory get() = localFile.isDirectory
  override val isValid get() = localFile.isValid
  override val timeStamp get() = localFile.timeStamp
  override val length get() = localFile.length

  /**
   * Null when the local copy has no children array. Otherwise each unregistered local child gets a
   * remote file inheriting isOnServer, and compute keeps existing entries, so repeated reads reuse
   * the same objects.
   */
  override val children: Array<VirtualFile>?
    get() = localFile.children?.let { locals ->
      for (local in locals) fileSystem.files.compute(remotePath.resolve(local.name)) { childPath, registered ->
        registered ?: JupyterRemoteVirtualFile(fileSystem, this, childPath, local as NewVirtualFile, isOnServer, strategy)
      }
      fileSystem.getChildren(remotePath).toTypedArray()
    }

  override fun contentsToByteArray(): ByteArray = localFile.contentsToByteArray()

  override fun getOutputStream(requestor: Any?): OutputStream = object : ByteArrayOutputStream() {
    // The upload is queued before it is launched, so listeners hear queued before finished.
    override fun close() {
      localFile.setBinaryContent(toByteArray())
      fileSystem._vfs_private_fileUploadQueued(remotePath)
      fileSystem.getScope().launch {
        // Each job reads the local content once it holds the lock, so two quick writes may both
        // send the later bytes.
        uploads.withLock {
          strategy.upload(remotePath, localFile.contentsToByteArray())
          fileSystem._vfs_private_fileUploadFinished(remotePath)
          // Only the first upload that completes for a file not yet on the server reports its
          // creation there.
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
    val REMOTE_FILE: Key<JupyterRemoteVirtualFile> = Key.create("JUPYTER_REMOTE_FILE")
  }
}

interface JupyterRemoteVfsListener : VirtualFileListener {
  fun fileCreatedOnServer(file: JupyterRemoteVirtualFile) {}
  fun fileUploadQueued(path: JupyterRemotePath) {}
  fun fileUploadFinished(path: JupyterRemotePath) {}
}

class JupyterRemoteVfsEventDispatcher {
  private val listeners = CopyOnWriteArrayList<VirtualFileListener>()

  init {
    // The deletion of a local copy is the remote file's.
    LocalFileSystem.getInstance().addVirtualFileListener(object : VirtualFileListener {
      override fun fileDeleted(event: VirtualFileEvent) {
        // Skips local files with no remote owner or owned by another dispatcher's file system,
        // then re-sends the event with the remote file and its parent.
        val file = event.file.getUserData(JupyterRemoteVirtualFile.REMOTE_FILE)?.takeIf { it.fileSystem.events === this@JupyterRemoteVfsEventDispatcher } ?: return
        VirtualFileEvent(event.requestor, file, file.parent).let { deleted -> listeners.forEach { it.fileDeleted(deleted) } }
      }
    })
  }

  fun addVirtualFileListener(listener: VirtualFileListener) = listeners.add(listener)

  fun removeVirtualFileListener(listener: VirtualFileListener) = listeners.remove(listener)

  fun clear() = listeners.clear()

  fun fireAuthorityCreated(file: JupyterRemoteVirtualFile) = fireFileCreatedLocally(null, file)

  fun fireFileCreatedLocally(requestor: Any?, file: JupyterRemoteVirtualFile) =
    VirtualFileEvent(requestor, file, file.parent).let { event -> listeners.forEach { it.fileCreated(event) } }

  fun fireFileCreatedRemotely(file: JupyterRemoteVirtualFile) = fireRemote { it.fileCreatedOnServer(file) }

  fun fireFileUploadQueued(path: JupyterRemotePath) = fireRemote { it.fileUploadQueued(path) }

  fun fireFileUploadFinished(path: JupyterRemotePath) = fireRemote { it.fileUploadFinished(path) }

  /**
   * The event is built before the rename, so it still carries the old name, and listeners hear
   * before and after around the rename.
   */
  fun withFileRenamedLocallyEvent(requestor: Any?, file: JupyterRemoteVirtualFile, newName: String, rename: () -> Unit) {
    val event = VirtualFilePropertyEvent(requestor, file, VirtualFile.PROP_NAME, file.name, newName)
    listeners.forEach { it.beforePropertyChange(event) }
    rename()
    listeners.forEach { it.propertyChanged(event) }
  }

  /**
   * Plain VirtualFileListeners never get these remote-only events.
   */
  private fun fireRemote(deliver: (JupyterRemoteVfsListener) -> Unit) = listeners.filterIsInstance<JupyterRemoteVfsListener>().forEach(deliver)
}
