/*
 * Checks the Jupyter remote file system against one served temp directory shared by all tests.
 * Opening downloads files and directory trees. Local creation, saving, renaming and deleting take
 * effect at once and reach the server later. Reload pulls server changes. A listener per test
 * instance records events as strings, which the tests match, sometimes by polling with eventually.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.vfs.*
import kotlinx.coroutines.*
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Assertions.*
import java.io.File
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList

class JupyterRemoteFileSystemTest {
  companion object {
    private val root = Files.createTempDirectory("served").toFile()
    private val server = JupyterServerExecution(root.toPath())
    private val fs = JupyterRemoteFileSystem.instance as JupyterRemoteFileSystemImpl
    /**
     * addServer returns the authority that prefixes every path below.
     */
    private val authority = fs.addServer(server.start())

    @JvmStatic
    @AfterAll
    fun stop() = server.stop()
  }

  /**
   * A thread-safe list is used because some events come after the call that caused them, while
   * eventually reads the list.
   */
  private val events = CopyOnWriteArrayList<String>()

  init {
    fs.addVirtualFileListener(object : JupyterRemoteVfsListener {
      override fun fileCreated(event: VirtualFileEvent) { events += "created ${event.file.name}" }
      override fun propertyChanged(event: VirtualFilePropertyEvent) { events += "renamed ${event.oldValue} ${event.newValue}" }
      override fun fileDeleted(event: VirtualFileEvent) { events += "deleted ${event.file.name}" }
      override fun fileCreatedOnServer(file: JupyterRemoteVirtualFile) { events += "on server ${file.name}" }
      override fun fileUploadQueued(path: JupyterRemotePath) { events += "queued ${path.nameOrAuthority}" }
      override fun fileUploadFinished(path: JupyterRemotePath) { events += "finished ${path.nameOrAuthority}" }
    })
  }

  private fun path(p: String) = JupyterRemotePath.get("$authority/$p")
  private fun open(p: String) = runBlocking { fs.openAsVirtualFile(path(p))!! }
  private fun served(p: String) = File(root, p).apply { parentFile.mkdirs() }
  private fun eventually(check: () -> Boolean) {
    // Polls every 100 ms for about 10 seconds; the failure message lists the events seen.
    repeat(100) { if (check()) return else Thread.sleep(100) }
    fail<Unit>(events.toString())
  }

  @Test
  fun `opening downloads files and directories`() {
    served("a.ipynb").writeText("{}")
    served("d/e/y.txt").writeText("y")
    assertEquals("{}", String(open("a.ipynb").contentsToByteArray()))
    val dir = open("d")
    assertEquals("y", String(dir.findChild("e")!!.findChild("y.txt")!!.contentsToByteArray()))
    assertEquals(listOf("e"), dir.children!!.map { it.name })
    // Only the two opened items report created, not e or y.txt inside d.
    assertEquals(listOf("created a.ipynb", "created d"), events.takeLast(2))
    served("s.txt").writeText("s")
    // Two concurrent opens of one path yield the same instance.
    val (first, second) = runBlocking { List(2) { async { fs.openAsVirtualFile(path("s.txt")) } }.awaitAll() }
    assertSame(first, second)
    // A missing file fails to open, yet opens once it exists on the server.
    assertThrows(Exception::class.java) { open("late.txt") }
    served("late.txt").writeText("l")
    assertEquals("l", String(open("late.txt").contentsToByteArray()))
  }

  @Test
  fun `creating and saving act locally at once and then on the server`() {
    served("c").mkdir()
    val dir = open("c")
    val file = runWriteAction { dir.createChildDirectory(this, "m"); dir.createChildData(this, "n.txt") }
    assertSame(file, fs.findFileByPath("$authority/c/n.txt"))
    eventually { events.containsAll(listOf("on server m", "on server n.txt")) }
    runWriteAction { file.setBinaryContent("new".toByteArray()) }
    // An upload is queued and finished before the server copy reads new.
    eventually { events.takeLast(2) == listOf("queued n.txt", "finished n.txt") }
    assertEquals("new", served("c/n.txt").readText())
  }

  @Test
  fun `renaming, deleting and reloading act locally and on the server`() {
    listOf("a", "b", "c").forEach { served("r/$it.txt").writeText("1") }
    val dir = open("r")
    val a = dir.findChild("a.txt")!!
    runWriteAction { a.rename(this, "a2.txt"); dir.findChild("b.txt")!!.delete(this) }
    assertSame(a, fs.findFileByPath("$authority/r/a2.txt"))
    // The rename and delete events are already there without polling.
    assertTrue(events.containsAll(listOf("renamed a.txt a2.txt", "deleted b.txt")), events.toString())
    served("r/u.txt").writeText("u")
    // u.txt is created on the server after r was opened, and it is still deleted there.
    runBlocking { listOf("c", "u").forEach { fs.deleteFileOnClientAndServer(null, path("r/$it.txt")) } }
    // a.txt is gone as well, since the rename moved it on the server.
    eventually { listOf("a", "b", "c", "u").none { served("r/$it.txt").exists() } }
    served("r/a2.txt").writeText("2")
    runBlocking { fs.reloadRemoteFile(a as JupyterRemoteVirtualFile) }
    assertEquals("2", String(a.contentsToByteArray()))
  }
}
