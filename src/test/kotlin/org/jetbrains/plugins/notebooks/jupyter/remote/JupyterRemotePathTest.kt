/*
 * Checks JupyterRemotePath parsing, walking up to the authority, resolving names, and returning
 * null for malformed paths.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote

import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test

class JupyterRemotePathTest {
  @Test
  fun `paths parse, walk up to the authority and resolve`() {
    val path = JupyterRemotePath.get("h:1/d/a.ipynb/")
    assertEquals("h:1", path.parent!!.parent!!.nameOrAuthority)
    assertNull(path.parent!!.parent!!.parent)
    assertEquals(path, JupyterRemotePath.get("h:1").resolve("d").resolve("a.ipynb"))
    // parse gives null for each path, and the path itself is the failure message.
    listOf("host/a", "h:1//a", "h:1/../a").forEach { assertNull(JupyterRemotePath.parse(it), it) }
  }
}
