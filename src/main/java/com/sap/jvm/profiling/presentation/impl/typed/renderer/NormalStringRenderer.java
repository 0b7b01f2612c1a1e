/*
 * Shows a string entry as plain text and offers the entry's long form, when one is set, as its
 * tooltip. A single undecorated text node is both the content and the root, so each call
 * overwrites its text and returns it. getMaximumVersion and getMinimumVersion fill it with fixed
 * sample sentences instead of entry data.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalString;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalStringRenderer extends EntryRendererBase {
  private final TextNode root;

  /**
   * Constructor
   * 
   * @param viewer The viewer for which the renderer is used
   * @param theme The data type theme containing the renderers
   */
  public NormalStringRenderer(final ModelViewer viewer, final RendererThemeImpl theme) {
    super(viewer, theme);
    // No theme decoration is applied here, so the text node itself is what every method returns.
    root = viewer.newTextNode(null);
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getMaximumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
    root.setText("A very long and synthetic string we see seldom");
    return root;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RendererNode getMinimumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
    root.setText("A typical min length");
    return root;
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getRenderer(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    root.setText(((NormalString) entry).getString());
    return root;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public String getToolTip(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    final NormalString string = (NormalString) entry;
    // The long string wins when it is set; when it is null, the tooltip falls back to the same
    // text the cell shows.
    if (string.getLongString() != null) {
      return string.getLongString();
    }
    return string.getString();
  }
}
