// Stand-in for the IDE host: background tasks with progress.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project
import kotlin.concurrent.thread

object Task {
  abstract class Backgroundable(project: Project?, title: String, canBeCancelled: Boolean) {
    abstract fun run(indicator: ProgressIndicator)

    fun queue() { thread { run(ProgressIndicator()) } }
  }
}

class ProgressIndicator {
  var isIndeterminate = true
  var fraction = 0.0

  /**
   * Never throws ProcessCanceledException as the platform's does.
   */
  fun checkCanceled() {}
}
