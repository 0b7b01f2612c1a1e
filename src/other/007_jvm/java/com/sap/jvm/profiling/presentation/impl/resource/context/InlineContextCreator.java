/*
 * Builds the context label and tooltip for an inlining step driven either by user filters
 * (InlineByFilter) or by a predefined filter (InlineByPredefinedFilter). Both kinds expose
 * getFilters, whose entries Utils turns into strings and then formats as a shortened label or a
 * longer tooltip list. A predefined filter can ask for its creation context to be hidden, in which
 * case an empty, undecorated text node is returned instead of the themed root. No context
 * description is produced for either kind.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class InlineContextCreator implements ElementContextCreator {

	private static final String TAG                  = "context.inlineByFilter";

	private static final int    MAX_RENDER_FILTERS   = 3;
	private static final int    MAX_FILTER_NAME      = 20;
	private static final int    MAX_TOOL_TIP_FILTERS = 20;

	private TextNode            filterNode;
	private RendererNode        root;

	public InlineContextCreator(ModelViewer viewer, RendererTheme theme) {
		this.filterNode = viewer.newTextNode();
		this.root = theme.decorate(TAG, viewer, filterNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element) {
		if (element instanceof InlineByFilter) {
			InlineByFilter impl = (InlineByFilter) element;
			filterNode.setText(Utils.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS, MAX_FILTER_NAME));
		} else if (element instanceof InlineByPredefinedFilter) {
			InlineByPredefinedFilter impl = (InlineByPredefinedFilter) element;
			// When hidden, filterNode itself is returned rather than root, so the theme decoration
			// around it is not shown.
			if (!impl.getShowCreationContext()) {
				// the creation context is not to be shown, so render an empty node
				filterNode.setText("");
				return filterNode;
			}
			filterNode.setText(Utils.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS, MAX_FILTER_NAME));
		}
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element) {
		if (element instanceof InlineByFilter) {
			InlineByFilter impl = (InlineByFilter) element;
			return Utils.getToolTipText(Utils.toString(impl.getFilters()), MAX_TOOL_TIP_FILTERS);
		} else if (element instanceof InlineByPredefinedFilter) {
			InlineByPredefinedFilter impl = (InlineByPredefinedFilter) element;
			// The "Predefined: " prefix is what lets the tooltip tell a predefined filter apart
			// from a user filter with the same entries.
			return "Predefined: " + Utils.getToolTipText(Utils.toString(impl.getFilters()), MAX_TOOL_TIP_FILTERS);
		}
		// Reached only for an element of neither supported type; with assertions enabled this
		// fails, otherwise an empty tooltip is returned.
		assert false;
		return "";
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class[] getSupportedElements() {
		return new Class[] { InlineByFilter.class, InlineByPredefinedFilter.class };
	}

    @Override
    public String createContextDescription(ResourceNameElement element) {
        // Returning null means this creator contributes no description text for inline steps.
        return null;
    }

}
