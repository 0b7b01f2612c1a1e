/*
 * Renders thread annotation entries as one text node decorated under the "annotation" tag, with
 * fixed samples for the maximum and minimum versions. Unlike renderers that register count
 * templates in their constructor, it takes every group text and tooltip from the context object
 * returned by an entry's getContext(). For a group, that is always the first entry's context, so
 * that context decides the wording. All methods share the one text node, and the group renderers
 * return it undecorated rather than the themed root.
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

/**
 * Implementation of the renderer for thread annotation entries.
 */
public final class NormalThreadAnnotationRenderer extends EntryRendererBase {

	/**
	 * The tag used to look up the renderer theme.
	 */
	public static final String TAG = "annotation";
	
	/**
	 * The node used for the value of the annotation.
	 */
	private final TextNode value;
	
	/**
	 * The root node.
	 */
	private final RendererNode root;
	
	/**
	 * Creates the thread annotation renderer with the given viewer.
	 * 
	 * @param viewer The viewer for creating the renderers.
	 * @param theme The renderer theme for decorating the nodes.
	 */
	public NormalThreadAnnotationRenderer(ModelViewer viewer, RendererThemeImpl theme) {
				
		// Created without text and filled in by each render call; the themed root wraps this same
		// node.
		value = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, value);
	}
	
	@Override
	public RendererNode getMaximumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		value.setText("A very long and synthetic thread annotation value");
		return root;
	}

	@Override
	public RendererNode getMinimumVersion(RendererInfo info,
	                                      EntryContext context, ColumnContext columnContext) {
		value.setText("ThisIsATypicalAnnotation");
		return root;
	}
	
	@Override
	public RendererNode getRenderer(ProviderEntry entry, EntryContext context,
	                                ColumnContext columnContext) {
		// Shows the entry's display form of the annotation value, while getToolTip passes the raw
		// getValue() to the context.
		value.setText(((NormalThreadAnnotation)entry).getDisplayAnnotationValue());
		return root;
	}
	
	@Override
	public RendererNode getRendererForOtherChildren(ProviderEntry[] entries,
		EntryContext context, ColumnContext columnContext) {
		// Only entries[0] is read, so the array must not be empty (otherwise
		// ArrayIndexOutOfBoundsException) and its context speaks for the whole group; the count
		// given to it is entries.length.
		NormalThreadAnnotation annotation = (NormalThreadAnnotation) entries[0];
		value.setText(annotation.getContext().getOtherChildrenText(entries.length));
		// Returns the bare text node, not the decorated root, so group rows get no theme
		// decoration from this renderer.
		return value;
	}

	@Override
	public RendererNode getRendererForSkippedChildren(ProviderEntry[] entries,
		EntryContext context, ColumnContext columnContext) {
		NormalThreadAnnotation annotation = (NormalThreadAnnotation) entries[0];
		// Uses the same pattern as for other children, asking the first entry's context for the
		// skipped-children text.
		value.setText(annotation.getContext().getSkippedChildrenText(entries.length));
		return value;
	}
	
	@Override
	public RendererNode getRendererForCombinedItems(ProviderEntry[] entries,
		EntryContext context, ColumnContext columnContext) {
		NormalThreadAnnotation annotation = (NormalThreadAnnotation) entries[0];
		// Uses the same pattern for combined items, with the group size as the count.
		value.setText(annotation.getContext().getCombinedItemsText(entries.length));
		return value;
	}
	
	@Override
	public String getToolTip(ProviderEntry entry, EntryContext context,
	                         ColumnContext columnContext) {
		NormalThreadAnnotation annotation = (NormalThreadAnnotation) entry;
		// The context builds the tooltip from the annotation's raw value rather than its display
		// form.
		return annotation.getContext().getToolTip(annotation.getValue());
	}
	
	@Override
	public String getToolTipForCombinedItems(ProviderEntry[] entries,
		EntryContext context, ColumnContext columnContext) {
		NormalThreadAnnotation annotation = (NormalThreadAnnotation) entries[0];
		// This also consults only the first entry's context and passes it the group size.
		return annotation.getContext().getToolTipForCombinedItems(entries.length);
	}
}
