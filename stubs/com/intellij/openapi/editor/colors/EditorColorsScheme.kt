// Stand-in for the IDE host: colour keys and schemes.
package com.intellij.openapi.editor.colors

import java.awt.Color

class ColorKey private constructor(val externalName: String) {
  companion object {
    private val keys = HashMap<String, ColorKey>()

    fun find(externalName: String): ColorKey = synchronized(keys) { keys.getOrPut(externalName) { ColorKey(externalName) } }

    fun createColorKey(externalName: String): ColorKey = find(externalName)
  }
}

class EditorColorsScheme {
  private val colors = HashMap<ColorKey, Color?>()

  /**
   * Has no parent or default-scheme fallback, unlike platform schemes.
   */
  fun getColor(key: ColorKey): Color? = colors[key]

  fun setColor(key: ColorKey, color: Color?) {
    colors[key] = color
  }
}
