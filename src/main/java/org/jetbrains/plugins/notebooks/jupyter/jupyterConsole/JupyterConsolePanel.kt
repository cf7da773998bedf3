/*
 * Hosts a console view's component in a border-layout panel and hands out a single tab content for
 * it; disposing removes all child components.
 */
package org.jetbrains.plugins.notebooks.jupyter.jupyterConsole

import com.intellij.openapi.Disposable
import com.intellij.ui.content.Content
import java.awt.BorderLayout
import javax.swing.*

class JupyterConsolePanel(private val view: JupyterConsoleView) : JPanel(BorderLayout()), Disposable {
  // Made once, so a console shown again keeps its tab.
  val content by lazy { Content(this, view.title) }

  fun setMainPanel(component: JComponent) = add(component)

  fun createContent() = content

  override fun dispose() = removeAll()
}
