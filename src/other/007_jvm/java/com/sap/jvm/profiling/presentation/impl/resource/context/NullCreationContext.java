package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.CreationContext;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Null context that provides no renderer node, tool tip or description.
 */
public final class NullCreationContext implements CreationContext {
    /**
     * Every getter returns null, so callers must check for null before rendering or showing text.
     */
    @Override
    public RendererNode getRendererNode() {
        return null;
    }

    @Override
    public String getToolTip() {
        return null;
    }

    @Override
    public String getContextDescription() {
        return null;
    }
}
