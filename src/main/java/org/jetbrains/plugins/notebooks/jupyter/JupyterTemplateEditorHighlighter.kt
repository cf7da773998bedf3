/*
 * Declares an editor highlighter built from a Jupyter syntax highlighter, a project, an optional
 * file and a colour scheme.
 */
package org.jetbrains.plugins.notebooks.jupyter

import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile

class JupyterTemplateEditorHighlighter(highlighter: JupyterSyntaxHighlighter, project: Project, file: VirtualFile?, scheme: EditorColorsScheme) : EditorHighlighter
