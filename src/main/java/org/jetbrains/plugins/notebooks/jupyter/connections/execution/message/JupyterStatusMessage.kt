package org.jetbrains.plugins.notebooks.jupyter.connections.execution.message

/** The iopub `status` message of the Jupyter protocol. */
object JupyterStatusMessage {
  enum class JupyterExecutionState { STARTING, BUSY, IDLE }
}
