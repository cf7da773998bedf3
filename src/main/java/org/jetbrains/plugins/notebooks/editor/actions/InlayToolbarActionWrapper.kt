/*
 * Runs a wrapped action from an inlay toolbar with a data context taken from the clicked
 * component, then puts the editor's horizontal and vertical scroll offsets back so the view does
 * not jump.
 */
package org.jetbrains.plugins.notebooks.editor.actions

import com.intellij.ide.DataManager
import com.intellij.openapi.actionSystem.ActionWithDelegate
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import org.jetbrains.plugins.notebooks.jupyter.actions.getEditor
import java.awt.Component

class InlayToolbarActionWrapper(private val action: AnAction) : AnAction(), ActionWithDelegate<AnAction> {
  init {
    copyFrom(action)
  }

  override fun actionPerformed(e: AnActionEvent) {
    val dataContext = (e.inputEvent?.source as? Component)?.let { DataManager.getInstance().getDataContext(it) } ?: e.dataContext
    val actionEvent = AnActionEvent.createFromInputEvent(e.inputEvent, "", null, dataContext)
    val editor = getEditor(actionEvent)
    // Saved before the delegate runs; it stays null without an editor, in which case no scroll is
    // restored.
    val oldScrollPosition = editor?.scrollingModel?.let { it.horizontalScrollOffset to it.verticalScrollOffset }
    action.actionPerformed(actionEvent)
    if (oldScrollPosition != null) {
      editor?.scrollingModel?.scroll(oldScrollPosition.first, oldScrollPosition.second)
    }
  }

  override fun getDelegate(): AnAction {
    return action
  }
}
