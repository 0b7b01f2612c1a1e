/*
 * Renders a socket access entry as its numeric index inside a theme-decorated text cell. It also
 * supplies a tooltip and count-based texts for grouped rows. One text node is built once and
 * wrapped by the theme under TAG. Every method rewrites that node's text and returns the same
 * root, so the returned node shows only what the most recent call wrote.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSocketId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalSocketIdRenderer extends EntryRendererBase {
  public static final String TAG = "socket.index";
  private final TextNode index;
  private final RendererNode root;

  /**
   * Constructor
   * 
   * @param viewer The viewer for which the renderer is used
   * @param theme The data type theme containing the renderers
   */
  public NormalSocketIdRenderer(final ModelViewer viewer, final RendererThemeImpl theme) {
    super(viewer, theme);
    // Hands the base class three message patterns, each with a {0} placeholder that takes a count.
    setCombinedTexts(I18n.___2("{0} socket accesses"), I18n.___2("{0} other socket accesses"),
        I18n.___2("{0} skipped socket accesses"));
    index = viewer.newTextNode(null);
    root = theme.decorate(TAG, viewer, index);
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getMaximumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
    // Writes a fixed seven-digit sample instead of entry data; the minimum version writes six
    // digits.
    index.setText("1000000");
    return root;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RendererNode getMinimumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
    index.setText("100000");
    return root;
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getRenderer(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    // String concatenation turns the index into decimal text, so index 42 gives "42".
    index.setText("" + ((NormalSocketId) entry).getIndex());
    return root;
  }

  /**
   * {@inheritDoc}
   */
  public String getToolTip(final Object entry) {
    final NormalSocketId socketId = (NormalSocketId) entry;
    return formatText(I18n.___2("Socket index {0}"), socketId.getIndex());
  }
}
