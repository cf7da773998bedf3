// Stand-in for the IDE host: the application's read/write lock and threads; read and write actions.
package com.intellij.openapi.application

import com.intellij.openapi.components.ComponentManager
import com.intellij.openapi.util.*
import java.util.concurrent.*
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.*

abstract class ApplicationBase : ComponentManager() {
  private val lock = ReentrantReadWriteLock()
  private val pool = Executors.newCachedThreadPool { thread(start = false, isDaemon = true, name = "pooled") { it.run() } }
  // invokeLater work runs on this separate single thread, not on the Swing event dispatch thread
  // that the platform uses.
  private val ui = Executors.newSingleThreadExecutor { thread(start = false, isDaemon = true, name = "host-ui") { it.run() } }
  val isReadAccessAllowed: Boolean get() = lock.isWriteLockedByCurrentThread || lock.readHoldCount > 0
  val isWriteAccessAllowed: Boolean get() = lock.isWriteLockedByCurrentThread

  fun assertWriteAccessAllowed() = check(isWriteAccessAllowed) { "Write access is allowed inside write-action only" }
  fun <T> runWriteAction(computable: Computable<T>): T = lock.write { computable.compute() }
  fun runWriteAction(runnable: Runnable) = lock.write { runnable.run() }
  fun <T> runReadAction(computable: Computable<T>): T = lock.read { computable.compute() }
  fun runReadAction(runnable: Runnable) = lock.read { runnable.run() }
  fun executeOnPooledThread(runnable: Runnable): Future<*> = pool.submit(runnable)
  fun invokeLater(runnable: Runnable) = ui.execute(runnable)
}

object ApplicationManager {
  private val instance by lazy { Application() }

  fun getApplication(): Application = instance
}

object ReadAction {
  fun <T, E : Throwable> compute(computable: ThrowableComputable<T, E>): T = runReadAction { computable.compute() }
}

fun <T> runWriteAction(block: () -> T): T = ApplicationManager.getApplication().runWriteAction(Computable(block))

fun <T> runReadAction(block: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable(block))
