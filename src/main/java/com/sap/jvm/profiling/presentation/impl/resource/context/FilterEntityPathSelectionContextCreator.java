package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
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

public class FilterEntityPathSelectionContextCreator implements ElementContextCreator {

	/**
	 * Key handed to RendererTheme.decorate when the root node is built.
	 */
	private static final String TAG = "context.selectedFilterEntityPaths"; //$NON-NLS-1$

    /**
     * Caps for the one-line text: at most 3 paths, each cut to its last 2 entities.
     */
    private static final int MAX_RENDER_PATHS = 3; 

    
    private static final int MAX_RENDER_ENTITIES_PER_PATH = 2;

        
    /**
     * Caps for the multi-line tooltip: at most 10 paths, each cut to its last 5 entities.
     */
    private static final int MAX_TOOL_TIP_PATHS = 10; 
        
    private static final int MAX_TOOL_TIP_ENTITIES_PER_PATH = 5;
        
    
    /**
     * Created once in the constructor; its text is replaced on every createRendererNode call.
     */
    private TextNode    pathsNode;
    /**
     * Theme decoration around pathsNode, built once and returned unchanged by every
     * createRendererNode call.
     */
    private RendererNode root;
    
    /**
     * Constructs new object
     * 
     * @param viewer Model viewer of GUI node. Must not be <code>null</code>.
     * @param theme Theme to be used. Must not be <code>null</code>.
     */
    public FilterEntityPathSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        pathsNode = viewer.newTextNode(null);
        root = theme.decorate(TAG, viewer, pathsNode);
    }
    
    public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
        // The text must be set before root is returned, because the same root object is handed out
        // for every element.
        pathsNode.setText(createRednererNodeText(element, session));
        return root;
    }
    
    private String createRednererNodeText(ResourceNameElement element, ProfilingSession session) {

        // Any element of another type throws ClassCastException here; getSupportedElements lists
        // only this type.
        ShiftByCalledFilterEntityTotalPath impl = (ShiftByCalledFilterEntityTotalPath)element;
        FilterEntity[][] paths = impl.getPaths();
        int nrOfPaths = Math.min(paths.length, MAX_RENDER_PATHS);
        StringBuilder text = new StringBuilder();
        
        // collect names
        for (int i = 0; i < nrOfPaths; ++i) {
            if (i > 0) {
                // Paths are joined by a bare comma with no space.
                text.append(',');
            }
            
            // collect entities of path
            FilterEntity[] path = paths[i];
            int nrOfEntities = Math.min(path.length, MAX_RENDER_ENTITIES_PER_PATH);
            // A path longer than the cap gets a leading "..->" so the shown tail reads as the end
            // of a longer chain.
            if (nrOfEntities < path.length) {
                text.append("..->"); //$NON-NLS-1$
            }
            
            for (int j = 0; j < nrOfEntities; ++j) {
                if (j > 0) {
                    text.append("->"); //$NON-NLS-1$
                }
                
                
                // The offset selects the last nrOfEntities entries: for a path of 5 with
                // nrOfEntities 2, j=0 reads index 3 and j=1 reads index 4. Paths [A,B,C] and [D]
                // therefore render as "..->B->C,D".
                FilterEntity entity = path[j + path.length - nrOfEntities];
                MethodFilter filter = entity.getFilter();
                
                if (filter == null) {
                    text.append(I18n.___2("<none>"));
                } else {
                    text.append(filter.getName());
                }
            }
        }
        // The trailing ",.." shows that more paths exist than MAX_RENDER_PATHS allows.
        if (nrOfPaths < paths.length) {
            text.append(",.."); //$NON-NLS-1$
        }
        return text.toString();
    }
    
    public String createToolTip(ResourceNameElement element, ProfilingSession session) {
       
        ShiftByCalledFilterEntityTotalPath impl = (ShiftByCalledFilterEntityTotalPath)element;
        FilterEntity[][] paths = impl.getPaths();
        int nrOfPaths = Math.min(paths.length, MAX_TOOL_TIP_PATHS);
        StringBuilder text = new StringBuilder();
        
        // collect names
        String indent = "  "; //$NON-NLS-1$
        for (int i = 0; i < nrOfPaths; ++i) {
            
            if (i > 0) {
                // Every entity line already ends in a newline, so this extra one leaves a blank
                // line between path blocks.
                text.append('\n');
            }
            
            // collect entities of path
            FilterEntity[] path = paths[i];
            int nrOfEntities = Math.min(path.length, MAX_TOOL_TIP_ENTITIES_PER_PATH);
            if (nrOfEntities < path.length) {
                text.append(indent + "...\n"); //$NON-NLS-1$
            }
            
            for (int j = 0; j < nrOfEntities; ++j) {
                
                // The indent grows by one unit per entity, from 2 units for the first shown
                // entity, giving a stepped view down the path.
                for (int k = 0; k < j + 2; ++k) {
                    text.append(indent);
                }
                
                FilterEntity entity = path[j + path.length - nrOfEntities];
                MethodFilter filter = entity.getFilter();
                
                if (filter == null) {
                    text.append(I18n.___2("<none>"));
                } else {
                    text.append(filter.getName());
                }
                
                text.append('\n');
            }
        }
        if (nrOfPaths < paths.length) {
            // This line appears when more than MAX_TOOL_TIP_PATHS paths exist.
            text.append("\n   ..."); //$NON-NLS-1$
        }
        return text.toString();
    }
        
        

    /**
     * {@inheritDoc}
     */
    @Override
    public Class[] getSupportedElements() {
        return new Class[]{ShiftByCalledFilterEntityTotalPath.class};
    }
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String createContextDescription(ResourceNameElement element,
            ProfilingSession session) {
        // Reuses the one-line node text, so the description has the same caps and markers.
        return createRednererNodeText(element, session);
    }

}
