/*
 * Keeps a registry of JupyterRemoteVirtualFile objects keyed by remote path, each backed by a
 * local copy under localFileRoot, and keeps it in step with a Jupyter server through strategy.
 * openAsVirtualFile is the entry point: it returns a registered file, creates an authority
 * directory, or starts a shared lazy download that runs as a background task, fetches into a
 * temporary directory, moves the result into place and registers the parent directories. Rename,
 * create and delete update the registry and the local file at once under write access, notify
 * listeners through events, and push the change to the server asynchronously.
 * forgetRegisteredFiles clears the registry and events and resets the coroutine scope, which
 * cancels work still pending in it.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.components.service
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.progress.Task
import com.intellij.openapi.util.io.FileUtil
import com.intellij.openapi.vfs.VfsUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.VirtualFileSystem
import com.intellij.openapi.vfs.newvfs.NewVirtualFile
import com.intellij.util.io.createDirectories
import com.intellij.util.io.delete
import com.intellij.util.io.outputStream
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.jetbrains.annotations.TestOnly
import org.jetbrains.plugins.notebooks.NotebooksCoreBundle
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import java.io.IOException
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.CoroutineContext

/**
 * Virtual file system that provides access to files on a Jupyter server.
 *
 * The instance registered in the application is returned by [instance].
 *
 * Remote files are fetched into local files under [localFileRoot]; every [JupyterRemoteVirtualFile] refers to its
 * local copy via [JupyterRemoteVirtualFile.localFile].
 *
 * ## Operations on VFS API
 *
 * - [findFileByPath] only looks up the registered files, it makes no requests to a Jupyter server.
 * - [deleteFile] deletes a file locally and starts deleting it remotely without waiting for the result.
 * - [renameFile] renames a file locally and starts renaming it remotely without waiting for the result.
 * - [moveFile] and [copyFile] are not supported.
 * - [refresh] does nothing. See [refreshAndFindFileByPath].
 */
abstract class JupyterRemoteFileSystem(strategy: JupyterRemoteFileStrategy) : VirtualFileSystem() {
  /**
   * Registered virtual files by their paths on the Jupyter servers.
   */
  internal val files: PathHashMap<JupyterRemotePath, String, JupyterRemoteVirtualFile> = PathHashMap.createForJupyterRemotePath()
  /**
   * Downloads of files or directories from the Jupyter server that are starting or in progress, by remote path.
   */
  private val activeDownloads: ConcurrentHashMap<JupyterRemotePath, Deferred<JupyterRemoteVirtualFile>> = ConcurrentHashMap()
  /**
   * Listener notifications pass through this dispatcher; most fire calls are wrapped in
   * myDispatchingContext so listeners run on that context.
   */
  internal val events: JupyterRemoteVfsEventDispatcher = JupyterRemoteVfsEventDispatcher()

  /**
   * Performs the server I/O used here (fetchIntoLocalFile, rename, delete, createDirectory) and is
   * also handed to every virtual file this class creates.
   */
  internal val strategy: JupyterRemoteFileStrategy = strategy

  /**
   * Application service whose coroutine context can be swapped; the SupervisorJob keeps one
   * failing child from cancelling its siblings.
   */
  @Service
  internal class MyCoroutineScope : CoroutineScope, Disposable {
    /**
     * Volatile so that launches from other threads see the context that resetContext installs.
     */
    @Volatile
    private var scopeContext: CoroutineContext = makeContext()
    override val coroutineContext: CoroutineContext
      get() = scopeContext

    fun resetContext() {
      // Cancelling the current job stops every download and server call launched in it; installing
      // a fresh context afterwards lets later launches run instead of being cancelled at once.
      cancel(CancellationException("reset"))
      scopeContext = makeContext()
    }

    /**
     * Cancels without installing a new context, so the scope stays cancelled after disposal.
     */
    override fun dispose() {
      cancel(CancellationException("dispose"))
    }

    private fun makeContext(): CoroutineContext = SupervisorJob() + CoroutineName(JupyterRemoteFileSystem::class.java.simpleName)
  }

  /**
   * The same remote path always maps to the same local path, so a later download of that path
   * overwrites the earlier copy.
   */
  fun remotePathToLocalFilePath(path: JupyterRemotePath): Path = localFileRoot.resolve(jupyterRemotePathToFileSystemPath(path.fullPath))

