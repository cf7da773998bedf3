// Stand-in for the IDE host: the message bus with synchronous publishers.
package com.intellij.util.messages

import com.intellij.openapi.Disposable
import com.intellij.openapi.util.Disposer
import java.lang.reflect.*
import java.util.concurrent.CopyOnWriteArrayList

class Topic<L>(val displayName: String, val listenerClass: Class<L>)

class MessageBus {
  internal val subscriptions = CopyOnWriteArrayList<Pair<Topic<*>, Any>>()

  fun connect(parentDisposable: Disposable) = MessageBusConnection(this).also { Disposer.register(parentDisposable, it) }

  fun <L> syncPublisher(topic: Topic<L>): L = topic.listenerClass.cast(
    Proxy.newProxyInstance(topic.listenerClass.classLoader, arrayOf(topic.listenerClass)) { proxy, method, args ->
      if (method.declaringClass == Any::class.java) return@newProxyInstance method.invoke(this, *(args ?: emptyArray()))
      subscriptions.filter { it.first === topic }.forEach {
        try {
          method.invoke(it.second, *(args ?: emptyArray()))
        }
        catch (e: InvocationTargetException) {
          // The first listener that throws stops delivery here, where the platform bus still calls
          // the rest and rethrows afterwards.
          throw e.targetException
        }
      }
      null
    })
}

class MessageBusConnection internal constructor(private val bus: MessageBus) : Disposable {
  private val own = ArrayList<Pair<Topic<*>, Any>>()

  fun <L : Any> subscribe(topic: Topic<L>, handler: L) {
    val subscription = topic to handler
    own.add(subscription)
    bus.subscriptions.add(subscription)
  }

  override fun dispose() {
    bus.subscriptions.removeAll(own.toSet())
  }
}
