// Stand-in for the IDE host: temp files and copying.
package com.intellij.openapi.util.io

import java.io.File
import java.nio.file.Files

object FileUtil {
  /**
   * Ignores suffix and deleteOnExit, which IntelliJ's FileUtil honours.
   */
  fun createTempDirectory(dir: File, prefix: String, suffix: String?, deleteOnExit: Boolean) = Files.createTempDirectory(dir.toPath(), prefix).toFile()

  fun createTempFile(prefix: String, suffix: String?, deleteOnExit: Boolean) = Files.createTempFile(prefix, suffix).toFile().also { it.deleteOnExit() }

  fun copyContent(from: File, to: File) = from.copyTo(to, overwrite = true)
}
