/*
 * Builds the context entry, tool tip and description for the two filter-combiner root elements
 * from their filter entities, formatted by Utils. The constructor decorates one text node into a
 * root. Every createRendererNode call overwrites that node's text and returns the same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.ElementWithFilterEntities;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomSelfAsRoots;
import com.sap.jvm.profiling.snapshot.elements.UseCalledFilterCombinerBottomTotalAsRoots;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Handles any element of type ElementWithFilterEntities; other types throw ClassCastException in
 * the casts.
 */
public class EntitySelectionContextCreator implements ElementContextCreator
  {
    private static final String TAG                  = "context.selectedFilterEntities";

    /**
     * Entry and description pass this count and MAX_ENTITY_NAME to Utils.getRenderText; the tool
     * tip passes only MAX_TOOL_TIP_ENTITIES.
     */
    private static final int    MAX_RENDER_ENTITIES  = 3;

    private static final int    MAX_ENTITY_NAME      = 20;

    private static final int    MAX_TOOL_TIP_ENTITIES = 20;

    private TextNode            entityNode;

    private RendererNode        root;

    public EntitySelectionContextCreator(ModelViewer viewer, RendererTheme theme)
      {
        this.entityNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, entityNode);
      }

    @Override
    public RendererNode createRendererNode(final ResourceNameElement element)
      {
        final ElementWithFilterEntities impl = (ElementWithFilterEntities) element;
        // Changing this text also changes what any earlier returned root shows, since it is the
        // same object.
        this.entityNode.setText(Utils.getRenderText(Utils.toString(impl.getEntities()), MAX_RENDER_ENTITIES, MAX_ENTITY_NAME));
        return this.root;
      }

    @Override
    public String createToolTip(final ResourceNameElement element)
      {
        final ElementWithFilterEntities impl = (ElementWithFilterEntities) element;
        return Utils.getToolTipText(Utils.toString(impl.getEntities()), MAX_TOOL_TIP_ENTITIES);
      }

    @Override
    public Class[] getSupportedElements()
      {
        // Total and self variants share one tag, so both render alike.
        return new Class[] { UseCalledFilterCombinerBottomTotalAsRoots.class, UseCalledFilterCombinerBottomSelfAsRoots.class };
      }

    @Override
    public String createContextDescription(final ResourceNameElement element)
      {
        final ElementWithFilterEntities impl = (ElementWithFilterEntities) element;
        // Same text as the renderer node, computed without modifying entityNode.
        return Utils.getRenderText(Utils.toString(impl.getEntities()), MAX_RENDER_ENTITIES, MAX_ENTITY_NAME);
      }
  }
