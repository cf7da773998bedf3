// Stand-in for the IDE host: tool-window contents; removal tells listeners.
package com.intellij.ui.content

import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

class Content(component: JComponent, val displayName: String)

class ContentManagerEvent(private val content: Content) {
  fun getContent() = content
}

interface ContentManagerListener {
  fun contentRemoved(event: ContentManagerEvent)
}

class ContentManager {
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()
  val contents = LinkedHashSet<Content>()
  var selectedContent: Content? = null
    private set

  fun addContent(content: Content) = contents.add(content)

  /**
   * dispose is ignored; IntelliJ disposes the content when it is true.
   */
  fun removeContent(content: Content, dispose: Boolean) {
    if (contents.remove(content)) listeners.forEach { it.contentRemoved(ContentManagerEvent(content)) }
  }

  fun setSelectedContent(content: Content) { selectedContent = content }

  fun addContentManagerListener(listener: ContentManagerListener) = listeners.add(listener)

  fun removeContentManagerListener(listener: ContentManagerListener) = listeners.remove(listener)
}
