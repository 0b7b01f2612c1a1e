/*
 * Builds the context label, tooltip and description for a filter that selects allocated arrays by
 * exact lengths. The lengths are sorted, then getGroupLengths collapses runs of consecutive values
 * into from-to groups, writing at most as many groups as the froms and tos arrays hold and
 * returning one more than that when values remain. The label shows up to three groups in brackets
 * such as [1-3,7,9], the tooltip up to twenty, one per line, each followed by an ellipsis when
 * groups were cut. One text node and themed root are reused across createRendererNode calls.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.Arrays;

public final class LengthSelectionContextCreator implements ElementContextCreator {

	private static final String TAG                   = "context.selectedLengths";

	private static final int    MAX_RENDER_LENGTHS    = 3;
	private static final int    MAX_TOOL_TIP_LENGTHS  = 20;

	private TextNode            lengthsNode;
	private RendererNode        root;

	public LengthSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		this.lengthsNode = viewer.newTextNode();
		this.root = theme.decorate(TAG, viewer, lengthsNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element) {
		lengthsNode.setText(getRenderText((FilterAllocatedArraysByLength)element));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element) {
		return getToolTipText((FilterAllocatedArraysByLength)element);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class[] getSupportedElements() {
		return new Class[]{FilterAllocatedArraysByLength.class};
	}

	private String getRenderText(FilterAllocatedArraysByLength base){
		int[] lengths = getSortedLengths(base);
		// Sizing froms and tos to the display limit is what bounds how many groups getGroupLengths
		// computes.
		int[] froms = new int[MAX_RENDER_LENGTHS];
		int[] tos = new int[MAX_RENDER_LENGTHS];
		int nrOfGroups = getGroupLengths(lengths, froms, tos);
		StringBuilder result = new StringBuilder("[");
		// nrOfGroups can be one larger than the arrays, so the loop is capped to stay in bounds.
		for (int i = 0; i < Math.min(MAX_RENDER_LENGTHS, nrOfGroups); i++) {
			if (i > 0) {
				result.append(",");
			}
			result.append(froms[i]);
			if (froms[i] != tos[i]) {
				result.append('-');
				result.append(tos[i]);
			}
		}
		// getGroupLengths signals extra groups by returning froms.length + 1, which is what
		// triggers the ellipsis.
		if (nrOfGroups > froms.length) {
			result.append(",...");
		}
		result.append(']');
		return result.toString();
	}

	private String getToolTipText(FilterAllocatedArraysByLength base){
		int[] lengths = getSortedLengths(base);
		int[] froms = new int[MAX_TOOL_TIP_LENGTHS];
		int[] tos = new int[MAX_TOOL_TIP_LENGTHS];
		int nrOfGroups = getGroupLengths(lengths, froms, tos);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < Math.min(MAX_TOOL_TIP_LENGTHS, nrOfGroups); i++) {
			result.append("   [");
			result.append(froms[i]);
			if (froms[i] != tos[i]) {
				result.append('-');
				result.append(tos[i]);
			}
			result.append("]\n");
		}
		if (nrOfGroups > froms.length) {
			result.append("   ...");
		}
		return result.toString();
	}

	private int[] getSortedLengths(FilterAllocatedArraysByLength base) {
		int[] result = base.getLengths();
		// sort the lengths so that consecutive ones can be grouped into ranges
		Arrays.sort(result);
		return result;
	}

	// fill the froms and tos args with the ranges of consecutive values in the lengths array.
	private int getGroupLengths(int[] lengths, int[] froms, int[] tos) {

		// Trace for lengths {1,2,3,7,9} with three slots: group 0 grows from 1 to 3 and stops at
		// 7, group 1 is 7 alone and stops at 9, group 2 is 9 and runs out of values, so 3 is
		// returned.
		int max_groups = froms.length;

		int index = 0;
		for(int group = 0;group<max_groups;group++){
			froms[group] = lengths[index];
			tos[group] = lengths[index];
			boolean keepGoing = false;
			for (int i = index+1; i < lengths.length; i++) {
				// A value continues the run only if it equals the run's first value plus its
				// distance from it, so a duplicate such as the second 2 in {2,2,3} starts a new
				// group.
				if(lengths[i] != lengths[index]+i-index){
					index = i;
					keepGoing = true;
					break;
				}
				tos[group] = lengths[i];
			}
			if(!keepGoing){
				// No break happened, so all remaining values fit in this group and group+1 is the
				// exact count.
				return group+1;
			}
		}

		// a last index in case we have more groups than max_groups
		return max_groups+1;
	}

    @Override
    public String createContextDescription(ResourceNameElement element) {
        // Same bracketed text as the label, returned without updating lengthsNode.
        return getRenderText((FilterAllocatedArraysByLength)element);
    }

}
