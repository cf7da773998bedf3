/*
 * Looks up a key in the JupyterBundle resource bundle and formats it with MessageFormat.
 */
package org.jetbrains.plugins.notebooks.jupyter

import java.text.MessageFormat
import java.util.ResourceBundle

object JupyterBundle {
  fun message(key: String, vararg params: Any): String =
    MessageFormat.format(ResourceBundle.getBundle("messages.JupyterBundle").getString(key), *params)
}
