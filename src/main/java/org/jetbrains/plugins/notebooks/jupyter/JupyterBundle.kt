package org.jetbrains.plugins.notebooks.jupyter

import java.text.MessageFormat
import java.util.ResourceBundle

object JupyterBundle {
  private val bundle = ResourceBundle.getBundle("messages.JupyterBundle")

  fun message(key: String, vararg params: Any): String = MessageFormat.format(bundle.getString(key), *params)
}
