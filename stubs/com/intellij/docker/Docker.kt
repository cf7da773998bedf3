// Stand-in for the IDE host: Docker servers.
package com.intellij.docker

import com.intellij.remoteServer.configuration.ServerType

class DockerCloudConfiguration

object DockerCloudType : ServerType<DockerCloudConfiguration>() {
  fun getInstance() = this
}
