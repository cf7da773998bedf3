/*
 * Escape switches a Jupyter editor to command mode, but the original handler wins whenever it is
 * enabled.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.editor.actionSystem.EditorActionHandler

private class JupyterEscKeyHandler(originalHandler: EditorActionHandler?) : JupyterModeEditorActionHandler(
  originalHandler, JupyterTurnCommandModeOnAction::class.java, overridesOriginal = false)
