// Stand-in for the IDE host: access to the application, read and write actions.
package com.intellij.openapi.application

import com.intellij.openapi.util.*

object ApplicationManager {
  private val instance by lazy {
    Application::class.java.getDeclaredConstructor().apply { isAccessible = true }.newInstance()
  }

  fun getApplication(): Application = instance
}

object ReadAction {
  fun <T, E : Throwable> compute(computable: ThrowableComputable<T, E>): T =
    ApplicationManager.getApplication().runReadAction(Computable { computable.compute() })
}

fun <T> runWriteAction(block: () -> T): T = ApplicationManager.getApplication().runWriteAction(Computable(block))

fun <T> runReadAction(block: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable(block))
