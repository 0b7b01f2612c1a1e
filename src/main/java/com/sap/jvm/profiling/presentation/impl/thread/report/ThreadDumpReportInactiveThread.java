/*
 * Builds the report entry for an inactive-thread hint in one of two layouts: one for a thread
 * stuck waiting on a socket, and one for a runnable thread whose stack did not move. generateHint
 * and getHintInfo both branch on isProcessingNetworkIO, so the generated text and the title and
 * icon pair always describe the same case. Each layout measures the passive interval against the
 * thread's whole observed run and formats a short summary and a detailed paragraph through the
 * shared ThreadDumpReportNodes. It appends the thread's stack when one is available and hands
 * everything to nodes.hint together with a static hint info.
 */
package com.sap.jvm.profiling.presentation.impl.thread.report;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.description.DescriptionViewer;
import com.sap.jvm.profiling.presentation.impl.typed.thread.ThreadDumpReportProviderImpl;
import com.sap.jvm.profiling.presentation.typed.entries.ElapsedTime;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.Timestamp;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHint;
import com.sap.jvm.profiling.snapshot.thread.compare.hints.ThreadDumpHintInactiveThread;
import com.sap.jvm.profiling.thread.SocketObject;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Implementation of a summary report for inactive threads and threads performing network I/O.
 */
public class ThreadDumpReportInactiveThread implements ThreadDumpReport {
	
	/**
	 * Used to wrap stack nodes in a margin, and passed to the provider when thread links are
	 * built.
	 */
	private final DescriptionViewer viewer;
	private final ThreadDumpReportNodes nodes;
	/**
	 * Supplies the thread links embedded in the detailed text and is passed to the stack renderer.
	 */
	private final ThreadDumpReportProviderImpl provider;
	
	/**
	 * Creates a new instance of a summary report generator for inactive threads.
	 * @param viewer the viewer used to create (sub-)renderers
	 * @param provider the view provider
	 * @param nodes the generator for nodes
	 */
	public ThreadDumpReportInactiveThread(DescriptionViewer viewer, 
			ThreadDumpReportProviderImpl provider, ThreadDumpReportNodes nodes) {
		this.viewer = viewer;
		this.nodes = nodes;
		this.provider = provider;
	}
	
	@Override
	public RendererNode generateHint(ThreadDumpHint hint) {
		// The cast limits this report to ThreadDumpHintInactiveThread; any other hint type fails
		// here with a ClassCastException.
		ThreadDumpHintInactiveThread inactiveThread = (ThreadDumpHintInactiveThread) hint;
		
		if (inactiveThread.isProcessingNetworkIO()) {
			return this.generateInactiveIOThread(inactiveThread);
		} else {
			return this.generateInactiveThread(inactiveThread);
		}
	}
	
