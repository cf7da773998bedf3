/*
 * Keeps one Jupyter console per notebook file and shows each one as content in a bottom "Jupyter"
 * tool window that is registered on first use. showConsoleViewContent reuses or creates the
 * console, records its console file, adds its content and focuses it. A kernel restart message, a
 * managed server stopping or the content being closed all lead to removeConsoleView, which clears
 * the maps and disposes the console. createJupyterEditor backs a console editor with a fresh temp
 * .ipynb file and maps that file back to the real notebook. getConsoleView resolves through that
 * mapping when isReal is false.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Key
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.wm.IdeFocusManager
import com.intellij.openapi.wm.RegisterToolWindowTask
import com.intellij.openapi.wm.ToolWindow
import com.intellij.openapi.wm.ToolWindowAnchor
import com.intellij.openapi.wm.ToolWindowManager
import com.intellij.ui.JBColor
import com.intellij.ui.SideBorder
import com.intellij.ui.content.ContentManagerEvent
import com.intellij.ui.content.ContentManagerListener
import com.jetbrains.python.run.PythonTracebackFilter
import icons.PythonJupyterIcons
import java.nio.file.Files
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFileSystem
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterRestartKernelListener
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookOfflineSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookRuntimeSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.JupyterRuntimeService
import org.jetbrains.plugins.notebooks.jupyter.connections.execution.ManagedJupyterServerNotebookSessionSettings
import org.jetbrains.plugins.notebooks.jupyter.editor.JUPYTER_EDITOR_KEY
import org.jetbrains.plugins.notebooks.jupyter.editor.JupyterDSFileEditorProvider
import org.jetbrains.plugins.notebooks.jupyter.server.JupyterServerStateListener

@Service
class JupyterConsoleService {
  /**
   * Temp console notebook file to the real notebook it stands for; filled by createJupyterEditor
   * and cleared in removeConsoleView by the console's tempNotebookVirtualFile.
   */
  val realVirtualFiles: MutableMap<NotebookVirtualFile, NotebookVirtualFile> = HashMap()
  private val editors: MutableMap<NotebookVirtualFile, Editor> = HashMap()
  /**
   * Console view's own virtual file to its real notebook, written on every show so
   * getRealVirtualFileByConsoleFile can resolve it.
   */
  private val consoleFileToRealVirtualFile: MutableMap<VirtualFile, NotebookVirtualFile> = HashMap()
  private val consoles: MutableMap<NotebookVirtualFile, JupyterConsoleView> = HashMap()

  /**
   * Set each time a console is created and never cleared when that console is removed.
   */
  var lastNotebookVirtualFile: NotebookVirtualFile? = null

  /**
   * With isReal false the argument is taken as a temp console file and mapped to its real notebook
   * first; a null or unmapped file yields null.
   */
  fun getConsoleView(notebookFile: NotebookVirtualFile?, isReal: Boolean = true): JupyterConsoleView? {
    return if (isReal) consoles[notebookFile] else consoles[realVirtualFiles[notebookFile]]
  }

  fun showConsoleViewContent(project: Project, notebookFile: NotebookVirtualFile) {
    // Reusing an existing console means repeated calls re-show and refocus the same console rather
    // than opening a second one.
    val consoleView = consoles[notebookFile]
                      ?: createConsoleView(project, notebookFile.name, notebookFile)

    consoleFileToRealVirtualFile[consoleView.getVirtualFile()] = notebookFile
    createContent(project, consoleView)
    requestFocus(consoleView)
  }

  fun removeConsoleViewContent(notebookFile: NotebookVirtualFile) {
    val consoleView = consoles[notebookFile]
    consoleView?.let { removeConsoleViewContent(it) }
  }

  fun removeConsoleViewContent(consoleView: JupyterConsoleView) {
    val project = consoleView.project
    // Disposing the console also runs the callback registered in createContent, so its content
    // listener is gone before removeContent fires and removeConsoleView is not entered a second
    // time.
    removeConsoleView(consoleView)

    val toolWindow = getToolWindow(project)
    toolWindow.getContentManager().removeContent(consoleView.jupyterConsolePanel.content, true)
  }

  private fun getToolWindow(project: Project): ToolWindow {
    val toolWindowManager = ToolWindowManager.getInstance(project)
    // The window is looked up by id and registered only when missing, so all consoles of a project
    // share one window.
    return toolWindowManager.getToolWindow("Jupyter") ?: toolWindowManager.registerToolWindow(
      RegisterToolWindowTask(id = "Jupyter", anchor = ToolWindowAnchor.BOTTOM, canCloseContent = true)).also { toolWindow ->
      toolWindow.setIcon(PythonJupyterIcons.ToolWindowJupyter)
    }
  }

  private fun requestFocus(consoleView: JupyterConsoleView) {
    IdeFocusManager.getGlobalInstance().requestFocus(consoleView.consoleEditor.contentComponent, true)
  }

  private fun createContent(project: Project, consoleView: JupyterConsoleView) {
    val content = consoleView.showPanel()

    val toolWindow = getToolWindow(project)
    // This must be checked before addContent, since afterwards the content is always present and
    // no listener would ever be added.
    val shown = content in toolWindow.contentManager.contents
    toolWindow.contentManager.addContent(content)
    // One listener per console, added on its first show and removed when the console is disposed.
    if (!shown) {
      val listener = JupyterConsoleContentManagerListener(consoleView)
      toolWindow.contentManager.addContentManagerListener(listener)
      Disposer.register(consoleView) { toolWindow.contentManager.removeContentManagerListener(listener) }
    }
    // Shows the window only when it is not already active.
    if (!toolWindow.isActive) toolWindow.show()
    toolWindow.contentManager.setSelectedContent(content)
  }

  private fun createConsoleView(project: Project, title: String, notebookFile: NotebookVirtualFile): JupyterConsoleView {
    lastNotebookVirtualFile = notebookFile

    val newConsoleView = JupyterConsoleView(project, title, notebookFile)
    consoles[notebookFile] = newConsoleView
    addServerStateListener(project, notebookFile)

    // The connection is tied to the console's lifetime, so this subscription ends when the console
    // is disposed.
    val connection = ApplicationManager.getApplication().getMessageBus().connect(newConsoleView)
    connection.subscribe(JupyterRestartKernelListener.TOPIC, object : JupyterRestartKernelListener {
      // This parameter shadows the outer notebookFile, so the console of whichever notebook was
      // restarted is removed. A later lookup for that file finds nothing and does nothing.
      override fun inActionPerformed(notebookFile: NotebookVirtualFile) {
        removeConsoleViewContent(notebookFile)
      }
    })

    newConsoleView.setBorder(SideBorder(JBColor.border(), SideBorder.LEFT))
    newConsoleView.addMessageFilter(PythonTracebackFilter(project))
    return newConsoleView
  }

  private fun removeConsoleView(consoleView: JupyterConsoleView?) {
    // Map entries are keyed by the console's own files, so the maps are cleared even if the
    // console was never shown.
    if (consoleView == null) return

    consoleFileToRealVirtualFile.remove(consoleView.getVirtualFile())
    consoles.remove(consoleView.realNotebookVirtualFile)
    val tempNotebookVirtualFile = consoleView.tempNotebookVirtualFile
    realVirtualFiles.remove(tempNotebookVirtualFile)
    editors.remove(tempNotebookVirtualFile)

    Disposer.dispose(consoleView)
  }

  private fun addServerStateListener(project: Project, file: NotebookVirtualFile) {
    val jupyterRuntimeService = JupyterRuntimeService.getInstance(project)
    val jupyterRuntime = jupyterRuntimeService.getRuntime(file)
    // Only a managed server session gets a stop listener; offline and plain session settings, or a
    // missing runtime, add nothing.
    jupyterRuntime?.accept(object : JupyterNotebookRuntimeSettings.Visitor<Unit> {
      override fun visit(settings: JupyterNotebookOfflineSettings) {}

      override fun visit(settings: JupyterNotebookSessionSettings) {}

      override fun visit(settings: ManagedJupyterServerNotebookSessionSettings) {
        // Closes the console of this notebook once its managed server goes down
        settings.jupyterServerExecution.addStateListener(object : JupyterServerStateListener {
          override fun serverStopped() {
            removeConsoleViewContent(file)
          }
        })
      }
    })
  }

  fun getRealVirtualFileByConsoleFile(virtualFile: VirtualFile): NotebookVirtualFile? {
    return consoleFileToRealVirtualFile[virtualFile]
  }

  fun createJupyterEditor(project: Project, notebookFile: NotebookVirtualFile): TextEditor {
    // Each call makes a new, uniquely named file with the given prefix and suffix, for example
    // jupyterConsole123.ipynb. The !! below throws if the notebook file system cannot resolve that
    // path.
    val tempFile = Files.createTempFile(TEMP_FILE_NAME_PREFIX, TEMP_FILE_NAME_EXTENSION)
    val tempNotebookVirtualFile = NotebookVirtualFileSystem.getNotebookVirtualFileSystem()
      .findFileByPath(tempFile.toString())!!
    realVirtualFiles[tempNotebookVirtualFile] = notebookFile
    // CONSOLE_KEY marks the temp file as backing a console rather than a real notebook.
    tempNotebookVirtualFile.putUserData(CONSOLE_KEY, true)

    val editor = JupyterDSFileEditorProvider()
      .createJupyterFileEditor(project, tempNotebookVirtualFile)
    tempNotebookVirtualFile.putUserData(JUPYTER_EDITOR_KEY, editor.editor)

    // Tracked per temp file so removeConsoleView can drop the editor along with its mapping.
    editors[tempNotebookVirtualFile] = editor.editor

    return editor
  }

  private inner class JupyterConsoleContentManagerListener(private val consoleView: JupyterConsoleView) : ContentManagerListener {
    override fun contentRemoved(event: ContentManagerEvent) {
      val content = event.getContent()
      // The removed content is matched by its display name against the console title, not by
      // content identity.
      if (content.displayName == consoleView.title) {
        removeConsoleView(consoleView)
      }
    }
  }

  companion object {
    private const val TEMP_FILE_NAME_EXTENSION =
      ".ipynb"
    private const val TEMP_FILE_NAME_PREFIX = "jupyterConsole"

    val CONSOLE_KEY: Key<Boolean> = Key.create<Boolean>("JUPYTER_CONSOLE_KEY")
  }
}
