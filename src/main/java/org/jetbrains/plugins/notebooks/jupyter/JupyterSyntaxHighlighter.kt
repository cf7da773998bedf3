package org.jetbrains.plugins.notebooks.jupyter

/** Colours of a notebook's tokens; the stand-in host paints none. */
class JupyterSyntaxHighlighter
