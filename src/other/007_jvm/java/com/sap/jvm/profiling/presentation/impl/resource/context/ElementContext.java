/*
 * Pairs one creator with one resource name element and forwards each getter to the creator on
 * every call, caching nothing. The creators here reuse one text node each, so calling
 * getRendererNode again rewrites the text the returned node shows. This holds even when the call
 * comes from another ElementContext that shares the creator.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.CreationContext;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * The current context for a resource name element, i.e. the context name element value shown
 * in UI as context entry.
 * 
 *
 */
public final class ElementContext implements CreationContext
  {
    private final ElementContextCreator creator;

    private final ResourceNameElement   element;

    public ElementContext(ElementContextCreator creator, ResourceNameElement element)
      {
        this.creator = creator;
        this.element = element;
      }

    @Override
    public RendererNode getRendererNode()
      {
        // Each call re-renders; the creator hands back its shared root.
        return this.creator.createRendererNode(this.element);
      }

    @Override
    public String getToolTip()
      {
        return this.creator.createToolTip(this.element);
      }

    public String getContextDescription()
      {
        return this.creator.createContextDescription(this.element);
      }
  }
