// Stand-in for the IDE host: theme colours and one-sided borders.
package com.intellij.ui

import java.awt.Color
import javax.swing.border.MatteBorder

object JBColor {
  @JvmStatic
  fun border(): Color = Color(0xD1D1D1)
}

/** A one-pixel line on each [side] bit set. */
class SideBorder(color: Color, side: Int) : MatteBorder(width(side, TOP), width(side, LEFT), width(side, BOTTOM), width(side, RIGHT), color) {
  companion object {
    const val LEFT: Int = 1
    const val TOP: Int = 2
    const val RIGHT: Int = 4
    const val BOTTOM: Int = 8

    private fun width(side: Int, bit: Int) = if (side and bit != 0) 1 else 0
  }
}
