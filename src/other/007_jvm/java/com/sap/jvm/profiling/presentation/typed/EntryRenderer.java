/*
 * Contract for turning provider entries into display cells. Each method receives an EntryContext
 * holding per-view maxima and the traced-method set, and returns either a RendererNode or a
 * tool-tip string. Besides single entries, there are variants for groups passed as arrays: other
 * children and skipped children of given ancestors, and combined items. dispose lets an
 * implementation release its parts.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * The interface for nodes rendering. It returns the renderers and tool tips for entries.
 */
public interface EntryRenderer {
	
	public RendererNode getRenderer(ProviderEntry node, EntryContext context);
	
	public RendererNode getRendererForOtherChildren(ProviderEntry[] ancestors, EntryContext context);
	
	public RendererNode getRendererForCombinedItems(ProviderEntry[] combinedNodes, EntryContext context);
	
	public RendererNode getRendererForSkippedChildren(ProviderEntry[] ancestors, EntryContext context);
	
	/**
	 * Unlike the entry methods, these two take no entry, so whatever node they build comes from
	 * the context and the implementation alone.
	 */
	public RendererNode getMaximumVersion(EntryContext context);
	
	public RendererNode getMinimumVersion(EntryContext context);
	
	/**
	 * Return tool tips according to the entry.
	 */
	public String getToolTip(ProviderEntry node, EntryContext context);
	
	public String getToolTipForOtherChildren(ProviderEntry[] ancestors, EntryContext context);
	
	public String getToolTipForCombinedItems(ProviderEntry[] combinedNodes, EntryContext context);
	
	public String getToolTipForSkippedChildren(ProviderEntry[] ancestors, EntryContext context);
		
	/**
	 * The firstValueColumn flag lets a renderer give the first value column a different tool tip
	 * from later ones; the two-argument forms carry no flag.
	 */
	public String getToolTip(ProviderEntry entry, EntryContext context, boolean firstValueColumn);
	
	public String getToolTipForGraph(ProviderEntry entry, EntryContext context);
	
	public String getToolTipForOtherChildren(ProviderEntry[] nodes, EntryContext context, boolean firstValueColumn);
	
	public String getToolTipForSkippedChildren(ProviderEntry[] nodes, EntryContext context, boolean firstValueColumn);

	/**
	 * Dispose the individual parts
	 */
	void dispose();
}
