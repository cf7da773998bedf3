/*
 * Data shapes for font size increments, with a markdown record as the only group, plus an OS enum.
 */
package org.jetbrains.plugins.notebooks.jupyter.editor.markdown

enum class OS { MAC, WINDOWS, LINUX }

/** Font size increments: [text] for body text, [headers] for h1, h2, ... in order. */
data class Record(val text: Int, val headers: List<Int>)

data class JsonFontSettingsIncrement(val markdown: Record)