  protected abstract val localFileRoot: Path

  protected abstract val temporaryDirectory: Path

  internal fun getScope(): MyCoroutineScope = service()

  /**
   * Resetting the scope cancels in-flight downloads, so their awaiting callers fail with
   * cancellation and drop their activeDownloads entries.
   */
  protected fun forgetRegisteredFiles() {
    files.clear()
    events.clear()
    getScope().resetContext()
  }

  /**
   * Registry keys are lists of path parts whose first part is compared to the authority; each
   * match is joined back, for example ["srv","a","b.ipynb"] into "srv/a/b.ipynb", re-parsed and
   * removed. Only the registry changes; local files and listeners are untouched.
   */
  protected fun forgetAuthority(authority: String) {
    files.keys
      .filter {
        it.isNotEmpty() && it[0] == authority
      }
      .map { pathParts ->
        pathParts.joinToString("/")
      }
      .map { realPathString ->
        JupyterRemotePath.get(realPathString)
      } .forEach(files::remove)
  }

  /**
   * Registry lookup only; returns null until the authority directory has been created.
   */
  fun getAuthorityDirectory(authority: String): JupyterRemoteVirtualFile? = files[JupyterRemotePath.get(authority)]

  /**
   * Creates the local directory, finds it with a VFS refresh, and registers it without any server
   * request.
   */
  suspend fun getOrCreateAuthorityDirectory(authority: String): JupyterRemoteVirtualFile? {
    val remotePath = JupyterRemotePath.get(authority)
    return files[remotePath] ?: let {
      val localDirectoryPath = remotePathToLocalFilePath(remotePath)
      localDirectoryPath.createDirectories()
      val localVirtualDirectory = VfsUtil.findFile(localDirectoryPath, true) as NewVirtualFile
      val result = JupyterRemoteVirtualFile(
        this@JupyterRemoteFileSystem,
        null,
        remotePath,
        localVirtualDirectory,
        true,
        strategy
      )
      // putIfAbsent returns the instance of a caller that registered first; that instance is
      // returned, and only the caller that inserted fires fireAuthorityCreated.
      files.putIfAbsent(remotePath, result) ?: let {
        withContext(myDispatchingContext()) {
          events.fireAuthorityCreated(result)
        }
        result
      }
    }
  }

  /**
   * Returns the registered virtual file for [remotePath] or downloads it from the server.
   * Concurrent calls for the same path share one download.
   */
  suspend fun openAsVirtualFile(remotePath: JupyterRemotePath, requestor: Any? = null): JupyterRemoteVirtualFile? {
    // The method may suspend until a background download finishes; the check messages state that
    // holding a read or write action here deadlocks.
    ApplicationManager.getApplication().also { application ->
      check(!application.isReadAccessAllowed) {
        "Calling in a read action causes a deadlock."
      }
      check(!application.isWriteAccessAllowed) {
        "Calling in a write action causes a deadlock."
      }
    }
    // A registered file is returned without contacting the server.
    val fastResult = files[remotePath]
    if (null != fastResult) {
      return fastResult
    }
    else if (remotePath.jupyterPathParts.isEmpty()) {
      // A path with no Jupyter parts is the server root, which is created locally without a
      // download.
      return getOrCreateAuthorityDirectory(remotePath.authority)
    }
    else {
      // LAZY start means the deferred does nothing until awaited, so if another download for this
      // path is already stored, this one is discarded without fetching.
      val downloadingFuture = getScope().async(start = CoroutineStart.LAZY) {
        downloadRemoteFileOrDirectoryUnderProgress(requestor, remotePath)
      }
      // putIfAbsent yields the stored future if one exists, so concurrent callers all await the
      // same download.
      return (activeDownloads.putIfAbsent(remotePath, downloadingFuture) ?: downloadingFuture).let { future ->
        val downloaded = try {
          // Awaiting rethrows any download failure, including cancellation from the progress
          // indicator or a scope reset.
          future.await()
        }
        catch (e: Throwable) {
          // A failed or cancelled download is dropped, so the next open starts a new one.
          activeDownloads.remove(remotePath, future)
          throw e
        }
        // A file registered meanwhile, for example by createChildFile, wins over the downloaded
        // one; the lambda never returns null, so the result is non-null.
        val result = files.compute(remotePath) { _, registered ->
          registered ?: downloaded
        }!!
        // Removes the entry only while it still holds this future, so a newer download started
        // after a failure is not dropped; each awaiting caller runs this, and the first one
        // removes it.
        activeDownloads.compute(remotePath) { _, active ->
          active.takeIf { it !== future }
        }
        // Only the caller whose own future was stored fires the creation event, so each shared
        // download fires it once however many callers awaited it, and only if its file was registered.
        if (downloadingFuture === future && result === downloaded) {
          withContext(myDispatchingContext()) {
            events.fireFileCreatedLocally(requestor, result)
          }
        }
        result
      }
    }
  }

