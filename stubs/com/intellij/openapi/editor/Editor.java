// Stand-in for the IDE host: the editor (Java, as callers use both getter forms).
package com.intellij.openapi.editor;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolder;
import javax.swing.JComponent;

public interface Editor extends UserDataHolder {
  Document getDocument();
  Project getProject();
  CaretModel getCaretModel();
  SelectionModel getSelectionModel();
  ScrollingModel getScrollingModel();
  InlayModel getInlayModel();
  EditorSettings getSettings();
  EditorGutter getGutter();
  EditorColorsScheme getColorsScheme();
  JComponent getContentComponent();
  JComponent getComponent();
  boolean isDisposed();

  /**
   * Counts each character as one column; the platform editor widens tabs to the tab size.
   */
  default LogicalPosition offsetToLogicalPosition(int offset) {
    int line = getDocument().getLineNumber(offset);
    return new LogicalPosition(line, offset - getDocument().getLineStartOffset(line));
  }

  default int logicalPositionToOffset(LogicalPosition position) {
    return Math.min(getDocument().getLineStartOffset(position.getLine()) + position.getColumn(), getDocument().getLineEndOffset(position.getLine()));
  }
}
