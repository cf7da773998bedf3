// Stand-in for the IDE host: a tool window and its contents (Java, as callers use both getter forms).
package com.intellij.openapi.wm;

import com.intellij.ui.content.ContentManager;
import javax.swing.Icon;

public class ToolWindow {
  private final ContentManager myContentManager = new ContentManager();
  private Icon myIcon;
  private boolean myActive;

  public ContentManager getContentManager() {
    return myContentManager;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public boolean isActive() {
    return myActive;
  }

  /** Shows and activates the window. */
  public void show() {
    myActive = true;
  }
}
