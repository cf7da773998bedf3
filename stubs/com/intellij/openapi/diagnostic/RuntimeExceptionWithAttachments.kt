// Stand-in for the IDE host: a runtime exception carrying attachments for the error report.
package com.intellij.openapi.diagnostic

open class RuntimeExceptionWithAttachments(message: String?, cause: Throwable?, vararg val attachments: Attachment) :
  RuntimeException(message, cause)
