package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * An {@link ElementContextCreator} for parameter value filters.
 */
public final class ParameterValueSelectionContextCreator implements ElementContextCreator {

	/** The context ID for parameter value filters. */
	private static final String TAG = "context.selectedParameterValues";
	/** Maximum count of parameter values to render. */
	private static final int MAX_RENDER_VALUES = 3;
	/** Maximum length of a parameter value. */
	private static final int MAX_VALUE_NAME = 25;
	/** Maximum count of parameter values in tool tips. */
	private static final int MAX_TOOL_TIP_VALUES = 20;

	/**
	 * The text node and decorated root are built once and shared; each createRendererNode call
	 * replaces the text, so roots returned earlier change too.
	 */
	private TextNode valueNode;
	private RendererNode root;

	/**
	 * Creates a new {@linkplain ParameterValueSelectionContextCreator} using
	 * the provided viewer and theme.
	 * 
	 * @param viewer
	 *            The viewer.
	 * @param theme
	 *            The theme.
	 */
	public ParameterValueSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		this.valueNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, valueNode);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// The element must be a FilterByParameterValues, the only class this creator declares.
		FilterByParameterValues valueFilter = ((FilterByParameterValues)element);
		valueNode.setText(Utils.getRenderText(Utils.toString(valueFilter.getValues()), MAX_RENDER_VALUES, MAX_VALUE_NAME));
		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterByParameterValues valueFilter = ((FilterByParameterValues)element);
		return Utils.getToolTipText(Utils.toString(valueFilter.getValues()), MAX_TOOL_TIP_VALUES);
	}

	public Class[] getSupportedElements() {
		return new Class[] { FilterByParameterValues.class };
	}

	/**
	 * Builds the same text as createRendererNode without touching the shared node.
	 */
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterByParameterValues valueFilter = ((FilterByParameterValues)element);
		return Utils.getRenderText(Utils.toString(valueFilter.getValues()), MAX_RENDER_VALUES, MAX_VALUE_NAME);
	}

}
