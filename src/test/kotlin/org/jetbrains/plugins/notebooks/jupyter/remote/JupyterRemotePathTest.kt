package org.jetbrains.plugins.notebooks.jupyter.remote

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class JupyterRemotePathTest {
  @Test
  fun `paths parse, walk up to the authority and resolve`() {
    val path = JupyterRemotePath.get("127.0.0.1:8888/d/a.ipynb/")
    assertEquals(listOf("d", "a.ipynb"), path.jupyterPathParts)
    assertEquals("a.ipynb", path.nameOrAuthority)
    val authority = path.parent!!.parent!!
    assertTrue(authority.isAuthority)
    assertEquals("127.0.0.1:8888", authority.nameOrAuthority)
    assertNull(authority.parent)
    assertEquals(path, authority.resolve("d/a.ipynb"))
    assertEquals("127.0.0.1:8888/d/a.ipynb", path.fullPath)
    listOf("", "host/a", "h:1//a", "h:1/../a").forEach { assertNull(JupyterRemotePath.parse(it), it) }
  }
}
