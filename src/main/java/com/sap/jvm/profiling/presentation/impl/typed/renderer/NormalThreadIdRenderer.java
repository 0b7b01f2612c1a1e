/*
 * Renders a thread entry as its numeric id in a theme-decorated cell, leaving the cell blank for
 * ids that are zero or negative. It also provides a localized tooltip and count patterns for
 * grouped rows. The id text node sits inside an align node with argument 1 before the theme wraps
 * it under TAG. Each method rewrites that node and returns the shared root.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalThreadIdRenderer extends EntryRendererBase {
  public static final String TAG = "thread.id";
  private final TextNode id;
  private final RendererNode root;

  /**
   * Constructor
   * 
   * @param viewer The viewer for which the renderer is used
   * @param theme The data type theme containing the renderers
   */
  public NormalThreadIdRenderer(final ModelViewer viewer, final RendererThemeImpl theme) {
    super(viewer, theme);
    setCombinedTexts(I18n.___2("{0} threads"), I18n.___2("{0} other threads"), I18n.___2("{0} skipped threads"));
    id = viewer.newTextNode(null);
    root = theme.decorate(TAG, viewer, viewer.newAlignNode(1, id));
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getMaximumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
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
    final long threadId = ((NormalThreadId) entry).getId();
    // Non-positive ids render as blank: id 0 or -1 gives "", while id 42 gives "42". The tooltip
    // has no such check, so it still reads "Thread id 0".
    id.setText(threadId <= 0 ? "" : "" + threadId);
    return root;
  }

  /**
   * {@inheritDoc}
   */
  public String getToolTip(final Object entry) {
    final NormalThreadId thread = (NormalThreadId) entry;
    return formatText(I18n.___2("Thread id {0}"), thread.getId());
  }

  @Override
  public String getToolTip(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    // The cast selects the Object overload; without it, the call would resolve to this method
    // again and recurse.
    return getToolTip((Object) entry);
  }
}
