// Stand-in for the IDE host: tool-window contents; removal tells the listeners.
package com.intellij.ui.content

import javax.swing.JComponent

class Content(val component: JComponent, val displayName: String)

class ContentManagerEvent(private val content: Content) {
  fun getContent() = content
}

interface ContentManagerListener {
  fun contentRemoved(event: ContentManagerEvent)
}

class ContentManager {
  private val contentSet = LinkedHashSet<Content>()
  private val listeners = ArrayList<ContentManagerListener>()
  var selectedContent: Content? = null
    private set

  fun addContent(content: Content) = contentSet.add(content)

  fun removeContent(content: Content, dispose: Boolean) {
    if (contentSet.remove(content)) listeners.forEach { it.contentRemoved(ContentManagerEvent(content)) }
  }

  fun setSelectedContent(content: Content) {
    selectedContent = content
  }

  fun addContentManagerListener(listener: ContentManagerListener) = listeners.add(listener)
}
