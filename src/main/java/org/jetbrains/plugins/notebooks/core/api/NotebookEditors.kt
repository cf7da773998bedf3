/*
 * Pulls the editor or PSI file out of a data context, narrowed to Jupyter editors or to files of
 * the notebook file system; each gives null when the data is missing or of another kind.
 */
package org.jetbrains.plugins.notebooks.core.api

import com.intellij.openapi.actionSystem.*
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiFile
import org.jetbrains.plugins.notebooks.core.impl.file.NotebookVirtualFile
import org.jetbrains.plugins.notebooks.jupyter.editor.isJupyter

fun getAnyEditor(dataContext: DataContext): Editor? = dataContext.getData(CommonDataKeys.EDITOR)

fun getNotebookEditor(dataContext: DataContext): Editor? = getAnyEditor(dataContext)?.takeIf { it.isJupyter }

fun getNotebookPsiFile(dataContext: DataContext): PsiFile? =
  dataContext.getData(CommonDataKeys.PSI_FILE)?.takeIf { it.virtualFile is NotebookVirtualFile }
