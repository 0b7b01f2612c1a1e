package com.sap.jvm.profiling.presentation.resource;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Creator that transforms an arbitrary {@link ResourceNameElement} into a {@link CreationContext}
 * in order to get a related {@link RendererNode}.
 * This interface has to be implemented by resources, because each resource knows where it is used and
 * therefore it can define the context specific parts. 
 */
public interface ElementContextCreator {
    
	/**
	 * Returns the supported instances of the {@link ResourceNameElement}.
	 * @return array of supported instances
	 */
	public Class[] getSupportedElements();
	
	/**
	 * Creates a {@link RendererNode} according to the context given with <code>element</code>.
	 * @param element the element which is the context for the new {@link RendererNode}
	 * @return new RendererNode
	 */
	public RendererNode createRendererNode(ResourceNameElement element);
	
	/**
	 * Create optional description for <code>element</code> in context.
	 * @param element the element which is described
	 * @return description or <code>null</code>
	 */
	public String createContextDescription(ResourceNameElement element);
	
	/**
	 * Creates a (html) tool tip for <code>element</code> in context.
	 * @param element the element which is the context for the new {@link RendererNode}
	 * @return tool tip or <code>null</code>
	 */
	public String createToolTip(ResourceNameElement element);
}
