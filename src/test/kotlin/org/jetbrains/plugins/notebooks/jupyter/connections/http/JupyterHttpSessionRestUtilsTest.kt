package org.jetbrains.plugins.notebooks.jupyter.connections.http

import com.intellij.openapi.diagnostic.RuntimeExceptionWithAttachments
import kotlinx.coroutines.runBlocking
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.testServer
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.assertThrows
import java.io.IOException
import kotlin.io.path.writeText

class JupyterHttpSessionRestUtilsTest {
  @Test
  fun getObjectReadsJsonAndThrowsOnOtherStatusOrBody() {
    testServer.rootDir.resolve("empty.txt").writeText("")
    val http = testServer.start()
    runBlocking {
      val listing = http.getObject("api/contents") as Map<*, *>
      assertTrue("empty.txt" in (listing["content"] as List<*>).map { (it as Map<*, *>)["name"] })
      assertTrue("status 404" in assertThrows<IOException> { http.getObject("api/contents/missing.txt") }.message!!)
      assertThrows<RuntimeExceptionWithAttachments> { http.getObject("files/empty.txt") }
    }
  }
}
