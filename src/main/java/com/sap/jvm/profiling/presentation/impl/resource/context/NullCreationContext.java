/*
 * Creation context with no UI content: each of its three methods returns null, so callers must
 * accept null for the node, the tooltip and the description.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.CreationContext;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * An {@link CreationContext} without UI elements.
 */
public final class NullCreationContext implements CreationContext {

	public RendererNode getRendererNode(ProfilingSession session) {
		return null;
	}

	public String getToolTip(ProfilingSession session) {
		return null;
	}

	public String getContextDescription(ProfilingSession session) {
		return null;
	}

}
