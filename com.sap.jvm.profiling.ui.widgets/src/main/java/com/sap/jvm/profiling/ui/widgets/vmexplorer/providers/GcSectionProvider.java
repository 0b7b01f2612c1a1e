/*
 * Builds the garbage-collection rows of a VM explorer table from named VM attributes, which are
 * read through lookups inherited from VmDataProvider. Each private getter reads its attributes,
 * mostly with -1 as the "not reported" default. It then falls back to unknown content or formats
 * the values with DataFormatter and I18n. Finally it wraps a key node, an icon path and the
 * content into an Entry. addAllEntriesImpl adds the collector configuration rows and then calls
 * addDynamicEntriesImpl, which appends the counters, timings, heap sizes and allocation rate in a
 * fixed order. The heap getter returns two entries that are built from one shared set of clamped
 * sizes.
 */
package com.sap.jvm.profiling.ui.widgets.vmexplorer.providers;

import com.sap.jvm.profiling.i18n.DataFormatter;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcType;
import com.sap.jvm.profiling.viewer.renderer.PercentageBarNode;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.ArrayList;

/**
 * Holds no fields of its own; all state comes from the attribute getters and the viewer of the
 * base class.
 */
public class GcSectionProvider extends VmDataProvider {
	/**
	 * Configuration rows come first, then the dynamic rows, so the table always opens with GC type
	 * and parallel thread count.
	 */
	@Override
	protected void addAllEntriesImpl(ArrayList<Entry> tmpTableEntries) {
		// type of GC used
		tmpTableEntries.add(getGcAlgorithm());
		tmpTableEntries.add(getParallelGcThreads());
		// The concurrent thread row exists only for some collector types, so a null result means
		// the row is left out entirely.
		Entry concGc = getConcurrentGcThreads();
		if (concGc != null) {
			tmpTableEntries.add(concGc);
		}
		// Reuses the dynamic set rather than repeating it, which keeps the order of the remaining
		// rows the same in both paths.
		addDynamicEntriesImpl(tmpTableEntries);
	}

	/**
	 * Row order here is the display order: count, overhead, pause time, heap layout, heap sizes,
	 * allocation rate.
	 */
	@Override
	protected void addDynamicEntriesImpl(ArrayList<Entry> tmpTableEntries) {
		tmpTableEntries.add(getNrOfGcs());

		// this can show the percentage of time wasted for GC
		tmpTableEntries.add(getGcOverhead());

		// this can show the maximum time the VM was paused for a GC
		tmpTableEntries.add(getPauseTime());

		// heap layout and heap sizes
		Entry[] heapEntries = getHeapSizeAndLayout();
		// getHeapSizeAndLayout always returns exactly two entries, layout first and sizes second.
		tmpTableEntries.add(heapEntries[0]);
		tmpTableEntries.add(heapEntries[1]);

		// shows the allocation rate the application is producing
		tmpTableEntries.add(getAllocationRate());
	}

	/**
	 * Maps the GC_TYPE attribute, an ordinal into GcType, to a display name plus the parameter
	 * text of that constant.
	 */
	private Entry getGcAlgorithm() {
		Node key;
		Content content;

		// type of GC used
		int gcTypeId = getIntAttribute("GC_TYPE", -1);
		// Only the -1 default means "not reported"; any other value is treated as an ordinal.
		if (gcTypeId == -1) {
			content = getUnknown();
		} else {
			GcType[] gcValues = GcType.values();
			// An ordinal outside the enum range does not throw but falls back to the first GcType
			// constant.
			GcType gcType = gcTypeId < 0 || gcTypeId >= gcValues.length ? gcValues[0]
					: gcValues[gcTypeId];
			content = newContent(gcType.getDisplayName(),
					gcType.getParametersText());
		}

		key = newNode(I18n._s("GC Type"),
				I18n._s("The GC algorithm employed by the VM"));
		return new Entry(key, "profiling/gc.gif", content);
	}

	/**
	 * GC_TYPE and YOUNG_GCTHREADS are read as ints; the thread count is widened to long only for
	 * formatting.
	 */
	private Entry getParallelGcThreads() {
		Node key;
		Content content;

		// parallel GC worker threads used
		long gcThreads = getIntAttribute("YOUNG_GCTHREADS", -1);
		// A reported count of 0 is still shown as "0 threads"; only -1 gives the unknown content.
		if (gcThreads == -1) {
			content = getUnknown();
		} else {
			content = newContent(I18n._s("{0} threads", new Object[] { Long.valueOf(gcThreads) }));
		}

		key = newNode(I18n._s("Parallel GC Threads"),
				I18n._s("The number of parallel garbage collection threads employed by the VM"));
		return new Entry(key, "views/thread_statistic.gif", content);
	}

