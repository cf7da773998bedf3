// Stand-in for the IDE host: temporary files and copying.
package com.intellij.openapi.util.io

import java.io.File
import java.nio.file.Files

object FileUtil {
  fun createTempDirectory(dir: File, prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    Files.createTempDirectory(dir.toPath(), prefix).toFile()

  fun createTempFile(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    Files.createTempFile(prefix, suffix).toFile().also { if (deleteOnExit) it.deleteOnExit() }

  fun copyContent(from: File, to: File) = from.copyTo(to, overwrite = true)
}
