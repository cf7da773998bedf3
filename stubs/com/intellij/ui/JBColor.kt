// Stand-in for the IDE host: colours and borders.
package com.intellij.ui

import java.awt.Color
import javax.swing.border.MatteBorder

object JBColor {
  fun border() = Color.LIGHT_GRAY
}

/**
 * Ignores side; always a left one-pixel line.
 */
class SideBorder(color: Color, side: Int) : MatteBorder(0, 1, 0, 0, color) {
  companion object { const val LEFT = 2 }
}
