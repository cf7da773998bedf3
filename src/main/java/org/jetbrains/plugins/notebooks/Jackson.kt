/*
 * One shared Jackson mapper with Kotlin support, for notebook and kernel JSON.
 */
package org.jetbrains.plugins.notebooks

import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

val jackson: ObjectMapper = jacksonObjectMapper()
