/*
 * Renders a boolean-typed entry as one text node that holds the entry's value text, and takes the
 * tooltip from the entry. The maximum and minimum versions use fixed texts. The single node is
 * shared, so each call replaces the text set by the previous one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.BooleanType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class BooleanTypeRenderer extends EntryRendererBase
{
  /**
   * Text used by getMinimumVersion; the maximum text comes from BooleanType.getMaximumText
   * instead.
   */
  private static final String minimumText = "off";
  
  private final TextNode root;
  
  public BooleanTypeRenderer(ModelViewer viewer, RendererThemeImpl theme)
  {
    super(viewer, theme);
    
    this.root = viewer.newTextNode(null);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo context, EntryContext parentContext, ColumnContext columnContext)
  {
    this.root.setText(BooleanType.getMaximumText());
    
    return this.root;
  }
  
  @Override
  public RendererNode getMinimumVersion(RendererInfo context, EntryContext parentContext, ColumnContext columnContext)
  {
    this.root.setText(minimumText);
    
    return this.root;
  }

  @Override
  public RendererNode getRenderer(ProviderEntry e, EntryContext parentContext, ColumnContext columnContext)
  {
    // The cast requires a BooleanType entry; any other entry type throws ClassCastException.
    this.root.setText(((BooleanType)e).getValueText());
    
    return this.root;
  }

  @Override
  public String getToolTip(ProviderEntry e, EntryContext parentContext, ColumnContext columnContext)
  {
    return ((BooleanType)e).getValueToolTip();
  }

}
