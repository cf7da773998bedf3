package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.vfs.*
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.util.concurrent.CopyOnWriteArrayList

interface JupyterRemoteVfsListener : VirtualFileListener {
  fun fileCreatedOnServer(file: JupyterRemoteVirtualFile) {}
  fun fileUploadQueued(path: JupyterRemotePath) {}
  fun fileUploadFinished(path: JupyterRemotePath) {}
}

class JupyterRemoteVfsEventDispatcher {
  private val listeners = CopyOnWriteArrayList<VirtualFileListener>()

  init {
    // A remote file is deleted together with its local copy, so the copy's deletion is reported as the remote file's.
    LocalFileSystem.getInstance().addVirtualFileListener(object : VirtualFileListener {
      override fun fileDeleted(event: VirtualFileEvent) {
        val file = event.file.getUserData(JupyterRemoteVirtualFile.REMOTE_FILE)?.takeIf { it.fileSystem.events === this@JupyterRemoteVfsEventDispatcher }
        file?.let { VirtualFileEvent(event.requestor, it, it.parent) }?.let { deleted -> listeners.forEach { it.fileDeleted(deleted) } }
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

  fun withFileRenamedLocallyEvent(requestor: Any?, file: JupyterRemoteVirtualFile, newName: String, rename: () -> Unit) {
    val event = VirtualFilePropertyEvent(requestor, file, VirtualFile.PROP_NAME, file.name, newName)
    listeners.forEach { it.beforePropertyChange(event) }
    rename()
    listeners.forEach { it.propertyChanged(event) }
  }

  private fun fireRemote(deliver: (JupyterRemoteVfsListener) -> Unit) = listeners.filterIsInstance<JupyterRemoteVfsListener>().forEach(deliver)
}
