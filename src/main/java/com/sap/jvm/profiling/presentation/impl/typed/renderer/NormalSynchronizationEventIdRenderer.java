/*
 * Renders a synchronization event entry as its numeric index in a theme-decorated text cell, with
 * a localized tooltip and count patterns for grouped rows. The constructor builds one text node
 * and wraps it under TAG. Each rendering method sets that node's text and returns the shared root,
 * so the result reflects the last call. It follows the same pattern as the socket index renderer,
 * differing only in tag and texts.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalSynchronizationEventId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalSynchronizationEventIdRenderer extends EntryRendererBase {
  public static final String TAG = "synchronization.event.id";
  private final TextNode id;
  private final RendererNode root;

  /**
   * Constructor
   * 
   * @param viewer The viewer for which the renderer is used
   * @param theme The data type theme containing the renderers
   */
  public NormalSynchronizationEventIdRenderer(final ModelViewer viewer, final RendererThemeImpl theme) {
    super(viewer, theme);
    // These three patterns go to the base class; each {0} receives a count.
    setCombinedTexts(I18n.___2("{0} synchronization events"), I18n.___2("{0} other synchronization events"),
        I18n.___2("{0} skipped synchronization events"));
    id = viewer.newTextNode(null);
    root = theme.decorate(TAG, viewer, id);
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getMaximumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
    // Fixed sample of seven digits rather than entry data; the minimum version writes six.
    id.setText("1000000");
    return root;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RendererNode getMinimumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
    id.setText("100000");
    return root;
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getRenderer(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    id.setText("" + ((NormalSynchronizationEventId) entry).getIndex());
    return root;
  }

  /**
   * {@inheritDoc}
   */
  public String getToolTip(final Object entry) {
    final NormalSynchronizationEventId invocation = (NormalSynchronizationEventId) entry;
    // formatText fills the event index into {0}, so index 7 gives "Synchronization event 7" in the
    // English pattern.
    return formatText(I18n.___2("Synchronization event {0}"), invocation.getIndex());
  }
}
