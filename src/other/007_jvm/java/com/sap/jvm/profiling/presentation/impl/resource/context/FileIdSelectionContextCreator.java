/*
 * Builds the context entry, tool tip and description for a file-id filter, showing each selected
 * id as its display id followed by its file descriptor. A private helper pairs the two arrays and
 * cuts them to the wanted count before Utils formats the result. The one text node decorated in
 * the constructor is rewritten on every createRendererNode call and returned inside the same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByFileId;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * The creator for selected file ids.
 * 
 *
 */
public final class FileIdSelectionContextCreator implements ElementContextCreator
  {
    private static final String TAG                 = "context.selectedFileIds";

    private static final int    MAX_RENDER_NAMES    = 3;

    private static final int    MAX_NAME_LENGTH     = 20;

    private static final int    MAX_TOOL_TIP_NAMES  = 20;

    private TextNode            idNode;

    private RendererNode        root;

    /**
     * Constructor.
     * 
     * @param viewer
     *          the viewer
     * @param theme
     *          the renderer theme
     */
    public FileIdSelectionContextCreator(ModelViewer viewer, RendererTheme theme)
      {
        this.idNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.idNode);
      }

    @Override
    public RendererNode createRendererNode(final ResourceNameElement element)
      {
        final FilterByFileId impl = (FilterByFileId) element;
        // Trimmed here to MAX_RENDER_NAMES, the same count then given to Utils.getRenderText.
        String[] idStrings = toString(impl, MAX_RENDER_NAMES);
        this.idNode.setText(Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH));
        return this.root;
      }

    @Override
    public String createToolTip(final ResourceNameElement element)
      {
        final FilterByFileId impl = (FilterByFileId) element;
        // At most MAX_TOOL_TIP_NAMES ids ever reach Utils.getToolTipText.
        String[] idStrings = toString(impl, MAX_TOOL_TIP_NAMES);
        return Utils.getToolTipText(idStrings, MAX_TOOL_TIP_NAMES);
      }

    @Override
    public Class[] getSupportedElements()
      {
        return new Class[] { FilterByFileId.class };
      }

    /**
     * Builds strings by index from getDisplayIds and getFds for the first min(fds.length, max)
     * pairs; for display ids {7, 8} and fds {12, 13} with max 3 the result is {"7 (FD 12)", "8 (FD
     * 13)"}. The display-id array must be at least that long, or ArrayIndexOutOfBoundsException
     * follows.
     */
    private String[] toString(FilterByFileId filter, int max)
      {
        long[] dispIds = filter.getDisplayIds();
        long[] fds = filter.getFds();
        int size = Math.min(fds.length, max);
        String[] idStrings = new String[size];

        for (int i = 0; i < size; i++)
          {
            idStrings[i] = dispIds[i] + " (FD " + fds[i] + ")";
          }

        return idStrings;
      }

    @Override
    public String createContextDescription(final ResourceNameElement element)
      {
        final FilterByFileId impl = (FilterByFileId) element;
        String[] idStrings = toString(impl, MAX_RENDER_NAMES);
        return Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH);
      }
  }
