/*
 * Turns a lock-contention hint into a report entry. The short summary names the lock's class. The
 * detailed part names the lock object, gives the average number of threads blocked on it and says
 * whether they ever got free, then lists the blocking and blocked threads with their stacks. Both
 * thread lists go through createStackListRenderer, which caps their length.
 */
package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.impl.typed.thread.ThreadDumpReportProviderImpl;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintLockContention;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementation of a summary report for lock contentions.
 */
public class ThreadDumpReportLockContention implements ThreadDumpReport {
	
	private final DescriptionViewer viewer;
	private final ThreadDumpReportNodes nodes;
	private final ThreadDumpReportProviderImpl provider;
	
	/**
	 * Creates a new instance of a summary report generator for high contention monitor objects.
	 * @param viewer the viewer used to create (sub-)renderers
	 * @param provider the view provider
	 * @param nodes the generator for nodes
	 */
	public ThreadDumpReportLockContention(DescriptionViewer viewer, 
			ThreadDumpReportProviderImpl provider, ThreadDumpReportNodes nodes) {
		this.viewer = viewer;
		this.nodes = nodes;
		this.provider = provider;
	}
	
	@Override
	public RendererNode generateHint(ThreadDumpHint hint) {
		
		ThreadDumpHintLockContention lockHint = (ThreadDumpHintLockContention) hint;
		
		lockHint.getSummary().getThreadDumps();
		MonitorObject lock = lockHint.getMonitorObject();
		
		// Shows this lock's share of all blocked-thread observations, so 6 of 24 prints as 25%;
		// the detailed text repeats the share with one decimal.
		RendererNode shortLockInfo = this.nodes.replace(
			I18n.___2("{0} of all blocked threads where blocked by a lock of type {1}."), 
			this.nodes.percentage(lockHint.getNumThreadsBlocked(), lockHint.getTotalNumBlocked(), 0), 
			lock.getClassObject().getFullName());
		
		
		RendererNode detailedLockInfo = this.nodes.replace(
			I18n.___2("{0} of all blocked threads where blocked by lock object {1}."), 
			this.nodes.percentage(lockHint.getNumThreadsBlocked(), lockHint.getTotalNumBlocked(), 1), 
			this.nodes.lock(lock));
		
		// Divides the blocked observations by the number of dumps that had any. For example, 12
		// over 4 dumps gives 3.0.
		RendererNode additionalInfo = this.nodes.replace(
			I18n.___2("On average, {0} threads were blocked on this lock."),
			this.nodes.floatValue(
				(double) lockHint.getNumThreadsBlocked() / (double) lockHint.getNumDumpsWithBlocked(),
				 1));
		
		// Chooses one of two closing sentences depending on whether the blocked threads stayed
		// blocked.
		if (lockHint.keepsThreadsBlocked()) {
			additionalInfo = this.nodes.lines(additionalInfo, I18n.___2("All threads that became blocked by this lock remained in blocked state."));
		} else {
			additionalInfo = this.nodes.lines(additionalInfo, I18n.___2("Threads that became blocked by this lock could leave the blocked state."));
		}
		
		// Blocking threads are listed before blocked ones, each group under its icon and heading
		// and separated by line breaks.
		detailedLockInfo = this.nodes.lines(
			detailedLockInfo, 
			additionalInfo, 		
			this.nodes.lineBreak(),
			this.nodes.replace(
				"{0} {1}\n", 
				this.nodes.blockingIcon(),
				I18n.___2("Blocking threads:")
				),
			this.createStackListRenderer(lockHint, lockHint.getBlockingThreadInfo()),
			this.nodes.lineBreak(),
			this.nodes.replace(
				"{0} {1}\n", 
				this.nodes.blockedIcon(),
				I18n.___2("Blocked threads:")
				),
			this.createStackListRenderer(lockHint, lockHint.getBlockedThreadInfo()));
		
		return this.nodes.hint(hint, shortLockInfo, detailedLockInfo, null, hintInfo);
	}
	
	private static final ThreadDumpReportHintInfo hintInfo = new ThreadDumpReportHintInfo(
		I18n.___2("Lock Contention"),
		I18n.___2("Shows a monitor object on which threads are blocked noticeably often.\nA high lock contention may form a serious performance bottleneck."),
		"report/report_lock_contention.png",
		"report/report_lock_contention_disabled.png");

	@Override
	public ThreadDumpReportHintInfo getHintInfo(ThreadDumpHint hint) {
		// A single hint info serves every lock-contention hint.
		return hintInfo;
	}
	
	/**
	 * LESS_STACKS is handed to moreLess, while MORE_STACKS caps how many thread entries are built.
	 */
	private static final int LESS_STACKS = 5;
	private static final int MORE_STACKS = 20;
	
	private RendererNode createStackListRenderer(ThreadDumpHintLockContention lockHint, List<ThreadDumpHintLockContention.ThreadStackInfo> threadInfos) {
		
		List<RendererNode> threadStacks = new ArrayList<RendererNode>();
		RendererNode expandableThreadLink;
		
		// Each thread becomes a link with its stack. Once 20 are built, the rest are summed up in
		// one note; for example, 35 threads give 20 links plus "<skipping 15 threads>".
		for (ThreadDumpHintLockContention.ThreadStackInfo threadInfo : threadInfos) {

			expandableThreadLink = this.nodes.threadLinkAndStack(
				threadInfo.getThreadDumpItem(), false, this.provider);
			
			threadStacks.add(expandableThreadLink);
			
			if (threadStacks.size() >= MORE_STACKS) {
				
				int skipped = threadInfos.size() - threadStacks.size();
				
				RendererNode skipNode = this.nodes.comment(
					this.nodes.text(
						String.format(
						I18n.___2("<skipping %d threads>"), 
						skipped)
					)
				);
				
				// The note is indented like the stacks, and the loop stops after adding it.
				threadStacks.add(this.viewer.newMarginNode(skipNode, this.nodes.stackMargin()));
				
				break;
			}
		}
		
		// An empty input list reaches moreLess as an empty array.
		return this.nodes.moreLess(threadStacks.toArray(new RendererNode[0]), LESS_STACKS);
	}
}
