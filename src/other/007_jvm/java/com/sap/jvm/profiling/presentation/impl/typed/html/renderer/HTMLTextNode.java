/*
 * Writes the node's text to the HTML sink and asks for a text color only when that text is
 * non-empty. Alignment is -1.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class HTMLTextNode extends TextNode implements HTMLRendererNode { 
  public void render(HTMLSink sink) {
    sink.writeText(getText());
  }
  
  public int getAlignment() {
    return -1;
  }
  
  public boolean needsTextColor() {
    return getText().length() > 0;
  }
}
