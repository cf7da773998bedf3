// Stand-in for the IDE host: remote credentials.
package com.intellij.remote.ext

import java.util.function.Consumer

abstract class CredentialsType<T>

class CredentialsCase<T>(val type: CredentialsType<T>, val consumer: Consumer<T>) {
  companion object { fun <T> create(type: CredentialsType<T>, consumer: Consumer<T>) = CredentialsCase(type, consumer) }
}

class Credentials<T>(val type: CredentialsType<T>, val holder: T) {
  @Suppress("UNCHECKED_CAST")
  fun switchType(cases: Array<out CredentialsCase<*>>) =
    (cases.firstOrNull { it.type == type } as CredentialsCase<T>?)?.consumer?.accept(holder)
}
