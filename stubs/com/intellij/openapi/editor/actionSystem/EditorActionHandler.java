// Stand-in for the IDE host: an editor action handler (Java: overridden with either nullability).
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

public abstract class EditorActionHandler {
  protected boolean isEnabledForCaret(Editor editor, Caret caret, DataContext dataContext) {
    return true;
  }

  public final boolean isEnabled(Editor editor, Caret caret, DataContext dataContext) {
    return isEnabledForCaret(editor, caret == null ? editor.getCaretModel().getPrimaryCaret() : caret, dataContext);
  }

  protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
  }

  public final void execute(Editor editor, Caret caret, DataContext dataContext) {
    doExecute(editor, caret, dataContext);
  }
}
