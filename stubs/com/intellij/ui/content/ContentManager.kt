// Stand-in for the IDE host: tool-window contents; removing one tells the listeners.
package com.intellij.ui.content

import java.util.concurrent.CopyOnWriteArrayList
import javax.swing.JComponent

/** A tab showing [component] under [displayName]. */
class Content(val component: JComponent, val displayName: String)

class ContentManagerEvent(private val myContent: Content) {
  fun getContent(): Content = myContent
}

interface ContentManagerListener {
  fun contentRemoved(event: ContentManagerEvent) {}
}

class ContentManager {
  private val contentList = CopyOnWriteArrayList<Content>()
  private val listeners = CopyOnWriteArrayList<ContentManagerListener>()
  var selectedContent: Content? = null
    private set
  val contents: Array<Content> get() = contentList.toTypedArray()

  fun addContent(content: Content) {
    contentList.addIfAbsent(content)
  }

  fun removeContent(content: Content, dispose: Boolean): Boolean {
    if (!contentList.remove(content)) return false
    if (selectedContent === content) selectedContent = contentList.lastOrNull()
    listeners.forEach { it.contentRemoved(ContentManagerEvent(content)) }
    return true
  }

  fun setSelectedContent(content: Content) {
    selectedContent = content
  }

  fun addContentManagerListener(listener: ContentManagerListener) {
    listeners.add(listener)
  }
}
