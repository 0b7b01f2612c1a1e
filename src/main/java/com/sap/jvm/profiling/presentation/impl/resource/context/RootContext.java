package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.CreationContext;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * An {@link CreationContext} representing the root context.
 */
public final class RootContext implements CreationContext {

	private final Snapshot snapshot;

	/**
	 * Creates a new {@code RootContext} using the provided snapshot.
	 * 
	 * @param snapshot
	 *            The snapshot.
	 */
	public RootContext(Snapshot snapshot) {
		this.snapshot = snapshot;
	}

	public RendererNode getRendererNode(ProfilingSession session) {
		return null;
	}
	
	/**
	 * A null snapshot gives an empty tool tip rather than null; otherwise the snapshot name fills
	 * the {0} slot. Node and description are always null.
	 */
	public String getToolTip(ProfilingSession session) {
		return snapshot != null ? I18n.___2("Snapshot:\n    {0}\n", new Object[] { snapshot.getName() }) : "";
	}
	
	public String getContextDescription(ProfilingSession session) {
		return null;
	}

}
