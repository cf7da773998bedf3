// Stand-in for the IDE host: a PSI element (Java, as callers use both getter forms).
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.UserDataHolder;

public interface PsiElement extends UserDataHolder {
  ASTNode getNode();
  PsiElement getParent();
  PsiElement[] getChildren();
  PsiElement getFirstChild();
  PsiElement getNextSibling();
  TextRange getTextRange();
  int getTextOffset();
  int getTextLength();
  String getText();
  boolean textMatches(CharSequence text);
  boolean textMatches(PsiElement element);
  boolean isValid();
  PsiFile getContainingFile();
  Project getProject();
  PsiElement addAfter(PsiElement element, PsiElement anchor);
}
