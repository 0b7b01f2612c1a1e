/*
 * Tracks full GCs that forced clearing of soft references, and reads them as memory shortages. For
 * each one, handle records the GC number, attributes it to Java heap, permanent generation or
 * metaspace by cause, and follows runs of consecutive such full GCs. getReport turns the counts
 * into sentences plus a filtered link, and getSeverity rates the number of recorded GCs. All state
 * is built up by handle, so both readers reflect only the statistics passed in so far.
 */
package com.sap.jvm.profiling.snapshot.impl.gc.report;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.snapshot.gc.GcReportBuilder;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Link;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Paragraph;
import com.sap.jvm.profiling.snapshot.gc.GcReportNode.Text;

import java.util.ArrayList;

public class GcReportMemoryShortage implements GcReportBuilder {

	/** above this number of soft ref clears, the report is marked as red */
	public static final int RED_SOFTREF_CLEAR_THRESHOLD = 1;
	/**
	 * Together with the red threshold this gives 0 recorded GCs → GREEN, 1 → YELLOW, 2 or more →
	 * RED.
	 */
	public static final int YELLOW_SOFTREF_CLEAR_THRESHOLD = 0;

	/**
	 * GC numbers of full GCs with forced soft-reference clearing; its size is the shortage count,
	 * and the list also feeds the option string of the report link.
	 */
	private ArrayList<Long> gcsWithMemShortage = new ArrayList<Long>();
	private int memoryShortageCausedByJavaHeap;	
	private int memoryShortageCausedByPermGen;
	private int memoryShortageCausedByMetaspace;
	private int fullGcCount;

	/**
	 * A cluster is a run of at least two consecutive full GCs with forced clearing; non-full GCs
	 * neither extend nor break a run.
	 */
	private int clusterCount;
	private int currentClusterSize;
	private int largestClusterSize;

	public GcReportMemoryShortage() {
	}

	public void handle(GcStatistic statistic) {
		// check for full GCs with forced soft ref clearing
		if (statistic.isFullGc()) {
			fullGcCount++;
			if (statistic.isForcedSoftRefClear()) {
				gcsWithMemShortage.add(statistic.getGcNr());
				// GCs caused by forced maximum compaction are still recorded and counted in
				// clusters but get no cause, so the three cause counters can sum to less than the
				// list size.
				if (statistic.getCause() != GcCause.FORCED_MAXIMUM_COMPACTION) {					
					if (statistic.getCause() == GcCause.PERMANENT_GENERATION_FULL) {
						memoryShortageCausedByPermGen++;		
					} else if (statistic.getCause() == GcCause.METASPACE_FULL) {
						memoryShortageCausedByMetaspace++;						
					} else {
						memoryShortageCausedByJavaHeap++;						
					}
				}
				currentClusterSize++;
				// A run is counted when it reaches two, so each run adds one however long it
				// grows; e.g. full GCs forced, forced, forced, not, forced, forced give
				// clusterCount 2 and largestClusterSize 3.
				if (currentClusterSize == 2) {
					clusterCount++;
				}
				largestClusterSize = Math.max(largestClusterSize, currentClusterSize);
			} else {
				// A full GC without forced clearing ends the current run.
				currentClusterSize = 0;
			}
		}
	}

	public String getReportTitle() {
		return I18n._t(I18n.TextType.XTIT, "Memory Shortage");
	}

