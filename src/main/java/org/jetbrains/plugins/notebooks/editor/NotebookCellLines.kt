/*
 * Splits a document's text into cells and maps caret and selection offsets onto them. Nothing is
 * cached: every read of intervals splits the current text again, so results always match the
 * document. Selection models and cell line objects are built fresh on each access and hold only
 * the editor or document.
 */
package org.jetbrains.plugins.notebooks.editor

import com.intellij.openapi.editor.*
import org.jetbrains.plugins.notebooks.jupyter.editor.isJupyter

/**
 * The cells of a notebook's text form: each cell opens with a marker line, `#%%` for code and `#%% md` for markdown,
 * and runs to the line before the next marker. Lines before the first marker form a code cell.
 */
class NotebookCellLines private constructor(private val document: Document) {
  enum class CellType { CODE, MARKDOWN }

  /**
   * ordinal is the index in the list, and lines is the inclusive line range starting at the marker
   * line.
   */
  data class Interval(val ordinal: Int, val type: CellType, val lines: IntRange)

  val intervals: List<Interval> get() = intervalsOf(document.text)

  companion object {
    fun hasSupport(editor: Editor): Boolean = editor.isJupyter

    operator fun get(editor: Editor): NotebookCellLines = NotebookCellLines(editor.document)

    fun marker(type: CellType): String = when (type) {
      CellType.CODE -> "#%%"
      CellType.MARKDOWN -> "#%% md"
    }

    /** The type a marker line opens, null for a line that is no marker. */
    fun markerType(line: String): CellType? =
      if (line != "#%%" && !line.startsWith("#%% ")) null
      else if (line.trimEnd() == marker(CellType.MARKDOWN)) CellType.MARKDOWN else CellType.CODE

    fun intervalsOf(text: String): List<Interval> {
      // Only empty text has no cells; a lone line break gives one code cell of two empty lines.
      if (text.isEmpty()) return emptyList()
      val lines = text.split("\n")
      val starts = lines.indices.filter { it == 0 || markerType(lines[it]) != null }
      return starts.mapIndexed { i, start ->
        Interval(i, markerType(lines[start]) ?: CellType.CODE, start until (starts.getOrNull(i + 1) ?: lines.size))
      }
    }
  }
}

/** The primary cell is the one under the caret; the selected cells are those the selection spans, else the primary one. */
class NotebookCellSelectionModel(private val editor: Editor) {
  private val intervals get() = NotebookCellLines[editor].intervals

  val primarySelectedCell: NotebookCellLines.Interval
    get() = cellAt(editor.caretModel.offset)

  val selectedCells: List<NotebookCellLines.Interval>
    get() = editor.selectionModel.takeIf { it.hasSelection() }
              ?.let { selection -> intervals.subList(cellAt(selection.selectionStart).ordinal, cellAt(selection.selectionEnd).ordinal + 1) }
            ?: listOf(primarySelectedCell)

  /** Moves the caret to the start of the cell's second line, the first one after its marker. */
  fun selectSingleCell(interval: NotebookCellLines.Interval) {
    editor.selectionModel.removeSelection()
    // minOf keeps the caret inside a one-line cell.
    editor.caretModel.moveToOffset(editor.document.getLineStartOffset(minOf(interval.lines.first + 1, interval.lines.last)))
  }

  private fun cellAt(offset: Int): NotebookCellLines.Interval =
    editor.document.getLineNumber(offset).let { line -> intervals.first { line in it.lines } }
}

val Editor.hasCellSelectionModelSupport: Boolean get() = NotebookCellLines.hasSupport(this)

val Editor.cellSelectionModel: NotebookCellSelectionModel? get() = if (hasCellSelectionModelSupport) NotebookCellSelectionModel(this) else null
