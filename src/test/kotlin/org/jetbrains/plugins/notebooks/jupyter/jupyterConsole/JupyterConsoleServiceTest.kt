package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.ToolWindowManager
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFileSystem
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterRestartKernelListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.getOutputInlays
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.nio.file.Files
import javax.swing.KeyStroke
import kotlin.io.path.createTempDirectory

class JupyterConsoleServiceTest {
  private val server = JupyterServerExecution(createTempDirectory("console"))
  private val project = Project("console", server.rootDir.toString())
  private val consoles = service<JupyterConsoleService>()
  private val contentManager get() = ToolWindowManager.getInstance(project).getToolWindow("Jupyter")!!.contentManager

  @AfterEach
  fun stopServer() = server.stop()

  @Test
  fun showOpensTheConsoleAndRunsTheBanner() {
    val notebook = notebook()
    consoles.showConsoleViewContent(project, notebook)
    val view = consoles.getConsoleView(notebook)!!
    assertSame(view.jupyterConsolePanel.content, contentManager.selectedContent)
    assertEquals("Jupyter Console: ${notebook.name}", contentManager.selectedContent!!.displayName)
    assertSame(view.consoleEditor.contentComponent, IdeFocusManager.getGlobalInstance().focusedComponent)
    lastOutput(view) { "IPython" in it }
    consoles.showConsoleViewContent(project, notebook)
    assertSame(view, consoles.getConsoleView(notebook))
    assertEquals(1, contentManager.contents.size)
  }

  @Test
  fun inputRunsInTheNotebookKernel() {
    val notebook = notebook()
    JupyterRuntimeService.getInstance(project).getSession(notebook)!!.kernelClient.execute("x = 21", false, true).get()
    consoles.showConsoleViewContent(project, notebook)
    val view = consoles.getConsoleView(notebook)!!
    type(view, "print(x * 2)")
    assertEquals("", view.consoleEditor.document.text)
    assertEquals(listOf("print(x * 2)"), view.historyController.history)
    assertTrue(view.historyViewer.document.text.endsWith("#%%\nprint(x * 2)"))
    lastOutput(view) { it == "42\n" }
    val history = view.historyViewer.document.text
    type(view, "  ")
    assertEquals(history, view.historyViewer.document.text)
  }

  @Test
  fun consoleClosesOnRemovalRestartAndServerEnd() {
    val notebooks = List(3) { notebook() }
    notebooks.forEach { consoles.showConsoleViewContent(project, it) }
    val views = notebooks.map { consoles.getConsoleView(it)!! }
    contentManager.removeContent(views[0].jupyterConsolePanel.content, true)
    ApplicationManager.getApplication().messageBus.syncPublisher(JupyterRestartKernelListener.TOPIC).inActionPerformed(notebooks[1])
    assertNull(consoles.getConsoleView(notebooks[0]))
    assertNull(consoles.getConsoleView(notebooks[1]))
    assertNotNull(consoles.getConsoleView(notebooks[2]))
    server.stop()
    waitFor { consoles.getConsoleView(notebooks[2]) == null }
    views.forEach { assertNull(consoles.getRealVirtualFileByConsoleFile(it.virtualFile)) }
    assertEquals(0, contentManager.contents.size)
  }

  /** An empty notebook in the server's directory whose kernel session runs. */
  private fun notebook(): NotebookVirtualFile =
    NotebookVirtualFileSystem.getNotebookVirtualFileSystem().findFileByPath(Files.createTempFile(server.rootDir, "nb", ".ipynb").toString())!!.also {
      JupyterRuntimeService.getInstance(project).setRuntime(it, ManagedJupyterServerNotebookSessionSettings(server))
      JupyterRuntimeService.getInstance(project).startSession(it)
    }

  /** Types [code] into the console's input and presses Ctrl+Enter there. */
  private fun type(view: JupyterConsoleView, code: String) {
    runWriteAction { view.consoleEditor.document.setText(code) }
    val component = view.consoleEditor.component
    @Suppress("UNCHECKED_CAST")
    val action = (component.getClientProperty(AnAction.ACTIONS_KEY) as List<AnAction>)
      .first { KeyStroke.getKeyStroke("control ENTER") in it.shortcutSet.keyStrokes }
    ActionManager.getInstance().tryToExecute(action, null, DataManager.getInstance().getDataContext(component))
  }

  /** Waits until the output under the history's last cell satisfies [ready]. */
  private fun lastOutput(view: JupyterConsoleView, ready: (String) -> Boolean) = waitFor {
    val text = view.historyViewer.document.text
    ready(view.historyViewer.getOutputInlays(text.lastIndexOf("#%%"), text.length).singleOrNull()?.renderer?.text ?: "")
  }

  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60_000
    while (!condition()) {
      check(System.currentTimeMillis() < deadline) { "Timed out" }
      Thread.sleep(100)
    }
  }
}
