/*
 * The single Language object for notebooks, with the id Jupyter.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.lang.Language

object JupyterLanguage : Language("Jupyter")
