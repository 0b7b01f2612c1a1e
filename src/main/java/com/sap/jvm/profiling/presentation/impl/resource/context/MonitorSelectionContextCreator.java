/*
 * Produces the label, tooltip and context description for an element that filters by monitors.
 * Each monitor is turned into "ClassName[objectId]" by the local toString helper, and those
 * strings go to the Utils formatting helpers with this class's limits. The constructor creates one
 * text node and its themed root; createRendererNode overwrites that node's text on each call and
 * returns the same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByMonitor;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class MonitorSelectionContextCreator implements ElementContextCreator {

	/*
	 * constants
	 */
	private static final String		TAG											= "context.selectedMonitors";
	/**
	 * Entry limit passed to Utils.getRenderText for the label.
	 */
	private static final int		MAX_RENDER_NAMES							= 3;
	/**
	 * Name length limit passed to Utils.getRenderText; it applies to the combined
	 * "ClassName[objectId]" string.
	 */
	private static final int		MAX_NAME_LENGTH								= 17;
	/**
	 * Entry limit passed to Utils.getToolTipText.
	 */
	private static final int		MAX_TOOL_TIP_NAMES							= 20;
	
	/*
	 * members
	 */
	private TextNode				nameNode;
	private RendererNode			root;
	
	/**
	 * constructor
	 */
	public MonitorSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		nameNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, nameNode);
	}
	
	// ##############################################################################################################
	//
	// Interface ElementContextCreator
	//
	// ##############################################################################################################

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		FilterByMonitor impl = (FilterByMonitor) element;
		// Monitors are read through the element's filter, not directly from the element.
		nameNode.setText(Utils.getRenderText(toString(impl.getFilter().getMonitors()), MAX_RENDER_NAMES, MAX_NAME_LENGTH));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterByMonitor impl = (FilterByMonitor) element;
		// The tooltip gets the same strings with no name-length limit.
		return Utils.getToolTipText(toString(impl.getFilter().getMonitors()), MAX_TOOL_TIP_NAMES);
	}

	@Override
	public Class[] getSupportedElements() {
		return new Class[] { FilterByMonitor.class };
	}
	
	/**
	 * Returns one string per monitor, in array order. The name overloads Object.toString by its
	 * parameter, so it does not override it.
	 */
	private static String[] toString(MonitorObject[] monitors) {
		String[] result = new String[monitors.length];
		
		for (int i = 0; i < result.length; i++) {
			// A monitor whose class is named Lock with object id 42 becomes "Lock[42]".
			result[i] = monitors[i].getClassObject().getName() + "[" + monitors[i].getObjectId() + "]";
		}
		
		return result;
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterByMonitor impl = (FilterByMonitor) element;
		// Same arguments as createRendererNode, so the description equals the label.
		return Utils.getRenderText(toString(impl.getFilter().getMonitors()), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
	}
}
