// Stand-in for the IDE host: remote servers.
package com.intellij.remoteServer.configuration

abstract class ServerType<C>

class RemoteServer<C>(val name: String, val type: ServerType<C>, val configuration: C)

object RemoteServersManager {
  private val servers = mutableListOf<RemoteServer<*>>()

  fun getInstance() = this

  fun addServer(server: RemoteServer<*>) { servers += server }

  @Suppress("UNCHECKED_CAST")
  fun <C> findByName(name: String, type: ServerType<C>) =
    servers.firstOrNull { it.name == name && it.type == type } as RemoteServer<C>?
}
