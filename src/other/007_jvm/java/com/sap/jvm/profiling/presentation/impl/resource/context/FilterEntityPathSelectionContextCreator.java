/*
 * Builds the context entry, tool tip and description for an element that holds paths of filter
 * entities, writing each entity as its method filter's name. The entry and description share one
 * compact format: only the tail of each path and the first few paths, with ".." marking what is
 * left out. The tool tip uses larger limits and a multi-line, indented layout. One decorated text
 * node is rewritten on each createRendererNode call and returned inside the same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.ShiftByCalledFilterEntityTotalPath;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public class FilterEntityPathSelectionContextCreator implements ElementContextCreator
  {
    private static final String TAG        = "context.selectedFilterEntityPaths";

    /**
     * Paths, and entities per path, kept in the entry and description; the tool tip has its own
     * two limits.
     */
    private static final int    MAX_RENDER_PATHS  = 3;

    private static final int    MAX_RENDER_ENTITIES_PER_PATH = 2;

    private static final int    MAX_TOOL_TIP_PATHS = 10;

    private static final int    MAX_TOOL_TIP_ENTITIES_PER_PATH = 5;

    private TextNode            pathsNode;

    private RendererNode        root;

    public FilterEntityPathSelectionContextCreator(ModelViewer viewer, RendererTheme theme)
      {
        this.pathsNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.pathsNode);
      }

    @Override
    public RendererNode createRendererNode(final ResourceNameElement element)
      {
        this.pathsNode.setText(createRednererNodeText(element));
        return this.root;
      }

    /**
     * Joins paths with ',' and entities with '->', keeping the last MAX_RENDER_ENTITIES_PER_PATH
     * of each path. For paths [[A,B,C],[D]] the first is trimmed to "..->B->C" and the result is
     * "..->B->C,D"; with four paths ",.." is appended. An empty paths array gives "", and an empty
     * path adds only its separating comma.
     */
    private String createRednererNodeText(final ResourceNameElement element)
      {
        final ShiftByCalledFilterEntityTotalPath impl = (ShiftByCalledFilterEntityTotalPath) element;
        FilterEntity[][] paths = impl.getPaths();
        int nrOfPaths = Math.min(paths.length, MAX_RENDER_PATHS);
        StringBuilder text = new StringBuilder();

        for (int i = 0; i < nrOfPaths; i++)
          {
            if (i > 0)
              {
                text.append(',');
              }

            FilterEntity[] path = paths[i];
            int nrOfEntities = Math.min(path.length, MAX_RENDER_ENTITIES_PER_PATH);

            if (nrOfEntities < path.length)
              {
                text.append("..->");
              }

            for (int j = 0; j < nrOfEntities; j++)
              {
                if (j > 0)
                  {
                    text.append("->");
                  }

                // The offset picks the tail: for a path of length 3 with 2 entities shown, j=0
                // reads index 1 and j=1 reads index 2.
                FilterEntity entity = path[j + path.length - nrOfEntities];
                MethodFilter filter = entity.getFilter();

                if (filter == null)
                  {
                    text.append(I18n.___2("<none>"));
                  }
                else
                  {
                    text.append(filter.getName());
                  }
              }
          }

        if (nrOfPaths < paths.length)
          {
            text.append(",..");
          }

        return text.toString();
      }

    /**
     * Writes each kept entity on its own line indented by j+2 two-space units, so a path [A,B]
     * gives four spaces before A and six before B. Each line ends in '\n', so the extra '\n'
     * between paths leaves a blank line. A trimmed path starts with an indented "...", and more
     * than MAX_TOOL_TIP_PATHS paths end with an indented "...".
     */
    @Override
    public String createToolTip(final ResourceNameElement element)
      {
        final ShiftByCalledFilterEntityTotalPath impl = (ShiftByCalledFilterEntityTotalPath) element;
        FilterEntity[][] paths = impl.getPaths();
        int nrOfPaths = Math.min(paths.length, MAX_TOOL_TIP_PATHS);
        StringBuilder text = new StringBuilder();
        String indent = "  ";

        for (int i = 0; i < nrOfPaths; i++)
          {
            if (i > 0)
              {
                text.append('\n');
              }

            FilterEntity[] path = paths[i];
            int nrOfEntities = Math.min(path.length, MAX_TOOL_TIP_ENTITIES_PER_PATH);

            if (nrOfEntities < path.length)
              {
                text.append(indent + "...\n");
              }

            for (int j = 0; j < nrOfEntities; j++)
              {
                for (int k = 0; k < j + 2; k++)
                  {
                    text.append(indent);
                  }

                FilterEntity entity = path[j + path.length - nrOfEntities];
                MethodFilter filter = entity.getFilter();

                if (filter == null)
                  {
                    text.append(I18n.___2("<none>"));
                  }
                else
                  {
                    text.append(filter.getName());
                  }

                text.append('\n');
              }
          }

        if (nrOfPaths < paths.length)
          {
            text.append("\n   ...");
          }

        return text.toString();
      }

    @Override
    public Class[] getSupportedElements()
      {
        return new Class[] { ShiftByCalledFilterEntityTotalPath.class };
      }

    @Override
    public String createContextDescription(final ResourceNameElement element)
      {
        // Reuses the entry text without setting pathsNode.
        return createRednererNodeText(element);
      }
  }
