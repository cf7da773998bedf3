// Stand-in for the IDE host: the Docker plugin's connection to a Docker server (no engine here).
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.project.Project

class RemoteDockerRuntime(val configuration: DockerCloudConfiguration, val project: Project?) {
  companion object {
    @JvmStatic fun create(configuration: DockerCloudConfiguration, project: Project?) = RemoteDockerRuntime(configuration, project)
  }
}
