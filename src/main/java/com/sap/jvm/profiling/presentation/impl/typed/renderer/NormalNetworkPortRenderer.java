/*
 * Renders a network port entry as plain text in one reusable text node that the theme does not
 * decorate. Every method rewrites that node's text and returns it, so a returned node reflects
 * only the most recent call. The maximum and minimum versions ignore their context arguments and
 * show the bounds of the 16-bit TCP/UDP port range, 65535 and 0.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkPort;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalNetworkPortRenderer extends EntryRendererBase
{
  private final TextNode root;

  public NormalNetworkPortRenderer(final ModelViewer modelViewer, final RendererThemeImpl theme)
  {
    super(modelViewer, theme);
    root = modelViewer.newTextNode(null);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    root.setText("65535");
    return root;
  }

  @Override
  public RendererNode getMinimumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    root.setText("0");
    return root;
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext)
  {
    // The cast assumes every entry given to this renderer is a NormalNetworkPort; any other type
    // throws ClassCastException.
    int port = ((NormalNetworkPort) entry).getPort();
    root.setText(port + "");
    return root;
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext)
  {
    int port = ((NormalNetworkPort) entry).getPort();
    return port + "";
  }

}