	/**
	 * Creates a new renderer node implementing a summary for a thread blocked in network I/O.
	 * @param ioThreadHint the hint to process
	 * @return a renderer node with the generated information
	 */
	protected RendererNode generateInactiveIOThread(ThreadDumpHintInactiveThread ioThreadHint) {
		
		ThreadDumps dumps = ioThreadHint.getSummary().getThreadDumps();
		
		int threadRunIndex = ioThreadHint.getThreadRunIndex();
		int dumpStartIndex = ioThreadHint.getThreadDumpStartIndex();
		int dumpEndIndex = ioThreadHint.getThreadDumpEndIndex();
		
		// Read as a two-element array holding the first and last dump index of the thread run; it
		// is used only to measure how long the thread was observed in total.
		int[] threadRange = dumps.getThreadRunRange(threadRunIndex);
		
		// The passive time spans only the dumps without progress, while threadTimeNs spans the
		// whole run, so the first is expected never to exceed the second.
		long deltaTimeNs = ThreadDumpReportNodes.convert2nanos(ioThreadHint.getSummary().getElapsedTimeDiff(dumpStartIndex, dumpEndIndex));
		long threadTimeNs = ThreadDumpReportNodes.convert2nanos(ioThreadHint.getSummary().getElapsedTimeDiff(threadRange[0], threadRange[1]));
		
		// With assertions enabled, an empty interval or one longer than the run fails here; this
		// check is what keeps the later proportion within (0, 1].
		assert (0 < deltaTimeNs && deltaTimeNs <= threadTimeNs);
		
		String unknown = I18n.___2("<unknown>");
		
		// These placeholders stay in the text when the hint carries no socket information.
		String hostName = unknown;
		String port = unknown;
		String localPort = unknown;
		
		SocketObject socketInfo = ioThreadHint.getSocketInfo();
		
		if (socketInfo != null) {
			// Host names are resolved through the session's host name manager before the effective
			// remote name is read.
			socketInfo.resolveHostnames(dumps.getSession().getHostNameManager());
			hostName = socketInfo.getEffectiveRemoteHostname();
			port = Integer.toString(socketInfo.getRemotePort());
			localPort = Integer.toString(socketInfo.getLocalPort());
		}
		
		RendererNode methodInfo = this.nodes.replace(
			I18n.___2("A thread was reading from host {0} port {1} without transferring bytes for at least {2}."), 
			hostName, 
			port,
			this.nodes.value(ElapsedTime.PROTOTYPE.create(deltaTimeNs)));
		
		// This is the item from the first passive dump, so its socket counters describe traffic
		// before the wait began, which is why the text says "Prior to this".
		ThreadDumpItem item = dumps.getThreadDumpItem(dumpStartIndex, threadRunIndex);
		
		// This is the share of the run spent waiting. For example, 30 s passive in a 120 s run
		// gives 0.25, printed with no decimals as 25%.
		double proportion = ((double) deltaTimeNs) / ((double) threadTimeNs);
		
		RendererNode detailedThreadInfo = this.nodes.replace(
			I18n.___2("Thread {0} was waiting to receive data from host {1} port {2} (local port: {3}) for at least {4} between {5} and {6}.\n" +
					"During {7} of the its running time within the observed period, the thread did not transfer any data from the network connection.\n" +
					"Prior to this, the thread read {8} and wrote {9} in network I/O.\n"),
			this.provider.threadLink(item, ioThreadHint.getThreadRunIndex(), this.viewer),
			hostName,
			port,
			localPort,
			this.nodes.value(ElapsedTime.PROTOTYPE.create(deltaTimeNs)),
			this.nodes.value(new Timestamp(dumps.getTimeStamp(dumpStartIndex))),
			this.nodes.value(new Timestamp(dumps.getTimeStamp(dumpEndIndex))),
			this.nodes.percentage(proportion, 0),
			this.nodes.value(NrOfBytes.PROTOTYPE.create(item.getSocketBytesRead(false))),
			this.nodes.value(NrOfBytes.PROTOTYPE.create(item.getSocketBytesWritten(false))));
			
		
		StackFrames stackFrames = dumps.getStackFrame(ioThreadHint.getStackTraceIndex()); 
		
		// The result may be null, in which case the detailed text is returned without a stack
		// section.
		RendererNode threadInfos = this.nodes.stack(this.provider, item, 10, stackFrames.getNrOfFrames(), 0);

		if (threadInfos != null) {
			// The stack is indented by the shared stack margin and set in a small font before it
			// is appended under its heading.
			threadInfos = this.viewer.newMarginNode(threadInfos, nodes.stackMargin());
			threadInfos = this.nodes.smallFont(threadInfos);
			
			detailedThreadInfo = this.nodes.lines(detailedThreadInfo, I18n.___2("The thread's stack:"), threadInfos);
		}

		// Combines the summary, the detailed text and hintIOInfo into the node shown in the
		// report.
		return this.nodes.hint(ioThreadHint, methodInfo, detailedThreadInfo, null, hintIOInfo);
	}
	
