/*
 * Renders a thread annotation entry as themed text and hands grouping texts and tooltips off to
 * the context object carried by each entry. One text node is wrapped by the theme under TAG.
 * Single-entry rendering returns the decorated root, while the other, skipped and combined group
 * variants return the bare text node without decoration. Group variants read the context from the
 * first entry and pass only the group size, so every array they receive must hold at least one
 * entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadAnnotation;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalThreadAnnotationRenderer extends EntryRendererBase {
  public static final String TAG = "annotation";
  private final TextNode value;
  private final RendererNode root;

  /**
   * Constructor
   * 
   * @param viewer The viewer for which the renderer is used
   * @param theme The data type theme containing the renderers
   */
  public NormalThreadAnnotationRenderer(final ModelViewer viewer, final RendererThemeImpl theme) {
    super(viewer, theme);
    value = viewer.newTextNode(null);
    root = theme.decorate(TAG, viewer, value);
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getMaximumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
    value.setText("A very long and synthetic thread annotation value");
    return root;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RendererNode getMinimumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
    value.setText("ThisIsATypicalAnnotation");
    return root;
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getRenderer(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    // The cell shows the display value, while the tooltip is built from the raw value.
    value.setText(((NormalThreadAnnotation)entry).getDisplayAnnotationValue());
    return root;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RendererNode getRendererForOtherChildren(final ProviderEntry[] entries, final EntryContext model,
      final ColumnContext column) {
    // Only entries[0] supplies the context, and an empty array throws
    // ArrayIndexOutOfBoundsException. With 3 entries, the context is asked for its text for 3
    // other children.
    final NormalThreadAnnotation threadAnnotation = (NormalThreadAnnotation) entries[0];
    value.setText(threadAnnotation.getContext().getOtherChildrenText(entries.length));
    // Returns the plain text node, so the theme decoration held by root is absent from this row.
    return value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RendererNode getRendererForSkippedChildren(final ProviderEntry[] entries, final EntryContext model,
      final ColumnContext column) {
    final NormalThreadAnnotation threadAnnotation = (NormalThreadAnnotation) entries[0];
    value.setText(threadAnnotation.getContext().getSkippedChildrenText(entries.length));
    return value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public RendererNode getRendererForCombinedItems(final ProviderEntry[] entries, final EntryContext model,
      final ColumnContext column) {
    // Same pattern as the other and skipped variants: the context comes from the first entry and
    // the count from all entries.
    final NormalThreadAnnotation threadAnnotation = (NormalThreadAnnotation) entries[0];
    value.setText(threadAnnotation.getContext().getCombinedItemsText(entries.length));
    return value;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getToolTip(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    final NormalThreadAnnotation threadAnnotation = (NormalThreadAnnotation) entry;
    return threadAnnotation.getContext().getToolTip(threadAnnotation.getValue());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getToolTipForCombinedItems(final ProviderEntry[] entries, final EntryContext model,
      final ColumnContext column) {
    final NormalThreadAnnotation threadAnnotation = (NormalThreadAnnotation) entries[0];
    // The combined tooltip depends only on the count, not on any entry's value.
    return threadAnnotation.getContext().getToolTipForCombinedItems(entries.length);
  }
}