	/**
	 * Returns null both when the GC type is unknown and when the type is neither concurrent mark
	 * sweep nor G1.
	 */
	private Entry getConcurrentGcThreads() {
		Node key;
		Content content;

		// concurrent GC threads are only shown for the CONC_MARK_SWEEP_GC and
		// GARBAGE_FIRST_GC types
		int gcTypeId = getIntAttribute("GC_TYPE", -1);
		// An unknown type suppresses the row rather than showing it as unknown.
		if (gcTypeId == -1) {
			return null;
		}
		GcType[] gcValues = GcType.values();
		GcType gcType = gcTypeId < 0 || gcTypeId >= gcValues.length ? gcValues[0]
				: gcValues[gcTypeId];
		// After the range fallback, the type must be one of these two constants for the row to
		// appear.
		if (gcType != GcType.CONC_MARK_SWEEP_GC
				&& gcType != GcType.GARBAGE_FIRST_GC) {
			return null;
		}
		long gcThreads = getIntAttribute("CONCURRENT_GCTHREADS", -1);
		if (gcThreads == -1) {
			content = getUnknown();
		} else {
			content = newContent(I18n._s("{0} threads", new Object[] { Long.valueOf(gcThreads) }));
		}

		key = newNode(I18n._s("Concurrent GC Threads"),
				I18n._s("The number of concurrent garbage collection threads employed by the VM"));
		return new Entry(key, "views/thread_statistic.gif", content);
	}

	/**
	 * Shows the largest pause over partial, full and concurrent GCs as the key, with one aligned
	 * row per kind giving its max and average.
	 */
	private Entry getPauseTime() {
		Node key;
		Content content;

		// maximum pause times of partial, full and concurrent GCs
		long partialPauseMax = getLongAttribute("PAUSE_TIME_MAX_PARTIAL", -1);
		long stdPauseMax = getLongAttribute("PAUSE_TIME_MAX_FULL", -1);
		long concPauseMax = getLongAttribute("PAUSE_TIME_MAX_CONCURRENT", -1);

		// Sums are divided by the matching GC counts in getPauseTimeStrings to get averages.
		long partialPauseSum = getLongAttribute("PAUSE_TIME_SUM_PARTIAL", -1);
		long stdPauseSum = getLongAttribute("PAUSE_TIME_SUM_FULL", -1);
		long concPauseSum = getLongAttribute("PAUSE_TIME_SUM_CONCURRENT", -1);

		// the number of GCs, used for the average pause times
		long gcs = getLongAttribute("NUM_GCS", -1);
		long stdGCs = getLongAttribute("NUM_FULL_GCS", -1);
		long concurrentGCs = getLongAttribute("NUM_CONCURRENT_GCS", -1);
		long partialGcs;
		// Partial GCs are not counted directly but derived, e.g. 100 total, 10 full and 5
		// concurrent give 85. A missing concurrent count makes this -1, so the partial average
		// shows as unknown.
		if (concurrentGCs < 0) {
			partialGcs = -1;
		} else {
			partialGcs = gcs - stdGCs - concurrentGCs;
		}

		// Because each maximum defaults to -1, the result is -1 only when all three are at that
		// default; one reported maximum is enough to show the row.
		long max = Math.max(partialPauseMax,
				Math.max(stdPauseMax, concPauseMax));
		if (max == -1) {
			// max time is unknown
			content = getUnknown();
		} else {
			// The separator and the two format strings are localized with empty arguments, leaving
			// only their fixed text as separate table columns between the values.
			String gcType = I18n._s(" : ");
			String max_format = I18n._s("{0} max, {1}", new Object[] { "", "" });
			String avg_format = I18n._s("{0} average", new Object[] { "" });
			String[] partialStrings = getPauseTimeStrings(max, partialPauseMax,
					partialPauseSum, partialGcs);
			String[] stdStrings = getPauseTimeStrings(max, stdPauseMax,
					stdPauseSum, stdGCs);
			String[] concurrentStrings = getPauseTimeStrings(max, concPauseMax,
					concPauseSum, concurrentGCs);
			// Each row has six columns: label, separator, max value, "max," text, average value,
			// "average" text.
			String[][] values = {
					{I18n._s("Partial GC"), gcType,
						partialStrings[0], max_format,
						partialStrings[1], avg_format},
					{I18n._s("Full GC"), gcType,
						stdStrings[0], max_format,
						stdStrings[1], avg_format},
					{I18n._s("Concurrent GC"), gcType,
						concurrentStrings[0], max_format,
						concurrentStrings[1], avg_format}
			};
			// The alignment array has one entry per column, matching the six-column rows above.
			Node[] ld = addToolTips(newNodes(getAligned(values,
					new int[] { -1, 0, 1, -1, 1, -1 })));
			// The collapsed key shows the overall maximum and reuses the tooltip of the first
			// aligned row.
			key = newNode(I18n._s("{0} max",
					new Object[] { DataFormatter.getMicrosDurationText(max) }),
					ld[0].getToolTip());
			content = new Content(ld, key);
		}
		key = newNode(I18n._s("Pause Time"),
				I18n._s("The maximum time the VM was paused because of a GC"));
		// The content node is replaced, but this key is the one placed in the Entry.
		return new Entry("PauseTimes", key, "vm_monitor/gc_time.png", content);
	}

