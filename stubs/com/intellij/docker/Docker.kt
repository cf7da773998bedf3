// Stand-in for the IDE host: the Docker plugin's server type and server configuration.
package com.intellij.docker

import com.intellij.remoteServer.configuration.ServerType

class DockerCloudConfiguration

object DockerCloudType : ServerType<DockerCloudConfiguration>() {
  fun getInstance() = this
}
