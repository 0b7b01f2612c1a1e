/*
 * Renders a full package entry as a theme-decorated cell under the "package" tag: a five-unit
 * space node followed by a text node. Unlike the package-part renderer, the cell text and the
 * single-entry tooltip both come from getEntryName. getEntryName formats the entry's package
 * through the static NormalPackage.getDisplayName. The group tooltips report counts for combined,
 * irrelevant and skipped entries, and the irrelevant and skipped ones also list member names. One
 * text node is reused across calls, so a returned node shows whatever text was set last.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalPackageRenderer extends MultiEntryRendererBase
{
  private final RendererNode root;
  private final TextNode text;

  public static final String TAG = "package";

  public NormalPackageRenderer(final ModelViewer modelViewer, final RendererThemeImpl theme)
  {

    super(modelViewer, theme);
    // Templates in the order combined, other, skipped, each with one {0} placeholder.
    this.setCombinedTexts(I18n.___2("{0} packages"), I18n.___2("{0} other packages"), I18n.___2("{0} skipped packages"));
    this.text = modelViewer.newTextNode(null);
    RendererNode classRoot = modelViewer.newMultiChildNode(modelViewer.newSpaceNode(5), this.text);
    // Only the outer decorated node is kept; getRenderer and the sample methods change the text
    // inside it without rebuilding the tree.
    this.root = theme.decorate(TAG, modelViewer, classRoot);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    // Dotted sample names that ignore the context arguments: this maximum is 84 characters, and
    // the minimum below is 43.
    text.setText("a.very.very.long.package.name.we.will.probably.never.see.in.the.real.world.out.there");
    return root;
  }

  @Override
  public RendererNode getMinimumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    text.setText("a.normal.package.name.you.are.likely.to.see");
    return root;
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext)
  {
    text.setText(this.getEntryName(entry, entryContext));
    return root;
  }

  @Override
  public String getToolTip(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext)
  {
    return this.getEntryName(entry, entryContext);
  }

  @Override
  public String getToolTipForOtherChildren(ProviderEntry[] items, EntryContext entryContext, ColumnContext columnContext)
  {
    int count = items.length;
    // For n items, {0} is n and {1} is the name list built with an empty second argument. For
    // example, 3 items give "3 packages which are considered irrelevant:", then a blank line, then
    // the names.
    return I18n._n("{0} package which is considered irrelevant:\n\n{1}", "{0} packages which are considered irrelevant:\n\n{1}", count, count, getEntryNames(items, "", entryContext));
  }

  @Override
  public String getToolTipForCombinedItems(ProviderEntry[] items, EntryContext entryContext, ColumnContext columnContext)
  {
    int count = items.length;
    return I18n._n("{0} package", "{0} packages", count, count);
  }

  @Override
  public String getToolTipForOtherChildren(ProviderEntry[] items, EntryContext entryContext, ColumnContext columnContext, boolean movePathToTop)
  {
    // The assertion rejects true only when assertions are enabled; otherwise the flag has no
    // effect on the text.
    assert !movePathToTop;

    int count = items.length;
    return I18n._n("Show the {0} package which is considered irrelevant.", "Show the {0} packages which are considered irrelevant.", count, count);
  }

  @Override
  public String getToolTipForSkippedChildren(ProviderEntry[] items, EntryContext entryContext, ColumnContext columnContext)
  {
    int count = items.length;
    // Differs from the irrelevant list only in its wording and in passing three spaces to
    // getEntryNames.
    return I18n._n("{0} package which is skipped:\n\n{1}", "{0} packages which are skipped:\n\n{1}", count, count, getEntryNames(items, "   ", entryContext));
  }

  @Override
  public String getToolTipForSkippedChildren(ProviderEntry[] items, EntryContext entryContext, ColumnContext columnContext, boolean movePathToTop)
  {
    assert !movePathToTop;

    int count = items.length;
    return I18n._n("Show the {0} package which is skipped.", "Show the {0} packages which are skipped.", count, count);
  }

  @Override
  protected String getEntryName(ProviderEntry entry, EntryContext entryContext)
  {
    // The cast fails with ClassCastException for anything other than a NormalPackage.
    return NormalPackage.getDisplayName(((NormalPackage) entry).getPackage());
  }
}
