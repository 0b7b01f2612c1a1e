/*
 * Builds the context entry, tool tip and description for elements that use selected classes as
 * called or calling roots, each from the element's class list formatted by Utils. One text node is
 * decorated into a root at construction. Each createRendererNode call rewrites that node and
 * returns the same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCalledRoots;
import com.sap.jvm.profiling.snapshot.elements.UseClassesAsCallingRoots;
import com.sap.jvm.profiling.snapshot.elements.util.ClassesWithInlineBase;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * The creator for selected method classes.
 * 
 *
 */
public final class ClassSelectionContextCreator implements ElementContextCreator
  {
    private static final String TAG                 = "context.selectedClasses";

    /**
     * Used with a fixed 100 as the third argument to Utils.getRenderText for both the entry and
     * the description.
     */
    private static final int    MAX_RENDER_CLASSES  = 4;

    private static final int    MAX_TOOL_TIP_CLASSES = 20;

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
    public ClassSelectionContextCreator(ModelViewer viewer, RendererTheme theme)
      {
        this.classesNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, classesNode);
      }

    @Override
    public RendererNode createRendererNode(final ResourceNameElement element)
      {
        // Casts to ClassesWithInlineBase rather than to either class from getSupportedElements, so
        // these methods accept any element of that type; anything else throws ClassCastException.
        final ClassesWithInlineBase impl = (ClassesWithInlineBase) element;
        this.classesNode.setText(Utils.getRenderText(Utils.toString(impl.getClasses()), MAX_RENDER_CLASSES,
            100));
        return this.root;
      }

    @Override
    public String createToolTip(final ResourceNameElement element)
      {
        final ClassesWithInlineBase impl = (ClassesWithInlineBase) element;
        return Utils.getToolTipText(Utils.toString(impl.getClasses()), MAX_TOOL_TIP_CLASSES);
      }

    @Override
    public Class[] getSupportedElements()
      {
        // Two root kinds share this creator, so called and calling selections render under the
        // same tag.
        return new Class[] { UseClassesAsCalledRoots.class, UseClassesAsCallingRoots.class };
      }

    @Override
    public String createContextDescription(final ResourceNameElement element)
      {
        final ClassesWithInlineBase impl = (ClassesWithInlineBase) element;
        return Utils.getRenderText(Utils.toString(impl.getClasses()), MAX_RENDER_CLASSES, 100);
      }
  }
