/*
 * Tests how the Python target environment factory turns SDK data into Docker Compose interpreters.
 * Compose credentials resolve to a request on a Docker server registered by name, and target-aware
 * compose data uploads the project's base directory and names the SDK after its service.
 */
package com.jetbrains.python.docker.compose.target

import com.intellij.docker.*
import com.intellij.docker.remote.*
import com.intellij.docker.remote.compose.target.*
import com.intellij.execution.target.TargetEnvironment.*
import com.intellij.openapi.project.Project
import com.intellij.openapi.projectRoots.Sdk
import com.intellij.remote.ext.*
import com.intellij.remoteServer.configuration.*
import com.jetbrains.python.remote.PyRemoteSdkAdditionalData
import com.jetbrains.python.run.PythonInterpreterTargetEnvironmentFactory
import com.jetbrains.python.target.PyTargetAwareAdditionalData
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import java.nio.file.Paths

class PyDockerComposeTargetEnvironmentFactoryTest {
  private val factory = PythonInterpreterTargetEnvironmentFactory.EXTENSION_NAME.extensionList.single()
  private val docker = RemoteServer("docker", DockerCloudType, DockerCloudConfiguration())

  /**
   * Wraps the credentials in remote SDK data and asks the factory for an interpreter in a default
   * Project.
   */
  private fun <T> interpreter(type: CredentialsType<T>, holder: T) =
    factory.getPythonTargetInterpreter(Sdk(PyRemoteSdkAdditionalData(Credentials(type, holder))), Project())

  @Test
  fun `compose credentials give a request on the registered server`() {
    RemoteServersManager.addServer(docker)
    fun compose(server: String) = interpreter(DockerComposeCredentialsType, DockerComposeCredentialsHolder(server, listOf("a.yml"), "web"))
    assertSame(docker.configuration, (compose("docker")!!.targetEnvironmentRequest as DockerComposeEnvironmentRequest).runtime.configuration)
    // A server name that was never registered fails with IllegalStateException naming it.
    assertEquals("Cannot find Docker Server nope", assertThrows(IllegalStateException::class.java) { compose("nope") }.message)
    // An unknown credentials type gives null rather than an exception.
    assertNull(interpreter(object : CredentialsType<String>() {}, "ssh"))
    assertTrue(factory.targetType is DockerComposeTargetType)
  }

  @Test
  fun `target-aware compose SDK uploads the project base directory and is named after its service`() {
    val data = PyTargetAwareAdditionalData(DockerComposeTargetEnvironmentConfiguration().apply { setDockerServer(docker); serviceName = "web" })
    fun uploads(project: Project) = factory.getPythonTargetInterpreter(Sdk(data), project)!!.targetEnvironmentRequest.uploadVolumes
    // The base directory /p maps to /opt/project; a project with no base path uploads nothing.
    assertEquals(setOf(UploadRoot(Paths.get("/p"), TargetPath.Persistent("/opt/project"), false)), uploads(Project("p", "/p")))
    assertTrue(uploads(Project()).isEmpty())
    assertEquals("Remote unknown interpreter Docker Compose (web)", factory.getDefaultSdkName(null, data, null))
    // Data without a configuration has no default name, whatever the last argument.
    assertNull(factory.getDefaultSdkName(null, PyTargetAwareAdditionalData(null), "3.9"))
  }
}
