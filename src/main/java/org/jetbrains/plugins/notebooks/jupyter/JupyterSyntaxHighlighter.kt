/*
 * An empty class with no members, taken by the template editor highlighter.
 */
package org.jetbrains.plugins.notebooks.jupyter

class JupyterSyntaxHighlighter
