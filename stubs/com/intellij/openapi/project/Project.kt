// Stand-in for the IDE host: projects, the project manager and dumb-aware actions.
package com.intellij.openapi.project

import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.components.ComponentManager

open class Project(val name: String = "project", val basePath: String? = null) : ComponentManager()

class ProjectManager {
  val defaultProject: Project by lazy { Project("default") }

  companion object {
    private val instance = ProjectManager()

    fun getInstance(): ProjectManager = instance
  }
}

abstract class DumbAwareAction : AnAction()
