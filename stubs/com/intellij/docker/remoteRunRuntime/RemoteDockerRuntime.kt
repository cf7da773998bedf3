// Stand-in for the IDE host: a Docker connection.
package com.intellij.docker.remoteRunRuntime

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.openapi.project.Project

class RemoteDockerRuntime(val configuration: DockerCloudConfiguration) {
  companion object { fun create(configuration: DockerCloudConfiguration, project: Project?) = RemoteDockerRuntime(configuration) }
}
