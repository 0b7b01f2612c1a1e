/*
 * Draws the same sample-time bar as BasicSampleDistributionRenderer, but with six segments that
 * give each execution mode's native share its own segment, plus a tooltip with one line per share.
 * Construction builds one shared tree: a right-aligned, padded and themed bar. getRenderer loads
 * the entry's values into it and returns the same tree every time, so the node only reflects the
 * latest entry.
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

public class DetailedSampleDistributionRenderer extends SampleDistributionRendererBase {
	public static final String PERCENTAGE_TAG="detailedSampleDistribution.percentage-bar";
	private final PercentageBarNode percentageNode;
	private final RendererNode rootNode;

	public DetailedSampleDistributionRenderer(ModelViewer viewer, RendererThemeImpl theme) {
		super(viewer, theme);
		percentageNode=viewer.newPercentageBarNode();
		rootNode=viewer.newAlignNode(1, viewer.newMultiChildNode(viewer.newSpaceNode(5), theme.decorate(PERCENTAGE_TAG, viewer, percentageNode), viewer.newSpaceNode(5)));
	}

	@Override
	public RendererNode getRenderer(ProviderEntry rawEntry, EntryContext context, ColumnContext columnContext) {
		TimeDistributionEntryBase entry=(TimeDistributionEntryBase)rawEntry;
		// A zero total time gives an empty bar and skips the percentage getters.
		if(entry.getTotalTime()==0) {
			percentageNode.setPercentage(0, 0, 0, 0, 0, 0);
		}
		else {
			// These are cumulative sums, widest first, with each mode followed by its native part:
			// interpreter 10, native interpreter 5, compiled 20, native compiled 5, inlined 30 and
			// native inlined 0 give p6=10, p5=15, p4=35, p3=40, p2=70 and p1=70.
			double p6=entry.getInterpreterPercentage();
			double p5=p6+entry.getNativeInterpreterPercentage();
			double p4=p5+entry.getCompiledPercentage();
			double p3=p4+entry.getNativeCompiledPercentage();
			double p2=p3+entry.getInlinedPercentage();
			double p1=p2+entry.getNativeInlinedPercentage();
			percentageNode.setPercentage(p1, p2, p3, p4, p5, p6);
		}
		return rootNode;
	}

	@Override
	public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
		// Returns the shared tree unchanged, carrying the values from the last getRenderer call.
		return rootNode;
	}

	@Override
	public String getToolTip(ProviderEntry rawEntry, EntryContext context, ColumnContext columnContext) {
		TimeDistributionEntryBase entry=(TimeDistributionEntryBase)rawEntry;
		long totalTime=entry.getTotalTime();
		// Entries with no sampled time have no tooltip.
		if(totalTime==0) return null;
		StringBuilder result=new StringBuilder();
		result.append(I18n.___3("Time in interpreter: {0} ({1})\n", getTimeText(entry.getInterpreterTime()), DataFormatter.getPercentage(entry.getInterpreterPercentage())));
		result.append(I18n.___3("Time in interpreter for native: {0} ({1})\n", getTimeText(entry.getNativeInterpreterTime()), DataFormatter.getPercentage(entry.getNativeInterpreterPercentage())));
		result.append(I18n.___3("Time compiled: {0} ({1})\n", getTimeText(entry.getCompiledTime()), DataFormatter.getPercentage(entry.getCompiledPercentage())));
		result.append(I18n.___3("Time compiled for native: {0} ({1})\n", getTimeText(entry.getNativeCompiledTime()), DataFormatter.getPercentage(entry.getNativeCompiledPercentage())));
		result.append(I18n.___3("Time inlined: {0} ({1})\n", getTimeText(entry.getInlinedTime()), DataFormatter.getPercentage(entry.getInlinedPercentage())));
		result.append(I18n.___3("Time inlined for native: {0} ({1})\n", getTimeText(entry.getNativeInlinedTime()), DataFormatter.getPercentage(entry.getNativeInlinedPercentage())));
		// The last line has no trailing newline, so the tooltip does not end with an empty line.
		result.append(I18n.___3("Time other: {0} ({1})", getTimeText(entry.getOtherTime()), DataFormatter.getPercentage(entry.getOtherPercentage())));
		return result.toString();
	}
}