	// returns the maximum and the average pause time as text
	private String[] getPauseTimeStrings(long overallMax, long v_max, long v_sum, long v_nr) {
		// A negative maximum marks that GC kind as unreported, so both its max and average become
		// unknown.
		if (v_max < 0) {
			return new String[] { I18n._s("<unknown>"), I18n._s("<unknown>") };
		}
		String maxText = DataFormatter.getMicrosDurationText(v_max);
		String avgText;
		// An average needs both a known sum and a known count. A count of 0 gives an average of 0
		// instead of dividing, e.g. sum 3000 µs over 4 GCs gives 750 µs.
		if (v_sum >= 0 && v_nr >= 0) {
			long v_avg = v_nr == 0 ? 0 : (v_sum / v_nr);
			avgText = DataFormatter.getMicrosDurationText(v_avg);
		} else {
			avgText = I18n._s("unknown");
		}
		return new String[] { maxText, avgText };
	}

	/**
	 * Lists total, partial and full GC counts, plus concurrent GCs for GC type ids 5 and 6 when
	 * that count is reported.
	 */
	private Entry getNrOfGcs() {
		Node key;
		Content content;
		// how often the garbage collector has run and how many times was a full
		// GC needed
		long gcs = getLongAttribute("NUM_GCS", -1);
		long fullGcs = getLongAttribute("NUM_FULL_GCS", -1);
		long concurrentGCs = getLongAttribute("NUM_CONCURRENT_GCS", -1);
		int gcTypeId = getIntAttribute("GC_TYPE", -1);
		// Partial GCs are what remains after full and concurrent ones, with an unreported
		// concurrent count (-1) taken as 0. For example, 100 total and 10 full with no concurrent
		// count give 90.
		long scavenges = gcs - fullGcs - Math.max(concurrentGCs, 0);
		// The subtraction above runs regardless, but its result is used only when both total and
		// full counts are known.
		if (gcs == -1 || fullGcs == -1) {
			content = newContent(I18n._s("unknown"));
		} else {
			String[][] gcStringValues;
			// The array length decides whether the fourth, concurrent row is written below.
			if (concurrentGCs != -1 && (gcTypeId == 5 || gcTypeId == 6)) {
				// GC types 5 and 6 also report concurrent GCs
				// four elements in array
				gcStringValues = new String[4][];
			} else {
				// three elements in array
				gcStringValues = new String[3][];
			}
			int n = 0;
			gcStringValues[n++] = new String[] { DataFormatter.getNumberText(gcs), " ",
				I18n._s("total GCs") };
			gcStringValues[n++] = new String[] { DataFormatter.getNumberText(scavenges), " ",
				I18n._s("partial GCs") };
			gcStringValues[n++] = new String[] { DataFormatter.getNumberText(fullGcs), " ",
				I18n._s("full GCs") };
			// True only for the four-row array, so the concurrent count is never shown when it is
			// -1.
			if (gcStringValues.length > n) {
				gcStringValues[n++] = new String[] {
						DataFormatter.getNumberText(concurrentGCs),
						" ", I18n._s("concurrent GCs") };
			}
			// Each row is number, space, label; the first two columns share one alignment and the
			// label another.
			Node[] ld = addToolTips(newNodes(getAligned(gcStringValues,
					new int[] { 1, 1, -1 })));
			content = new Content(ld);
		}
		key = newNode(I18n._s("Nr. of GCs"),
				I18n._s("The number of GCs over the while lifetime of the VM"));
		return new Entry("NrOfGcs", key, "decorators/sum.gif", content);
	}

