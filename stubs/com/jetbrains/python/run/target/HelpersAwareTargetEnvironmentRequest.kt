// Stand-in for the IDE host: helpers-aware target requests.
package com.jetbrains.python.run.target

import com.intellij.execution.target.TargetEnvironmentRequest

interface HelpersAwareTargetEnvironmentRequest {
  val targetEnvironmentRequest: TargetEnvironmentRequest
}
