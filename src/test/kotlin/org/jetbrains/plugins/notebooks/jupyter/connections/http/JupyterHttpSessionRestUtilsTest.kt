/*
 * Checks getObject against a live server. JSON bodies come back parsed, a 404 raises an
 * IOException naming the status, and a non-JSON body raises a RuntimeExceptionWithAttachments
 * around Jackson's parse error.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.http

import com.fasterxml.jackson.core.JsonProcessingException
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
    // The file is written before the server starts, so the listing includes it; its text is not
    // JSON, for the last check.
    testServer.rootDir.resolve("a.txt").writeText("hello, not json")
    val http = testServer.start()
    runBlocking {
      val listing = http.getObject("api/contents") as Map<*, *>
      assertTrue("a.txt" in (listing["content"] as List<*>).map { (it as Map<*, *>)["name"] })
      assertTrue("status 404" in assertThrows<IOException> { http.getObject("api/contents/missing.txt") }.message!!)
      assertTrue(assertThrows<RuntimeExceptionWithAttachments> { http.getObject("files/a.txt") }.cause is JsonProcessingException)
    }
  }
}