	public GcReportNode getReport() {
		int softRefClearCount = gcsWithMemShortage.size();
		ArrayList<GcReportNode> lines = new ArrayList<GcReportNode>();		
		
		lines.add(new GcReportNode.ComposedText(
				I18n._n("There was one full GC in this snapshot.", "There were {0} full GCs in this snapshot.", fullGcCount),
				GcReportNode.getNumber(fullGcCount, false)
				));
		
		// With more than one full GC the count and percentage are shown, e.g. 2 forced of 8 full
		// GCs gives 25%. With exactly one, a plain sentence appears only if it was forced. With
		// none, only the first sentence is added.
		if (fullGcCount > 1) {
			lines.add(new GcReportNode.ComposedText(
					I18n._n("Clearing of soft references was forced in {0} full GC ({1}).", "Clearing of soft references was forced in {0} full GCs ({1}).", softRefClearCount),
					GcReportNode.getNumber(softRefClearCount, softRefClearCount > 1),
					GcReportNode.getPercentage(100 * softRefClearCount / (double)fullGcCount, softRefClearCount > 1)
					));
						
		} else if (fullGcCount == 1 && softRefClearCount == 1) {
			lines.add(new GcReportNode.Text(I18n.___2("Clearing of soft references was forced for this full GC.")));
		}
			
		// The "all" wording is used only when heap is the sole cause; otherwise the count form is
		// used so the causes can be compared.
		if (memoryShortageCausedByJavaHeap > 0) {
			if (memoryShortageCausedByPermGen == 0 && memoryShortageCausedByMetaspace == 0) {
				lines.add(new Text(I18n._n("The memory shortage was caused by insufficient Java heap.",
						"All memory shortages were caused by insufficient Java heap.", memoryShortageCausedByJavaHeap)));
			} else {
				lines.add(new Text(I18n._n("{0} memory shortage was caused by insufficient Java heap.",
						"{0} memory shortages were caused by insufficient Java heap.", memoryShortageCausedByJavaHeap,
						memoryShortageCausedByJavaHeap)));			
			}
		}
		
		if (memoryShortageCausedByPermGen > 0) {
			// Here the "all" wording depends only on the heap count being zero.
			if (memoryShortageCausedByJavaHeap == 0) {
				lines.add(new Text(I18n._n("The memory shortage was caused by insufficient permanent generation space.",
						"All memory shortages were caused by insufficient permanent generation space.", memoryShortageCausedByPermGen)));
			} else {
				lines.add(new Text(I18n._n("{0} memory shortage was caused by insufficient permanent generation space.",
						"{0} memory shortages were caused by insufficient permanent generation space.", memoryShortageCausedByPermGen,
						memoryShortageCausedByPermGen)));			
			}
		}
		
		if (memoryShortageCausedByMetaspace > 0) {
			if (memoryShortageCausedByJavaHeap == 0) {
				lines.add(new Text(I18n._n("The memory shortage was caused by insufficient metaspace.",
						"All memory shortages were caused by insufficient metaspace.", memoryShortageCausedByMetaspace)));
			} else {
				lines.add(new Text(I18n._n("{0} memory shortage was caused by insufficient metaspace.",
						"{0} memory shortages were caused by insufficient metaspace.", memoryShortageCausedByMetaspace, memoryShortageCausedByMetaspace)));			
			}
		}
		
		// The single-cluster sentence reports the largest run size, which is then the size of that
		// one cluster.
		if (clusterCount == 1) {
			lines.add(new Text(I18n.___2("{0} memory shortages occurred in a cluster, i.e. one directly after the other.", largestClusterSize)));
		}
		if (clusterCount > 1) {
			lines.add(new Text(I18n.___2("The memory shortages occurred in clusters, i.e. one directly after the other.\nThere were {0} clusters, the largest containing {1} successive GCs.", clusterCount, largestClusterSize)));
		}
		
		// The empty text acts as a spacer before the link, whose option string is built from the
		// recorded GC numbers.
		if (softRefClearCount > 0) {
			lines.add(new Text(""));
			lines.add(new GcReportNode.ComposedText(
					I18n._t(I18n.TextType.YMSG, "See the filtered {0} statistic for a list of full GCs with forced clearing of soft references."),
					new Link("gc_report_gc_statistic", GcReportNode.getOptionString(gcsWithMemShortage), new Text("Garbage Collections"))));

		}
		
		return new Paragraph(lines.toArray(new GcReportNode[lines.size()]));
	}

	public Severity getSeverity() {
		// Without any full GC there is nothing to rate, so the result is NOTHING rather than
		// GREEN.
		if (fullGcCount == 0) {
			return GcReportBuilder.Severity.NOTHING;
		} else {
			return gcsWithMemShortage.size() > RED_SOFTREF_CLEAR_THRESHOLD ?
					GcReportBuilder.Severity.RED :
					gcsWithMemShortage.size() > YELLOW_SOFTREF_CLEAR_THRESHOLD ?
							GcReportBuilder.Severity.YELLOW : GcReportBuilder.Severity.GREEN;
		}
	}

}
