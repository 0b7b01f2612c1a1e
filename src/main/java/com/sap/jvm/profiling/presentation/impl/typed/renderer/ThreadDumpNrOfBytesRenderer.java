/*
 * Shows a thread-dump entry's byte count through the rendering the superclass derives from the
 * NrOfBytes spec, leaving the cell blank when the count is not positive.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.SpecBasedRenderer;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ThreadDumpNrOfBytes;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public class ThreadDumpNrOfBytesRenderer extends SpecBasedRenderer {

  /**
   * Single blank node reused for every zero or negative count, so no node is allocated per such
   * cell.
   */
  private final TextNode emptyNode;

  public ThreadDumpNrOfBytesRenderer(ModelViewer viewer, RendererThemeImpl theme) {
    super(viewer, theme, NrOfBytes.SPEC);
    this.emptyNode = viewer.newTextNode("");
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    // Cast fails with ClassCastException unless the entry is a ThreadDumpNrOfBytes.
    ThreadDumpNrOfBytes qi = (ThreadDumpNrOfBytes) entry;
    return (qi.getQuantity()  > 0) ? super.getRenderer(entry, context, columnContext) : emptyNode;
  }
}
