/*
 * Builds Docker Compose target environment requests for Python interpreters and names their SDKs.
 * getPythonTargetInterpreter handles two kinds of SDK additional data. For credential-based remote
 * data, the Docker Compose credentials are turned into a fresh request by
 * createDockerComposeEnvironmentRequest, which looks up the named Docker server. For target-aware
 * data, the stored request is reused and given an upload root for the project directory. Either
 * result is wrapped in HelpersAwareDockerComposeTargetEnvironmentRequest.
 */
package com.jetbrains.python.docker.compose.target

import com.intellij.docker.DockerCloudConfiguration
import com.intellij.docker.DockerCloudType
import com.intellij.docker.remote.DockerComposeCredentialsHolder
import com.intellij.docker.remote.DockerComposeCredentialsType
import com.intellij.docker.remote.compose.target.DockerComposeEnvironmentRequest
import com.intellij.docker.remote.compose.target.DockerComposeTargetEnvironmentConfiguration
import com.intellij.docker.remote.compose.target.DockerComposeTargetType
import com.intellij.docker.remoteRunRuntime.RemoteDockerRuntime
import com.intellij.execution.target.TargetEnvironment
import com.intellij.execution.target.TargetEnvironmentConfiguration
import com.intellij.execution.target.TargetEnvironmentType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.openapi.util.Ref
import com.intellij.remote.ext.CredentialsCase
import com.intellij.remoteServer.configuration.RemoteServersManager
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory
import com.jetbrains.python.run.target.HelpersAwareTargetEnvironmentRequest
import com.jetbrains.python.sdk.add.target.ProjectSync
import com.jetbrains.python.target.PyTargetAwareAdditionalData
import java.nio.file.Paths
import java.util.function.Consumer

internal class PyDockerComposeTargetEnvironmentFactory : PythonInterpreterTargetEnvironmentFactory {

  /**
   * findExtensionOrFail throws if no DockerComposeTargetType extension is registered, so this
   * getter never returns null.
   */
  override val targetType: TargetEnvironmentType<*>
    get() = TargetEnvironmentType.EXTENSION_NAME.findExtensionOrFail(DockerComposeTargetType::class.java)

  /**
   * Every configuration passed here is reported as not mutable, whatever its contents.
   */
  override fun isMutable(configuration: TargetEnvironmentConfiguration): Boolean = false

  /**
   * Returns null for SDKs whose additional data is neither remote-credential nor target-aware, and
   * for credentials or requests that are not Docker Compose.
   */
  override fun getPythonTargetInterpreter(sdk: Sdk, project: Project): HelpersAwareTargetEnvironmentRequest? {
    return when (val sdkAdditionalData = sdk.sdkAdditionalData) {
      is PyRemoteSdkAdditionalData -> {
        // The Ref carries the request out of the consumer lambda; if the Docker Compose case never
        // runs, the Ref stays empty and result.get() yields null.
        val result: Ref<HelpersAwareTargetEnvironmentRequest> = Ref.create()
        sdkAdditionalData.connectionCredentials().switchType(arrayOf(
          CredentialsCase.create(DockerComposeCredentialsType.getInstance(), Consumer { holder: DockerComposeCredentialsHolder ->
            val environmentRequest = createDockerComposeEnvironmentRequest(holder)
            result.set(HelpersAwareDockerComposeTargetEnvironmentRequest(environmentRequest))
          })))
        result.get()
      }
      is PyTargetAwareAdditionalData -> {
        sdkAdditionalData.targetEnvironmentConfiguration?.createEnvironmentRequest(ProjectManager.getInstance().defaultProject)
        // The safe cast turns a request of any other target type into null, so the let block below
        // is skipped.
        val environmentRequest = sdkAdditionalData.getTargetEnvironmentRequest(null) as? DockerComposeEnvironmentRequest
        environmentRequest?.let {
          // A project without a base path gets no upload root, but its request is still wrapped;
          // otherwise the project directory is uploaded to the persistent path /opt/project.
          project.basePath?.also { basePath ->
            it.uploadVolumes.add(TargetEnvironment.UploadRoot(Paths.get(basePath),
                                                              TargetEnvironment.TargetPath.Persistent("/opt/project"),
                                                              false))
          }
          HelpersAwareDockerComposeTargetEnvironmentRequest(it)
        }
      }
      else -> null
    }
  }

  /**
   * For example, version "3.9" with service "web" gives "Remote 3.9 Docker Compose (web)"; a null
   * version gives "unknown interpreter", and a non-Compose configuration gives null.
   */
  override fun getDefaultSdkName(project: Project?, data: PyTargetAwareAdditionalData, version: String?): String? =
    (data.targetEnvironmentConfiguration as? DockerComposeTargetEnvironmentConfiguration)?.let {
      "Remote ${version ?: "unknown interpreter"} Docker Compose (${it.serviceName})"
    }

  /**
   * Docker Compose targets here offer no project sync step.
   */
  override fun getProjectSync(project: Project?, configuration: TargetEnvironmentConfiguration): ProjectSync? = null

  /**
   * The server is found by the holder's account name among Docker cloud servers; a missing server
   * raises IllegalStateException, and a configuration that is not a DockerCloudConfiguration fails
   * the cast.
   */
  internal fun createDockerComposeEnvironmentRequest(holder: DockerComposeCredentialsHolder): DockerComposeEnvironmentRequest {
    return RemoteServersManager.getInstance().findByName(holder.accountName, DockerCloudType.getInstance())?.let { dockerServer ->
      val dockerCloudConfiguration = dockerServer.configuration as DockerCloudConfiguration
      val dockerRuntime: RemoteDockerRuntime = RemoteDockerRuntime.create(dockerCloudConfiguration, null)
      // The explicit return leaves the function from inside let, so the elvis throw runs only when
      // findByName gives null.
      return DockerComposeEnvironmentRequest(dockerRuntime, DockerComposeTargetEnvironmentConfiguration().apply {
        setDockerServer(dockerServer)
        setConfigurationFiles(holder.composeFilePaths)
        serviceName = holder.composeServiceName
      })
    } ?: throw IllegalStateException("Cannot find Docker Server ${holder.accountName}")
  }


}
