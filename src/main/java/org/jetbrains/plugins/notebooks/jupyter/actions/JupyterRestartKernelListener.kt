package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.util.messages.Topic
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile

fun interface JupyterRestartKernelListener {
  /** The kernel of [notebookFile] is being restarted. */
  fun inActionPerformed(notebookFile: NotebookVirtualFile)

  companion object {
    val TOPIC: Topic<JupyterRestartKernelListener> = Topic("Jupyter kernel restart", JupyterRestartKernelListener::class.java)
  }
}
