// Stand-in for the IDE host: target SDK data.
package com.jetbrains.python.target

import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.SdkAdditionalData

class PyTargetAwareAdditionalData(val targetEnvironmentConfiguration: TargetEnvironmentConfiguration?) : SdkAdditionalData {
  fun getTargetEnvironmentRequest(project: Project?) = targetEnvironmentConfiguration?.createEnvironmentRequest(project)
}
