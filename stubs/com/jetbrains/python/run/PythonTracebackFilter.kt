// Stand-in for the IDE host: the console's Python traceback filter.
package com.jetbrains.python.run

import com.intellij.openapi.project.Project

class PythonTracebackFilter(project: Project)
