// Stand-in for the IDE host: Jupyter icons, blank placeholders.
package icons

import java.awt.Component
import java.awt.Graphics
import javax.swing.Icon

object PythonJupyterIcons {
  @JvmField
  val ToolWindowJupyter: Icon = object : Icon {
    override fun paintIcon(c: Component?, g: Graphics?, x: Int, y: Int) {}
    override fun getIconWidth(): Int = 13
    override fun getIconHeight(): Int = 13
  }
}
