// Stand-in for the IDE host: background tasks and their progress indicators.
package com.intellij.openapi.progress

import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project

abstract class Task {
  abstract class Backgroundable(val project: Project?, val title: String, val canBeCancelled: Boolean) {
    abstract fun run(indicator: ProgressIndicator)

    fun queue() {
      ApplicationManager.getApplication().executeOnPooledThread { run(ProgressIndicator()) }
    }
  }
}

class ProgressIndicator {
  @Volatile var isIndeterminate: Boolean = true
  @Volatile var fraction: Double = 0.0

  // Nothing cancels a task in the stand-in.
  fun checkCanceled() {}
}