	/**
	 * Reports GC time as a fraction of elapsed VM time, overall and, when history is available,
	 * over the last 1, 5 and 15 minutes.
	 */
	private Entry getGcOverhead() {
		Node key;
		Content content;
		// how much of the total VM time do we spend in GCs
		long gcDuration = getLongAttribute("TOTAL_TIME_GCS", -1);
		long[] gcDuration_history = getLongAttributes("TOTAL_TIME_GCS_HISTORY_1_5_15");
		long elapsedDuration = getLongAttribute("ELAPSED_TIME", -1);
		// Both the total GC time and the elapsed time must be reported; either default gives
		// unknown content.
		if (elapsedDuration == -1 || gcDuration == -1) {
			content = getUnknown();
		} else {
			// Raising a zero elapsed time to 1 keeps the overall ratio finite.
			elapsedDuration = Math.max(elapsedDuration, 1);

			String[][] values;
			// The history array holds the total GC time as it was 1, 5 and 15 minutes ago, at
			// indices 0, 1 and 2.
			if (gcDuration_history != null) {
				// Each interval length pairs with the same index of the history. For example, 5000
				// now, 2000 one interval back and an interval of 60000 give 0.05, shown as a
				// percentage.
				long[] timeHistory = getHistoryIntervals();
				// we have load over the last minute, 5 minutes and 15 minutes
				double load1 = (double) (gcDuration - gcDuration_history[0])
						/ timeHistory[0];
				double load5 = (double) (gcDuration - gcDuration_history[1])
						/ timeHistory[1];
				double load15 = (double) (gcDuration - gcDuration_history[2])
						/ timeHistory[2];

				// Four rows are allocated, but only three are filled here; the last one is
				// reserved for the overall load.
				values = new String[4][];
				values[0] = new String[] { DataFormatter.getPercentage(load1),
						" of elapsed in the last minute" };
				values[1] = new String[] { DataFormatter.getPercentage(load5),
						" of elapsed in the last 5 minutes" };
				values[2] = new String[] { DataFormatter.getPercentage(load15),
						" of elapsed in the last 15 minutes" };
			} else {
				values = new String[1][];
			}
			// overall load
			double load = (double) gcDuration / elapsedDuration;
			// Writing to the last index serves both layouts: row 3 of four with history, row 0 of
			// one without.
			values[values.length - 1] = new String[] {
					DataFormatter.getPercentage(load), " of elapsed time overall" };
			
			Node[] ld = addToolTips(newNodes(getAligned(values, new int[] {
					1, -1 })));
			// The collapsed key shows the text of the first row, which is the last-minute load
			// when history exists and the overall load otherwise.
			key = newNode(ld[0].getRendererNode().asString(),
					ld[0].getToolTip());
			content = new Content(ld, key);
		}
		key = newNode(I18n._s("GC Overhead"),
				I18n._s("The percentage of the elapsed time the VM was paused by the GC"));
		return new Entry("GCOverhead", key, "vm_monitor/gc_overhead.png", content);
	}

