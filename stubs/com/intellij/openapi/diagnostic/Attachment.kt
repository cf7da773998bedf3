// Stand-in for the IDE host: a named piece of text attached to a reported error.
package com.intellij.openapi.diagnostic

class Attachment(val path: String, val displayText: String)
