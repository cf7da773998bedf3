/*
 * Shows a JSON notebook on disk to the editor as plain text with cell markers. Every read converts
 * the whole JSON again; writing buffers the text and converts it back only when the stream is
 * closed. The file system hands out one file object per normalized path, so data stored on a file
 * is shared by everyone who looks it up.
 */
package org.jetbrains.plugins.notebooks.core.impl.file

import com.intellij.openapi.vfs.*
import org.jetbrains.plugins.notebooks.editor.NotebookCellLines
import org.jetbrains.plugins.notebooks.editor.NotebookCellLines.CellType
import org.jetbrains.plugins.notebooks.jackson
import java.io.*
import java.nio.file.*

/**
 * The file of a .ipynb notebook. Its content, as the document sees it, is the notebook's text form; it is read from
 * the nbformat JSON on disk and written back to it as nbformat 4.
 */
class NotebookVirtualFile internal constructor(private val notebookFileSystem: NotebookVirtualFileSystem, val localPath: Path) : VirtualFile() {
  override val name get() = localPath.fileName.toString()
  override val path get() = localPath.toString()
  override val fileSystem get() = notebookFileSystem
  override val isDirectory get() = false
  override val isValid get() = Files.exists(localPath)
  override val parent get() = LocalFileSystem.getInstance().findFile(localPath.parent)
  override val children: Array<VirtualFile>? get() = null
  // Timestamp and length are those of the JSON on disk, not of the text form the document holds.
  override val timeStamp get() = Files.getLastModifiedTime(localPath).toMillis()
  override val length get() = Files.size(localPath)

  override fun contentsToByteArray(): ByteArray = notebookToText(Files.readAllBytes(localPath)).toByteArray()

  override fun getOutputStream(requestor: Any?): OutputStream = object : ByteArrayOutputStream() {
    override fun close() {
      // Nothing reaches disk until close, and the old JSON is read first for its metadata.
      Files.write(localPath, textToNotebook(toString(Charsets.UTF_8), Files.readAllBytes(localPath)))
    }
  }

  override fun refresh(asynchronous: Boolean, recursive: Boolean) {}

  override fun toNioPath(): Path = localPath

  companion object {
    /** Raw cells are read as code cells, as the text form has no marker for them. */
    private val cellTypes = mapOf("code" to CellType.CODE, "markdown" to CellType.MARKDOWN, "raw" to CellType.CODE)

    fun notebookToText(json: ByteArray): String {
      // A blank file reads as no cells.
      if (String(json).isBlank()) return ""
      // Cells are joined by single line breaks and list sources are concatenated: a markdown cell
      // ["# T\n","x"] then a code cell "print(1)" read as "#%% md\n# T\nx\n#%%\nprint(1)"; an
      // unknown cell_type throws.
      return jackson.readTree(json)["cells"].joinToString("\n") { cell ->
        val source = cell["source"].let { if (it.isArray) it.joinToString("") { line -> line.asText() } else it.asText() }
        NotebookCellLines.marker(cellTypes.getValue(cell["cell_type"].asText())) + "\n" + source
      }
    }

    /** nbformat 4 JSON of the text form, keeping the notebook metadata of [oldJson]. */
    fun textToNotebook(text: String, oldJson: ByteArray): ByteArray {
      val lines = text.split("\n")
      val cells = NotebookCellLines.intervalsOf(text).map { interval ->
        val hasMarker = NotebookCellLines.markerType(lines[interval.lines.first]) != null
        // The first cell may lack a marker, so its first line is then kept as source.
        val source = lines.slice(interval.lines).drop(if (hasMarker) 1 else 0).joinToString("\n")
        // Map order makes CODE write back as "code", so raw cells return as code cells.
        val type = cellTypes.entries.first { it.value == interval.type }.key
        // The source is split after each line break, keeping it: "a\nb" gives ["a\n","b"] and
        // empty source gives an empty list; code cells are also written with no outputs or
        // execution count.
        mapOf("cell_type" to type, "metadata" to emptyMap<String, Any>(), "source" to source.split("(?<=\n)".toRegex()).filter { it.isNotEmpty() }) +
        (if (interval.type == CellType.CODE) mapOf("execution_count" to null, "outputs" to emptyList<Any>()) else emptyMap())
      }
      // A blank old file, or one without metadata, gives empty metadata.
      val metadata = if (String(oldJson).isBlank()) null else jackson.readTree(oldJson)["metadata"]
      val notebook = mapOf("cells" to cells, "metadata" to (metadata ?: emptyMap<String, Any>()), "nbformat" to 4, "nbformat_minor" to 5)
      return jackson.writerWithDefaultPrettyPrinter().writeValueAsBytes(notebook)
    }
  }
}

/** Gives one [NotebookVirtualFile] per notebook path; it supports no other change. */
class NotebookVirtualFileSystem private constructor() : VirtualFileSystem() {
  private val files = HashMap<Path, NotebookVirtualFile>()

  override fun getProtocol(): String = "notebook"

  /**
   * Normalizing makes different spellings of a path share one file object; a path that is not a
   * regular file gives null and nothing is cached for it.
   */
  override fun findFileByPath(path: String): NotebookVirtualFile? = Paths.get(path).toAbsolutePath().normalize().let { normal ->
    if (!Files.isRegularFile(normal)) null else synchronized(files) { files.getOrPut(normal) { NotebookVirtualFile(this, normal) } }
  }

  companion object {
    private val instance = NotebookVirtualFileSystem()

    fun getNotebookVirtualFileSystem(): NotebookVirtualFileSystem = instance
  }
}
