/*
 * Declares renderer nodes that report an integer alignment and write their output into an
 * ExcelSink.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public interface ExcelRendererNode extends RendererNode {
  int getAlignment();

  void render(ExcelSink sink);
}
