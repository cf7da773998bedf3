package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.EditorCustomElementRenderer
import com.intellij.openapi.editor.Inlay

/** A cell's output shown as a block inlay under the cell; a collapsed output is hidden. */
class JupyterOutputRenderer(val text: String) : EditorCustomElementRenderer {
  var collapsed = false
}

/** The output inlays of the cells within the given offsets. */
@Suppress("UNCHECKED_CAST")
fun Editor.getOutputInlays(startOffset: Int, endOffset: Int): List<Inlay<JupyterOutputRenderer>> =
  inlayModel.getBlockElementsInRange(startOffset, endOffset).filter { it.renderer is JupyterOutputRenderer } as List<Inlay<JupyterOutputRenderer>>

/** Replaces the output of the cell spanning the offsets by [text], shown at the end of the cell's last line. */
fun Editor.setCellOutput(startOffset: Int, endOffset: Int, text: String) {
  val end = document.getLineEndOffset(document.getLineNumber(maxOf(startOffset, endOffset - 1)))
  getOutputInlays(startOffset, end).forEach { it.dispose() }
  if (text.isNotEmpty()) inlayModel.addBlockElement(end, true, false, 0, JupyterOutputRenderer(text))
}