	/**
	 * Builds the heap layout entry, with colored bars, and the heap sizes entry, with aligned
	 * rows, from one set of clamped sizes. If any generation maximum is missing or not positive,
	 * both entries show unknown.
	 */
	private Entry[] getHeapSizeAndLayout() {
		Content content;
		Content content2;

		// G1 is detected by comparing the raw GC_TYPE id with the G1 ordinal, without the range
		// fallback used elsewhere.
		boolean isG1GC = getIntAttribute("GC_TYPE", -1) == GcType.GARBAGE_FIRST_GC
				.ordinal();

		boolean usesMetaspace = getBoolAttribute("USES_METASPACE", false);

		// the maximum sizes of the different parts of the VM's heap
		long youngGenSizeMax = getLongAttribute("YOUNG_MAX_SIZE", -1);
		long oldGenSizeMax = getLongAttribute("OLD_MAX_SIZE", -1);
		long permGenSizeMax = getLongAttribute("PERM_MAX_SIZE", -1);
		
		// All three maxima must be positive, because they become divisors and bar widths below.
		if (youngGenSizeMax <= 0 || oldGenSizeMax <= 0 || permGenSizeMax <= 0) {
			content = getUnknown();
			content2 = getUnknown();
		} else {
			// committed and used sizes of the heap regions
			long edenCommitted = getLongAttribute("EDENSPACE_COMMITTED_AFTER_GC",
					0);
			long edenUsed = getLongAttribute("EDENSPACE_USED_AFTER_GC", 0);
			long fromCommitted = getLongAttribute("FROMSPACE_COMMITTED_AFTER_GC",
					0);
			long fromUsed = getLongAttribute("FROMSPACE_USED_AFTER_GC", 0);
			long oldCommitted = getLongAttribute("OLD_COMMITTED_AFTER_GC", 0);
			long oldUsed = getLongAttribute("OLD_CURRENT_USED", 0);
			long permCommitted = getLongAttribute("PERM_COMMITTED_AFTER_GC", 0);
			long permUsed = getLongAttribute("PERM_CURRENT_USED", 0);
			// Committed and used sizes default to 0 rather than -1, so missing values shrink bars
			// instead of marking them unknown.
			long heapUsed = getLongAttribute("HEAP_CURRENT_USED", 0);
			long youngUsed;
			long youngCommitted;

			// Young usage is derived from the raw old usage, before old usage is clamped below.
			youngUsed = heapUsed - oldUsed;

			// keep used <= committed <= maximum
			permCommitted = Math.min(permCommitted, permGenSizeMax);
			permUsed = Math.min(permUsed, permCommitted);

			oldCommitted = Math.min(oldCommitted, oldGenSizeMax);
			oldUsed = Math.min(oldUsed, oldCommitted);

			// Non-G1 young space counts the survivor (from) space twice, as from plus to; G1
			// counts it once.
			youngCommitted = edenCommitted + (isG1GC ? 1 : 2)
					* fromCommitted;
			// When committed young space exceeds its maximum, eden and from are scaled down by the
			// same ratio. For example, eden 90 and from 10 give 110 against a maximum of 100, a
			// ratio of about 1.089, so eden becomes 82 and from 9.
			if (youngCommitted > youngGenSizeMax) {
				double ratio = youngCommitted / (youngGenSizeMax + 1.0);
				edenCommitted = (long) (edenCommitted / ratio);
				fromCommitted = (long) (fromCommitted / ratio);
			}
			// When the derived young usage exceeds the reported eden plus from usage, the surplus
			// goes to eden first, then spills into from up to its committed size. For example,
			// young 200 and from 20 give eden 180; with eden committed 150, eden becomes 150 and
			// from min(fromCommitted, 50).
			if (youngUsed > edenUsed + fromUsed) {
				edenUsed = youngUsed - fromUsed;
				if (edenUsed > edenCommitted) {
					edenUsed = edenCommitted;
					fromUsed = Math.min(fromCommitted, youngUsed
							- edenUsed);
				}
			}
			// Final clamps keep used at or below committed, and young usage is rebuilt from the
			// clamped parts so the rows add up.
			edenUsed = Math.min(edenUsed, edenCommitted);
			fromUsed = Math.min(fromUsed, fromCommitted);
			youngUsed = edenUsed + fromUsed;

			String sizeMax = usesMetaspace ? I18n
					._s("{0} heap, {1} meta")
					: I18n._s("{0} non-perm, {1} perm");
			
			// change the below text as well to match the above one
			String sizeMax_tooltip = usesMetaspace ? I18n
					._s("{0} ({1} bytes) maximum memory for young and old generation\n{2} ({3} bytes) maximum memory for meta space")
					: I18n._s("{0} ({1} bytes) maximum memory for young and old generation\n{2} ({3} bytes) maximum memory for permanent generation");
			// Heap maximum here is young plus old maximum; the second value is the perm or
			// metaspace maximum.
			sizeMax = I18n
					.formatText(
							sizeMax,
							new Object[] {
							DataFormatter.getNrOfBytesText(youngGenSizeMax
									+ oldGenSizeMax),
							DataFormatter.getNrOfBytesText(permGenSizeMax) });
			sizeMax_tooltip = I18n.formatText(sizeMax_tooltip,
					new Object[] {
					DataFormatter.getNrOfBytesText(youngGenSizeMax
							+ oldGenSizeMax), youngGenSizeMax + oldGenSizeMax,
					DataFormatter.getNrOfBytesText(permGenSizeMax),
					permGenSizeMax });

			// A three-stop bar: the whole width, then young plus old, then young alone, colored by
			// the three colors passed below.
			PercentageBarNode sumLayoutBar = viewer.newPercentageBarNode();
			// With metaspace, the last segment uses committed rather than maximum size. For
			// example, young 100, old 300 and perm 100 give width 500 and stops 1.0, 0.8 and 0.2.
			double sumLayoutWidth = youngGenSizeMax + oldGenSizeMax
					+ (usesMetaspace ? permCommitted : permGenSizeMax);
			// The first stop is the full width divided by itself, so it is always 1.0.
			sumLayoutBar.setPercentage(
					(youngGenSizeMax + oldGenSizeMax + (usesMetaspace ? permCommitted : permGenSizeMax)) / sumLayoutWidth,
					(youngGenSizeMax + oldGenSizeMax) / sumLayoutWidth,
					youngGenSizeMax / sumLayoutWidth);
			sumLayoutBar
					.setDisplayFormatHint(PercentageBarNode.DisplayFormatHint.WIDEx3);
			sumLayoutBar.setAsText("");
			RendererNode sumLayoutNode = viewer.newColorNode(0xf08080,
					0xf0f080, 0x80f0a0, 0, 0, 0, 0, sumLayoutBar);

			// The detailed layout needs all four committed sizes to be non-zero, which also keeps
			// the young layout width below from being 0.
			if (edenCommitted != 0 && fromCommitted != 0
					&& oldCommitted != 0 && permCommitted != 0) {
				PercentageBarNode layoutNode = viewer.newPercentageBarNode();
				double layoutWidth;

				String gcType = I18n._s("{0} : {1}", new Object[] { "", "" });
				String committedWithDelimiter = I18n
						._ss("memory committed, other stuff follows", "{0} committed, {1}",
								new Object[] { "", "" });
				String committed_format = I18n
						._ss("memory committed", "{0} committed", new Object[] { "" });
				String committedDelimit_with_otherStuff = I18n
						._ss("memory committed, other stuff follows", "{0} committed",
								new Object[] { "" });
				String maximum = I18n._ss("memory maximum", "{0} max", new Object[] { "" });
				String usedWithDelimiter = I18n._ss("memory used, other stuff follows",
						"{0} used, {1}", new Object[] { "", "" });

				// Young layout width always counts from space twice, even for G1, unlike
				// youngCommitted above.
				layoutWidth = edenCommitted + 2 * fromCommitted;
				layoutNode
						.setDisplayFormatHint(PercentageBarNode.DisplayFormatHint.WIDEx3);
				layoutNode.setAsText("");
				// Stops run from the full width down: eden plus one from space, eden plus from
				// used, eden, eden used, 0. For example, eden 80 and from 10 give width 100, with
				// stops at 0.9 and 0.8.
				layoutNode
						.setPercentage(
								1.0,
								(edenCommitted + fromCommitted) / layoutWidth,
								(edenCommitted + fromUsed) / layoutWidth,
								(edenCommitted) / layoutWidth,
								(edenUsed) / layoutWidth, 0.0);

				// Each size row has eight columns: name, separator, used, "used," text, committed,
				// committed text, maximum and maximum text. Eden and From leave the last two
				// empty.
				String[] edenSizes = {
						I18n._ss("GC memory region name", "Eden"),
						gcType,
						DataFormatter.getNrOfBytesText(edenUsed),
						usedWithDelimiter,
						DataFormatter.getNrOfBytesText(edenCommitted),
						committed_format,
						"", // no maximum
						""  // no maximum
				};
				String edenSizeTooltip = I18n._s(
						"{0} used, {1} committed in eden space", 
						new Object[] {
						DataFormatter.getNrOfBytesText(edenUsed),
						DataFormatter.getNrOfBytesText(edenCommitted) });
				String[] fromSizes = {
					I18n._ss("GC memory region name", "From"),
					gcType,
					DataFormatter.getNrOfBytesText(fromUsed),
					usedWithDelimiter,
					DataFormatter.getNrOfBytesText(fromCommitted),
					committed_format,
					"", // no maximum
					""  // no maximum
					};
				String fromSizeTooltip = I18n._s(
						"{0} used, {1} committed in from space",
						new Object[] {
						DataFormatter.getNrOfBytesText(fromUsed),
						DataFormatter.getNrOfBytesText(fromCommitted) });
				// For G1 the young and old rows end after committed, with no maximum, because
				// those per-generation maxima are left out.
				String[] youngGenSizes = {
					I18n._ss("GC memory region name", "Young"),
					gcType,
					DataFormatter.getNrOfBytesText(youngUsed),
					usedWithDelimiter,
					DataFormatter.getNrOfBytesText(youngCommitted),
					isG1GC ? committedDelimit_with_otherStuff
							: committedWithDelimiter,
					isG1GC ? "" : DataFormatter.getNrOfBytesText(youngGenSizeMax),
					isG1GC ? "" : maximum
					};
				String youngGenTooltip = I18n._s("{0} used, {1} committed, {2} maximum size of young generation",
						new Object[] {
						DataFormatter.getNrOfBytesText(youngUsed),
						DataFormatter.getNrOfBytesText(youngCommitted),
						DataFormatter.getNrOfBytesText(youngGenSizeMax) });
				String youngGenTooltip_G1 = I18n._s("{0} used, {1} committed in young generation",
						new Object[] {
						DataFormatter.getNrOfBytesText(youngUsed),
						DataFormatter.getNrOfBytesText(youngCommitted) });
				String[] oldAndPermSizes = {
					I18n._ss("GC memory region name", "Old"),
					gcType,
					DataFormatter.getNrOfBytesText(oldUsed),
					usedWithDelimiter,
					DataFormatter.getNrOfBytesText(oldCommitted),
					isG1GC ? committedDelimit_with_otherStuff
							: committedWithDelimiter,
					isG1GC ? "" : DataFormatter.getNrOfBytesText(oldGenSizeMax),
					isG1GC ? "" : maximum
					};
				String oldGenTooltip = I18n._s("{0} used, {1} committed, {2} maximum size of old generation",
						new Object[] {
						DataFormatter.getNrOfBytesText(oldUsed),
						DataFormatter.getNrOfBytesText(oldCommitted),
						DataFormatter.getNrOfBytesText(oldGenSizeMax) });
				String oldGenTooltip_G1 = I18n._s("{0} used, {1} committed in old generation",
						new Object[] {
						DataFormatter.getNrOfBytesText(oldUsed),
						DataFormatter.getNrOfBytesText(oldCommitted) });
				// Heap maximum for G1 is the old maximum alone; otherwise it is old plus young,
				// while the tooltip always uses the sum.
				String[] nonPermSizes = {
					usesMetaspace ? I18n._ss(
							"GC memory region name", "Heap") : I18n
							._ss("GC memory region name", "Non-Perm"),
					gcType,
					DataFormatter.getNrOfBytesText(oldUsed + youngUsed), 
					usedWithDelimiter,
					DataFormatter.getNrOfBytesText(oldCommitted + youngCommitted),
					committedWithDelimiter,
					DataFormatter.getNrOfBytesText(isG1GC ? oldGenSizeMax : oldGenSizeMax + youngGenSizeMax), // e.g. 1024 MB
					maximum };
				String nonPermSizeTooltip = I18n.formatText(
						usesMetaspace ? I18n._s("{0} used, {1} committed, {2} maximum size of heap")
								: I18n
							._s("{0} used, {1} committed, {2} maximum size of non-perm generations"),
					new Object[] {
					DataFormatter.getNrOfBytesText(oldUsed + youngUsed),
					DataFormatter.getNrOfBytesText(oldCommitted + youngCommitted),
					DataFormatter.getNrOfBytesText(oldGenSizeMax + youngGenSizeMax) });
				String[] permSizes = {
					usesMetaspace ? I18n._ss(
							"GC memory region name", "Meta") : I18n
							._ss("GC memory region name", "Perm"),
					gcType,
					DataFormatter.getNrOfBytesText(permUsed),
					usedWithDelimiter,
					DataFormatter.getNrOfBytesText(permCommitted),
					committedWithDelimiter,
					DataFormatter.getNrOfBytesText(permGenSizeMax), // e.g. 1024 MB
					maximum
					};
				String permGenTooltip = I18n.formatText(
						usesMetaspace ? I18n._s("{0} used, {1} committed, {2} maximum size of meta space")
								: I18n._s("{0} used, {1} committed, {2} maximum size of perm generation"),
						new Object[] {
						DataFormatter.getNrOfBytesText(permUsed),
						DataFormatter.getNrOfBytesText(permCommitted),
						DataFormatter.getNrOfBytesText(permGenSizeMax) });
				
				// The sample text reserves column width for size values in the columns where it is
				// placed.
				String maxMemText = I18n._s("9999 MB");
				// One placeholder per column is given: empty, except the four sample strings for
				// the used, committed and maximum value columns.
				RendererNode[] ld = getAligned(new String[][] {
						edenSizes, fromSizes, youngGenSizes, 
						oldAndPermSizes, nonPermSizes, permSizes}, new String[] {"", "",
						maxMemText, "", maxMemText, "", maxMemText, ""},
						new int[] { -1, -1, 1, 1, 1, -1, 1, 1 });

				// The young layout row is the colored bar, a 16-wide spacer and a "young" label.
				RendererNode[] rasterLayoutNodes = new RendererNode[3];
				rasterLayoutNodes[0] = viewer.newColorNode(0xd0e0ff,
						0xffddaa, 0xff9900, 0, 0xe0ffe0, 0x60c060, 0,
						layoutNode);
				rasterLayoutNodes[1] = viewer
						.newSpaceNode(16);
				rasterLayoutNodes[2] = viewer.newTextNode(I18n
						._ss("young generation layout", "young"));
				RendererNode heapLayoutNode = viewer
						.newMultiChildNode(rasterLayoutNodes);
				// Tooltips are built up cumulatively: the young layout tooltip covers eden, from
				// and young, and the heap tooltip adds old, heap and perm.
				String layoutTooltipY = edenSizeTooltip + "\n" + fromSizeTooltip + "\n"
					+ (isG1GC ? youngGenTooltip_G1 : youngGenTooltip);
				String layoutTooltipB = layoutTooltipY + "\n" + (isG1GC ? oldGenTooltip_G1
					: oldGenTooltip); 
				// The earlier max-size tooltip is replaced here by the full per-region breakdown,
				// so the detailed path shows that instead.
				sizeMax_tooltip = layoutTooltipB + "\n" + nonPermSizeTooltip + "\n" + permGenTooltip;
				
				// The layout entry gets both the overall bar and the young bar; the sizes entry
				// gets the six aligned rows with the max-size text as its key.
				content = new Content(new Node(sumLayoutNode, sizeMax_tooltip),
					new Node(heapLayoutNode, layoutTooltipY));
				content2 = new Content(addToolTips(new Node(ld[0], edenSizeTooltip), 
						new Node(ld[1], fromSizeTooltip),
						new Node(ld[2], isG1GC ? youngGenTooltip_G1 : youngGenTooltip), 
						new Node(ld[3], isG1GC ? oldGenTooltip_G1 : oldGenTooltip),
						new Node(ld[4], nonPermSizeTooltip),
						new Node(ld[5], permGenTooltip)
						),
						newNode(sizeMax, sizeMax_tooltip));
			} else {
				// Without all committed sizes, only the overall bar and the max-size text are
				// shown.
				content = new Content(new Node(sumLayoutNode, sizeMax_tooltip));
				content2 = new Content(newNode(sizeMax, sizeMax_tooltip));
			}
		}
		Node layoutKey = newNode(I18n._s("Heap Layout"), usesMetaspace ? I18n._s(
				"Layout of the Java heap and meta space")
				: I18n._s("Layout of the Java heap"));
		Node sizeKey = newNode(I18n._s("Heap Sizes"), usesMetaspace ? I18n._s(
				"Sizes of the meta space, the Java heap and its specific regions")
				: I18n._s("Sizes of the Java heap and its specific regions"));
		// Keys are built outside the branches, so the labels appear even when the content is
		// unknown.
		return new Entry[] {
				new Entry("HeapLayout", layoutKey, "vm_monitor/heap_layout.png", content),
				new Entry("HeapSize", sizeKey, "decorators/mem_size.gif",
						content2)
		};
	}

