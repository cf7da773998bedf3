/*
 * Models a remote path as a host:port authority plus path parts; empty parts mean the authority
 * itself, which has no parent.
 */
package org.jetbrains.plugins.notebooks.jupyter.remote

data class JupyterRemotePath(val authority: String, val jupyterPathParts: List<String>) {
  val isAuthority get() = jupyterPathParts.isEmpty()
  val fullPath get() = (listOf(authority) + jupyterPathParts).joinToString("/")
  val nameOrAuthority get() = jupyterPathParts.lastOrNull() ?: authority
  val parent get() = if (isAuthority) null else JupyterRemotePath(authority, jupyterPathParts.dropLast(1))

  fun resolve(relative: String) = JupyterRemotePath(authority, jupyterPathParts + relative)

  companion object {
    // Drops trailing slashes, so "h:8888/a/" gives parts [a]. An empty, dot or dot-dot part, as in
    // "h:8888//a", or a first part not shaped like host:port gives null.
    fun parse(path: String): JupyterRemotePath? = path.trimEnd('/').split('/').let { parts ->
      JupyterRemotePath(parts[0], parts.drop(1)).takeIf { Regex("\\S+:\\d+").matches(parts[0]) && parts.none { it in listOf("", ".", "..") } }
    }

    fun get(path: String) = requireNotNull(parse(path)) { path }
  }
}
