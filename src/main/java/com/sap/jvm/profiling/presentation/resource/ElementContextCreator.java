package com.sap.jvm.profiling.presentation.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * An Creator for {@link CreationContext}s for a specific
 * {@link ResourceNameElement} class or families.
 */
public interface ElementContextCreator {

    /**
     * These elements are supported
     * 
     * @return an array of supported elements
     */
    public Class[] getSupportedElements();

    /**
     * Create a {@link RendererNode} for <code>element</code>
     * 
     * @param element
     *            the element
     * @param session
     *            the current profiling session
     * @return the created renderer node
     */
    public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session);

    /**
     * Create a tool tip for <code>element</code>
     * 
     * @param element
     *            the element
     * @param session
     *            the current profiling session
     * @return the created tool tip
     */
    public String createToolTip(ResourceNameElement element, ProfilingSession session);

    /**
     * Creates the context to describe <code>element</code>
     * 
     * @param element
     *            the element
     * @param session
     *            the current profiling session
     * @return the string describing <code>element</code>
     */
    public String createContextDescription(ResourceNameElement element, ProfilingSession session);
}