	/**
	 * Creates a new renderer node implementing a summary for a runnable thread that made no progress.
	 * @param inactiveThread the hint to process
	 * @return a renderer node with the generated information
	 */
	protected RendererNode generateInactiveThread(ThreadDumpHintInactiveThread inactiveThread) {
		
		ThreadDumps dumps = inactiveThread.getSummary().getThreadDumps();
		
		int threadRunIndex = inactiveThread.getThreadRunIndex();
		int dumpStartIndex = inactiveThread.getThreadDumpStartIndex();
		int dumpEndIndex = inactiveThread.getThreadDumpEndIndex();
		
		int[] threadRange = dumps.getThreadRunRange(threadRunIndex);
		
		long deltaTimeNs = ThreadDumpReportNodes.convert2nanos(inactiveThread.getSummary().getElapsedTimeDiff(dumpStartIndex, dumpEndIndex));
		long threadTimeNs = ThreadDumpReportNodes.convert2nanos(inactiveThread.getSummary().getElapsedTimeDiff(threadRange[0], threadRange[1]));
		
		assert (0 < deltaTimeNs && deltaTimeNs <= threadTimeNs);
		
		// Uses the same ratio as the network case but prints it with one decimal. For example, 45
		// s of a 60 s run prints 75.0%.
		double percentage = ((double) deltaTimeNs) / ((double) threadTimeNs);
		
		StackFrames stackFrames = dumps.getStackFrame(inactiveThread.getStackTraceIndex());
		// The top frame's method is the one the thread stayed in; it is rendered through
		// nodes.method with false in the summary and with true in the detailed text.
		MethodObject topMethod = stackFrames.getTopMethod();
		
		RendererNode methodInfo = this.nodes.replace(
			I18n.___2("A runnable thread remained in method {0}\nwithout making any progress for at least {1}."), 
			this.nodes.method(topMethod, false), 
			this.nodes.value(ElapsedTime.PROTOTYPE.create(deltaTimeNs))
			);
		
		// The CPU time read from this first passive dump is reported as consumed before the pause.
		ThreadDumpItem item = dumps.getThreadDumpItem(dumpStartIndex, threadRunIndex);
		
		RendererNode detailedMethodInfo = this.nodes.replace(
			I18n.___2("The thread {0} paused application execution in method {1} for at least {2} between {3} and {4} although being in state 'running'.\n" +
					"It was passive for about {5} of its running time in the observed period.\n" +
					"The thread could have been blocked in native or was not scheduled due to a CPU overload situation.\n" +
					"Prior to this, the thread consumed {6} CPU time.\n"),
			this.provider.threadLink(threadRunIndex, this.viewer),
			this.nodes.method(topMethod, true),
			this.nodes.value(ElapsedTime.PROTOTYPE.create(deltaTimeNs)),
			this.nodes.value(new Timestamp(dumps.getTimeStamp(dumpStartIndex))),
			this.nodes.value(new Timestamp(dumps.getTimeStamp(dumpEndIndex))),
			this.nodes.percentage(percentage, 1),
			this.nodes.value(ElapsedTime.PROTOTYPE.create(item.getCpuTime(false))));
			
		
		// Adds the same optional stack section as the network case, omitted when the result is
		// null.
		RendererNode threadInfos = this.nodes.stack(this.provider, item, 10, stackFrames.getNrOfFrames(), 0);
		
		if (threadInfos != null) {
			threadInfos = this.viewer.newMarginNode(threadInfos, nodes.stackMargin());
			threadInfos = this.nodes.smallFont(threadInfos);
			
			detailedMethodInfo = this.nodes.lines(detailedMethodInfo, I18n.___2("The thread's stack:"), threadInfos);
		}
		
		return this.nodes.hint(inactiveThread, methodInfo, detailedMethodInfo, null, hintInactiveInfo);
	}
	
	/**
	 * Holds the title, description and enabled and disabled icon paths for the non-network case;
	 * getHintInfo returns it and nodes.hint receives it.
	 */
	private static final ThreadDumpReportHintInfo hintInactiveInfo = new ThreadDumpReportHintInfo(
		I18n.___2("Passive Thread"),
		I18n.___2("Shows an apparently runnable thread which does no progress in application execution for a conspicuously long time.\nThe most propable reason for this behaviour is a CPU overload situation in the system in which this thread could not be scheduled.\nBad response times could be the consequence."),
		"report/report_passive_thread.png",
		"report/report_passive_thread_disabled.png");
	
	/**
	 * The counterpart hint info for threads waiting on a socket.
	 */
	private static final ThreadDumpReportHintInfo hintIOInfo = new ThreadDumpReportHintInfo(
		I18n.___2("Waiting for Network I/O"),
		I18n.___2("Shows a thread which was waiting for data from a socket connection for a conspicuously long time.\nBad response times of the peer could be the reason for this behaviour (e.g. evaluating a database request).\nAs long as the thread is waiting for an answer, it cannot process with application execution."),
		"report/report_waiting_for_io.png",
		"report/report_waiting_for_io_disabled.png");

	@Override
	public ThreadDumpReportHintInfo getHintInfo(ThreadDumpHint hint) {
		// Applies the same cast and branch as generateHint, so the info always matches the
		// generated node.
		ThreadDumpHintInactiveThread inactiveThread = (ThreadDumpHintInactiveThread) hint;
		
		if (inactiveThread.isProcessingNetworkIO()) {
			return hintIOInfo;
		} else {
			return hintInactiveInfo;
		}
	}
}
