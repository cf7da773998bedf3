// Stand-in for the IDE host: theme colours and one-sided borders.
package com.intellij.ui

import java.awt.Color
import javax.swing.border.MatteBorder

object JBColor {
  @JvmStatic
  fun border(): Color = Color(0xD1D1D1)
}

class SideBorder(color: Color, side: Int) : MatteBorder(0, if (side == LEFT) 1 else 0, 0, 0, color) {
  companion object {
    const val LEFT: Int = 1
  }
}
