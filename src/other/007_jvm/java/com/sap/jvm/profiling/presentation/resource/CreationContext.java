package com.sap.jvm.profiling.presentation.resource;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Context of an action from which other components are derived.
 * 
 */
public interface CreationContext {

    /**
     * Returns a renderer node of the associated action context.
     * @return renderer node
     */
	public RendererNode getRendererNode();
    
	/**
	 * This method returns an optional description of the context.
	 * @return description of the context
	 */
	public String getContextDescription();
	
	/**
	 * Returns a (html) tool tip for this context.
	 * @return tool tip or <code>null</code>
	 */
	public String getToolTip();
}
