/*
 * Collects the parsed line objects of one thread in a thread dump: header lines (name, id, IO,
 * state), a stack of frames each with its socket and lock lines, synchronizer lines and
 * per-monitor records of owner, blocked and waiting threads. Fields are public and filled directly
 * by whoever parses the dump. isValid checks that the collected lines are complete enough to
 * convert, and toString rebuilds a text form from them.
 */
package com.sap.jvm.profiling.util.threaddump.parser;

import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpIOLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpIdLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpLockInfoLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMethodLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMonitorBlockedLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMonitorLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMonitorOwnerLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpNameLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpSocketInfoLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpStateLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpSynchronizerLine;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Data holder for thread dump lines to be transformed to a thread dump object later.
 */
public class ThreadDumpLines {

	/**
	 * Groups one stack frame line with the socket info and lock lines listed under it; frame may
	 * be left null, which makes the enclosing isValid return false.
	 */
	public static class MethodInfo {
		public ThreadDumpMethodLine frame;
		public ThreadDumpSocketInfoLine socketInfo;
		public ArrayList<ThreadDumpLockInfoLine> lockInfos = new ArrayList<>();
	}
	
	/**
	 * Describes one monitor together with its owner and the threads blocked on or waiting for it;
	 * only the monitor line is required for isValid, and the owner may stay null.
	 */
	public static class AdditionalMonitorInfo {
		private ThreadDumpMonitorLine monitor;
		private ThreadDumpMonitorOwnerLine owner;
		private List<ThreadDumpMonitorBlockedLine> blocked = new ArrayList<ThreadDumpMonitorBlockedLine>();
		private List<ThreadDumpMonitorBlockedLine> waiters = new ArrayList<ThreadDumpMonitorBlockedLine>();

		public void addWaitingThread(ThreadDumpMonitorBlockedLine waitingThread) {
			this.waiters.add(waitingThread);
		}

		public void addBlockedThread(
				ThreadDumpMonitorBlockedLine blockedThread) {
			this.blocked.add(blockedThread);
		}

		public ThreadDumpMonitorOwnerLine getOwner() {
			return owner;
		}

		public void setOwner(ThreadDumpMonitorOwnerLine owner) {
			this.owner = owner;
		}

		public ThreadDumpMonitorLine getMonitor() {
			return monitor;
		}

		public void setMonitor(ThreadDumpMonitorLine monitor) {
			this.monitor = monitor;
		}

		public boolean isValid() {
			return monitor != null;
		}

		/**
		 * Returns the internal list itself, so changes made by the caller alter this record.
		 */
		public List<ThreadDumpMonitorBlockedLine> getBlocked() {
			return blocked;
		}

		public List<ThreadDumpMonitorBlockedLine> getWaiters() {
			return waiters;
		}
	}
	
	public ThreadDumpNameLine nameLine;
	public ThreadDumpIdLine idLine;
	public ThreadDumpIOLine ioLine;
	public ThreadDumpStateLine stateLine;
	/**
	 * Stack iterates from the first pushed element upward, so toString prints frames in the order
	 * they were pushed.
	 */
	public Stack<MethodInfo> stack = new Stack<MethodInfo>();
	public ArrayList<ThreadDumpSynchronizerLine> synchronizers = new ArrayList<ThreadDumpSynchronizerLine>();
	public List<AdditionalMonitorInfo> additionalMonitorInfos = new ArrayList<AdditionalMonitorInfo>();
	
	/**
	 * Any frame without its frame line makes the record invalid; otherwise only the name line is
	 * required, and an empty stack passes.
	 */
	public boolean isValid() {
		for (MethodInfo info : stack) {
			if (info.frame == null) {
				return false;	
			}
		}
		return nameLine != null;
	}

	public String toString() {
	    StringBuilder sb = new StringBuilder();
        if (this.nameLine != null) {
            sb.append(this.nameLine);
            sb.append("\n");
        }
        if (this.idLine != null) {
            sb.append(this.idLine);
            sb.append("\n");
        }
        if (this.ioLine != null) {
            sb.append(this.ioLine);
            sb.append("\n");
        }
        if (this.stateLine != null) {
            sb.append(this.stateLine);
            sb.append("\n");
        }
        for (MethodInfo method : this.stack) {
            // Unlike the header lines, frame is appended without a null check, so a missing frame
            // prints as "null".
            sb.append(method.frame);
            sb.append("\n");
            if (method.socketInfo != null) {
                // Socket and lock lines are indented with a tab and "- " beneath the frame they
                // belong to.
                sb.append("\t- ");
                sb.append(method.socketInfo);
                sb.append("\n");
            }
            for (ThreadDumpLockInfoLine lockInfo : method.lockInfos) {
                sb.append("\t- ");
                sb.append(lockInfo);
                sb.append("\n");
            }
        }
        for (ThreadDumpSynchronizerLine sync : this.synchronizers) {
            sb.append(sync);
            sb.append("\n");
        }
        return sb.toString();
	}
}
