// Stand-in for the IDE host: target environments.
package com.intellij.execution.target

import com.intellij.docker.remote.compose.target.DockerComposeTargetType
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import java.nio.file.Path

abstract class TargetEnvironment {
  data class UploadRoot(val localRootPath: Path, val targetRootPath: TargetPath, val removeAtShutdown: Boolean)

  sealed class TargetPath {
    data class Persistent(val absolutePath: String) : TargetPath()
  }
}

open class TargetEnvironmentRequest {
  val uploadVolumes = mutableSetOf<TargetEnvironment.UploadRoot>()
}

abstract class TargetEnvironmentConfiguration {
  abstract fun createEnvironmentRequest(project: Project?): TargetEnvironmentRequest
}

abstract class TargetEnvironmentType<C> {
  /**
   * Here the Docker Compose type is registered in code; the platform fills this point from
   * plugin.xml declarations.
   */
  companion object {
    // the Docker plugin's own target type
    val EXTENSION_NAME = ExtensionPointName.create<TargetEnvironmentType<*>>("com.intellij.executionTargetType")
      .also { it.registerExtension(DockerComposeTargetType()) }
  }
}
