/*
 * Builds the context label, tooltip and description for a selection that filters by invocation
 * ids. Each public method casts the element to FilterByInvocationIds, converts its ids with
 * Utils.toString, and lets Utils format them, passing a limit of three ids and a name length of 25
 * for the label and description, and twenty ids for the tooltip. The single text node and themed
 * root made in the constructor are reused and rewritten on every createRendererNode call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByInvocationIds;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class InvocationIdSelectionContexCreator implements ElementContextCreator {

	private static final String TAG                     = "context.selectedInvocationIds";

	private static final int MAX_RENDER_IDS            = 3;
	private static final int MAX_ID_NAME               = 25;
	private static final int MAX_TOOL_TIP_IDS           = 20;

	private TextNode         idNode;
	private RendererNode     root;

	public InvocationIdSelectionContexCreator(ModelViewer viewer, RendererTheme theme){
		this.idNode = viewer.newTextNode();
		this.root = theme.decorate(TAG, viewer, idNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element) {
		FilterByInvocationIds impl = (FilterByInvocationIds)element;
		// No prefix is cut here; the full id set goes to Utils.toString and the count limit is
		// left to getRenderText.
		idNode.setText(Utils.getRenderText(Utils.toString(impl.getInvocationIds()), MAX_RENDER_IDS,MAX_ID_NAME));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element) {
		FilterByInvocationIds impl =(FilterByInvocationIds)element;
		// Same conversion as the label, but with the larger tooltip limit of twenty ids.
		return Utils.getToolTipText(Utils.toString(impl.getInvocationIds()), MAX_TOOL_TIP_IDS);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class[] getSupportedElements() {
		return new Class[]{FilterByInvocationIds.class};
	}

    @Override
    public String createContextDescription(ResourceNameElement element) {
        FilterByInvocationIds impl =(FilterByInvocationIds)element;
        // Same string as the label set in createRendererNode, produced without touching idNode.
        return Utils.getRenderText(Utils.toString(impl.getInvocationIds()), MAX_RENDER_IDS,MAX_ID_NAME);
    }

}
