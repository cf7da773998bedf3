package org.jetbrains.plugins.notebooks.jupyter.server

fun interface JupyterServerStateListener {
  /** The server's process has ended. */
  fun serverStopped()
}
