// Stand-in for the IDE host: temporary files and copying.
package com.intellij.openapi.util.io

import java.io.File
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.util.UUID

object FileUtil {
  fun createTempDirectory(dir: File, prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    Files.createDirectories(dir.toPath().resolve(prefix + UUID.randomUUID() + (suffix ?: ""))).toFile()
      .also { if (deleteOnExit) it.deleteOnExit() }

  fun createTempFile(prefix: String, suffix: String?, deleteOnExit: Boolean): File =
    File.createTempFile(prefix.padEnd(3, '_'), suffix).also { if (deleteOnExit) it.deleteOnExit() }

  fun copyContent(from: File, to: File) {
    Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING)
  }
}
