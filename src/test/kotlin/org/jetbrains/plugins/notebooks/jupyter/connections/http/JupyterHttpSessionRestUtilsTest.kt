package org.jetbrains.plugins.notebooks.jupyter.connections.http

import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.IOException
import kotlin.io.path.createTempDirectory
import kotlin.io.path.writeText

class JupyterHttpSessionRestUtilsTest {
  companion object {
    private val server = JupyterServerExecution(createTempDirectory("jupyter-http").also {
      it.resolve("a.txt").writeText("not json")
      it.resolve("empty.txt").writeText("")
    })
    private lateinit var http: HttpSession

    @JvmStatic @BeforeAll fun start() { http = server.start() }
    @JvmStatic @AfterAll fun stop() = server.stop()
  }

  @Test
  fun listsContents() = runBlocking {
    val listing = http.getObject("api/contents") as Map<*, *>
    assertEquals("directory", listing["type"])
    assertEquals(setOf("a.txt", "empty.txt"), (listing["content"] as List<*>).map { (it as Map<*, *>)["name"] }.toSet())
  }

  @Test
  fun unexpectedStatusThrows() {
    val e = assertThrows<IOException> { runBlocking { http.getObject("api/contents/missing.txt") } }
    assertTrue("status 404" in e.message!!, e.message)
  }

  @Test
  fun bodyNotJsonThrows() {
    assertThrows<RuntimeExceptionWithAttachments> { runBlocking { http.getObject("files/empty.txt") } }
    assertThrows<Exception> { runBlocking { http.getObject("files/a.txt") } }
  }
}
