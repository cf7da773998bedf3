package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.diagnostic.Logger
import java.io.File

val JUPYTER_VFS_LOG: Logger = Logger.getInstance(JupyterRemoteFileSystem::class.java)

/** The relative local path for a remote path ('/'-separated): characters a Windows file name can't hold become '_'. */
fun jupyterRemotePathToFileSystemPath(path: String): String =
  if (File.separatorChar == '\\') path.replace(Regex("[<>:\"|?*\\\\]"), "_") else path
