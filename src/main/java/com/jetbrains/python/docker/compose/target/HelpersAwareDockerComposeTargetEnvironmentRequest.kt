package com.jetbrains.python.docker.compose.target

import com.intellij.docker.remote.compose.target.DockerComposeEnvironmentRequest
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest

/** A Docker Compose environment request that Python helpers can be added to. */
class HelpersAwareDockerComposeTargetEnvironmentRequest(override val targetEnvironmentRequest: DockerComposeEnvironmentRequest)
  : HelpersAwareTargetEnvironmentRequest
