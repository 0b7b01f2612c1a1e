/*
 * Builds the context entry, tool tip and description for a file-name filter from the element's
 * names, formatted by Utils. The constructor decorates one text node once; each createRendererNode
 * call overwrites its text and returns that same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileName;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * The creator for selected file names.
 * 
 *
 */
public final class FileNameSelectionContextCreator implements ElementContextCreator
  {
    private static final String TAG                 = "context.selectedFileNames";

    /**
     * Passed with MAX_NAME_LENGTH to Utils.getRenderText for the entry and description; the tool
     * tip passes MAX_TOOL_TIP_NAMES to Utils.getToolTipText.
     */
    private static final int    MAX_RENDER_NAMES    = 3;

    private static final int    MAX_NAME_LENGTH     = 20;

    private static final int    MAX_TOOL_TIP_NAMES  = 20;

    private TextNode            nameNode;

    private RendererNode        root;

    /**
     * Constructor.
     * 
     * @param viewer
     *          the viewer
     * @param theme
     *          the renderer theme
     */
    public FileNameSelectionContextCreator(ModelViewer viewer, RendererTheme theme)
      {
        this.nameNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.nameNode);
      }

    @Override
    public RendererNode createRendererNode(final ResourceNameElement element)
      {
        final FilterByFileName impl = (FilterByFileName) element;
        // Unlike the other creators here, the names go through the two-argument Utils.toString
        // overload; the text set here is also seen through any root returned before.
        this.nameNode.setText(Utils.getRenderText(Utils.toString(impl.getNames(), ""), MAX_RENDER_NAMES, MAX_NAME_LENGTH));
        return this.root;
      }

    @Override
    public String createToolTip(final ResourceNameElement element)
      {
        final FilterByFileName impl = (FilterByFileName) element;
        // A non-FilterByFileName element throws ClassCastException at the cast.
        return Utils.getToolTipText(Utils.toString(impl.getNames(), ""), MAX_TOOL_TIP_NAMES);
      }

    @Override
    public Class[] getSupportedElements()
      {
        return new Class[] { FilterByFileName.class };
      }

    @Override
    public String createContextDescription(final ResourceNameElement element)
      {
        final FilterByFileName impl = (FilterByFileName) element;
        // Same text as the renderer node, without touching nameNode.
        return Utils.getRenderText(Utils.toString(impl.getNames(), ""), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
      }
  }
