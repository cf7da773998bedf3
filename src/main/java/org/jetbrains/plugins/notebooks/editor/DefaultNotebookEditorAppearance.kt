/*
 * Gives the colour for the execution count in the input gutter from the colour scheme, or gray
 * when the scheme has none.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.colors.*
import java.awt.Color

object DefaultNotebookEditorAppearance {
  private val GUTTER_INPUT_EXECUTION_COUNT = ColorKey.createColorKey("JUPYTER.GUTTER_INPUT_EXECUTION_COUNT")

  fun getGutterInputExecutionCountForegroundColor(scheme: EditorColorsScheme): Color =
    scheme.getColor(GUTTER_INPUT_EXECUTION_COUNT) ?: Color.GRAY
}
