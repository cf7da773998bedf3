// Stand-in for the IDE host: tool-window contents; removal tells listeners.
package com.intellij.ui.content

import javax.swing.JComponent

class Content(component: JComponent, val displayName: String)

class ContentManagerEvent(private val content: Content) {
  fun getContent() = content
}

interface ContentManagerListener {
  fun contentRemoved(event: ContentManagerEvent)
}

class ContentManager {
  private val listeners = ArrayList<ContentManagerListener>()
  var selectedContent: Content? = null
    private set

  fun addContent(content: Content) {}

  fun removeContent(content: Content, dispose: Boolean) = listeners.forEach { it.contentRemoved(ContentManagerEvent(content)) }

  fun setSelectedContent(content: Content) { selectedContent = content }

  fun addContentManagerListener(listener: ContentManagerListener) = listeners.add(listener)
}
