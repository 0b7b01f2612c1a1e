/*
 * Renders package entries as a theme-decorated row, looked up under the "package" tag, holding a
 * space node followed by one text node. Every render method writes into the single shared text
 * node and returns the same root. A returned node therefore shows only the text of the latest call
 * and must be used before the next one. The cell text and the single-entry tooltip both come from
 * getEntryName. Group tooltips combine a singular or plural message with the entry count and, for
 * irrelevant and skipped packages, the list of names.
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

/**
 * Implementation of the renderer for package entries.
 */
public final class NormalPackageRenderer extends MultiEntryRendererBase {

	/**
	 * The tag used to look up the renderer theme.
	 */
	public static final String TAG = "package";
	
	/**
	 * The node for the package text.
	 */
	private final TextNode text;
	
	/**
	 * The root node.
	 */
	private final RendererNode root;
	
	/**
	 * Creates the package renderer with the given viewer.
	 * 
	 * @param viewer The viewer for creating the renderers.
	 * @param theme The renderer theme for decorating the nodes.
	 */
	public NormalPackageRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		// Hands the base class three count templates, for combined, other and skipped package
		// groups, each with {0} for the number of entries.
		setCombinedTexts(I18n.___2("{0} packages"),
		                I18n.___2("{0} other packages"),
		                I18n.___2("{0} skipped packages"),
		                viewer);
		
		// Starts with no text; each render call sets it before the root is returned.
		text = viewer.newTextNode(null);
		// The space node comes before the text inside one multi-child node, and the theme
		// decorates that whole group once, so the root is built here and reused for every entry.
		root = theme.decorate(TAG,
		                      viewer,
		                      viewer.newMultiChildNode(viewer.newSpaceNode(5), text));
	}
	
	@Override
	public RendererNode getMaximumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		// Uses a fixed long sample name instead of any entry's data, and returns the same shared
		// root.
		text.setText("a.very.very.long.package.name.we.will.probably.never.see.in.the.real.world.out.there");
		return root;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		// Uses a fixed short sample name, again independent of any entry.
		text.setText("a.normal.package.name.you.are.likely.to.see");
		return root;
	}

	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
	                                ColumnContext columnContext) {
		// Uses the same name source as getToolTip, so the shown text and the tooltip always match.
		text.setText(getEntryName(entry, context));
		return root;
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context,
	                         ColumnContext columnContext) {
		return getEntryName(entry, context);
	}
	
	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries,
		EntryContext context, ColumnContext columnContext) {
		// The count is passed both as the form-selecting count and as the {0} argument. {1}
		// receives the entry names built with an empty string as the second argument, so for 3
		// packages the plural text starts with "3 packages".
		return I18n._n("{0} package which is considered irrelevant:\n\n{1}", 
		               "{0} packages which are considered irrelevant:\n\n{1}", 
		               entries.length, entries.length, getEntryNames(entries, "", context));
	}

	@Override
	public String getToolTipForCombinedItems(ProviderEntry[] entries,
		EntryContext context, ColumnContext columnContext) {
		// Only the count is shown here, without the names.
		return I18n._n("{0} package",
		               "{0} packages",
		               entries.length, entries.length);
	}

	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries,
		EntryContext context, ColumnContext columnContext, boolean expanded) {
		// With assertions enabled, a call for the expanded state fails, since this text only
		// offers to show the collapsed packages.
		assert !expanded;
		return I18n._n("Show the {0} package which is considered irrelevant.",
		               "Show the {0} packages which are considered irrelevant.",
		               entries.length, entries.length);
	}

	@Override
	public String getToolTipForSkippedChildren(ProviderEntry[] entries,
		EntryContext context, ColumnContext columnContext) {
		// Has the same shape as the tooltip for irrelevant packages, but the names are built with
		// three spaces as the second argument instead of an empty string.
		return I18n._n("{0} package which is skipped:\n\n{1}", 
		               "{0} packages which are skipped:\n\n{1}",
		               entries.length, entries.length, getEntryNames(entries, "   ", context));
	}

	@Override
	public String getToolTipForSkippedChildren(ProviderEntry[] entries,
		EntryContext context, ColumnContext columnContext, boolean expanded) {
		// As with irrelevant packages, only the collapsed state is expected here.
		assert !expanded;
		return I18n._n("Show the {0} package which is skipped.",
		               "Show the {0} packages which are skipped.",
		               entries.length, entries.length);
	}

	@Override
	protected String getEntryName(ProviderEntry entry, EntryContext context) {
		// The entry must be a NormalPackage or the cast throws ClassCastException; the shown name
		// is derived from its package by the static NormalPackage.getDisplayName.
		return NormalPackage.getDisplayName(((NormalPackage)entry).getPackage());
	}
	
}
