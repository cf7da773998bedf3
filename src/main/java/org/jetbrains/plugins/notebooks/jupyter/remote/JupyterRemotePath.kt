package org.jetbrains.plugins.notebooks.jupyter.remote

/** A path on a Jupyter server: the server's [authority] (host:port) and the parts of the path under the server's root. */
data class JupyterRemotePath(val authority: String, val jupyterPathParts: List<String>) {
  val isAuthority: Boolean get() = jupyterPathParts.isEmpty()

  val fullPath: String get() = (listOf(authority) + jupyterPathParts).joinToString("/")

  val nameOrAuthority: String get() = jupyterPathParts.lastOrNull() ?: authority

  val parent: JupyterRemotePath? get() = if (isAuthority) null else JupyterRemotePath(authority, jupyterPathParts.dropLast(1))

  /** [relative] may hold several parts separated by '/'. */
  fun resolve(relative: String): JupyterRemotePath =
    JupyterRemotePath(authority, jupyterPathParts + relative.split('/').filter { it.isNotEmpty() })

  override fun toString(): String = fullPath

  companion object {
    private val AUTHORITY = Regex("[^/\\s]+:\\d+")

    /** Parses "host:port/a/b"; null when the string is not such a path. */
    fun parse(path: String): JupyterRemotePath? {
      val parts = path.trimEnd('/').split('/')
      val names = parts.drop(1)
      if (!AUTHORITY.matches(parts[0]) || names.any { it.isEmpty() || it == "." || it == ".." }) return null
      return JupyterRemotePath(parts[0], names)
    }

    fun get(path: String): JupyterRemotePath = parse(path) ?: throw IllegalArgumentException("Not a path on a Jupyter server: $path")
  }
}
