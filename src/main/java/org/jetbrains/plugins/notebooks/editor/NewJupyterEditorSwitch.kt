/*
 * Reads the new-editor switch from a system property and lets extensions refuse to load when it is
 * off.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.extensions.ExtensionNotApplicableException

/** The setting that turns the new Jupyter editor's behaviour on; on unless the property is set to false. */
object NewJupyterEditorSwitch {
  const val PROPERTY: String = "jupyter.new.editor"

  /**
   * Any value other than "true", ignoring case, turns it off.
   */
  fun isNewJupyterEditorEnabled(): Boolean = System.getProperty(PROPERTY, "true").toBoolean()

  fun extensionIsForNewJupyterEditor() {
    if (!isNewJupyterEditorEnabled()) throw ExtensionNotApplicableException.create()
  }
}
