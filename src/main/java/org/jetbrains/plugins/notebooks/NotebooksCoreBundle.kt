/*
 * Looks up a key in the NotebooksCoreBundle resource bundle and fills its placeholders with the
 * given parameters by MessageFormat.
 */
package org.jetbrains.plugins.notebooks

import java.text.MessageFormat
import java.util.ResourceBundle

object NotebooksCoreBundle {
  fun message(key: String, vararg params: Any): String =
    MessageFormat.format(ResourceBundle.getBundle("messages.NotebooksCoreBundle").getString(key), *params)
}
