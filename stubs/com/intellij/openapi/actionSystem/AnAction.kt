// Stand-in for the IDE host: actions, their events, presentations, data keys and the action manager.
package com.intellij.openapi.actionSystem

import com.intellij.ide.plugins.PluginDescriptor
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import java.awt.event.InputEvent
import javax.swing.*

class Presentation {
  var text: String? = null
  var isEnabled: Boolean = true
  var isVisible: Boolean = true

  fun setEnabledAndVisible(enabled: Boolean) {
    isEnabled = enabled
    isVisible = enabled
  }

  fun copyFrom(presentation: Presentation) {
    text = presentation.text
    isEnabled = presentation.isEnabled
    isVisible = presentation.isVisible
  }
}

class CustomShortcutSet(keyStrokes: List<KeyStroke>) {
  companion object {
    /**
     * The key strokes are parsed and then dropped, so the set holds no shortcuts, unlike the
     * platform's, which keeps them.
     */
    fun fromString(vararg keyStrings: String): CustomShortcutSet = CustomShortcutSet(keyStrings.map { KeyStroke.getKeyStroke(it) })
  }
}

abstract class AnAction {
  val templatePresentation: Presentation = Presentation()
  val templateText: String? get() = templatePresentation.text

  open fun update(e: AnActionEvent) {}

  abstract fun actionPerformed(e: AnActionEvent)

  fun copyFrom(sourceAction: AnAction) {
    templatePresentation.copyFrom(sourceAction.templatePresentation)
  }

  /**
   * Only records the action in a list under the component's ACTIONS_KEY client property and binds
   * no key; with a null component nothing is kept.
   */
  fun registerCustomShortcutSet(shortcutSet: CustomShortcutSet, component: JComponent?) {
    @Suppress("UNCHECKED_CAST")
    val actions = component?.getClientProperty(ACTIONS_KEY) as MutableList<AnAction>? ?: ArrayList<AnAction>().also { component?.putClientProperty(ACTIONS_KEY, it) }
    actions.add(this)
  }

  companion object {
    const val ACTIONS_KEY: String = "AnAction.shortcuts"
  }
}

interface ActionWithDelegate<T> {
  fun getDelegate(): T
}

class DataKey<T>(val name: String) {
  companion object {
    fun <T> create(name: String): DataKey<T> = DataKey(name)
  }
}

fun interface DataContext {
  fun getData(dataId: String): Any?

  @Suppress("UNCHECKED_CAST")
  fun <T> getData(key: DataKey<T>): T? = getData(key.name) as T?
}

fun interface DataProvider {
  fun getData(dataId: String): Any?
}

object CommonDataKeys {
  @JvmField val PROJECT: DataKey<Project> = DataKey.create("project")
  @JvmField val EDITOR: DataKey<Editor> = DataKey.create("editor")
  @JvmField val VIRTUAL_FILE: DataKey<VirtualFile> = DataKey.create("virtualFile")
  @JvmField val PSI_FILE: DataKey<PsiFile> = DataKey.create("psi.File")
}

object PlatformDataKeys {
  @JvmField val FILE_EDITOR: DataKey<FileEditor> = DataKey.create("fileEditor")
}

class AnActionEvent(val inputEvent: InputEvent?, val dataContext: DataContext, val place: String, val presentation: Presentation) {
  val project: Project? get() = getData(CommonDataKeys.PROJECT)

  fun <T> getData(key: DataKey<T>): T? = dataContext.getData(key)

  companion object {
    fun createFromInputEvent(event: InputEvent?, place: String, presentation: Presentation?, dataContext: DataContext): AnActionEvent =
      AnActionEvent(event, dataContext, place, presentation ?: Presentation())

    fun createFromAnAction(action: AnAction, event: InputEvent?, place: String, dataContext: DataContext): AnActionEvent =
      AnActionEvent(event, dataContext, place, Presentation().apply { copyFrom(action.templatePresentation) })
  }
}

class ActionManager private constructor() {
  private val actions = HashMap<String, AnAction>()

  /**
   * An id with no action entry in the descriptor throws here, where the platform returns null.
   */
  fun getAction(id: String): AnAction = synchronized(actions) {
    actions.getOrPut(id) { PluginDescriptor.instantiate(PluginDescriptor.extensions("action").first { it["id"] == id }.getValue("class")) as AnAction }
  }

  fun tryToExecute(action: AnAction, inputEvent: InputEvent?, dataContext: DataContext): Boolean {
    val event = AnActionEvent.createFromAnAction(action, inputEvent, "", dataContext)
    action.update(event)
    if (event.presentation.isEnabled) action.actionPerformed(event)
    return event.presentation.isEnabled
  }

  companion object {
    private val instance = ActionManager()

    fun getInstance(): ActionManager = instance
  }
}
