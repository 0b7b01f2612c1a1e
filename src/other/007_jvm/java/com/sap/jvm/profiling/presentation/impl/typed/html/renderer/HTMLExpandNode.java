/*
 * Stores an expanded flag given at construction, yet produces no output: asString returns an empty
 * string and render writes nothing. Alignment is -1 and no text color is needed.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;

public final class HTMLExpandNode implements HTMLRendererNode {
  private final boolean expanded;

  public HTMLExpandNode(boolean expanded) {
    this.expanded = expanded;
  }

  public String asString() {
    return "";
  }

  public void render(HTMLSink sink) {
  }

  public int getAlignment() {
    return -1;
  }

  public boolean needsTextColor() {
    return false;
  }
}
