// Stand-in for the IDE host: documents, with markers that follow edits.
package com.intellij.openapi.editor

import com.intellij.openapi.util.UserDataHolderBase
import java.util.concurrent.CopyOnWriteArrayList

class Document(text: CharSequence) : UserDataHolderBase() {
  private val chars = StringBuilder(text)
  private val markers = CopyOnWriteArrayList<Marker>()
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

  /**
   * There is no write-action check here; the platform document refuses changes outside a write
   * action.
   */
  fun replaceString(startOffset: Int, endOffset: Int, s: CharSequence) {
    synchronized(chars) {
      chars.replace(startOffset, endOffset, s.toString())
      modificationStamp++
    }
    markers.forEach { it.moved(startOffset, endOffset - startOffset, s.length) }
  }

  fun createMarker(offset: Int, greedyToRight: Boolean = false): Marker = Marker(offset, greedyToRight).also { markers.add(it) }

  inner class Marker(var offset: Int, private val greedyToRight: Boolean) {
    var isValid: Boolean = true

    internal fun moved(start: Int, oldLength: Int, newLength: Int) {
      val end = start + oldLength
      offset = when {
        offset > end || offset == end && oldLength > 0 -> offset + newLength - oldLength
        offset == start && oldLength == 0 -> if (greedyToRight) offset else offset + newLength
        offset > start -> start
        else -> offset
      }
    }

    fun dispose() {
      isValid = false
      markers.remove(this)
    }
  }
}
