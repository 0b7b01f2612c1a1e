/*
 * Describes a FilterAllocatedArraysByRange element through its array length ranges. Both text
 * builders start from getSortedGroups, which sorts the ranges and merges neighbours that touch.
 * The node text joins at most 3 groups with commas, and the tooltip lists at most 20 groups, one
 * per line, under a localized heading. The constructor builds one text node and its themed root
 * once, and each render replaces the node's text.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.alloc.AbstractArrayLengthHistogramProvider;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByRange;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;
import com.sap.jvm.util.pair.IntPair;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Creates small description of the array length ranges that were selected
 *
 */
public final class LengthRangeSelectionContextCreator implements ElementContextCreator {

	/**
	 * Key handed to RendererTheme.decorate when the root node is built.
	 */
	private static final String TAG = "context.selectedLengthRanges"; //$NON-NLS-1$

    /**
     * Limit for post-fix shown in context.
     */
    private static final int MAX_RENDER_RANGES = 3; 

    /**
     * Limit for post-fix shown in tool tip.
     */
    private static final int MAX_TOOL_TIP_LENGTHS = 20;
    
    /**
     * Shared node whose text is replaced on each createRendererNode call.
     */
    private TextNode    rangesNode;
    private RendererNode root;
    
    /**
     * Constructs new object
     * 
     * @param viewer Model viewer of GUI node. Must not be <code>null</code>.
     * @param theme Theme to be used. Must not be <code>null</code>.
     */
    public LengthRangeSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        rangesNode = viewer.newTextNode(null);
        root = theme.decorate(TAG, viewer, rangesNode);
    }
    
    public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
        // The cast throws ClassCastException for any element other than the one type listed in
        // getSupportedElements.
        rangesNode.setText(getRenderText((FilterAllocatedArraysByRange)element));
        return root;
    }
    
    public String createToolTip(ResourceNameElement element, ProfilingSession session) {
        return getToolTipText((FilterAllocatedArraysByRange)element);
    }
        
        

    /**
     * {@inheritDoc}
     */
    @Override
    public Class[] getSupportedElements() {
        return new Class[]{FilterAllocatedArraysByRange.class};
    }
    
    private String getRenderText(FilterAllocatedArraysByRange base) {
        IntPair[] ranges = getSortedGroups(base);
        // The cap counts merged groups, not raw ranges, so touching ranges use up only one slot.
        int nrOfGroups = Math.min(MAX_RENDER_RANGES, ranges.length);
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < nrOfGroups; ++i) {
            if (i > 0) {
                result.append(","); //$NON-NLS-1$
            }
            // For five groups, the result is the first three short ranges joined by commas,
            // followed by ",...".
            result.append(AbstractArrayLengthHistogramProvider.getShortRange(ranges[i]));
        }
        if (nrOfGroups < ranges.length) {
            result.append(",..."); //$NON-NLS-1$
        }
        return result.toString();
    }
    
    private String getToolTipText(FilterAllocatedArraysByRange base) {
        IntPair[] ranges = getSortedGroups(base);
        int nrOfGroups = Math.min(MAX_TOOL_TIP_LENGTHS, ranges.length);
        // Each group then follows on its own line, indented by four spaces.
        StringBuilder result = new StringBuilder(I18n.___2("Includes arrays of the following length:")); //$NON-NLS-1$
        for (int i = 0; i < nrOfGroups; ++i) {
            result.append("\n    "); //$NON-NLS-1$
            result.append(AbstractArrayLengthHistogramProvider.getToolTipForRange(ranges[i]));
        }
        if (nrOfGroups < ranges.length) {
            // Marks that more groups exist than MAX_TOOL_TIP_LENGTHS.
            result.append("\n   ..."); //$NON-NLS-1$
        }
        return result.toString();
    }
    
    private IntPair[] getSortedGroups(FilterAllocatedArraysByRange base) {
        IntPair[] ranges = base.getRanges();
        // Sorts the array returned by getRanges in place, using IntPair's natural ordering.
        Arrays.sort(ranges);
        
        ArrayList<IntPair> result = new ArrayList<IntPair>();
        
        IntPair lastRange = null;
        for (IntPair range : ranges) {
            // In sorted order, a range merges into the running group when its start equals the
            // group's end. Thus (0,10),(10,20),(30,40) become (0,20) and (30,40), and ranges with
            // any gap stay separate.
            if (lastRange != null && lastRange.getSecond() == range.getFirst()) {
                // extend
                lastRange = new IntPair(lastRange.getFirst(), range.getSecond());
            } else {
                if (lastRange != null) {
                    // The previous group is complete once a range does not continue it.
                    result.add(lastRange);
                }
                lastRange = range;
            }
        }
        // Adds the last running group, which the loop itself never stores.
        result.add(lastRange);
        
        return result.toArray(new IntPair[result.size()]);
    }

    public String createContextDescription(ResourceNameElement element,
            ProfilingSession session) {
        // The description is the same comma-separated text as the node, with the same cap of 3
        // groups.
        return getRenderText((FilterAllocatedArraysByRange)element);
    }

  

    
    
}
