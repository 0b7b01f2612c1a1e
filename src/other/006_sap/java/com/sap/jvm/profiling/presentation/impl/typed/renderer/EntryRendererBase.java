/*
 * Shared base for column renderers. It keeps the viewer and theme for subclasses, supplies
 * defaults for the grouped-entry hooks, and derives most tooltips from other methods. The
 * combined, other and skipped counts are shown through one text node that setCombinedTexts
 * creates; a pattern left null makes its matching render hook return null. Tooltip variants
 * delegate to each other, and the summarized tooltip calls the subclass's four-argument
 * getToolTip. As a result, a subclass that overrides getRenderer, getMaximumVersion and getToolTip
 * gets defaults for everything else.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.EntryRenderer;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public abstract class EntryRendererBase implements EntryRenderer {
  protected final ModelViewer viewer;
  protected final RendererThemeImpl theme;
  
  /**
   * Single node reused by the three count hooks; each call overwrites its text, so only the latest
   * result is current.
   */
  private TextNode textNode;
  /**
   * Message patterns filled with an entry count as the first argument; null disables the matching
   * hook.
   */
  private String combinedText;
  private String otherText;
  private String skippedText;
  
  protected EntryRendererBase(ModelViewer viewer, RendererThemeImpl theme) {
    this.viewer = viewer;
    this.theme = theme;
  }

  protected final String formatText(String pattern, Object... args) {
    return I18n.formatText(pattern, args);
  }

  /**
   * Enables the count hooks; until it is called, all three patterns are null and those hooks
   * return null. Calling it again replaces the text node with a fresh one.
   */
  protected final void setCombinedTexts(String combinedText, String otherText, String skippedText) {
    this.textNode = this.viewer.newTextNode(null);    
    this.combinedText = combinedText;
    this.otherText = otherText;
    this.skippedText = skippedText;
  }

  @Override
  public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
    // By default the narrowest layout equals the widest one, so a subclass only has to supply
    // getMaximumVersion.
    return getMaximumVersion(info, context, columnContext);
  }

  @Override
  public void dispose() { }

  @Override
  public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
    if (this.combinedText != null) {
      // The count is the full array length, including any null slots.
      this.textNode.setText(formatText(this.combinedText, entries.length));
      return this.textNode;
    }
    return null;
  }

  @Override
  public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
    // Unlike the other two hooks, this one skips null slots: [a, null, b] counts 2. An empty or
    // all-null array returns null even when a pattern is set.
    int numEntries = 0;
    for (ProviderEntry entry: entries) {
      if (entry != null) {
        ++numEntries;
      }
    }
    if (this.otherText != null && numEntries > 0) {
      this.textNode.setText(formatText(this.otherText, numEntries));
      return this.textNode;
    }
    return null;
  }

  @Override
  public RendererNode getRendererForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
    if (this.skippedText != null) {
      this.textNode.setText(formatText(this.skippedText, entries.length));
      return this.textNode;
    }
    return null;
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    return null;
  }
  
  @Override
  public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext, boolean modeExpand) {
    return null;
  }

  @Override
  public String getToolTipForGraph(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
    // Graph tooltips reuse the four-argument getToolTip, not the variant that takes modeExpand.
    return getToolTip(entry, context, columnContext);
  }

  @Override
  public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
    // Delegates with modeExpand false; the five-argument override below never reads that flag.
    return getToolTipForOtherChildren(entries, context, columnContext, false);
  }

  @Override
  public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long number) {
    // Builds a fresh layout on each call from three parts: the entry's own renderer, a separator
    // from the '{0}: {1}' pattern with empty arguments, and the count text from the '{0} × '
    // pattern.
    return this.viewer.newAlignNode(-1, this.viewer.newMultiChildNode(this.viewer.newAlignNode(-1, this.getRenderer(entry, context, columnContext)),
                                                                      this.viewer.newTextNode(I18n.___2("{0}: {1}", new Object[] {"", ""})),
                                                                      this.viewer.newAlignNode(1, this.viewer.newTextNode(I18n.__("{0} a number of times", "{0} \u00d7 ", new Object[] {Long.valueOf(number)})))));
  }

  @Override
  public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
    // Combined items get the other-children tooltip, so it is built from otherText and counts only
    // non-null entries, not from combinedText.
    return getToolTipForOtherChildren(entries, context, columnContext);
  }

  @Override
  public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean modeExpand) {
    // The tooltip is the rendered other-children text; when there is nothing to show, the result
    // is an empty string rather than null.
    RendererNode node = getRendererForOtherChildren(entries, context, columnContext);
    if (node != null) {
      return node.asString();
    }
    return "";
  }

  @Override
  public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
    // The four-argument skipped variant also reports the other-children text; only the
    // five-argument variant uses skippedText with the full array length.
    return getToolTipForOtherChildren(entries, context, columnContext);
  }


  @Override
  public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean modeExpand) {
    return getRendererForSkippedChildren(entries, context, columnContext).asString();
  }

  @Override
  public String getTooltTipForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long number) {
    // The entry text comes from the subclass's four-argument getToolTip. Example: number 3 gives
    // '3 of:' with that text on the next line.
    String entryTip = getToolTip(entry, context, columnContext);
    return I18n.__("number of an entry", "{0} of:\n{1}", new Object[] {Long.valueOf(number), entryTip});
  }
}
