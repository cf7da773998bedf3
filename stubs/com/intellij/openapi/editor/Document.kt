// Stand-in for the IDE host: documents, with markers that follow edits.
package com.intellij.openapi.editor

import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CopyOnWriteArrayList

class DocumentEvent(val document: Document, val offset: Int, val oldLength: Int, val newLength: Int)

interface DocumentListener {
  fun documentChanged(event: DocumentEvent) {}
}

class Document(text: CharSequence) : UserDataHolderBase() {
  private val chars = StringBuilder(text)
  private val listeners = CopyOnWriteArrayList<DocumentListener>()
  var modificationStamp: Long = 0
    private set

  val text: String get() = synchronized(chars) { chars.toString() }
  val textLength: Int get() = chars.length
  val lineCount: Int get() = text.count { it == '\n' } + 1

  fun getText(range: com.intellij.openapi.util.TextRange): String = text.substring(range.startOffset, range.endOffset)

  fun getLineNumber(offset: Int): Int = text.substring(0, offset).count { it == '\n' }

  fun getLineStartOffset(line: Int): Int {
    var offset = 0
    repeat(line) { offset = text.indexOf('\n', offset) + 1 }
    return offset
  }

  fun getLineEndOffset(line: Int): Int = text.indexOf('\n', getLineStartOffset(line)).let { if (it < 0) textLength else it }

  fun insertString(offset: Int, s: CharSequence) = replaceString(offset, offset, s)

  fun deleteString(startOffset: Int, endOffset: Int) = replaceString(startOffset, endOffset, "")

  fun setText(text: CharSequence) = replaceString(0, textLength, text)

  fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
    synchronized(chars) {
      chars.replace(startOffset, endOffset, s.toString())
      modificationStamp++
    }
    val event = DocumentEvent(this, startOffset, endOffset - startOffset, s.length)
    listeners.forEach { it.documentChanged(event) }
  }

  fun addDocumentListener(listener: DocumentListener) {
    listeners.add(listener)
  }

  fun removeDocumentListener(listener: DocumentListener) {
    listeners.remove(listener)
  }

  fun createMarker(offset: Int, greedyToRight: Boolean = false): Marker = Marker(offset, greedyToRight).also { addDocumentListener(it) }

  inner class Marker(var offset: Int, private val greedyToRight: Boolean) : DocumentListener {
    var isValid: Boolean = true

    override fun documentChanged(event: DocumentEvent) {
      val end = event.offset + event.oldLength
      offset = when {
        offset > end || offset == end && event.oldLength > 0 -> offset + event.newLength - event.oldLength
        offset == event.offset && event.oldLength == 0 -> if (greedyToRight) offset else offset + event.newLength
        offset > event.offset -> event.offset
        else -> offset
      }
    }

    fun dispose() {
      isValid = false
      removeDocumentListener(this)
    }
  }
}
