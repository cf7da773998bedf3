// Stand-in for the IDE host: a language console, an input editor over its own file under a history viewer (Java, as callers use both getter forms).
package com.intellij.execution.console;

import com.intellij.execution.filters.Filter;
import com.intellij.lang.Language;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.EditorFactory;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class LanguageConsoleImpl implements Disposable {
  private final Project myProject;
  private final String myTitle;
  private final VirtualFile myVirtualFile;
  private final EditorEx myConsoleEditor;
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private EditorEx myHistoryViewer;

  public LanguageConsoleImpl(Project project, String title, Language language) {
    myProject = project;
    myTitle = title;
    try {
      File file = File.createTempFile("console", ".py");
      file.deleteOnExit();
      myVirtualFile = LocalFileSystem.Companion.getInstance().findFile(file.toPath());
    }
    catch (IOException e) {
      throw new RuntimeException(e);
    }
    myConsoleEditor = EditorFactory.Companion.getInstance().createEditor(FileDocumentManager.Companion.getInstance().getDocument(myVirtualFile), project, myVirtualFile);
  }

  public Project getProject() {
    return myProject;
  }

  public String getTitle() {
    return myTitle;
  }

  /** The input's file. */
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  public EditorEx getConsoleEditor() {
    return myConsoleEditor;
  }

  /** Made on first use, so a subclass's fields are set when its doCreateHistoryEditor runs. */
  public EditorEx getHistoryViewer() {
    if (myHistoryViewer == null) myHistoryViewer = doCreateHistoryEditor();
    return myHistoryViewer;
  }

  protected EditorEx doCreateHistoryEditor() {
    return EditorFactory.Companion.getInstance().createEditor(new Document(""), myProject, null);
  }

  protected JComponent createCenterComponent() {
    myPanel.add(getHistoryViewer().getComponent(), BorderLayout.CENTER);
    myPanel.add(myConsoleEditor.getComponent(), BorderLayout.SOUTH);
    return myPanel;
  }

  public void setBorder(Border border) {
    myPanel.setBorder(border);
  }

  /** The stand-in console prints no output of its own to filter. */
  public void addMessageFilter(Filter filter) {
  }

  @Override
  public void dispose() {
    EditorFactory.Companion.getInstance().releaseEditor(myConsoleEditor);
    if (myHistoryViewer != null && !myHistoryViewer.isDisposed()) EditorFactory.Companion.getInstance().releaseEditor(myHistoryViewer);
  }
}
