// Stand-in for the IDE host: background tasks and their progress indicators.
package com.intellij.openapi.progress

import com.intellij.openapi.project.Project
import kotlin.concurrent.thread

abstract class Task {
  abstract class Backgroundable(project: Project?, title: String, canBeCancelled: Boolean) {
    abstract fun run(indicator: ProgressIndicator)

    fun queue() {
      thread { run(ProgressIndicator()) }
    }
  }
}

class ProgressIndicator {
  var isIndeterminate = true
  var fraction = 0.0

  fun checkCanceled() {}
}
