/*
 * Renders a package-part entry as a theme-decorated cell: a five-unit space node followed by a
 * text node, wrapped by the theme under the "packagePart" tag. The cell shows the part's short
 * display name. The single-entry tooltip and the name lists use the long display name, which they
 * get through getEntryName. The group tooltips describe combined, irrelevant or skipped entries by
 * their count. The same text node is rewritten on each call, so callers see only the latest
 * content.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackagePart;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalPackagePartRenderer extends MultiEntryRendererBase
{
  private final RendererNode root;
  private final TextNode text;

  public static final String TAG = "packagePart";

  public NormalPackagePartRenderer(final ModelViewer modelViewer, final RendererThemeImpl theme)
  {
    super(modelViewer, theme);
    // Group label templates, in the order combined, other, skipped; each carries one {0}
    // placeholder.
    setCombinedTexts(
        I18n.___2("{0} packages"),
        I18n.___2("{0} other packages"),
        I18n.___2("{0} skipped packages"));
    text = modelViewer.newTextNode(null);
    // The tree is built once here: decorate wraps the space-plus-text node, and the methods below
    // only change the text inside it.
    RendererNode classRoot = modelViewer.newMultiChildNode(modelViewer.newSpaceNode(5), text);
    root = theme.decorate(TAG, modelViewer, classRoot);
  }

  @Override
  public RendererNode getMaximumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    // A fixed sample text with no dots; the context arguments are ignored.
    text.setText("averyverylongpackagenamewewillneversee");
    return root;
  }

  @Override
  public RendererNode getMinimumVersion(RendererInfo rendererInfo, EntryContext entryContext, ColumnContext columnContext)
  {
    text.setText("ashortpackagename");
    return root;
  }

  @Override
  public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext, ColumnContext columnContext)
  {
    text.setText(((NormalPackagePart) entry).getDisplayName());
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
    // count appears twice, once to pick the singular or plural text and once to fill {0}. {1}
    // receives the names listed with an empty second argument, so for 1 item the result starts "1
    // package which is considered irrelevant:".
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
    // The assertion rejects true only when assertions are enabled; with assertions off, a true
    // value is ignored and the same text is returned.
    assert !movePathToTop;
    int count = items.length;
    return I18n._n("Show the {0} package which is considered irrelevant.", "Show the {0} packages which are considered irrelevant.", count, count);
  }

  @Override
  public String getToolTipForSkippedChildren(ProviderEntry[] items, EntryContext entryContext, ColumnContext columnContext)
  {
    int count = items.length;
    // Same shape as the irrelevant list, but getEntryNames gets three spaces instead of an empty
    // string.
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
    return ((NormalPackagePart) entry).getLongDisplayName();
  }
}
