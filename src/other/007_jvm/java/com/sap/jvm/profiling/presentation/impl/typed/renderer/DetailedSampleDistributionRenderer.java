/*
 * Draws a time-distribution entry as a six-segment stacked bar in which interpreter, compiled and
 * inlined time are each followed by their native share. Its tooltip has seven lines: one per
 * segment plus the "other" time. As in the basic variant, the bar and its padded wrapper are built
 * once and updated on each getRenderer call, so one returned node is shared across entries.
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

public class DetailedSampleDistributionRenderer extends SampleDistributionRendererBase {

	/**
	 * Theme key for decorating this bar, distinct from the basic renderer's key.
	 */
	public final static String PERCENTAGE_TAG = "detailedSampleDistribution.percentage-bar";
	private final PercentageBarNode percentageNode;
	private final RendererNode rootNode;
	
	public DetailedSampleDistributionRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		super(theme);
		percentageNode = viewer.newPercentageBarNode();
		rootNode = viewer.newAlignNode(1,
				viewer.newMultiChildNode(viewer.newSpaceNode(5), theme.decorate(PERCENTAGE_TAG, viewer, percentageNode), viewer.newSpaceNode(5)));
	}

	@Override
	public RendererNode getRenderer(ProviderEntry rawEntry, EntryContext context, ColumnContext columnContext) {
		TimeDistributionEntryBase entry = (TimeDistributionEntryBase) rawEntry;
		// An entry with no recorded time gets all six ends set to zero, so the bar is empty.
		if (entry.getTotalTime() == 0) {
			percentageNode.setPercentage(0, 0, 0, 0, 0, 0);
		} else {
			// Ends accumulate in the order interpreter, native interpreter, compiled, native
			// compiled, inlined, native inlined. For example, shares 10, 5, 30, 5, 20 and 10 give
			// ends 10, 15, 45, 50, 70 and 80.
			double interpreterEnd = entry.getInterpreterPercentage();
			double nativeInterpreterEnd = interpreterEnd + entry.getNativeInterpreterPercentage();
			double compiledEnd = nativeInterpreterEnd + entry.getCompiledPercentage();
			double nativeCompiledEnd = compiledEnd + entry.getNativeCompiledPercentage();
			double inlinedEnd = nativeCompiledEnd + entry.getInlinedPercentage();
			double nativeInlinedEnd = inlinedEnd + entry.getNativeInlinedPercentage();
			// All six slots are used, from the outermost end down to the interpreter end, in the
			// same largest-first order as the basic renderer.
			percentageNode.setPercentage(nativeInlinedEnd, inlinedEnd, nativeCompiledEnd, compiledEnd, nativeInterpreterEnd, interpreterEnd);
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
		// No tooltip is shown for an entry with no recorded time.
		if (entry.getTotalTime() == 0) {
			return null;
		} else {
			StringBuilder result = new StringBuilder();
			// There is one line per bar segment, plus a final line for other time, which the bar
			// does not draw.
			result.append(I18n.___3("Time in interpreter: {0} ({1})\n",            getTimeText(entry.getInterpreterTime()), percentageFormat.format(entry.getInterpreterPercentage())));
			result.append(I18n.___3("Time in interpreter for native: {0} ({1})\n", getTimeText(entry.getNativeInterpreterTime()), percentageFormat.format(entry.getNativeInterpreterPercentage())));
			result.append(I18n.___3("Time compiled: {0} ({1})\n",                   getTimeText(entry.getCompiledTime()), percentageFormat.format(entry.getCompiledPercentage())));
			result.append(I18n.___3("Time compiled for native: {0} ({1})\n",        getTimeText(entry.getNativeCompiledTime()), percentageFormat.format(entry.getNativeCompiledPercentage())));
			result.append(I18n.___3("Time inlined: {0} ({1})\n",                    getTimeText(entry.getInlinedTime()), percentageFormat.format(entry.getInlinedPercentage())));
			result.append(I18n.___3("Time inlined for native: {0} ({1})\n",         getTimeText(entry.getNativeInlinedTime()), percentageFormat.format(entry.getNativeInlinedPercentage())));
			result.append(I18n.___3("Time other: {0} ({1})",                        getTimeText(entry.getOtherTime()), percentageFormat.format(entry.getOtherPercentage())));
			return result.toString();
		}
	}
	

}
