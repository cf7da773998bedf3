package org.jetbrains.plugins.notebooks

import java.text.MessageFormat
import java.util.ResourceBundle

object NotebooksCoreBundle {
  private val bundle by lazy { ResourceBundle.getBundle("messages.NotebooksCoreBundle") }

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
