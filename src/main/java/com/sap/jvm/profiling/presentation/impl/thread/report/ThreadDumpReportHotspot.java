/*
 * Builds the rendered report for a method hotspot hint. The report gives the method's share of
 * samples, the threads that ran it, and the distinct stacks that had it on top. createThreadHits
 * first counts samples per run-wide thread. createThreadList ranks those threads, and
 * createStackList lays out one entry per stack prefix. Both lists use the same visibility rule:
 * entries stay shown until the visible ones cover about half of the hotspot's hits, and the rest
 * sit behind a more/less toggle. hintInfo is static and returned for every hint.
 */
package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.impl.typed.thread.ThreadDumpReportProviderImpl;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintHotspot;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadDumpReportHotspot implements ThreadDumpReport {

	private final DescriptionViewer viewer;
	private final ThreadDumpReportNodes nodes;
	private final ThreadDumpReportProviderImpl provider;

	public ThreadDumpReportHotspot(final DescriptionViewer viewer, final ThreadDumpReportProviderImpl provider, final ThreadDumpReportNodes nodes) {
		this.viewer = viewer;
		this.nodes = nodes;
		this.provider = provider;
	}

	@Override
	public RendererNode generateHint(ThreadDumpHint hint) {
		final ThreadDumpHintHotspot hotspotHint = (ThreadDumpHintHotspot) hint;
		final ThreadDumps threadDumps = hotspotHint.getSummary().getThreadDumps();
		// getNumberHits() divided by getTotalNumberHits() gives the method's share, e.g. 30 of 120
		// samples is 0.25; the short text passes 0 and the detailed text 1 as percentage's second
		// argument.
		final MethodObject method = hotspotHint.getHotspotMethod();

		// percent of the method in the total stack samples
		double proportion = (double) hotspotHint.getNumberHits() / (double) hotspotHint.getTotalNumberHits();

		// short
		RendererNode methodInfo = nodes.replace(I18n.___2("The method {0} seems to be a hotspot in application execution.\nAbout {1} of the execution time was spent in this method."),
			nodes.method(method, false), nodes.percentage(proportion, 0));

		// detailed
		RendererNode detailedMethodInfo = nodes.replace(I18n.___2("Method {0} seems to be a hotspot in application execution.\nAbout {1} of the execution time was spent in this method.\n"),
			nodes.method(method, true), nodes.percentage(proportion, 1));

		// thread details
		RendererNode threadDetails = null;
		// Keys are run-wide thread indices and values are sample counts, so the key count is the
		// number of distinct threads.
		final Map<Integer, Integer> threadHints = createThreadHits(hotspotHint.getStackPrefixInfo(), threadDumps);
		int numThreads = threadHints.keySet().size();
		if (numThreads > 1) {
			threadDetails = nodes.replace(I18n.___2("There were {0} different threads processing the method.\nThe method was mainly executed by following threads:\n"), numThreads);
			RendererNode threadInfos = createThreadList(threadHints, hotspotHint);
			threadDetails = nodes.lines(threadDetails, threadInfos);
		} else {
			// With exactly one thread the detail is a single sentence naming it, and no ranked
			// list is built.
			int threadRunIndex = threadHints.keySet().iterator().next();
			threadDetails = nodes.replace(I18n.___2("Only thread {0} processed the method."), provider.threadLink(threadRunIndex, viewer));
		}

		// stack details
		RendererNode stacksDetails = null;
		// Heading and stacks are produced together; stacksDetails is still null, so lines receives
		// it alongside stackList.
		RendererNode stackList = createStackList(hotspotHint);
		stacksDetails = nodes.lines(stacksDetails, stackList);

		detailedMethodInfo = nodes.lines(detailedMethodInfo, threadDetails, stacksDetails);

		// generate final hint
		return nodes.hint(hint, methodInfo, detailedMethodInfo, null, hintInfo);
	}

	private final static ThreadDumpReportHintInfo hintInfo = new ThreadDumpReportHintInfo(
		I18n.___2("Method Hotspot"),
		I18n.___2("Shows a method which was seen noticeably often being executed when a thread dump was taken.\nTo a certain degree this is a sign of a performance bottleneck in the method.\nPerforming a Performance Hotspot Trace could substantiate the suspicion."),
		"report/report_method_hotspot.png", "report/report_method_hotspot_disabled.png");

	@Override
	public ThreadDumpReportHintInfo getHintInfo(ThreadDumpHint hint) {
		return hintInfo;
	}

	/**
	 * Counts every item in every stack prefix once, so a thread seen in 3 samples ends with value
	 * 3.
	 */
	private Map<Integer, Integer> createThreadHits(Iterable<ThreadDumpHintHotspot.StackPrefixInfo> stackInfos, ThreadDumps threadDumps) {
		Map<Integer, Integer> threadHits = new HashMap<Integer, Integer>();
		for (ThreadDumpHintHotspot.StackPrefixInfo stackInfo : stackInfos) {
			// aggregate threads
			for (ThreadDumpItem item : stackInfo.getItems()) {
				int dumpIndex = threadDumps.threadDumpItem2DumpIndex(item);
				// Converting through the item's dump index makes the same thread found in
				// different dumps share one key, so its hits add up across dumps.
				int threadRunIndex = threadDumps.threadIndex2ThreadRunIndex(dumpIndex, item.getThreadIndex());

				// compact threads
				Integer numHits = threadHits.get(threadRunIndex);
				if (numHits == null) {
					numHits = new Integer(0);
				}
				threadHits.put(threadRunIndex, numHits + 1);
			}
		}
		return threadHits;
	}

	private RendererNode createStackList(ThreadDumpHintHotspot hotspotHint) {
		List<RendererNode> stacks = new ArrayList<RendererNode>();
		int numStacks = hotspotHint.getStackPrefixInfo().size();
		// With one stack there is no per-stack percentage line, only the heading and the bare
		// stack.
		boolean differentStacks = (numStacks > 1);
		RendererNode stacksDetails = null;
		if (differentStacks) {
			stacksDetails = nodes.replace(I18n.___2("In total, there were {0} different stacks with this method on top.\n"), numStacks);
		} else {
			stacksDetails = nodes.replace(I18n.___2("Only the following single type of stack had this method on top:\n"));
		}

		int hitSum = 0;
		int numVisible = 0;

		// display all stack infos	
		for (ThreadDumpHintHotspot.StackPrefixInfo stackInfo : hotspotHint.getStackPrefixInfo()) {
			// consider that we usually do NOT want to 
			// see "less" than 50% of the stacks when 
			// aggregating the stack nodes
			// 
			// -> always make sure that the total hits of 
			//    all visible stacks makes up for at least 
			//    50% of the total hints
			int hits = stackInfo.getNumHits();
			// A stack counts as visible only if the hits before it are at most half of
			// getNumberHits(), and it has more than one hit or is the first. With 10 hits and
			// stacks of 4, 3, 2, 1, the first two are visible (hitSum 0 then 4 ≤ 5); the third
			// fails since 2 × 7 > 10. The first stack always passes because hitSum is 0.
			if (((2 * hitSum) <= hotspotHint.getNumberHits()) && ((hits > 1) || (hitSum == 0))) {
				numVisible++;
			}
			hitSum += hits;

			assert (!stackInfo.getItems().isEmpty());
			// Any item of the prefix can stand for it, because all of them share the same top
			// frames.
			ThreadDumpItem item = stackInfo.getItems().get(0);

			// limit stack frames
			int visibleFrames = Math.min(10, stackInfo.getStackPrefix());
			// At most 10 of the prefix's frames are shown, e.g. a prefix of 14 shows 10, while the
			// prefix length is passed as the total.
			RendererNode stack = nodes.simpleStack(provider, item, visibleFrames, stackInfo.getStackPrefix(), 0);
			stack = viewer.newMarginNode(stack, nodes.stackMargin());

			stack = nodes.smallFont(stack);

			RendererNode stackNode = null;
			// Each stack's share is its own hits over getTotalNumberHits(), matching the base used
			// for the method's overall proportion.
			if (differentStacks) {
				stackNode = nodes.replace(
					I18n.___2("{0} of the runnable threads were seen executing the following stack:\n\n{1}"),
					nodes.percentage(stackInfo.getNumHits(), hotspotHint.getTotalNumberHits(), 1),
					nodes.notBold(stack));
			} else {
				stackNode = stack;
			}

			stacks.add(stackNode);
		}

		RendererNode stackList = null;
		if (stacks.size() > 0) {
			assert (numVisible) > 0;
			// numVisible entries are shown first and the rest are hidden behind moreLess; the
			// first-stack rule keeps it at least 1 whenever stacks is non-empty.
			stackList = nodes.moreLess(stacks.toArray(new RendererNode[0]), numVisible);
		}

		return nodes.lines(stacksDetails, stackList);
	}

	private RendererNode createThreadList(final Map<Integer, Integer> threadHits, final ThreadDumpHintHotspot aHint) {
		// sort out threads
		List<Integer> sortedThreads = new ArrayList<Integer>(threadHits.size());
		sortedThreads.addAll(threadHits.keySet());
		// Sorts thread indices by descending hit count, so the busiest threads come first and fall
		// into the visible part.
		Collections.sort(sortedThreads, new Comparator<Integer>() {

			@Override
			public int compare(Integer aO1, Integer aO2) {
				int val1 = threadHits.get(aO1);
				int val2 = threadHits.get(aO2);
				return val1 < val2 ? 1 : val1 > val2 ? -1 : 0;
			}
		});

		// create thread info for sorted threads
		List<RendererNode> threadLines = new ArrayList<RendererNode>();
		int hitSum = 0;
		int numVisible = 0;
		for (Integer threadRunIndex : sortedThreads) {
			// The visibility rule is the same as in createStackList, but applied to per-thread
			// hits in descending order.
			final int hits = threadHits.get(threadRunIndex);

			// see comment above concerning the calculation
			if (((2 * hitSum) <= aHint.getNumberHits()) && ((hits > 1) || (hitSum == 0))) {
				numVisible++;
			}
			hitSum += hits;

			final RendererNode threadLink = provider.threadLink(threadRunIndex, viewer);
			threadLines.add(threadLink);

			// limit to 20 entries
			if (threadLines.size() >= 20) {
				// The check runs after the link is added, so at most 20 links are listed; 25
				// threads give 20 links plus "<skipping 5 threads>".
				int skipped = sortedThreads.size() - threadLines.size();
				threadLines.add(nodes.comment(nodes.text(String.format(I18n.___2("<skipping %d threads>"), skipped))));
				break;
			}
		}

		RendererNode threadInfos = null;
		if (threadLines.size() > 0) {
			// numVisible counts only threads reached before the break, so the skip marker always
			// falls in the hidden part.
			threadInfos = nodes.moreLess(threadLines.toArray(new RendererNode[0]), numVisible);
			threadInfos = viewer.newMarginNode(threadInfos, nodes.stackMargin());
			threadInfos = nodes.smallFont(threadInfos);
		}
		return threadInfos;
	}
}
