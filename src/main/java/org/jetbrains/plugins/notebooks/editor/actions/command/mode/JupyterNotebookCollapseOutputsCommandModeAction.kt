/*
 * Command-mode wrapper forwarding to the action registered under the id it names.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.actionSystem.ActionManager

class JupyterNotebookCollapseOutputsCommandModeAction : JupyterCommandModeActionWrapper(
  ActionManager.getInstance().getAction("NotebookOutputCollapseAllInSelectedCellsAction"))
