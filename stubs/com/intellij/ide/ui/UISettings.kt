// Stand-in for the IDE host: the IDE's appearance settings (UI font).
package com.intellij.ide.ui

class UISettings {
  var fontSize = defFontSize
  var overrideLafFonts = false
  var fontFace: String? = null

  companion object {
    const val defFontSize = 13
    private val instance = UISettings()
    @JvmStatic fun getInstance() = instance
  }
}
