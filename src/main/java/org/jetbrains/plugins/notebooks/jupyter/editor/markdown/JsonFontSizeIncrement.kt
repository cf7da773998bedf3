package org.jetbrains.plugins.notebooks.jupyter.editor.markdown

import com.fasterxml.jackson.core.type.TypeReference
import com.intellij.ide.ui.UISettings
import com.intellij.openapi.util.SystemInfo
import org.jetbrains.plugins.notebooks.jackson
import java.nio.file.Files
import java.nio.file.Paths

/**
 * Represents a Json file, that stores fontSize increment values for OS and IDE.
 */
const val incrementSizeJsonFile = "increments.json"

/**
 * Loads json file from User's OS - either fromLocal resources or user's OS home directory.
 */
fun readIncrementFromFile(): Map<OS, JsonFontSettingsIncrement> {
  val path = Paths.get(System.getProperty("user.home"))
  val userSettings = path.resolve(incrementSizeJsonFile)
  // A file in the user's home directory takes precedence over the bundled resource.
  val bytes = if (Files.exists(userSettings)) {
    Files.readAllBytes(userSettings)
  } else {
    // Throws if the bundled resource is missing from the classpath.
    Record::class.java.classLoader.getResource(incrementSizeJsonFile)!!.readBytes()
  }
  return jackson.readValue(bytes, object: TypeReference<Map<OS, JsonFontSettingsIncrement>>() {} )
}

/**
 * The file is read only once per process, so later edits to it are not picked up.
 */
private val fontIncrementSettingsLazy = lazy {
  // pick the increments for the running OS
  val os = when {
    SystemInfo.isMac -> OS.MAC
    SystemInfo.isWindows -> OS.WINDOWS
    else -> OS.LINUX
  }
  // Throws if the file has no entry for the running OS.
  readIncrementFromFile().getValue(os)
}
/**
 * Instantiates and loads once the font increment settings for particular OS.
 */
fun getFontIncrementSettings() = fontIncrementSettingsLazy.value

/**
 * Extracts base font size from settings for Markdown.
 * There can be a custom font size set in the IDE Settings.
 * Returns it if it is overridden, or otherwise returns the usual default value.
 */
val UISettings.baseFontSize: Int
  get() {
    return if (this.overrideLafFonts)
      this.fontSize
    else
      UISettings.defFontSize
  }
