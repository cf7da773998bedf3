/*
 * Base for editor key handlers that redirect a key to a Jupyter action looked up by its class's
 * simple name. The action's own update decides whether it applies, and only in Jupyter editors;
 * with overridesOriginal the Jupyter action wins, otherwise it runs only when the original handler
 * is disabled.
 */
package org.jetbrains.plugins.notebooks.editor.actions.command.mode

import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.editor.Caret
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.actionSystem.EditorActionHandler
import org.jetbrains.plugins.notebooks.editor.NewJupyterEditorSwitch
import org.jetbrains.plugins.notebooks.jupyter.actions.JupyterEditorAction
import org.jetbrains.plugins.notebooks.jupyter.editor.isJupyter

abstract class JupyterModeEditorActionHandler(
  private val originalHandler: EditorActionHandler?,
  private val actionClass: Class<out JupyterEditorAction>,
  private val overridesOriginal: Boolean) : EditorActionHandler() {
  init {
    NewJupyterEditorSwitch.extensionIsForNewJupyterEditor()
  }

  final override fun isEnabledForCaret(editor: Editor, caret: Caret, dataContext: DataContext?): Boolean {
    // Enabled when either side would act, so wrapping never disables a key the original handler
    // still accepts.
    return isJupyterEditorActionEnabled(editor, dataContext) || originalHandler?.isEnabled(editor, caret, dataContext) == true
  }

  protected open fun isJupyterEditorActionEnabled(editor: Editor, dataContext: DataContext?): Boolean {
    if (!editor.isJupyter)
      return false

    val action = ActionManager.getInstance().getAction(actionClass.simpleName)
    // The action's update runs on a freshly built event, and that event's enabled flag is the
    // result.
    val actionEvent = anActionEventForEditorAction(action, dataContext, editor, keyEventForEditorAction(editor))

    action.update(actionEvent)
    return actionEvent.presentation.isEnabled
  }

  final override fun doExecute(editor: Editor, caret: Caret?, dataContext: DataContext?) {
    val shouldRunJupyterAction =
      (overridesOriginal || originalHandler?.isEnabled(editor, caret, dataContext) != true) && isJupyterEditorActionEnabled(editor, dataContext)

    if (shouldRunJupyterAction) {
      val action = ActionManager.getInstance().getAction(actionClass.simpleName)
      action.actionPerformed(anActionEventForEditorAction(action, dataContext, editor, keyEventForEditorAction(editor)))
    }
    else {
      originalHandler?.execute(editor, caret, dataContext)
    }
  }
}
