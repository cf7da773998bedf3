// Stand-in for the IDE host: an editor's caret, selection, scrolling, inlays, settings and gutter.
package com.intellij.openapi.editor

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer

enum class ScrollType { MAKE_VISIBLE }

data class LogicalPosition(val line: Int, val column: Int)

class Caret internal constructor(val editor: Editor) {
  private val marker = editor.document.createMarker(0)
  val offset: Int get() = marker.offset
  val logicalPosition: LogicalPosition get() = editor.offsetToLogicalPosition(offset)

  fun moveToOffset(offset: Int) {
    marker.offset = offset.coerceIn(0, editor.document.textLength)
  }

  fun moveToLogicalPosition(position: LogicalPosition) = moveToOffset(editor.logicalPositionToOffset(position))

  fun removeSelection() = editor.selectionModel.removeSelection()
}

class CaretModel internal constructor(editor: Editor) {
  val primaryCaret: Caret = Caret(editor)
  val offset: Int get() = primaryCaret.offset
  val logicalPosition: LogicalPosition get() = primaryCaret.logicalPosition

  fun moveToOffset(offset: Int) = primaryCaret.moveToOffset(offset)
}

class SelectionModel internal constructor(private val editor: Editor) {
  private var start: Document.Marker? = null
  private var end: Document.Marker? = null
  val selectionStart: Int get() = start?.offset ?: editor.caretModel.offset
  val selectionEnd: Int get() = end?.offset ?: editor.caretModel.offset

  fun hasSelection(): Boolean = selectionStart != selectionEnd

  fun setSelection(startOffset: Int, endOffset: Int) {
    removeSelection()
    start = editor.document.createMarker(startOffset)
    end = editor.document.createMarker(endOffset, greedyToRight = true)
  }

  fun removeSelection() {
    start?.dispose()
    end?.dispose()
    start = null
    end = null
  }
}

class ScrollingModel internal constructor(private val editor: Editor) {
  var horizontalScrollOffset: Int = 0
    private set
  var verticalScrollOffset: Int = 0
    private set

  fun scroll(horizontalOffset: Int, verticalOffset: Int) {
    horizontalScrollOffset = horizontalOffset
    verticalScrollOffset = verticalOffset
  }

  fun scrollToCaret(scrollType: ScrollType) = scroll(horizontalScrollOffset, editor.caretModel.logicalPosition.line * LINE_HEIGHT)

  companion object {
    const val LINE_HEIGHT: Int = 16
  }
}

interface EditorCustomElementRenderer

class Inlay<T : EditorCustomElementRenderer> internal constructor(val editor: Editor, offset: Int, relatesToPrecedingText: Boolean, val renderer: T) : Disposable {
  private val marker = editor.document.createMarker(offset, relatesToPrecedingText)
  val offset: Int get() = marker.offset
  val isValid: Boolean get() = marker.isValid

  override fun dispose() {
    marker.dispose()
    editor.inlayModel.remove(this)
  }
}

class InlayModel internal constructor(private val editor: Editor) {
  private val inlays = java.util.concurrent.CopyOnWriteArrayList<Inlay<*>>()

  /**
   * Never returns null and ignores showAbove and priority, which the platform uses to place and
   * order block inlays.
   */
  fun <T : EditorCustomElementRenderer> addBlockElement(offset: Int, relatesToPrecedingText: Boolean, showAbove: Boolean, priority: Int, renderer: T): Inlay<T>? =
    Inlay(editor, offset, relatesToPrecedingText, renderer).also { inlays.add(it) }

  fun getBlockElementsInRange(startOffset: Int, endOffset: Int): List<Inlay<*>> = inlays.filter { it.offset in startOffset..endOffset }

  internal fun remove(inlay: Inlay<*>) = inlays.remove(inlay)

  internal fun disposeAll() = inlays.forEach { Disposer.dispose(it) }
}

class EditorSettings {
  var isLineMarkerAreaShown: Boolean = true
  var isLineNumbersShown: Boolean = true
}

interface TextAnnotationGutterProvider {
  fun getLineText(line: Int, editor: Editor): String?
}

class EditorGutter {
  val annotations: MutableList<TextAnnotationGutterProvider> = ArrayList()

  fun registerTextAnnotation(provider: TextAnnotationGutterProvider) {
    annotations.add(provider)
  }

  fun closeAllAnnotations() = annotations.clear()
}
