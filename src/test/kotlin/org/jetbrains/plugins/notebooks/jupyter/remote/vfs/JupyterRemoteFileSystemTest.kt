package org.jetbrains.plugins.notebooks.jupyter.remote.vfs

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.vfs.VirtualFileEvent
import com.intellij.openapi.vfs.VirtualFileListener
import com.intellij.openapi.vfs.VirtualFilePropertyEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.jupyter.connections.http.HttpSession
import org.jetbrains.plugins.notebooks.jupyter.connections.http.getObject
import org.jetbrains.plugins.notebooks.jupyter.remote.JupyterRemotePath
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Assertions.fail
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import java.nio.file.Files
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.io.path.createDirectories
import kotlin.io.path.isDirectory
import kotlin.io.path.isRegularFile
import kotlin.io.path.writeText

class JupyterRemoteFileSystemTest {
  companion object {
    private val root = Files.createTempDirectory("served")
    private val server = JupyterServerExecution(root)
    private lateinit var session: HttpSession
    private lateinit var authority: String
    private val fs get() = JupyterRemoteFileSystem.instance as JupyterRemoteFileSystemImpl

    @JvmStatic
    @BeforeAll
    fun start() {
      session = server.start()
      authority = fs.addServer(session)
    }

    @JvmStatic
    @AfterAll
    fun stop() = server.stop()
  }

  private fun path(p: String) = JupyterRemotePath.get("$authority/$p")
  private fun open(p: String) = runBlocking { fs.openAsVirtualFile(path(p))!! }
  private fun served(p: String, query: String? = null) = runBlocking { session.getObject("api/contents/$p", query) as Map<*, *> }
  private fun listing(dir: String) = (served(dir)["content"] as List<*>).map { (it as Map<*, *>)["name"] }.toSet()
  private fun eventually(check: () -> Boolean) {
    repeat(100) { if (check()) return else Thread.sleep(100) }
    fail<Unit>("timed out")
  }

  @Test
  fun `opening downloads notebooks and directories once and registers them`() {
    root.resolve("a.ipynb").writeText("""{"cells": []}""")
    root.resolve("d/e").createDirectories()
    root.resolve("d/x.txt").writeText("x")
    root.resolve("d/e/y.txt").writeText("y")
    val created = CopyOnWriteArrayList<String>()
    fs.addVirtualFileListener(object : VirtualFileListener {
      override fun fileCreated(event: VirtualFileEvent) { created += event.file.path }
    })
    val opened = runBlocking { (1..3).map { async(Dispatchers.IO) { fs.openAsVirtualFile(path("a.ipynb")) } }.awaitAll() }
    assertEquals(1, opened.toSet().size)
    assertEquals(1, created.count { it == "$authority/a.ipynb" })
    assertEquals("""{"cells": []}""", String(opened[0]!!.contentsToByteArray()))
    assertSame(opened[0], fs.findFileByPath("$authority/a.ipynb"))
    val dir = open("d")
    assertEquals(listing("d"), dir.children!!.map { it.name }.toSet())
    assertSame(fs.getAuthorityDirectory(authority), runBlocking { fs.getOrCreateAuthorityDirectory(authority) })
  }

  @Test
  fun `saving uploads with queued and finished events`() {
    root.resolve("s.txt").writeText("old")
    val file = open("s.txt")
    val events = CopyOnWriteArrayList<String>()
    fs.addVirtualFileListener(object : JupyterRemoteVfsListener {
      override fun fileUploadQueued(path: JupyterRemotePath) { events += "queued $path" }
      override fun fileUploadFinished(path: JupyterRemotePath) { events += "finished $path" }
    })
    runWriteAction { file.setBinaryContent("new".toByteArray()) }
    eventually { events == listOf("queued ${file.path}", "finished ${file.path}") }
    assertEquals("new", served("s.txt", "type=file&format=text")["content"])
  }

  @Test
  fun `creating makes files and directories locally at once and then on the server`() {
    root.resolve("c").createDirectories()
    val dir = open("c")
    val onServer = CopyOnWriteArrayList<String>()
    fs.addVirtualFileListener(object : JupyterRemoteVfsListener {
      override fun fileCreatedOnServer(file: JupyterRemoteVirtualFile) { onServer += file.path }
    })
    val (file, folder) = runWriteAction { dir.createChildData(this, "n.txt") to dir.createChildDirectory(this, "m") }
    assertTrue(file.toNioPath().isRegularFile() && folder.toNioPath().isDirectory())
    assertSame(file, fs.findFileByPath("$authority/c/n.txt"))
    eventually { onServer.containsAll(listOf(file.path, folder.path)) }
    assertEquals(setOf("n.txt", "m"), listing("c"))
  }

  @Test
  fun `renaming, deleting and reloading act locally and on the server, and listeners hear them`() {
    listOf("a", "b", "c").forEach { root.resolve("r/$it.txt").apply { parent.createDirectories() }.writeText("1") }
    val dir = open("r")
    val events = CopyOnWriteArrayList<String>()
    fs.addVirtualFileListener(object : VirtualFileListener {
      override fun fileCreated(event: VirtualFileEvent) { events += "created ${event.file.name}" }
      override fun propertyChanged(event: VirtualFilePropertyEvent) { events += "renamed ${event.oldValue} ${event.newValue}" }
      override fun fileDeleted(event: VirtualFileEvent) { events += "deleted ${event.file.name}" }
    })
    val a = dir.findChild("a.txt")!!
    runWriteAction { a.rename(this, "a2.txt"); dir.findChild("b.txt")!!.delete(this); dir.createChildData(this, "d.txt") }
    assertEquals(listOf("renamed a.txt a2.txt", "deleted b.txt", "created d.txt"), events)
    assertSame(a, fs.findFileByPath("$authority/r/a2.txt"))
    eventually { listing("r") == setOf("a2.txt", "c.txt", "d.txt") }

    root.resolve("r/u.txt").writeText("only on the server")
    runBlocking { fs.deleteFileOnClientAndServer(null, path("r/u.txt")) }
    assertEquals(setOf("a2.txt", "c.txt", "d.txt"), listing("r"))
    runBlocking { fs.deleteFileOnClientAndServer(null, path("r/c.txt")) }
    eventually { listing("r") == setOf("a2.txt", "d.txt") }
    assertEquals("deleted c.txt", events.last())

    root.resolve("r/a2.txt").writeText("2")
    runBlocking { fs.reloadRemoteFile(a as JupyterRemoteVirtualFile) }
    assertEquals("2", String(a.contentsToByteArray()))
  }

  @Test
  fun `the path map gives the direct children of a path`() {
    val map = PathHashMap.createForJupyterRemotePath<Int>()
    listOf("h:1", "h:1/a", "h:1/a/b", "h:1/c", "h:2/a").forEachIndexed { i, p -> map[JupyterRemotePath.get(p)] = i }
    assertEquals(setOf(1, 3), map.directValuesOf(JupyterRemotePath.get("h:1")).toSet())
    assertEquals(1, map.set(JupyterRemotePath.get("h:1/a"), 9))
  }
}
