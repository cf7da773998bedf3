package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/** A listener of the remote file system that also hears what happens on the server. */
interface JupyterRemoteVfsListener : VirtualFileListener {
  fun fileCreatedOnServer(file: JupyterRemoteVirtualFile) {}
  fun fileUploadQueued(path: JupyterRemotePath) {}
  fun fileUploadFinished(path: JupyterRemotePath) {}
}

/** Delivers the events of the remote file system to its listeners. */
class JupyterRemoteVfsEventDispatcher {
  private val listeners = CopyOnWriteArrayList<VirtualFileListener>()
  /** Remote files by their local copies, so deleting a local copy is heard as deleting its remote file. */
  private val remoteFiles = ConcurrentHashMap<VirtualFile, JupyterRemoteVirtualFile>()

  init {
    LocalFileSystem.getInstance().addVirtualFileListener(object : VirtualFileListener {
      override fun fileDeleted(event: VirtualFileEvent) {
        remoteFiles.remove(event.file)?.let { fire(VirtualFileEvent(event.requestor, it, it.parent), VirtualFileListener::fileDeleted) }
      }
    })
  }

  fun track(file: JupyterRemoteVirtualFile) {
    remoteFiles[file.localFile] = file
  }

  fun addVirtualFileListener(listener: VirtualFileListener) {
    listeners += listener
  }

  fun removeVirtualFileListener(listener: VirtualFileListener) {
    listeners -= listener
  }

  fun clear() {
    listeners.clear()
    remoteFiles.clear()
  }

  fun fireAuthorityCreated(file: JupyterRemoteVirtualFile) = fireFileCreatedLocally(null, file)

  fun fireFileCreatedLocally(requestor: Any?, file: JupyterRemoteVirtualFile) =
    fire(VirtualFileEvent(requestor, file, file.parent), VirtualFileListener::fileCreated)

  fun fireFileCreatedRemotely(file: JupyterRemoteVirtualFile) = fireRemote { it.fileCreatedOnServer(file) }

  fun fireFileUploadQueued(path: JupyterRemotePath) = fireRemote { it.fileUploadQueued(path) }

  fun fireFileUploadFinished(path: JupyterRemotePath) = fireRemote { it.fileUploadFinished(path) }

  /** [rename] changes the file's name between the before and after events. */
  fun withFileRenamedLocallyEvent(requestor: Any?, file: JupyterRemoteVirtualFile, newName: String, rename: () -> Unit) {
    val event = VirtualFilePropertyEvent(requestor, file, VirtualFile.PROP_NAME, file.name, newName)
    fire(event, VirtualFileListener::beforePropertyChange)
    rename()
    fire(event, VirtualFileListener::propertyChanged)
  }

  private fun <E> fire(event: E, deliver: (VirtualFileListener, E) -> Unit) = listeners.forEach { deliver(it, event) }

  private fun fireRemote(deliver: (JupyterRemoteVfsListener) -> Unit) = listeners.filterIsInstance<JupyterRemoteVfsListener>().forEach(deliver)
}
