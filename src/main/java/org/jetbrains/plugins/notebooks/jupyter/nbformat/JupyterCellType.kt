/*
 * Lists the nbformat cell kinds: code, markdown and raw.
 */
package org.jetbrains.plugins.notebooks.jupyter.nbformat

enum class JupyterCellType { CODE, MARKDOWN, RAW }
