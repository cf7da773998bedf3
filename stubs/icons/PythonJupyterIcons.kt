// Stand-in for the IDE host: Jupyter icons, blank placeholders.
package icons

import javax.swing.ImageIcon

object PythonJupyterIcons {
  val ToolWindowJupyter = ImageIcon()
}
