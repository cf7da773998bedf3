// Stand-in for the IDE host: the Docker Compose target.
package com.intellij.docker.remote.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.*
import com.intellij.openapi.project.Project
import com.intellij.remoteServer.configuration.RemoteServer

class DockerComposeTargetType : TargetEnvironmentType<DockerComposeTargetEnvironmentConfiguration>()

class DockerComposeTargetEnvironmentConfiguration : TargetEnvironmentConfiguration() {
  private lateinit var server: RemoteServer<DockerCloudConfiguration>
  var serviceName: String? = null

  fun setDockerServer(server: RemoteServer<DockerCloudConfiguration>) { this.server = server }
  /**
   * This stub ignores the given files, unlike the real Docker Compose configuration, which keeps
   * them for the compose run.
   */
  fun setConfigurationFiles(files: List<String>) {}

  override fun createEnvironmentRequest(project: Project?) =
    DockerComposeEnvironmentRequest(RemoteDockerRuntime.create(server.configuration, project), this)
}

class DockerComposeEnvironmentRequest(val runtime: RemoteDockerRuntime, configuration: DockerComposeTargetEnvironmentConfiguration) : TargetEnvironmentRequest()
