/*
 * Checks that the markdown style sheet sizes are the IDE font plus bundled increments, and that an
 * increments file in the home directory is read instead.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.markdown

import com.intellij.ide.ui.UISettings
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.text.html.CSS.Attribute.*

class MarkdownFontTest {
  @Test
  fun `style sheet uses the bundled increments over the IDE font`() {
    UISettings.apply { overrideLafFonts = true; fontSize = 20; fontFace = "Serif" }
    val style = getFontStyle()
    // bundled: text +1, h1 +8
    assertEquals(listOf("21px", "28px", "21px", "Serif"),
                 listOf("body", "h1", "h6").map { style.getRule(it).getAttribute(FONT_SIZE).toString() } +
                 style.getRule("h1").getAttribute(FONT_FAMILY).toString())
    // Without the override the size falls back to the default plus 1, while the face stays Serif.
    UISettings.overrideLafFonts = false
    assertEquals(Pair(UISettings.defFontSize + 1, "Serif"), getFontConfig())
  }

  @Test
  fun `increments file in the home directory takes precedence`() {
    val dir = Files.createTempDirectory("home")
    Files.writeString(dir.resolve(incrementSizeJsonFile), """{"LINUX": {"markdown": {"text": 5, "headers": [3]}}}""")
    // setProperty returns the old home, which is restored in finally.
    val home = System.setProperty("user.home", dir.toString())
    try {
      // The file yields text 5 and headers [3] under LINUX.
      assertEquals(mapOf(OS.LINUX to JsonFontSettingsIncrement(Record(5, listOf(3)))), readIncrementFromFile())
    }
    finally {
      System.setProperty("user.home", home)
    }
  }
}
