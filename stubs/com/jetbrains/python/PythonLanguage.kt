// Stand-in for the IDE host: the Python language.
package com.jetbrains.python

import com.intellij.lang.Language

object PythonLanguage : Language("Python") {
  fun getInstance() = this
}