  /**
   * Downloads [remotePath] in a background task and waits for its result.
   */
  private suspend fun downloadRemoteFileOrDirectoryUnderProgress(requestor: Any?,
                                                                 remotePath: JupyterRemotePath): JupyterRemoteVirtualFile {
    // Bridges the blocking run of the background task to the suspending caller.
    val result = CompletableDeferred<JupyterRemoteVirtualFile>()
    val task = object : Task.Backgroundable(
      null,
      NotebooksCoreBundle.message("Jupyter.remote.download.from.jupyter", remotePath.fullPath),
      true
    ) {
      // Runs on a background thread; runBlocking is needed because downloadRemoteFileOrDirectory
      // suspends, and every throwable is passed to result so await rethrows it.
      override fun run(indicator: ProgressIndicator) {
        runBlocking {
          try {
            result.complete(downloadRemoteFileOrDirectory(requestor, remotePath, indicator))
          }
          catch (e: Throwable) {
            result.completeExceptionally(e)
          }
        }
      }
    }
    // Queues the cancellable task titled with the remote path, then suspends until it completes
    // the deferred.
    task.queue()
    return result.await()
  }

  /**
   * Registers the local directories for [remotePath] and all its parents, creating them on disk if needed.
   *
   * @return the virtual directory for [remotePath].
   */
  private suspend fun getOrCreateLocalDirectory(requestor: Any?, remotePath: JupyterRemotePath): JupyterRemoteVirtualFile? {
    // Parents are resolved first, recursively, so registration goes root-down: for srv/a/b it
    // handles srv, then srv/a, then srv/a/b, and each directory gets its parent reference.
    val parentDirectory = remotePath.parent?.let { jupyterRemotePath ->
      getOrCreateLocalDirectory(requestor, jupyterRemotePath)
    }
    // An existing registration at this path must be a directory; otherwise error throws
    // IllegalStateException.
    files[remotePath]?.also { vFile ->
      return when (vFile.isDirectory) {
        true -> vFile
        false -> error("$vFile expected to be a directory, but it isn't.")
      }
    }

    // The directory is created on disk even when it already exists, then looked up with a VFS
    // refresh.
    val localDirectoryPath = remotePathToLocalFilePath(remotePath)
    if (JUPYTER_VFS_LOG.isDebugEnabled) {
      JUPYTER_VFS_LOG.debug("Creating (if not exists) the local directory $localDirectoryPath for \"${remotePath}\"")
    }
    localDirectoryPath.createDirectories()
    val localVirtualDirectory = VfsUtil.findFile(localDirectoryPath, true) as NewVirtualFile
    return JupyterRemoteVirtualFile(
      this,
      parentDirectory,
      remotePath,
      localVirtualDirectory,
      false,
      strategy
    ).let { result ->
      files.putIfAbsent(remotePath, result)?.also {
        // Another caller registered this path first; its instance is returned after the same
        // directory check, and no event is fired.
        return when (it.isDirectory) {
          true -> it
          false -> error("$it expected to be a directory, but it isn't.")
        }
      } ?: let {
        withContext(myDispatchingContext()) {
          events.fireFileCreatedLocally(requestor, result)
        }
        result
      }
    }
  }

