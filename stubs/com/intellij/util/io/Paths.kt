// Stand-in for the IDE host: path extensions.
package com.intellij.util.io

import java.nio.file.*

fun Path.createDirectories() = Files.createDirectories(this)

/**
 * Always recursive; the flag is ignored.
 */
fun Path.delete(recursively: Boolean) = toFile().deleteRecursively()

fun Path.outputStream() = Files.newOutputStream(this)
