/*
 * Adapts a line chart node to HTML output, but render writes nothing to the sink, alignment is 0
 * and no text color is needed.
 */
package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.LineChartNode;

public class HTMLLineChartNode extends LineChartNode implements HTMLRendererNode {
  public int getAlignment() {
    return 0;
  }

  public void render(HTMLSink sink) {
  }

  public boolean needsTextColor() {
    return false;
  }
}