  /**
   * Downloads a file from the server and returns a [JupyterRemoteVirtualFile] that contains a local copy of the remote file.
   * The returned file itself is not registered in [files].
   */
  internal suspend fun downloadRemoteFileOrDirectory(requestor: Any?,
                                                     remotePath: JupyterRemotePath,
                                                     indicator: ProgressIndicator): JupyterRemoteVirtualFile {
    // Running in the scope's context ties the download to the scope's job, so resetContext or
    // dispose cancels it.
    return withContext(Dispatchers.IO + getScope().coroutineContext) {
      // The indicator goes from 0 to 1 in this method, and checkCanceled throws at once if the
      // user already cancelled.
      indicator.run {
        isIndeterminate = false
        checkCanceled()
        fraction = 0.0
      }
      val localFilePath = remotePathToLocalFilePath(remotePath)
      // Parent directories are registered before the fetch; the downloaded file itself is left for
      // the caller to register.
      val parentDirectory = remotePath.parent?.let { parent ->
        getOrCreateLocalDirectory(requestor, parent)
      }

      val remoteFilePath = remotePath.nameOrAuthority
      val localFileName = jupyterRemotePathToFileSystemPath(remoteFilePath)

      val tempDirectory = temporaryDirectory.apply { createDirectories() }
      // A unique directory per download keeps concurrent downloads of the same name apart;
      // fetching there and moving afterwards means the local copy is replaced only by a finished
      // download.
      val tempLocalFileDir = FileUtil.createTempDirectory(tempDirectory.toFile(), localFileName, ".download", false)
      // The temporary `.download` directory is removed whatever the outcome.
      try {
        val tempLocalFile = tempLocalFileDir.resolve(localFileName)
        if (JUPYTER_VFS_LOG.isDebugEnabled) {
          JUPYTER_VFS_LOG.debug("Have started downloading \"$remotePath\" into ${tempLocalFile.absolutePath}.")
        }
        strategy.fetchIntoLocalFile(remotePath, tempLocalFile.toPath())
        if (JUPYTER_VFS_LOG.isDebugEnabled) {
          JUPYTER_VFS_LOG.debug("Have finished downloading \"$remotePath\" into ${tempLocalFile.absolutePath}.")
        }
        check(tempLocalFile.exists()) {
          "Have caught a bug while was downloading \"$remotePath\": $tempLocalFile should exist but it isn't."
        }
        try {
          // With REPLACE_EXISTING, NIO throws when the target is a non-empty directory, so the
          // fallback deletes the old target recursively and moves again.
          Files.move(tempLocalFile.toPath(), localFilePath, StandardCopyOption.REPLACE_EXISTING)
        }
        catch (ex: IOException) {
          localFilePath.delete(true)
          Files.move(tempLocalFile.toPath(), localFilePath)
        }
        if (JUPYTER_VFS_LOG.isDebugEnabled) {
          JUPYTER_VFS_LOG.debug("Have moved ${tempLocalFile.absolutePath} to $localFilePath.")
        }
      }
      finally {
        tempLocalFileDir.deleteRecursively()
      }

      // A cancellation here leaves the moved local copy in place but returns no virtual file.
      indicator.checkCanceled()
      indicator.fraction = 1.0
      // The lookup refreshes the VFS so it sees the new local content.
      val localVirtualFile = VfsUtil.findFile(localFilePath, true) as NewVirtualFile
      JupyterRemoteVirtualFile(
        this@JupyterRemoteFileSystem,
        parentDirectory,
        remotePath,
        localVirtualFile,
        true,
        strategy
      )
    }
  }

  /**
   * @param path path on the jupyter server
   */
  override fun findFileByPath(path: String): JupyterRemoteVirtualFile? = JupyterRemotePath.parse(path)?.let { remotePath ->
    files[remotePath]
  }

  /**
   * The registry and remotePath change inside the rename event, then the local file is renamed,
   * then the server rename runs in GlobalScope, which resetContext does not cancel and which
   * reports no failure back.
   */
  protected override fun renameFile(requestor: Any?, file: VirtualFile, newName: String) {
    ApplicationManager.getApplication().assertWriteAccessAllowed()
    check(file is JupyterRemoteVirtualFile)
    val oldRemotePath = file.remotePath
    // Authority directories cannot be renamed; every other path has a parent, which makes the
    // non-null assertion below hold.
    require(!oldRemotePath.isAuthority)
    val parentRemotePath = oldRemotePath.parent!!
    val newRemotePath = parentRemotePath.resolve(newName)
    events.withFileRenamedLocallyEvent(requestor, file, newName) {
      if (JUPYTER_VFS_LOG.isDebugEnabled) {
        JUPYTER_VFS_LOG.debug("Have started renaming \"${file.remotePath}\" to \"$newRemotePath\" locally. Requestor is $requestor")
      }
      files.remove(oldRemotePath)
      file.remotePath = newRemotePath
      // putIfAbsent keeps any file already registered at the new path, in which case the renamed
      // file stays unregistered.
      files.putIfAbsent(newRemotePath, file)

    }
    file.localFile.rename(requestor, newName)
    GlobalScope.launch {
      if (JUPYTER_VFS_LOG.isDebugEnabled) {
        JUPYTER_VFS_LOG.debug("Have started renaming \"${file.remotePath}\" to \"$newRemotePath\" remotely. "
                              + "Requestor is $requestor")
      }
      strategy.rename(oldRemotePath, newName)
    }
  }

