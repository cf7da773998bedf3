package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.colors.ColorKey
import com.intellij.openapi.editor.colors.EditorColorsScheme
import java.awt.Color

object DefaultNotebookEditorAppearance {
  private val GUTTER_INPUT_EXECUTION_COUNT = ColorKey.createColorKey("JUPYTER.GUTTER_INPUT_EXECUTION_COUNT")

  /** The colour of a cell's `In [n]:` count: the scheme's, else gray. */
  fun getGutterInputExecutionCountForegroundColor(scheme: EditorColorsScheme): Color =
    scheme.getColor(GUTTER_INPUT_EXECUTION_COUNT) ?: Color.GRAY
}
