/*
 * Supplies default behaviour for entry renderers: it keeps the viewer and theme for subclasses,
 * answers the minimum version with the maximum one, and returns no tooltip for single entries.
 * Rows standing for combined, other or skipped entries are rendered from text templates set
 * through setCombinedTexts. All of these rows write into one shared text node, so each call
 * overwrites the node returned by the previous one. Their tooltips are the string form of those
 * same nodes, and summarized rows wrap the subclass's own renderer together with a count.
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
	 * Node factory that subclasses use to build their trees, while the theme decorates nodes by
	 * tag.
	 */
	protected final ModelViewer viewer;
	protected final RendererThemeImpl theme;
	protected EntryRendererBase(ModelViewer viewer, RendererThemeImpl theme) {
		this.viewer=viewer;
		this.theme=theme;
	}

	/** localizes the text with the provided arguments */
	protected final String formatText(String defaultText, Object... arguments) {
		return I18n.formatText(defaultText, arguments);
	}

	/** if this text is set, the number of items is replaced into it */
	private String combinedText, otherText, skippedText;
	/** if the texts above are set, this one is used for the result */
	private TextNode textNode;
	/** sets texts for the renderers */
	protected final void setCombinedTexts(String combinedText, String otherText, String skippedText) {
		// The text node is created only here, so it is null before this call; the three row
		// renderers touch it only when a template is non-null, and only this method sets the
		// templates.
		textNode=viewer.newTextNode(null);
		this.combinedText=combinedText;
		this.otherText=otherText;
		this.skippedText=skippedText;
	}
	
	@Override
	public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		// Default for renderers whose size does not vary; a subclass with a smaller form overrides
		// this.
		return getMaximumVersion(info, context, columnContext);
	}

	@Override
	public void dispose() {}

	@Override
	public RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		if(combinedText!=null) {
			// The template gets the full array length with nulls included, e.g. three entries fill
			// {0} with 3.
			textNode.setText(formatText(combinedText, entries.length));
			return textNode;
		}
		else return null;
	}
	
	
	@Override
	public RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		int numEntries=0;
		// Only non-null entries are counted: [a, null, b] gives 2, and an array holding only nulls
		// yields no node even when a template is set.
		for(ProviderEntry entry:entries) if(entry!=null) numEntries++;
		if(otherText!=null && numEntries>0) {
			textNode.setText(formatText(otherText, numEntries));
			return textNode;
		}
		else return null;
	}
	
	@Override
	public RendererNode getRendererForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		if(skippedText!=null) {
			textNode.setText(formatText(skippedText, entries.length));
			return textNode;
		}
		else return null;
	}


	//ToolTips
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
		// Graph tooltips fall back to the three-argument getToolTip, so overriding that method
		// covers graphs too.
		return getToolTip(entry, context, columnContext);
	}

	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		return getToolTipForOtherChildren(entries, context, columnContext, false);
	}

	@Override
	public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long count) {
		// Builds fresh nodes on every call rather than shared ones: the entry's own renderer
		// left-aligned, then an empty separator, then the count right-aligned.
		return viewer.newAlignNode(-1, viewer.newMultiChildNode(
				viewer.newAlignNode(-1, getRenderer(entry, context, columnContext)),
				viewer.newTextNode(I18n.___3("{0}: {1}", "", "")), //the separator in this text is used a list symbol, since we have only a (fading) line we use empty strings
				viewer.newAlignNode(1, viewer.newTextNode(I18n.__("{0} a number of times", "{0} × ", count))) //NO18N
		));
	}
	
	@Override
	public String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		return getToolTipForOtherChildren(entries, context, columnContext);
	}

	@Override
	public String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean expanded) {
		// Renders the node and reads it back as text, which also rewrites the shared text node;
		// with no template or no non-null entries the result is an empty string, not null.
		RendererNode node=getRendererForOtherChildren(entries, context, columnContext);
		if(node!=null) return node.asString();
		else return "";
	}
	
	@Override
	public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext) {
		return getToolTipForOtherChildren(entries, context, columnContext);
	}
	
	@Override
	public String getToolTipForSkippedChildren(ProviderEntry[] entries, EntryContext context, ColumnContext columnContext, boolean expanded) {
		RendererNode node=getRendererForSkippedChildren(entries, context, columnContext);
		if(node!=null) return node.asString();
		else return "";
	}

	@Override
	public String getTooltTipForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext columnContext, long count) {
		// The count comes first, then the entry's own tooltip on the next line.
		String entryTip=getToolTip(entry, context, columnContext);
		return I18n.__("number of an entry", "{0} of:\n{1}", count, entryTip); //NOI18N
	}

}
