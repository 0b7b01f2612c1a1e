/*
 * Supplies shared defaults for entry renderers. Group rows (combined items, other children,
 * skipped children) render as a count text, with the number of entries filled into the pattern.
 * Tooltips default to null, and the minimum version falls back to the maximum. The group texts and
 * their node exist only after a subclass calls setCombinedTexts; until then each group renderer
 * returns null. Group tooltips call the group renderers and read the node back as a string, so
 * overriding a renderer also changes its tooltip.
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

	/**
	 * Stays null until setCombinedTexts runs, and is shared by all three group renderers, so each
	 * call overwrites the previous text.
	 */
	private TextNode textNode;
	private String combinedText;
	private String otherText;
	private String skippedText;
	
	/**
	 * Any of the three texts may be null, which makes that group renderer return null and its
	 * tooltip the empty string.
	 */
	protected final void setCombinedTexts(String combinedText, String otherText, String skippedText, ModelViewer viewer) {
		this.textNode = viewer.newTextNode(null);
		this.combinedText = combinedText;
		this.otherText = otherText;
		this.skippedText = skippedText;
	}
	
	@Override
	public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		// Subclasses that do not override this use the maximum-width node for both sizes.
		return getMaximumVersion(info, context, columnContext);
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public RendererNode getRendererForCombinedItems(ProviderEntry[] entries,
	                                                EntryContext context,
	                                                ColumnContext columnContext) {
		if (combinedText != null) {
			// The pattern receives the group size: "{0} array length ranges" with 12 entries gives
			// "12 array length ranges".
			textNode.setText(I18n.formatText(combinedText, entries.length));
			return textNode;
		} else {
			return null;
		}
	}

	@Override
	public RendererNode getRendererForOtherChildren(ProviderEntry[] entries,
	                                                EntryContext context,
	                                                ColumnContext columnContext) {
		if (otherText != null) {
			textNode.setText(I18n.formatText(otherText, entries.length));
			return textNode;
		} else {
			return null;
		}
	}

	@Override
	public RendererNode getRendererForSkippedChildren(ProviderEntry[] entries,
	                                                  EntryContext context,
	                                                  ColumnContext columnContext) {
		if (skippedText != null) {
			textNode.setText(I18n.formatText(skippedText, entries.length));
			return textNode;
		} else {
			return null;
		}
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		return null;
	}

	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext, boolean expanded) {
		return null;
	}

	@Override
	public String getToolTipForGraph(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
		// A graph tooltip is the plain three-argument tooltip unless a subclass overrides this
		// method.
		return getToolTip(entry, context, columnContext);
	}

	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		// Delegates to the expanded form with false; that form does not read the flag and turns
		// the other-children node into text.
		return getToolTipForOtherChildren(entries, context, columnContext, false);
	}
	
	@Override
	public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		// Combined items reuse the other-children tooltip, so they show the other-children text,
		// not the combined text.
		return getToolTipForOtherChildren(entries, context, columnContext);
	}

	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean expanded) {
		RendererNode node = getRendererForOtherChildren(entries, context, columnContext);
		if (node != null) {
			return node.asString();
		} else {
			// Returns the empty string rather than null when no other-children text is set.
			return "";
		}
	}
	
	@Override
	public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		return getToolTipForOtherChildren(entries, context, columnContext);
	}
	
	@Override
	public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean expanded) {
		RendererNode node = getRendererForSkippedChildren(entries, context, columnContext);
		if (node != null) {
			return node.asString();
		} else {
			return "";
		}
	}

}
