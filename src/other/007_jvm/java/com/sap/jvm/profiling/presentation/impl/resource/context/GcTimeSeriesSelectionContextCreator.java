/*
 * Builds the context label, tooltip and description for a selection of GC time series, showing
 * each selected series by its attribute's short description. The private toString flattens the
 * selection into time-series indices, keeps at most the requested count, and maps each index
 * through GcTimeSeriesMetaData.ATTRIBUTE_FOR_TIMESERIES; Utils then formats the resulting names.
 * The constructor creates one text node and its theme-decorated root, which createRendererNode
 * rewrites and returns on every call, so the node only shows the latest element. The label carries
 * no prefix, just the formatted names.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.gc.Attribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesMetaData;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.List;

public final class GcTimeSeriesSelectionContextCreator implements ElementContextCreator {

	private static final String TAG                     = "context.selectedGcAttributes";

	private static final int MAX_RENDER_NAMES           = 3;
	private static final int MAX_NAME_LENGTH            = 20;
	private static final int MAX_TOOL_TIP_NAMES         = 20;

	private TextNode         attributesNode;
	private RendererNode     root;

	public GcTimeSeriesSelectionContextCreator(ModelViewer viewer, RendererTheme theme){
		this.attributesNode = viewer.newTextNode();
		this.root = theme.decorate(TAG, viewer, attributesNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element) {
		// Only SelectTimeSeriesElement is listed in getSupportedElements; any other element fails
		// at this cast.
		SelectTimeSeriesElement impl = (SelectTimeSeriesElement)element;
		//always render one more id, because ... will be used if more ids are coming.
		String[] attributeStrings = toString(impl, MAX_RENDER_NAMES+1);
		attributesNode.setText(Utils.getRenderText(attributeStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element) {
		SelectTimeSeriesElement impl = (SelectTimeSeriesElement)element;
		//always render one more id, because ... will be used if more ids are coming.
		String[] attributeStrings = toString(impl, MAX_TOOL_TIP_NAMES+1);
		return Utils.getToolTipText(attributeStrings, MAX_TOOL_TIP_NAMES);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class[] getSupportedElements() {
		return new Class[]{SelectTimeSeriesElement.class};
	}

	private String[] toString(SelectTimeSeriesElement impl, int max){
		// Indices are used in the order getTimeSeriesFlat returns them, so the displayed names
		// follow that list order without any sorting here.
		List<Integer> timeSeries = impl.getSelection().getTimeSeriesFlat();
		int size = Math.min(timeSeries.size(), max);
		String[] idStrings = new String[size];
		for(int i = 0;i<size;i++){
			// Each index is used directly as an array index, so it must lie within
			// ATTRIBUTE_FOR_TIMESERIES; for example index 2 yields
			// ATTRIBUTE_FOR_TIMESERIES[2].getShortDescription().
			Attribute<?> attribute = GcTimeSeriesMetaData.ATTRIBUTE_FOR_TIMESERIES[timeSeries.get(i)];
			idStrings[i] = attribute.getShortDescription();
		}
		return idStrings;
	}

	@Override
	public String createContextDescription(ResourceNameElement element) {
		SelectTimeSeriesElement impl = (SelectTimeSeriesElement)element;
		//always render one more id, because ... will be used if more ids are coming.
		String[] idStrings = toString(impl, MAX_RENDER_NAMES+1);
		// Same text as the rendered label, returned directly without updating attributesNode.
		return Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH);
	}

}
