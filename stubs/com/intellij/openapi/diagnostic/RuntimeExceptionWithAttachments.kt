// Stand-in for the IDE host: an exception with attachments.
package com.intellij.openapi.diagnostic

class Attachment(path: String, displayText: String)

/**
 * Attachments are dropped here; the platform exception keeps them.
 */
class RuntimeExceptionWithAttachments(message: String?, cause: Throwable?, vararg attachments: Attachment) : RuntimeException(message, cause)
