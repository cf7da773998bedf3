// Stand-in for the IDE host: the log, written to standard error.
package com.intellij.openapi.diagnostic

class Logger private constructor(private val name: String) {
  /**
   * One switch enables debug for all loggers, unlike the platform's per-category levels.
   */
  val isDebugEnabled: Boolean get() = System.getProperty("idea.debug.log") != null

  fun debug(message: String) = if (isDebugEnabled) log("DEBUG", message, null) else Unit

  fun warn(message: String, t: Throwable? = null) = log("WARN", message, t)

  fun error(message: String, t: Throwable? = null) = log("ERROR", message, t)

  private fun log(level: String, message: String, t: Throwable?) {
    System.err.println("$level [$name] $message")
    t?.printStackTrace()
  }

  companion object {
    fun getInstance(name: String): Logger = Logger(name)

    fun getInstance(cls: Class<*>): Logger = Logger(cls.simpleName)
  }
}
