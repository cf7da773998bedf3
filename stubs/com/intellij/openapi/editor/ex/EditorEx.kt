// Stand-in for the IDE host: the extended editor interface.
package com.intellij.openapi.editor.ex

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.vfs.VirtualFile

interface EditorEx : Editor {
  val virtualFile: VirtualFile?
  var highlighter: EditorHighlighter?
  var isRendererMode: Boolean
}
