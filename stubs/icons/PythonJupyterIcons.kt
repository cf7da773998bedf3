// Stand-in for the IDE host: blank Jupyter icons.
package icons

import javax.swing.ImageIcon

object PythonJupyterIcons {
  val ToolWindowJupyter = ImageIcon()
}
