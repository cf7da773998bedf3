/*
 * Opens Jupyter consoles for a notebook whose runtime is a managed server in a temp directory. It
 * checks the tool window content, the banner, input running in the notebook's kernel, and the
 * console closing. Each test builds its own server, project, notebook a.ipynb and started session
 * from the fields, and stops the server afterwards. show() asks the service to display the console
 * and returns its view.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.application.*
import com.intellij.openapi.components.service
import com.intellij.openapi.project.Project
import com.intellij.openapi.wm.ToolWindowManager
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFileSystem
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterRestartKernelListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.*
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerExecution
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.Assertions.*
import kotlin.io.path.*

class JupyterConsoleServiceTest {
  private val server = JupyterServerExecution(createTempDirectory("console"))
  private val project = Project("console", server.rootDir.toString())
  private val notebook = NotebookVirtualFileSystem.getNotebookVirtualFileSystem().findFileByPath(server.rootDir.resolve("a.ipynb").createFile().toString())!!
  private val kernel = JupyterRuntimeService.getInstance(project).run {
    setRuntime(notebook, ManagedJupyterServerNotebookSessionSettings(server))
    // Starting the session here gives a kernel the tests can run code on directly, alongside the
    // console.
    startSession(notebook)!!.kernelClient
  }
  private val consoles = service<JupyterConsoleService>()
  private val contents get() = ToolWindowManager.getInstance(project).getToolWindow("Jupyter")!!.contentManager

  @AfterEach
  fun stopServer() = server.stop()

  private fun show() = consoles.run {
    showConsoleViewContent(project, notebook)
    getConsoleView(notebook)!!
  }

  @Test
  fun showOpensTheConsoleAndRunsTheBanner() {
    val view = show()
    assertSame(view.jupyterConsolePanel.content, contents.selectedContent)
    assertEquals("Jupyter Console: a.ipynb", view.jupyterConsolePanel.content.displayName)
    // The first output of the history viewer is the banner.
    assertTrue("IPython" in awaitOutputs(view.historyViewer, 1)[0])
    // A second show returns the same view instead of a new one.
    assertSame(view, show())
  }

  @Test
  fun inputRunsInTheNotebookKernel() {
    // get waits until x = 21 has run, so the kernel the console uses already holds x.
    kernel.execute("x = 21", false, true).get()
    val view = show()
    val input = view.consoleEditor
    runWriteAction { input.document.setText("print(x * 2)") }
    // The console editor carries exactly one action, which is taken as the execute action.
    val action = (input.component.getClientProperty(AnAction.ACTIONS_KEY) as List<*>).single() as AnAction
    ActionManager.getInstance().tryToExecute(action, null) { null }
    assertEquals("", input.document.text)
    assertEquals(listOf("print(x * 2)"), view.historyController.history)
    // Output 0 is the banner and output 1 is the 42 printed from x = 21.
    assertEquals("42\n", awaitOutputs(view.historyViewer, 2)[1])
    val history = view.historyViewer.document.text
    // Whitespace-only input adds nothing to the history viewer.
    view.executeCode(" ")
    assertEquals(history, view.historyViewer.document.text)
  }

  @Test
  fun consoleClosesOnRemovalRestartAndServerEnd() {
    val content = show().jupyterConsolePanel.content
    contents.removeContent(content, true)
    assertNull(consoles.getConsoleView(notebook))
    show()
    ApplicationManager.getApplication().messageBus.syncPublisher(JupyterRestartKernelListener.TOPIC).inActionPerformed(notebook)
    assertNull(consoles.getConsoleView(notebook))
    show()
    server.stop()
    // The console closes some time after the server stops, so this polls for up to about 30
    // seconds.
    repeat(300) { if (consoles.getConsoleView(notebook) != null) Thread.sleep(100) }
    assertNull(consoles.getConsoleView(notebook))
    assertTrue(contents.contents.isEmpty())
  }
}
