// Stand-in for the IDE host: an editor's highlighter; the stand-in paints nothing.
package com.intellij.openapi.editor.highlighter

interface EditorHighlighter
