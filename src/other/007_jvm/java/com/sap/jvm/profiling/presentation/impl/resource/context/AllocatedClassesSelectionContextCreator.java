/*
 * Builds the context entry, tool tip and description for an element that filters allocated objects
 * by class, each from the element's class list formatted by Utils. The constructor decorates one
 * text node into a root once. Every createRendererNode call rewrites that node's text and hands
 * back the same root, so a root obtained earlier shows the text of the latest call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByClass;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * A creator for the context of selected classes (FQN) of allocated memory.
 * 
 *
 */
public final class AllocatedClassesSelectionContextCreator implements ElementContextCreator
  {
    private static final String TAG                        = "context.selectedAllocatedClasses";

    /**
     * Limit passed to Utils.getRenderText for the entry and the description; the tool tip uses the
     * larger MAX_TOOL_TIP_CLASSES instead.
     */
    private static final int    MAX_RENDER_CLASSES         = 4;

    private static final int    MAX_TOOL_TIP_CLASSES       = 20;

    private TextNode            classesNode;

    private RendererNode        root;

    /**
     * Constructor.
     * 
     * @param viewer
     *          the viewer
     * @param theme
     *          the renderer theme
     */
    public AllocatedClassesSelectionContextCreator(ModelViewer viewer, RendererTheme theme)
      {
        this.classesNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, classesNode);
      }

    @Override
    public RendererNode createRendererNode(final ResourceNameElement element)
      {
        final FilterAllocatedObjectByClass impl = (FilterAllocatedObjectByClass) element;
        // The cast throws ClassCastException for any element not of the type named in
        // getSupportedElements. The third argument is a literal 100 here, where the filter
        // creators pass a name-length constant.
        this.classesNode.setText(Utils.getRenderText(Utils.toString(impl.getClasses()), MAX_RENDER_CLASSES,
            100));
        return this.root;
      }

    @Override
    public String createToolTip(final ResourceNameElement element)
      {
        final FilterAllocatedObjectByClass impl = (FilterAllocatedObjectByClass) element;
        return Utils.getToolTipText(Utils.toString(impl.getClasses()), MAX_TOOL_TIP_CLASSES);
      }

    @Override
    public Class[] getSupportedElements()
      {
        return new Class[] { FilterAllocatedObjectByClass.class };
      }

    @Override
    public String createContextDescription(final ResourceNameElement element)
      {
        final FilterAllocatedObjectByClass impl = (FilterAllocatedObjectByClass) element;
        return Utils.getRenderText(Utils.toString(impl.getClasses()), MAX_RENDER_CLASSES, 100);
      }
  }
