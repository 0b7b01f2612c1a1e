/*
 * Builds the rendered report for a deadlock hint, as a short one-line summary and a detailed
 * description that nodes.hint combines with the shared hintInfo. generateHint reads the dump
 * index, cycle and blocked threads from the hint. It then calls createDeadlockCycleRenderer for
 * one collapsible entry per cycle thread, and createBlockedThreadRenderer for the indirectly
 * blocked threads grouped by dump. The viewer, provider and nodes helpers are passed in once and
 * reused for every link, stack and layout node.
 */
package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.impl.typed.thread.ThreadDumpReportProviderImpl;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintDeadlock;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ThreadDumpReportDeadlock implements ThreadDumpReport {

	private final DescriptionViewer viewer;
	private final ThreadDumpReportNodes nodes;
	private final ThreadDumpReportProviderImpl provider;

	public ThreadDumpReportDeadlock(final DescriptionViewer viewer, final ThreadDumpReportProviderImpl provider, final ThreadDumpReportNodes nodes) {
		this.viewer = viewer;
		this.nodes = nodes;
		this.provider = provider;
	}

	@Override
	public RendererNode generateHint(ThreadDumpHint aHint) {

		// extract deadlock details
		final ThreadDumpHintDeadlock deadLockHint = (ThreadDumpHintDeadlock) aHint;
		// dumpIndex is the dump in which the cycle was found; its timestamp is shown as the
		// "starting at" time in both texts.
		int dumpIndex = deadLockHint.getDumpIndex();
		int numCycleThreads = deadLockHint.getDeadlockCycle().size();
		long timestamp = deadLockHint.getSummary().getThreadDumps().getTimeStamp(dumpIndex);
		// With 5 dumps, getNumDumps() - 1 gives 4, so the dump link in the detailed text points at
		// the newest dump, not at dumpIndex.
		int latestDumpIndex = deadLockHint.getSummary().getThreadDumps().getNumDumps() - 1;

		// short description
		final RendererNode shortDeadlockInfo = nodes.replace(I18n.___2("Found a deadlock starting at {0} which contains {1} threads blocking each other."),
			nodes.value(new Timestamp(timestamp)), numCycleThreads);

		// detailed description
		RendererNode detailedDeadlockInfo = nodes.replace(I18n.___2("Found a deadlock in {0} starting at {1} which contains {2} threads blocking each other.\n"),
			provider.dumpLink(latestDumpIndex, viewer), nodes.value(new Timestamp(timestamp)), numCycleThreads);

		// deadlock cycle threads
		final RendererNode cycleThreadNodes = createDeadlockCycleRenderer(deadLockHint);

		// blocked threads
		RendererNode blockedThreadsNode = null;
		// The header count comes from getBlockedThreadHeads(), while the listed threads come from
		// getBlockedThreads() in createBlockedThreadRenderer.
		final int numBlockedThreads = deadLockHint.getBlockedThreadHeads().size();
		if (numBlockedThreads > 0) {
			// format nodes for blocked thread
			final RendererNode blockedThreads = createBlockedThreadRenderer(deadLockHint);

			// add header text
			blockedThreadsNode = nodes.replace(I18n.___2("{0} The cycle indirectly blocks additional {1} threads.\n"),
				nodes.blockedIcon(), numBlockedThreads);
			// The header line goes first, then the per-dump groups of blocked threads below it.
			blockedThreadsNode = nodes.lines(blockedThreadsNode, blockedThreads);
		} else {
			// With no blocked threads the section is one sentence, so createBlockedThreadRenderer
			// is never called on this path.
			blockedThreadsNode = nodes.replace(I18n.___2("{0} The cycle does not block any additional threads."), nodes.blockedIcon());
		}

		// combine all results into a single node
		detailedDeadlockInfo = nodes.lines(detailedDeadlockInfo,
			nodes.replace(I18n.___2("{0} Deadlock cycle containing the following threads:\n"), nodes.deadlockIcon()),
			cycleThreadNodes, nodes.lineBreak(), blockedThreadsNode);

		// generate final hint
		return nodes.hint(aHint, shortDeadlockInfo, detailedDeadlockInfo, null, hintInfo);
	}

	/**
	 * Static and immutable, so every instance and every hint shares the same title, description
	 * and icons; getHintInfo ignores its argument.
	 */
	private final static ThreadDumpReportHintInfo hintInfo = new ThreadDumpReportHintInfo(I18n.___2("Deadlock"),
		I18n.___2("Shows a deadlock cylce of threads that block each other.\nAs the involved threads never can continue with application excution, such a deadlock situation is definitely erronous."),
		"report/report_deadlock.png", "report/report_deadlock_disabled.png");

	@Override
	public ThreadDumpReportHintInfo getHintInfo(ThreadDumpHint aHint) {
		return hintInfo;
	}

	private RendererNode createDeadlockCycleRenderer(final ThreadDumpHintDeadlock aDeadLockHint) {
		ThreadDumps threadDumps = aDeadLockHint.getSummary().getThreadDumps();

		RendererNode[] cycleThreadNodes = new RendererNode[aDeadLockHint.getDeadlockCycle().size()];
		int pos = 0;

		// display each item in the deadlock cycle
		for (ThreadDumpItem item : aDeadLockHint.getDeadlockCycle()) {
			// Maps the blocker's index within dump getDumpIndex() to a run-wide thread index,
			// which threadLink needs to link the blocking thread.
			final int blockingthreadIndex = threadDumps.threadIndex2ThreadRunIndex(aDeadLockHint.getDumpIndex(), item.getBlockingThreadIndex());
			assert blockingthreadIndex >= 0;

			RendererNode detailInfo = nodes.replace(I18n.___2("{0} waiting for lock object {1}\n"), nodes.blockedIcon(), nodes.lock(item.getMonitorObject()));

			// add stack
			final int stackTraceIndex = item.getStackTraceIndex();
			assert (stackTraceIndex != -1);

			// limit stack frames
			final StackFrames frames = threadDumps.getStackFrame(stackTraceIndex);
			// Shows at most 5 frames of the thread's stack while passing the full frame count, so
			// the stack node knows how many frames exist.
			RendererNode stack = nodes.stack(provider, item, 5, frames.getNrOfFrames(), 0);

			// assemble node structure and format it
			detailInfo = nodes.lines(detailInfo, stack);
			detailInfo = viewer.newMarginNode(detailInfo, nodes.stackMargin());
			detailInfo = nodes.smallFont(detailInfo);

			// link [Thread] blocked by [Thread]
			RendererNode threadInfo = nodes.replace(I18n.___2("{0} blocked by thread {1}"),
				nodes.notBold(provider.threadLink(item, viewer)), nodes.notBold(provider.threadLink(blockingthreadIndex, viewer)));

			// Each entry starts collapsed (false): only "X blocked by thread Y" shows until it is
			// expanded to reveal the lock and stack.
			cycleThreadNodes[pos++] = nodes.toggleNode(threadInfo, detailInfo, false);
		}

		return nodes.lines(cycleThreadNodes);
	}

	private RendererNode createBlockedThreadRenderer(final ThreadDumpHintDeadlock aDeadLockHint) {
		Map<Integer, List<ThreadDumpItem>> blockedThreads = aDeadLockHint.getBlockedThreads();

		// format nodes for blocking thread	
		if (blockedThreads.isEmpty()) {
			return null;
		}
		List<RendererNode> blockedThreadLines = new ArrayList<RendererNode>(blockedThreads.keySet().size());
		// One group per dump index, each headed by that dump's timestamp as the "blocked since"
		// time.
		for (Integer dumpIndex : blockedThreads.keySet()) {
			// sort Threads by name 
			List<ThreadDumpItem> sortedBlockedThreads = new ArrayList<ThreadDumpItem>(blockedThreads.size());
			sortedBlockedThreads.addAll(blockedThreads.get(dumpIndex));
			// Sorted by name so the list order does not depend on the order the hint stored the
			// items in.
			Collections.sort(sortedBlockedThreads, new Comparator<ThreadDumpItem>() {

				@Override
				public int compare(ThreadDumpItem aLhs, ThreadDumpItem aRhs) {
					String lhsName = aLhs.getName().toString();
					String rhsName = aRhs.getName().toString();
					return lhsName.compareTo(rhsName);
				}
			});

			RendererNode[] blockingThreadNodes = new RendererNode[sortedBlockedThreads.size()];
			for (int i = 0; i < sortedBlockedThreads.size(); i++) {
				// limit the number of entries
				if (i > 20) {
					// Indices 0 to 20 are rendered, so 21 threads are listed, and the marker at
					// index 21 counts the rest; for 30 threads it reads "<skipping 9 threads>".
					int skipped = sortedBlockedThreads.size() - i;
					final RendererNode skipNode = nodes.comment(nodes.text(String.format(I18n.___2("<skipping %d threads>"), skipped)));
					blockingThreadNodes[i] = viewer.newMarginNode(skipNode, nodes.stackMargin());
					break;
				}

				ThreadDumpItem item = sortedBlockedThreads.get(i);
				blockingThreadNodes[i] = nodes.threadLinkAndStack(item, false, provider);
			}

			// group the threads by time stamp
			long timestamp = aDeadLockHint.getSummary().getThreadDumps().getTimeStamp(dumpIndex);
			// moreLess shows the first 3 entries of the group and puts the remaining ones behind
			// its expand control.
			RendererNode blockedThreadsNode = nodes.replace(I18n.___2("Thread(s) blocked since {0}:\n{1}"), nodes.value(new Timestamp(
				timestamp)), nodes.notBold(nodes.moreLess(blockingThreadNodes, 3)));
			blockedThreadLines.add(blockedThreadsNode);
		}

		return nodes.lines(blockedThreadLines);
	}
}
