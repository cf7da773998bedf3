// Stand-in for the IDE host: write commands (the stand-in keeps no undo history).
package com.intellij.openapi.command

import com.intellij.openapi.application.runWriteAction
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class WriteCommandAction private constructor() {
  /**
   * Ignores the name, which the platform uses for undo.
   */
  fun withName(name: String?): WriteCommandAction = this

  fun <E : Throwable> run(action: () -> Unit) = runWriteAction(action)

  companion object {
    fun writeCommandAction(project: Project, vararg files: PsiFile?): WriteCommandAction = WriteCommandAction()
  }
}
