/*
 * Builds the short label, tooltip and context description shown for a length-based array filter,
 * from its integer lengths. The lengths are sorted and then collapsed into runs of consecutive
 * values, so 1,2,3,7 becomes "1-3" and "7". The constructor builds one text node and its themed
 * wrapper once, and each createRendererNode call overwrites that node's text and returns the same
 * root, so the node always shows the last element passed in.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByLength;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.Arrays;

public final class LengthSelectionContextCreator implements ElementContextCreator {
	
	/*
	 * constants
	 */
	private static final String		TAG											= "context.selectedLengths";
	/**
	 * Caps the label at three runs; a fourth run or more shows as a trailing ",...".
	 */
	private static final int		MAX_RENDER_LENGTHS							= 3;
	/**
	 * Caps the tooltip at twenty runs, one per line.
	 */
	private static final int		MAX_TOOL_TIP_LENGTHS						= 20;
	
	/*
	 * members
	 */
	private TextNode				lengthsNode;
	/**
	 * Themed wrapper around lengthsNode, created once and returned by every createRendererNode
	 * call.
	 */
	private RendererNode			root;
	
	/**
	 * constructor
	 */
	public LengthSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		lengthsNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, lengthsNode);
	}
	
	// ##############################################################################################################
	//
	// Interface ElementContextCreator
	//
	// ##############################################################################################################

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// The cast requires the element to be a FilterAllocatedArraysByLength, the only class
		// listed by getSupportedElements.
		lengthsNode.setText(getRenderText((FilterAllocatedArraysByLength) element));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		return getToolTipText((FilterAllocatedArraysByLength) element);
	}

	@Override
	public Class[] getSupportedElements() {
		return new Class[] { FilterAllocatedArraysByLength.class };
	}
	
	/**
	 * Builds a bracketed, comma-separated label. Example: lengths 9,1,10,2,3,7 sort to
	 * 1,2,3,7,9,10 and render as "[1-3,7,9-10]"; lengths 1,3,5,7 give "[1,3,5,...]".
	 */
	private String getRenderText(final FilterAllocatedArraysByLength base) {
		int[] lengths = getSortedLengths(base);
		int[] froms = new int[MAX_RENDER_LENGTHS];
		int[] tos = new int[MAX_RENDER_LENGTHS];
		
		// Sized to MAX_RENDER_LENGTHS, so at most three runs are filled; a result above
		// froms.length only signals that more runs exist.
		int nrOfGroups = getGroupLengths(lengths, froms, tos);

		StringBuilder result = new StringBuilder("["); //$NON-NLS-1$
		
		for (int i = 0; i < Math.min(MAX_RENDER_LENGTHS, nrOfGroups); i++) {
			if (i > 0) {
				result.append(","); //$NON-NLS-1$
			}
			
			result.append(froms[i]);
			
			if (froms[i] != tos[i]) {
				result.append('-');
				result.append(tos[i]);
			}
		}
		
		// True only when getGroupLengths returned maxGroups + 1, that is, when at least one run
		// did not fit.
		if (nrOfGroups > froms.length) {
			result.append(",..."); //$NON-NLS-1$
		}
		
		result.append(']');
		
		return result.toString();
	}
	
	/**
	 * Writes each run as an indented "[from-to]" line; single values drop the "-to" part.
	 */
	private String getToolTipText(FilterAllocatedArraysByLength base) {
		int[] lengths = getSortedLengths(base);
		int[] froms = new int[MAX_TOOL_TIP_LENGTHS];
		int[] tos = new int[MAX_TOOL_TIP_LENGTHS];
		
		int nrOfGroups = getGroupLengths(lengths, froms, tos);

		StringBuilder result = new StringBuilder();
		
		for (int i = 0; i < Math.min(MAX_TOOL_TIP_LENGTHS, nrOfGroups); i++) {
			result.append("   ["); //$NON-NLS-1$
			result.append(froms[i]);
			
			if (froms[i] != tos[i]) {
				result.append('-');
				result.append(tos[i]);
			}
			
			result.append("]\n"); //$NON-NLS-1$
		}
		
		// Same overflow signal as in getRenderText, checked against the twenty-slot arrays.
		if (nrOfGroups > froms.length) {
			result.append("   ..."); //$NON-NLS-1$
		}
		
		return result.toString();
	}
	
	private int[] getSortedLengths(FilterAllocatedArraysByLength base) {
		int[] result = base.getLengths();
		// Sorting is what lets getGroupLengths find runs by looking only at neighbours; the array
		// returned by getLengths is sorted in place.
		Arrays.sort(result);
		return result;
	}

	/*
	 * Splits the sorted lengths into runs of consecutive values. Returns the number of runs,
	 * or froms.length + 1 if there are more runs than fit into froms/tos.
	 */
	private int getGroupLengths(int[] lengths, int[] froms, int[] tos) {
		// The caller's array sizes set the run limit, so one method serves both the three-run
		// label and the twenty-run tooltip.
		final int maxGroups	= froms.length;
		int index			= 0;
		
		for (int group = 0; group < maxGroups; group++) {
			froms[group] = lengths[index];
			tos[group] = lengths[index];
			
			boolean keepGoing = false;
			int i = index + 1;
			
			while (i < lengths.length) {
				// A value extends the run when it equals the run start plus its distance from it.
				// With a start of 7 at index 3, index 4 must hold 8. Equal values fail this test,
				// so 2,2 gives two runs of 2.
				if (lengths[i] == lengths[index] + i - index) {
					tos[group] = lengths[i];
				} else {
					index = i;
					keepGoing = true;
					break;
				}
				
				++i;
			}
			
			// The scan reached the end of lengths, so the current run was the last one.
			if (!keepGoing) {
				return group + 1;
			}
		}
		
		// Every slot was filled and a further run still started, so this value tells callers to
		// append an ellipsis.
		return maxGroups + 1;
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		// Reuses the label text, so the description matches the rendered node.
		return getRenderText((FilterAllocatedArraysByLength) element);
	}
}
