/*
 * Produces the label, tooltip and context description for an element that filters by one method
 * parameter. Each method wraps the parameter name in a one-element array and passes it to the
 * Utils formatting helpers with this class's limits. As in the other creators, one text node and
 * its themed root are created once, and createRendererNode overwrites the text and returns that
 * root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class MethodParameterSelectionContextCreator implements ElementContextCreator {

	/*
	 * constants
	 */
	private static final String		TAG											= "context.selectedMethodParameters";
	/**
	 * Entry limit passed to Utils; the input array here always has one entry, so the count is
	 * never reached.
	 */
	private static final int		MAX_RENDER_PARAMETERS						= 3;
	/**
	 * Name length limit passed to Utils.getRenderText for the single parameter name.
	 */
	private static final int		MAX_PARAMETER_NAME							= 17;
	/**
	 * Entry limit passed to Utils.getToolTipText, likewise above the single entry it receives.
	 */
	private static final int		MAX_TOOL_TIP_PARAMETERS						= 20;
	
	/*
	 * members
	 */
	private TextNode				parameterNode;
	private RendererNode			root;
	
	/**
	 * constructor
	 */
	public MethodParameterSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		parameterNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, parameterNode);
	}
	
	

	// ##############################################################################################################
	//
	// Interface ElementContextCreator
	//
	// ##############################################################################################################

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		FilterByMethodParameter impl = (FilterByMethodParameter) element;
		// Only the single parameter name is passed, wrapped so the same Utils helpers used for
		// multi-name selections can format it.
		parameterNode.setText(Utils.getRenderText(new String[] { impl.getMethodParameterName() }, MAX_RENDER_PARAMETERS, MAX_PARAMETER_NAME));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterByMethodParameter impl = (FilterByMethodParameter) element;
		// The tooltip gets the same one-name array but no name-length limit.
		return Utils.getToolTipText(new String[] { impl.getMethodParameterName() }, MAX_TOOL_TIP_PARAMETERS);
	}

	@Override
	public Class[] getSupportedElements() {
		return new Class[] { FilterByMethodParameter.class };
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterByMethodParameter impl = (FilterByMethodParameter) element;
		// Same arguments as createRendererNode, so the description matches the label.
		return Utils.getRenderText(new String[] { impl.getMethodParameterName() }, MAX_RENDER_PARAMETERS, MAX_PARAMETER_NAME);	
	}
}