  /**
   * An empty local file is created and registered at once, while writing through the virtual
   * file's own output stream happens later, in a separate write action on the dispatching context.
   */
  protected override fun createChildFile(requestor: Any?, vDir: VirtualFile, fileName: String): VirtualFile {
    ApplicationManager.getApplication().assertWriteAccessAllowed()
    require(vDir is JupyterRemoteVirtualFile)
    val newFileRemotePath = vDir.remotePath.resolve(fileName)
    val localFilePath = remotePathToLocalFilePath(newFileRemotePath)
    if (JUPYTER_VFS_LOG.isDebugEnabled) {
      JUPYTER_VFS_LOG.debug("Creating a local file $localFilePath for a remote path \"$newFileRemotePath\". Requestor is $requestor")
    }
    localFilePath.outputStream().close()
    val localFile = VfsUtil.findFile(localFilePath, true) as NewVirtualFile
    val remoteVFile = JupyterRemoteVirtualFile(
      this,
      vDir,
      newFileRemotePath,
      localFile,
      false,
      strategy
    )
    getScope().launch(myDispatchingContext()) {
      runWriteAction {
        remoteVFile.getOutputStream(requestor).close()
      }
    }
    // set returns the previous registration; if one existed it is replaced and an error is logged,
    // and no creation event fires.
    if (files.set(newFileRemotePath, remoteVFile) != null) {
      JUPYTER_VFS_LOG.error("Concurrent modification for \"${newFileRemotePath}\" in createChildFile(). Requestor is $requestor")
    }
    else {
      events.fireFileCreatedLocally(requestor, remoteVFile)
    }
    return remoteVFile
  }

  /**
   * Makes no server request; this is the same registry lookup as findFileByPath.
   */
  override fun refreshAndFindFileByPath(path: String): VirtualFile? {
    return findFileByPath(path)
  }

  override fun removeVirtualFileListener(listener: VirtualFileListener) {
    events.removeVirtualFileListener(listener)
  }

  protected override fun copyFile(requestor: Any?, file: VirtualFile, newParent: VirtualFile, copyName: String): VirtualFile {
    TODO("not implemented")
  }

  override fun refresh(asynchronous: Boolean) {
    // Intentionally does nothing.
  }

  /**
   * The registry entry and the local file are removed synchronously, while the server delete runs
   * in the scope, so a scope reset can cancel it.
   */
  protected override fun deleteFile(requestor: Any?, file: VirtualFile) {
    ApplicationManager.getApplication().assertWriteAccessAllowed()
    check(file is JupyterRemoteVirtualFile)
    runWriteAction {
      files.remove(file.remotePath)
      file.localFile.delete(requestor)
    }
    getScope().launch {
      strategy.delete(file.remotePath)
    }
  }

  /**
   * A registered file is deleted through the VFS with this file system as the requestor, which
   * reaches deleteFile and its server delete; otherwise the server delete runs directly here.
   */
  suspend fun deleteFileOnClientAndServer(requestor: Any?, remotePath: JupyterRemotePath) {
    files.remove(remotePath)?.also { virtualFile ->
      withContext(myDispatchingContext()) {
        runWriteAction {
          virtualFile.delete(this@JupyterRemoteFileSystem)
        }
      }
      return
    }
    if (JUPYTER_VFS_LOG.isDebugEnabled) {
      JUPYTER_VFS_LOG.debug("Have started deleting \"$remotePath\" remotely. There is no registered local file. Requestor is $requestor")
    }
    withContext(Dispatchers.IO) {
      strategy.delete(remotePath)
    }
    withContext(myDispatchingContext()) {
      // Synchronous, non-recursive refresh of the registered parent, skipped when the parent is
      // not registered.
      remotePath.parent?.let { files[it] }?.refresh(false, false)
    }
  }

