/*
 * Builds the Markdown StyleSheet from the IDE font settings plus per-OS size increments.
 * getFontConfig gives the text size and font face. getFontStyle applies them to body-text tags and
 * sizes headers from the header increments.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.markdown

import com.intellij.ide.ui.UISettings
import javax.swing.text.html.StyleSheet

/**
 * Gets Markdown StyleSheet incapsulating specified font properties.
 */
fun getFontStyle(): StyleSheet {
  val (mainFontSize, fontFamily) = getFontConfig()
  // Index 0 maps to h1, so headers [10, 6] with base 13 give h1 23px and h2 19px.
  val namedIncrements = getFontIncrementSettings()
    .markdown
    .headers
    .mapIndexed { ind, value -> Pair("h${ind + 1}", value) }
  // Headers build on the base size alone, so the text increment does not affect them.
  val baseFontSize = UISettings.getInstance().baseFontSize

  // apply standard values to all regular tags
  val regularTags = arrayOf("body", "p", "blockquote", "li", "dd")
  val styleSheet = StyleSheet()
  regularTags.forEach { styleSheet.addRule("${it} { font-family: \"${fontFamily}\"; font-size: ${mainFontSize}px; }") }

  // increase font size for headers according to options in json configuration file
  namedIncrements.forEach {(tag, increment) ->
      styleSheet.addRule("${tag} { font-size: ${baseFontSize + increment}px; font-family: \"${fontFamily}\"; font-weight: bold; }") }


  // h5 and h6 are set to the body text size and italic, with only h5 bold.
  styleSheet.addRule("h5 {font-size: ${mainFontSize}px; font-weight: bold; font-style:italic; font-family: \"${fontFamily}\"; }")
  styleSheet.addRule("h6 {font-size: ${mainFontSize}px; font-weight: normal; font-style:italic; font-family: \"${fontFamily}\"; }")
  return styleSheet
}

fun getFontConfig(): Pair<Int, String> {
  val fontSizeIncrement = getFontIncrementSettings().markdown.text
  val uiSettings = UISettings.getInstance()
  val mainFontSize = uiSettings.baseFontSize + fontSizeIncrement
  // A null font face becomes an empty family name in every rule.
  val fontFamily = uiSettings.fontFace ?: ""
  return Pair(mainFontSize, fontFamily)
}
