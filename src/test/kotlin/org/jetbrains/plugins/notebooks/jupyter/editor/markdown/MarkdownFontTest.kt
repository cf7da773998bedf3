package org.jetbrains.plugins.notebooks.jupyter.editor.markdown

import com.intellij.ide.ui.UISettings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.text.html.CSS

class MarkdownFontTest {
  @Test
  fun `style sheet uses the bundled increments over the IDE font`() {
    val settings = UISettings.getInstance()
    settings.overrideLafFonts = true
    settings.fontSize = 20
    settings.fontFace = "Serif"
    val style = getFontStyle()
    // bundled: text +1, headers +8, +6, +4, +2
    assertEquals(listOf("21px", "28px", "26px", "22px", "21px", "21px", "Serif"),
                 listOf("body", "h1", "h2", "h4", "h5", "h6").map { style.getRule(it).getAttribute(CSS.Attribute.FONT_SIZE).toString() } +
                 style.getRule("h1").getAttribute(CSS.Attribute.FONT_FAMILY).toString())
    settings.overrideLafFonts = false
    assertEquals(Pair(UISettings.defFontSize + 1, "Serif"), getFontConfig())
  }

  @Test
  fun `increments file in the home directory takes precedence`() {
    val home = System.getProperty("user.home")
    val dir = Files.createTempDirectory("home")
    Files.writeString(dir.resolve(incrementSizeJsonFile), """{"LINUX": {"markdown": {"text": 5, "headers": [3]}}}""")
    System.setProperty("user.home", dir.toString())
    try {
      assertEquals(mapOf(OS.LINUX to JsonFontSettingsIncrement(Record(5, listOf(3)))), readIncrementFromFile())
    }
    finally {
      System.setProperty("user.home", home)
    }
  }
}
