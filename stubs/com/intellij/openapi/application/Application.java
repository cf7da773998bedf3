// Stand-in for the IDE host: the application with its one read/write lock, services, message bus and threads (Java, as callers use both getter forms).
package com.intellij.openapi.application;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.util.Computable;
import com.intellij.util.messages.MessageBus;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class Application extends ComponentManager {
  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  private final MessageBus messageBus = new MessageBus();
  private final ExecutorService pool = Executors.newCachedThreadPool(r -> daemon(r, "pooled"));
  private final ExecutorService ui = Executors.newSingleThreadExecutor(r -> daemon(r, "host-ui"));

  Application() {
  }

  private static Thread daemon(Runnable r, String name) {
    Thread thread = new Thread(r, name);
    thread.setDaemon(true);
    return thread;
  }

  public MessageBus getMessageBus() {
    return messageBus;
  }

  public boolean isReadAccessAllowed() {
    return lock.isWriteLockedByCurrentThread() || lock.getReadHoldCount() > 0;
  }

  public boolean isWriteAccessAllowed() {
    return lock.isWriteLockedByCurrentThread();
  }

  public void assertWriteAccessAllowed() {
    if (!isWriteAccessAllowed()) throw new IllegalStateException("Write access is allowed inside write-action only");
  }

  public <T> T runWriteAction(Computable<T> computable) {
    lock.writeLock().lock();
    try {
      return computable.compute();
    }
    finally {
      lock.writeLock().unlock();
    }
  }

  public void runWriteAction(Runnable runnable) {
    runWriteAction(() -> { runnable.run(); return null; });
  }

  public <T> T runReadAction(Computable<T> computable) {
    lock.readLock().lock();
    try {
      return computable.compute();
    }
    finally {
      lock.readLock().unlock();
    }
  }

  public void runReadAction(Runnable runnable) {
    runReadAction(() -> { runnable.run(); return null; });
  }

  public Future<?> executeOnPooledThread(Runnable runnable) {
    return pool.submit(runnable);
  }

  public void invokeLater(Runnable runnable) {
    ui.execute(runnable);
  }
}
