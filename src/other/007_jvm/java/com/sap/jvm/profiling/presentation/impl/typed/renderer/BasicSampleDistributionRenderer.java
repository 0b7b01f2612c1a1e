/*
 * Draws a time-distribution entry as a stacked percentage bar with four segments: interpreter,
 * compiled, inlined, and all native time combined. It also builds a matching multi-line tooltip of
 * times and percentages. The bar node and its padded wrapper are created once in the constructor
 * and reused, and each getRenderer call only resets the bar's segment ends. Time and percentage
 * text come from helpers inherited from SampleDistributionRendererBase.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.presentation.typed.entries.TimeDistributionEntryBase;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public class BasicSampleDistributionRenderer extends SampleDistributionRendererBase {

	/**
	 * Theme key under which the bar node is decorated in the constructor.
	 */
	public final static String PERCENTAGE_TAG = "basicSampleDistribution.percentage-bar";
	private final PercentageBarNode percentageNode;
	private final RendererNode rootNode;
	
	public BasicSampleDistributionRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		super(theme);
		percentageNode = viewer.newPercentageBarNode();
		// The bar sits between two spacers of width 5 inside an align node; getMaximumVersion
		// returns this same node.
		rootNode = viewer.newAlignNode(1, 
				viewer.newMultiChildNode(viewer.newSpaceNode(5), theme.decorate(PERCENTAGE_TAG, viewer, percentageNode), viewer.newSpaceNode(5)));
	}

	@Override
	public RendererNode getRenderer(ProviderEntry rawEntry, EntryContext context, ColumnContext columnContext) {
		TimeDistributionEntryBase entry = (TimeDistributionEntryBase) rawEntry;
		// An entry with no recorded time gets all segment ends set to zero, so it draws an empty
		// bar.
		if (entry.getTotalTime() == 0) {
			percentageNode.setPercentage(0, 0, 0, 0, 0, 0);
		} else {
			// Each value is the cumulative end of a segment. For example, shares 20, 30 and 10
			// plus native parts summing to 5 give ends 20, 50, 60 and 65.
			double interpreterEnd = entry.getInterpreterPercentage();
			double compiledEnd = interpreterEnd + entry.getCompiledPercentage();
			double inlinedEnd = compiledEnd + entry.getInlinedPercentage();
			double nativeEnd = inlinedEnd + 
					entry.getNativeInterpreterPercentage() + entry.getNativeCompiledPercentage() + entry.getNativeInlinedPercentage();
			// Ends are passed largest first, and the last two slots stay zero because this bar has
			// only four segments.
			percentageNode.setPercentage(nativeEnd, inlinedEnd, compiledEnd, interpreterEnd, 0, 0);
		}
		return rootNode;
	}
	
	@Override
	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		return rootNode;
	}
	
	@Override
	public String getToolTip(ProviderEntry rawEntry, EntryContext context, ColumnContext columnContext) {
		TimeDistributionEntryBase entry = (TimeDistributionEntryBase) rawEntry;
		// No tooltip is shown when the entry has no recorded time.
		if (entry.getTotalTime() == 0) {
			return null;
		} else {
			StringBuilder result = new StringBuilder();
			result.append(I18n.___3("Time in interpreter: {0} ({1})\n", getTimeText(entry.getInterpreterTime()) , percentageFormat.format(entry.getInterpreterPercentage())));
			result.append(I18n.___3("Time compiled: {0} ({1})\n"    , getTimeText(entry.getCompiledTime()) , percentageFormat.format(entry.getCompiledPercentage())));
			result.append(I18n.___3("Time inlined: {0} ({1})\n"     , getTimeText(entry.getInlinedTime()) , percentageFormat.format(entry.getInlinedPercentage())));
			// The three native times and their three percentages are each summed into one line,
			// matching the single native segment of the bar.
			result.append(I18n.___3("Time in native: {0} ({1})\n",getTimeText(entry.getNativeCompiledTime() + entry.getNativeInlinedTime() + entry.getNativeInterpreterTime()) , 
					  percentageFormat.format(entry.getNativeInterpreterPercentage() + entry.getNativeCompiledPercentage() + entry.getNativeInlinedPercentage())));
			result.append(I18n.___3("Time other: {0} ({1})"         , getTimeText(entry.getOtherTime()) , percentageFormat.format(entry.getOtherPercentage())));
			return result.toString();
		}
	}
	

}
