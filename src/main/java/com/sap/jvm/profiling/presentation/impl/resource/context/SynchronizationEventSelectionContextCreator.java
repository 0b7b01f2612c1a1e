/*
 * Produces the renderer node, tooltip and description for blocked-event and blocking-event
 * filters. Both are handled through their shared abstract filter type, and each event is shown
 * only by its numeric index. The entries are passed to Utils with a name-length limit of 17. A
 * single themed root is built in the constructor and its text node is rewritten on every
 * createRendererNode call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.AbstractFilterBySynchronizationEvent;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedEvent;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingEvent;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class SynchronizationEventSelectionContextCreator implements ElementContextCreator {

	private static final String TAG = "context.selectedSynchronizationEvents";

	private static final int MAX_RENDER_NAMES = 3;
	private static final int MAX_NAME_LENGTH = 17;
	private static final int MAX_TOOL_TIP_NAMES = 20;

	private RendererNode root;
	private TextNode nameNode;

	public SynchronizationEventSelectionContextCreator(
			ModelViewer viewer,
			RendererTheme theme) {

		this.nameNode = viewer.newTextNode(null);

		this.root = theme.decorate(TAG, viewer, this.nameNode);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// Casting to the abstract type lets both supported classes share one code path; the events
		// come from the nested filter object, not the element itself.
		AbstractFilterBySynchronizationEvent impl = (AbstractFilterBySynchronizationEvent) element;
		nameNode.setText(Utils.getRenderText(toString(impl.getFilter().getEvents()), MAX_RENDER_NAMES, MAX_NAME_LENGTH));

		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		AbstractFilterBySynchronizationEvent impl = (AbstractFilterBySynchronizationEvent) element;
		return Utils.getToolTipText(toString(impl.getFilter().getEvents()), MAX_TOOL_TIP_NAMES);
	}

	/**
	 * These two classes are the element types this creator is registered for; the casts above
	 * assume one of them.
	 */
	public Class[] getSupportedElements() {
		return new Class[] {
			FilterByBlockedEvent.class,
			FilterByBlockingEvent.class
		};
	}

	/**
	 * Every event is converted with no cap here, so an index of 42 simply becomes "42". Limiting
	 * the count is left to Utils.
	 */
	private static String[] toString(SynchronizationEventId[] events) {
		String[] result = new String[events.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = Long.toString(events[i].getIndex());
		}
		return result;
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		AbstractFilterBySynchronizationEvent impl = (AbstractFilterBySynchronizationEvent) element;
		// Returns the same text the renderer node shows, without touching nameNode.
		return Utils.getRenderText(toString(impl.getFilter().getEvents()), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
	}

}
