// Stand-in for the IDE host: Docker Compose credentials.
package com.intellij.docker.remote

import com.intellij.remote.ext.CredentialsType

class DockerComposeCredentialsHolder(val accountName: String, val composeFilePaths: List<String>, val composeServiceName: String)

object DockerComposeCredentialsType : CredentialsType<DockerComposeCredentialsHolder>() {
  fun getInstance() = this
}