	/**
	 * Shows the rate of Java object allocation in bytes per second, overall and, with history,
	 * over the last 1, 5 and 15 minutes.
	 */
	private Entry getAllocationRate() {
		Node key;
		Content content;
		long[] totalHeapSize_history = getLongAttributes("HEAP_ALLOCATED_TOTAL_HISTORY_1_5_15");
		long totalHeapSize = getLongAttribute("HEAP_ALLOCATED_TOTAL", -1);
		long timeSum = getLongAttribute("ELAPSED_TIME", -1);

		if (timeSum != -1 && totalHeapSize != -1) {
			// scale ELAPSED_TIME from microseconds to seconds.
			long avgByteRate = (long) (totalHeapSize * 1000000.0 / Math.max(timeSum, 1));
			// Without history, only the overall average is shown. For example, 2,000,000,000 bytes
			// over 10,000,000 µs is 200,000,000 bytes per second.
			if (totalHeapSize_history == null) {
				content = newContent(I18n._s(
						"{0} on avarage",
						new Object[] {
						DataFormatter.getNrOfBytesPerSecondText(avgByteRate) }));
			} else {
				// Interval lengths are divided the same way as ELAPSED_TIME, so they are taken in
				// microseconds here.
				long[] timeHistory = getHistoryIntervals();

				// Multiplying by a million before the long division keeps precision. For example,
				// 600,000,000 bytes over a 60,000,000 µs interval gives 10,000,000 bytes per
				// second.
				long byteRate1 = (totalHeapSize - totalHeapSize_history[0])
						* 1000000 / timeHistory[0];
				long byteRate5 = (totalHeapSize - totalHeapSize_history[1])
						* 1000000 / timeHistory[1];
				long byteRate15 = (totalHeapSize - totalHeapSize_history[2])
						* 1000000 / timeHistory[2];

				// The four rows are the three recent rates followed by the overall average.
				content = new Content(
						addToolTips(
								newNodes(I18n._s("{0} last minute",
										new Object[] { DataFormatter
												.getNrOfBytesPerSecondText(byteRate1) }),
										I18n._s("{0} last 5 minutes",
												new Object[] { DataFormatter
														.getNrOfBytesPerSecondText(byteRate5) }),
										I18n._s("{0} last 15 minutes",
												new Object[] { DataFormatter
														.getNrOfBytesPerSecondText(byteRate15) }),
										I18n._s("{0} on average overall",
												new Object[] { DataFormatter
														.getNrOfBytesPerSecondText(avgByteRate) }))));
			}
		} else {
			// A missing elapsed time or allocation total gives unknown content, even when history
			// is present.
			content = getUnknown();
		}
		key = newNode(I18n._s("Allocation Rate"),
				I18n._s("The rate of allocations of Java objects by the VM"));
		return new Entry("AllocationRate", key, "views/allocation_rate.png", content);
	}
}
