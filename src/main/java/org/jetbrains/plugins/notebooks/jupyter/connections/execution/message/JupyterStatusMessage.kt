/*
 * Names the execution states a Jupyter kernel reports: starting, busy and idle.
 */
package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

object JupyterStatusMessage {
  enum class JupyterExecutionState { STARTING, BUSY, IDLE }
}
