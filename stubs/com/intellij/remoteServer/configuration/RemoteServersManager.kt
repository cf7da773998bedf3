// Stand-in for the IDE host: the registered remote servers (Docker servers among them).
package com.intellij.remoteServer.configuration

abstract class ServerType<C>

class RemoteServer<C>(val name: String, val type: ServerType<C>, val configuration: C)

class RemoteServersManager {
  private val servers = mutableListOf<RemoteServer<*>>()

  fun addServer(server: RemoteServer<*>) { servers += server }

  @Suppress("UNCHECKED_CAST")
  fun <C> findByName(name: String, type: ServerType<C>): RemoteServer<C>? =
    servers.firstOrNull { it.name == name && it.type == type } as RemoteServer<C>?

  companion object {
    private val instance = RemoteServersManager()
    @JvmStatic fun getInstance() = instance
  }
}
