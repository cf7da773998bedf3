package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

/** Highlights a notebook editor's cells with [highlighter]; the stand-in host paints nothing. */
class JupyterTemplateEditorHighlighter(highlighter: JupyterSyntaxHighlighter, project: Project, file: VirtualFile?, scheme: EditorColorsScheme) : EditorHighlighter
