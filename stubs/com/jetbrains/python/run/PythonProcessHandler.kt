// Stand-in for the IDE host: Python processes, target factories and tracebacks.
package com.jetbrains.python.run

import com.intellij.execution.configurations.GeneralCommandLine
import com.intellij.execution.process.OSProcessHandler
import com.intellij.execution.target.*
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import com.jetbrains.python.sdk.add.target.ProjectSync
import com.jetbrains.python.target.PyTargetAwareAdditionalData

open class PythonProcessHandler(commandLine: GeneralCommandLine) : OSProcessHandler(commandLine)

/**
 * Filters nothing and is no console filter here; IntelliJ's PythonTracebackFilter links traceback
 * lines in console output.
 */
class PythonTracebackFilter(project: Project)

interface PythonInterpreterTargetEnvironmentFactory {
  val targetType: TargetEnvironmentType<*>
  fun isMutable(configuration: TargetEnvironmentConfiguration): Boolean
  fun getPythonTargetInterpreter(sdk: Sdk, project: Project): HelpersAwareTargetEnvironmentRequest?
  fun getDefaultSdkName(project: Project?, data: PyTargetAwareAdditionalData, version: String?): String?
  fun getProjectSync(project: Project?, configuration: TargetEnvironmentConfiguration): ProjectSync?

  companion object {
    val EXTENSION_NAME = ExtensionPointName.create<PythonInterpreterTargetEnvironmentFactory>("Pythonid.interpreterTargetEnvironmentFactory")
  }
}
