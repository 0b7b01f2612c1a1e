package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.CreationContext;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * An element context is the implementation of a creation context that connects an {@link ElementContextCreator} with
 * the corresponding {@link ResourceNameElement} that needs to be described at some place.
 * 
 */
public final class ElementContext implements CreationContext {

	/**
	 * The creator may serve many contexts. Shared creators reuse one text node, so a node returned
	 * here can be rewritten when another context of the same creator is rendered.
	 */
	private final ElementContextCreator creator;
	private final ResourceNameElement element;

	/**
	 * Creates a new {@link ElementContext} instance for the given {@link ResourceNameElement} and the given
	 * {@link ElementContextCreator}.
	 * 
	 * @param creator
	 *            The creator that should be used to create instances.
	 * @param element
	 *            The resource name element that should be described.
	 */
	public ElementContext(ElementContextCreator creator, ResourceNameElement element) {
		this.creator = creator;
		this.element = element;
	}

	@Override
	public RendererNode getRendererNode(ProfilingSession session) {
		// Evaluated on each call rather than cached, so the result always reflects the element's
		// current state.
		return creator.createRendererNode(element, session);
	}

	@Override
	public String getToolTip(ProfilingSession session) {
		return creator.createToolTip(element, session);
	}

	@Override
	public String getContextDescription(ProfilingSession session) {
		return creator.createContextDescription(element, session);
	}

}
