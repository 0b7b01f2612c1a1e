/*
 * Declares a context that yields a renderer node, a tooltip and a description for a given
 * profiling session.
 */
package com.sap.jvm.profiling.presentation.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public interface CreationContext {
	
	RendererNode getRendererNode(ProfilingSession session);
	
	String getToolTip(ProfilingSession session);

	String getContextDescription(ProfilingSession session);

}
