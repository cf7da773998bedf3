package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.openapi.Disposable
import com.intellij.ui.content.Content
import java.awt.BorderLayout
import javax.swing.JComponent
import javax.swing.JPanel

/** The console's panel in the tool window. */
class JupyterConsolePanel(private val view: JupyterConsoleView) : JPanel(BorderLayout()), Disposable {
  lateinit var content: Content
    private set

  fun setMainPanel(component: JComponent) {
    add(component, BorderLayout.CENTER)
  }

  /** The content showing this panel under the console's title; made once, so a console shown again keeps its tab. */
  fun createContent(): Content {
    if (!::content.isInitialized) content = Content(this, view.title)
    return content
  }

  override fun dispose() = removeAll()
}
