// Stand-in for the IDE host: UI font settings.
package com.intellij.ide.ui

object UISettings {
  const val defFontSize = 13
  var fontSize = defFontSize
  var overrideLafFonts = false
  var fontFace: String? = null

  fun getInstance() = this
}
