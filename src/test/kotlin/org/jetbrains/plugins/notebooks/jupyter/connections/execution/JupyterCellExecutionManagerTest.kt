/*
 * Runs notebook cells through JupyterCellExecutionManager against a managed server, an already
 * running server and the offline runtime. It also provides helpers that other tests share: one
 * server over the test project, a notebook opener that binds a runtime, and a poll for output
 * inlays. Outputs are read from the editor's inlays sorted by offset, so they come in document
 * order.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution

import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.psi.PsiDocumentManager
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.*
import org.jetbrains.plugins.notebooks.jupyter.psi.JupyterPsiCell
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.jetbrains.plugins.notebooks.openNotebook
import org.jetbrains.plugins.notebooks.testProject
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.nio.file.Path
import java.util.concurrent.*

/** A managed server serving the test project. */
val testServer = JupyterServerExecution(Path.of(testProject.basePath!!))

/** Opens a new notebook of [cells] in the Jupyter editor, with [runtime]. */
fun openNotebook(runtime: JupyterNotebookRuntimeSettings, vararg cells: String): Pair<Editor, List<JupyterPsiCell>> {
  // Each cell gets its own #%% line: cells a and b give #%%, a, #%%, b on four lines.
  val editor = openNotebook(cells.joinToString("\n") { "#%%\n$it" })
  JupyterRuntimeService.getInstance(testProject).setRuntime(FileDocumentManager.getInstance().getFile(editor.document) as NotebookVirtualFile, runtime)
  return editor to getCells(PsiDocumentManager.getInstance(testProject).getPsiFile(editor.document)!!)!!
}

/** The editor's outputs, in order, once there are [count]. */
fun awaitOutputs(editor: Editor, count: Int): List<String> {
  // Polls up to 300 times, 100 ms apart, which is about 30 seconds. It returns as soon as there
  // are at least count outputs, possibly more.
  repeat(300) {
    val outputs = editor.getOutputInlays(0, editor.document.textLength).sortedBy { it.offset }.map { it.renderer.text }
    if (outputs.size >= count) return outputs
    Thread.sleep(100)
  }
  throw AssertionError("No outputs")
}

class JupyterCellExecutionManagerTest {
  /**
   * The future completes only when the manager reports an error, and then with that error.
   */
  private fun run(cell: JupyterPsiCell) = CompletableFuture<Throwable>().also { error ->
    JupyterCellExecutionManager.getInstance(testProject).executeCode(null, cell, false, true, { error.complete(it) })
  }

  @Test
  fun managedServerShowsOutputsUnderTheCells() {
    val (editor, cells) = openNotebook(ManagedJupyterServerNotebookSessionSettings(testServer), "print('hi')\n1 + 2", "1 / 0")
    // One after the other: after an error the kernel aborts the requests queued behind it.
    val outputs = cells.mapIndexed { i, cell -> run(cell); awaitOutputs(editor, i + 1) }.last()
    assertEquals("hi\n3\n", outputs[0])
    assertTrue("ZeroDivisionError: division by zero" in outputs[1])
    assertEquals(editor.document.getLineEndOffset(2), editor.getOutputInlays(0, 100).minOf { it.offset })
  }

  @Test
  fun runningServerShowsOutputsAndOfflineReachesOnError() {
    val http = testServer.start()
    val (editor, cells) = openNotebook(JupyterNotebookSessionSettings(http.baseUrl, http.token), "6 * 7")
    run(cells[0])
    assertEquals(listOf("42\n"), awaitOutputs(editor, 1))
    val (_, offline) = openNotebook(JupyterNotebookOfflineSettings, "1")
    // Offline execution reports an IllegalStateException; get fails with a timeout if nothing
    // arrives within 30 seconds.
    assertTrue(run(offline[0]).get(30, TimeUnit.SECONDS) is IllegalStateException)
  }
}
