/*
 * A message bus topic whose listeners are told of a kernel restart for a given notebook file.
 */
package org.jetbrains.plugins.notebooks.jupyter.actions

import com.intellij.util.messages.Topic
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile

interface JupyterRestartKernelListener {
  fun inActionPerformed(notebookFile: NotebookVirtualFile)

  companion object {
    val TOPIC = Topic("Jupyter kernel restart", JupyterRestartKernelListener::class.java)
  }
}
