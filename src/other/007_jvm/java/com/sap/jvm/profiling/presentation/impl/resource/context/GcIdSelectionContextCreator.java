/*
 * Builds the context label, tooltip and description shown for a selection that filters by
 * garbage-collection ids. Each public method casts the element to FilterByGcId, turns a bounded
 * prefix of its ids into decimal strings via the private toString, and hands them to Utils for
 * formatting. One TextNode and its theme-decorated root are built once in the constructor and
 * reused, so every createRendererNode call overwrites the text and returns the same root node.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcId;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class GcIdSelectionContextCreator implements ElementContextCreator {

	private static final String TAG                     = "context.selectedGcIds";

	private static final int MAX_RENDER_NAMES           = 3;
	private static final int MAX_NAME_LENGTH            = 20;
	private static final int MAX_TOOL_TIP_NAMES         = 20;

	/**
	 * Shared across calls: holds only the text of the element most recently rendered.
	 */
	private TextNode         idNode;
	private RendererNode     root;

	public GcIdSelectionContextCreator(ModelViewer viewer, RendererTheme theme){
		this.idNode = viewer.newTextNode();
		// theme.decorate wraps idNode under the TAG key, and this wrapper, not idNode itself, is
		// what createRendererNode returns.
		this.root = theme.decorate(TAG, viewer, idNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element) {
		// The cast throws ClassCastException for any element other than the FilterByGcId type
		// listed in getSupportedElements.
		FilterByGcId impl = (FilterByGcId)element;
		//always render one more id, because ... will be used if more ids are coming.
		String[] idStrings = toString(impl, MAX_RENDER_NAMES+1);
		idNode.setText(I18n._t(I18n.TextType.XFLD, "GCs: {0}",Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH)));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element) {
		FilterByGcId impl =(FilterByGcId)element;
		//always render one more id, because ... will be used if more ids are coming.
		String[] idStrings = toString(impl, MAX_TOOL_TIP_NAMES+1);
		return Utils.getToolTipText(idStrings, MAX_TOOL_TIP_NAMES);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class[] getSupportedElements() {
		return new Class[]{FilterByGcId.class};
	}

	private String[] toString(FilterByGcId impl, int max){
		long[] ids = impl.getIds();
		// Caps the conversion at max so only ids that can be shown are formatted; with 10 ids and
		// max 4, only the first four become strings, in the order getIds returns them.
		int size = Math.min(ids.length, max);
		String[] idStrings = new String[size];
		for(int i = 0;i<size;i++){
			idStrings[i] = Long.toString(ids[i]);
		}
		return idStrings;
	}

	@Override
	public String createContextDescription(ResourceNameElement element) {
		FilterByGcId impl =(FilterByGcId)element;
		//always render one more id, because ... will be used if more ids are coming.
		String[] idStrings = toString(impl, MAX_RENDER_NAMES+1);
		// Produces the same text as createRendererNode but returns it as a string and leaves
		// idNode untouched.
		return I18n._t(I18n.TextType.XFLD, "GCs: {0}",Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH));
	}
}
