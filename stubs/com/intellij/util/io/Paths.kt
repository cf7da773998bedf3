// Stand-in for the IDE host: extensions of java.nio paths.
package com.intellij.util.io

import java.io.OutputStream
import java.nio.file.*

fun Path.createDirectories(): Path = Files.createDirectories(this)

fun Path.delete(recursively: Boolean) = if (recursively) toFile().deleteRecursively() else Files.deleteIfExists(this)

fun Path.outputStream(): OutputStream = Files.newOutputStream(this)
