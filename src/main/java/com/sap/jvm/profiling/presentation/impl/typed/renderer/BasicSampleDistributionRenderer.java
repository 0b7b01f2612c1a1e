/*
 * Draws a horizontal bar showing how an entry's sample time splits into interpreter, compiled,
 * inlined and native execution, and builds a matching multi-line tooltip. The constructor builds
 * one node tree: a right-aligned percentage bar, padded by 5 on each side and decorated by the
 * theme under PERCENTAGE_TAG. getRenderer writes the current entry's values into that shared bar
 * and returns the same tree, so a returned node only reflects the latest call.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.DataFormatter;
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
	public static final String PERCENTAGE_TAG="basicSampleDistribution.percentage-bar";
	private final PercentageBarNode percentageNode;
	private final RendererNode rootNode;

	public BasicSampleDistributionRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		super(viewer, theme);
		percentageNode=viewer.newPercentageBarNode();
		rootNode=viewer.newAlignNode(1, viewer.newMultiChildNode(viewer.newSpaceNode(5), theme.decorate(PERCENTAGE_TAG, viewer, percentageNode), viewer.newSpaceNode(5)));
	}

	@Override
	public RendererNode getRenderer(ProviderEntry rawEntry, EntryContext context, ColumnContext columnContext) {
		TimeDistributionEntryBase entry=(TimeDistributionEntryBase)rawEntry;
		// A zero total clears the bar without reading any percentage getter.
		if(entry.getTotalTime()==0) {
			percentageNode.setPercentage(0, 0, 0, 0, 0, 0);
		}
		else {
			// The bar takes cumulative values, widest first: with interpreter 10, compiled 20,
			// inlined 30 and native shares 5, 5 and 0, the values are p4=10, p3=30, p2=60 and
			// p1=70, and the last two slots are left at 0.
			double p4=entry.getInterpreterPercentage();
			double p3=p4+entry.getCompiledPercentage();
			double p2=p3+entry.getInlinedPercentage();
			double p1=p2+entry.getNativeInterpreterPercentage()+entry.getNativeCompiledPercentage()+entry.getNativeInlinedPercentage();
			percentageNode.setPercentage(p1, p2, p3, p4, 0, 0);
		}
		return rootNode;
	}

	@Override
	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		// Returns the shared tree as is, so it holds whatever values the last getRenderer call
		// set.
		return rootNode;
	}

	@Override
	public String getToolTip(ProviderEntry rawEntry, EntryContext context, ColumnContext columnContext) {
		TimeDistributionEntryBase entry=(TimeDistributionEntryBase)rawEntry;
		// An entry without sampled time gets no tooltip.
		if(entry.getTotalTime()==0) return null;
		StringBuilder result=new StringBuilder();
		result.append(I18n.___3("Time in interpreter: {0} ({1})\n", getTimeText(entry.getInterpreterTime()), DataFormatter.getPercentage(entry.getInterpreterPercentage())));
		result.append(I18n.___3("Time compiled: {0} ({1})\n", getTimeText(entry.getCompiledTime()), DataFormatter.getPercentage(entry.getCompiledPercentage())));
		result.append(I18n.___3("Time inlined: {0} ({1})\n", getTimeText(entry.getInlinedTime()), DataFormatter.getPercentage(entry.getInlinedPercentage())));
		// The three native times and their three percentages are summed into one line, matching
		// the single native segment of the bar.
		result.append(I18n.___3("Time in native: {0} ({1})\n", getTimeText(entry.getNativeCompiledTime()+entry.getNativeInlinedTime()+entry.getNativeInterpreterTime()), 
				DataFormatter.getPercentage(entry.getNativeInterpreterPercentage()+entry.getNativeCompiledPercentage()+entry.getNativeInlinedPercentage())));
		result.append(I18n.___3("Time other: {0} ({1})", getTimeText(entry.getOtherTime()), DataFormatter.getPercentage(entry.getOtherPercentage())));
		return result.toString();
	}
}
