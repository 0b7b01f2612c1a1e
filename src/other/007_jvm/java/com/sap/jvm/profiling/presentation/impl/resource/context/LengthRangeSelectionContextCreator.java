/*
 * Builds the context label, tooltip and description for a filter that selects allocated arrays by
 * length ranges. getSortedGroups sorts the filter's IntPair ranges and merges each range whose
 * start equals the previous range's end, and both text builders work from those merged groups. The
 * label joins up to three groups in short form with commas, the tooltip lists up to twenty under a
 * header, and either appends an ellipsis when groups were left out. The constructor's text node
 * and themed root are reused and rewritten by each createRendererNode call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.alloc.AbstractArrayLengthHistogramProvider;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedArraysByRange;
import com.sap.jvm.profiling.util.pair.IntPair;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.ArrayList;
import java.util.Arrays;

public final class LengthRangeSelectionContextCreator implements ElementContextCreator {

	private static final String TAG                   = "context.selectedLengthRanges";

	private static final int    MAX_RENDER_RANGES     = 3;
	private static final int    MAX_TOOL_TIP_LENGTHS  = 20;

	private TextNode            rangesNode;
	private RendererNode        root;

	public LengthRangeSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		this.rangesNode = viewer.newTextNode();
		this.root = theme.decorate(TAG, viewer, rangesNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element) {
		rangesNode.setText(getRenderText((FilterAllocatedArraysByRange)element));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element) {
		return getToolTipText((FilterAllocatedArraysByRange)element);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class[] getSupportedElements() {
		return new Class[]{FilterAllocatedArraysByRange.class};
	}

	private String getRenderText(FilterAllocatedArraysByRange base){
		IntPair[] ranges = getSortedGroups(base);
		// With 5 merged groups, nrOfGroups is 3, so three short ranges are joined and ",..."
		// follows because 3 < 5.
		int nrOfGroups = Math.min(MAX_RENDER_RANGES, ranges.length);
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < nrOfGroups; i++) {
			if (i > 0) {
				result.append(",");
			}
			result.append(AbstractArrayLengthHistogramProvider.getShortRange(ranges[i]));
		}
		if (nrOfGroups < ranges.length) {
			result.append(",...");
		}
		return result.toString();
	}

	private String getToolTipText(FilterAllocatedArraysByRange base){
		IntPair[] ranges = getSortedGroups(base);
		int nrOfGroups = Math.min(MAX_TOOL_TIP_LENGTHS, ranges.length);
		// The header is translated once; each following group starts on its own indented line.
		StringBuilder result = new StringBuilder(I18n.___2("Includes arrays of the following length:"));
		for (int i = 0; i < nrOfGroups; i++) {
			result.append("\n    ");
			result.append(AbstractArrayLengthHistogramProvider.getToolTipForRange(ranges[i]));
		}
		if (nrOfGroups < ranges.length) {
			result.append("\n   ...");
		}
		return result.toString();
	}

	private IntPair[] getSortedGroups(FilterAllocatedArraysByRange base) {
		IntPair[] ranges = base.getRanges();
		// sort the ranges so that adjoining ones can be merged into one range below
		Arrays.sort(ranges);
		ArrayList<IntPair> result = new ArrayList<IntPair>();
		IntPair lastRange = null;
		for (IntPair range : ranges) {
			// Ranges join only when the end of one equals the start of the next exactly; for
			// example (0,8) and (8,16) become (0,16), while (0,8) and (9,16) stay separate.
			if (lastRange != null && lastRange.getSecond() == range.getFirst()) {
				lastRange = new IntPair(lastRange.getFirst(), range.getSecond());
			} else {
				if (lastRange != null) {
					result.add(lastRange);
				}
				lastRange = range;
			}
		}
		// The loop only adds a group when a new one starts, so the final open group has to be
		// added after it.
		result.add(lastRange);
		return result.toArray(new IntPair[result.size()]);
	}

    @Override
    public String createContextDescription(ResourceNameElement element) {
        // Same text as the label, returned without updating rangesNode.
        return getRenderText((FilterAllocatedArraysByRange)element);
    }

}
