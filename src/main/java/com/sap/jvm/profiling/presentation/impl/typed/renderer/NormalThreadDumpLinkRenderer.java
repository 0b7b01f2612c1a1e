/*
 * Renders a thread dump entry as a clickable image link that carries the entry itself as its data.
 * The constructor builds a themed image with the alternative text "thread dump", puts a 5-unit
 * space node before it, and wraps both in a link node of type ALWAYS. getRenderer writes the
 * entry's text into the shared text node and attaches the entry to the link before returning the
 * same root.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalThreadDumpLink;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.LinkNode;
import com.sap.jvm.profiling.viewer.renderer.LinkType;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Renderer for thread dumps
 * 
 */
public class NormalThreadDumpLinkRenderer extends EntryRendererBase {
  /**
   * Tag for image to be used for a thread dump link
   */
  private static final String THREAD_DUMP_LINK_TAG = "threadDumpLink.image.thread_dump";

  /**
   * One link node is reused for every entry; its data is replaced on each getRenderer call, so it
   * identifies only the last rendered entry.
   */
  private final LinkNode<? extends RendererNode> root;

  private final TextNode text;

  /**
   * Create a new renderer for 'NormalThreadDumpLink'
   * 
   * @param viewer The model viewer
   * @param theme The renderer theme
   */
  public NormalThreadDumpLinkRenderer(final ModelViewer viewer, final RendererThemeImpl theme) {
    super(viewer, theme);
    this.text = viewer.newTextNode(null);
    final RendererNode image =
        viewer.newMultiChildNode(
            viewer.newSpaceNode(5),
            theme.decorate(THREAD_DUMP_LINK_TAG, viewer, text, I18n._t(I18n.TextType.XTOL, "thread dump")));
    this.root = viewer.newLinkNode(null, LinkType.ALWAYS, image);
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getRenderer(final ProviderEntry entry, final EntryContext model, final ColumnContext column) {
    NormalThreadDumpLink link = (NormalThreadDumpLink) entry;
    text.setText(link.getText());
    root.setData(link);
    return root;
  }

  /**
   * {@inheritDoc}
   */
  public RendererNode getMaximumVersion(final RendererInfo rendererCell, final EntryContext model,
      final ColumnContext column) {
    // Fills a long sample text instead of entry data; the returned root is the same link node used
    // for real entries.
    text.setText("A very long and synthetic string we see seldom");
    return root;
  }
}
