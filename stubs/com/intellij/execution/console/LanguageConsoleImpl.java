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
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class LanguageConsoleImpl implements Disposable {
  private final Project myProject;
  private final String myTitle;
  private final VirtualFile myVirtualFile;
  private final EditorEx myConsoleEditor;
  private final JPanel myPanel = new JPanel(new BorderLayout());
  private final List<Filter> myFilters = new ArrayList<>();
  private EditorEx myHistoryViewer;

  public LanguageConsoleImpl(Project project, String title, Language language) {
    myProject = project;
    myTitle = title;
    try {
      Path path = Files.createTempFile("console", ".py");
      path.toFile().deleteOnExit();
      myVirtualFile = LocalFileSystem.getInstance().findFile(path);
    }
    catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    myConsoleEditor = EditorFactory.getInstance().createEditor(FileDocumentManager.getInstance().getDocument(myVirtualFile), project, myVirtualFile);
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

  /** Made on first use, so that a subclass's fields are set when its doCreateHistoryEditor runs. */
  public EditorEx getHistoryViewer() {
    if (myHistoryViewer == null) myHistoryViewer = doCreateHistoryEditor();
    return myHistoryViewer;
  }

  protected EditorEx doCreateHistoryEditor() {
    return EditorFactory.getInstance().createEditor(new Document(""), myProject, null);
  }

  /** The history viewer above the input. */
  protected JComponent createCenterComponent() {
    myPanel.add(getHistoryViewer().getComponent(), BorderLayout.CENTER);
    myPanel.add(myConsoleEditor.getComponent(), BorderLayout.SOUTH);
    return myPanel;
  }

  public void setBorder(Border border) {
    myPanel.setBorder(border);
  }

  public void addMessageFilter(Filter filter) {
    myFilters.add(filter);
  }

  @Override
  public void dispose() {
    EditorFactory.getInstance().releaseEditor(myConsoleEditor);
    if (myHistoryViewer != null && !myHistoryViewer.isDisposed()) EditorFactory.getInstance().releaseEditor(myHistoryViewer);
  }
}
