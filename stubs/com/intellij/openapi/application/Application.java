// Stand-in for the IDE host: the application (Java: callers use both getter forms).
package com.intellij.openapi.application;

import com.intellij.util.messages.MessageBus;

public final class Application extends ApplicationBase {
  private final MessageBus messageBus = new MessageBus();

  public MessageBus getMessageBus() {
    return messageBus;
  }
}
