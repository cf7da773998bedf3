/*
 * The right arrow turns on edit mode in Jupyter editors when that action is enabled, ahead of the
 * original handler.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

private class JupyterEditorArrowRightKeyHandler(originalHandler: EditorActionHandler?) : JupyterModeEditorActionHandler(
  originalHandler, JupyterTurnEditModeOnAction::class.java, overridesOriginal = true)