  /**
   * Content is copied into the existing local file, so the virtual file keeps its identity.
   */
  suspend fun reloadRemoteFile(file: JupyterRemoteVirtualFile) {
    // The temporary file is deleted once copied, or on exit.
    val tempFile = FileUtil.createTempFile(file.name, null, true)
    strategy.fetchIntoLocalFile(file.remotePath, tempFile.toPath())
    FileUtil.copyContent(tempFile, file.localFile.toNioPath().toFile())
    tempFile.delete()
    // The local file's timestamp is set to now before the refresh.
    file.localFile.timeStamp = System.currentTimeMillis()

    file.refresh(false, false )
  }

  /**
   * The local directory is created and registered synchronously, while the server directory is
   * created on the IO dispatcher and the remote-created event follows only after that succeeds.
   */
  protected override fun createChildDirectory(requestor: Any?, vDir: VirtualFile, dirName: String): VirtualFile {
    ApplicationManager.getApplication().assertWriteAccessAllowed()
    require(vDir is JupyterRemoteVirtualFile)
    val newDirRemotePath = vDir.remotePath.resolve(dirName)
    val localFilePath = remotePathToLocalFilePath(newDirRemotePath)
    if (JUPYTER_VFS_LOG.isDebugEnabled) {
      JUPYTER_VFS_LOG.debug("Creating a local directory $localFilePath for \"$newDirRemotePath\"")
    }
    localFilePath.createDirectories()
    val localFile = VfsUtil.findFile(localFilePath, true) as NewVirtualFile
    val remoteVFile = JupyterRemoteVirtualFile(
      this,
      vDir,
      newDirRemotePath,
      localFile,
      false,
      strategy
    )
    getScope().launch(Dispatchers.IO) {
      strategy.createDirectory(newDirRemotePath)
      _vfs_private_fileCreatedOnServer(remoteVFile)
    }
    // As in createChildFile, an existing registration is replaced and logged, and then no creation
    // event fires.
    if (files.set(newDirRemotePath, remoteVFile) != null) {
      JUPYTER_VFS_LOG.error(
        "Concurrent modification for \"${newDirRemotePath}\" in createChildFile(). "
        + "The file have been replaced. Requestor is $requestor"
      )
    }
    else {
      events.fireFileCreatedLocally(requestor, remoteVFile)
    }
    return remoteVFile
  }

  override fun addVirtualFileListener(listener: VirtualFileListener) {
    events.addVirtualFileListener(listener)
  }

  override fun isReadOnly(): Boolean = false

  protected override fun moveFile(requestor: Any?, file: VirtualFile, newParent: VirtualFile) {
    TODO("not implemented")
  }

  /**
   * Returns a snapshot of the registered direct children only; nothing is fetched from the server.
   */
  internal fun getChildren(remotePath: JupyterRemotePath): List<JupyterRemoteVirtualFile> {
    return files.directValuesOf(remotePath).toList()
  }

  /**
   * Each of the methods below only queues an event on the dispatching context inside the scope, so
   * a reset before it runs drops it.
   */
  internal fun _vfs_private_fileCreatedOnServer(virtualFile: JupyterRemoteVirtualFile) {
    getScope().launch(myDispatchingContext()) {
      events.fireFileCreatedRemotely(virtualFile)
    }
  }

  /**
   * Coroutine context on which listener events are delivered and VFS write actions are run.
   */
  abstract fun myDispatchingContext(): CoroutineContext

  internal fun _vfs_private_fileUploadQueued(path: JupyterRemotePath) {
    getScope().launch(myDispatchingContext()) {
      events.fireFileUploadQueued(path)
    }
  }

  internal fun _vfs_private_fileUploadFinished(path: JupyterRemotePath) {
    getScope().launch(myDispatchingContext()) {
      events.fireFileUploadFinished(path)
    }
  }

  @TestOnly val underlyingStrategy get() = strategy

  /**
   * The protocol string must match the name instance looks up; the cast there throws if the file
   * system registered under it is of another type.
   */
  override fun getProtocol(): String = "jupyter-remote"

  companion object {
    val instance: JupyterRemoteFileSystem
      get() = VirtualFileManager.getInstance().getFileSystem("jupyter-remote") as JupyterRemoteFileSystem
  }
}
