// Stand-in for the IDE host: the console filter linking Python tracebacks to files.
package com.jetbrains.python.run

import com.intellij.execution.filters.Filter
import com.intellij.openapi.project.Project

class PythonTracebackFilter(val project: Project) : Filter
