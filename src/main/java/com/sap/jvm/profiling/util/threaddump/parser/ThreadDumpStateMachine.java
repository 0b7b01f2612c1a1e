/*
 * Parses thread dump text one line at a time and reports what it finds to registered listeners.
 * Outside a dump, consumeLine offers each line only to miscLine. Inside a dump, it offers the line
 * to a ring of seven states, starting at the one that last accepted a line. The states fill the
 * shared curThreadDump and the parsingThreadDump and curStateIndex fields. A thread is handed to
 * listeners when the next thread, dump or end marker begins, so call finish() after the last line
 * to emit the final thread.
 */
package com.sap.jvm.profiling.util.threaddump.parser;

import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpIOLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpIdLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpLockInfoLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMethodLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMiscLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMonitorBlockedLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMonitorLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMonitorListLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMonitorOwnerLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpNameLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpSocketInfoLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpStateLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpSynchronizerLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpTimeStampLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpVMInfoLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpVMStartupLine;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThreadDumpStateMachine {

	/**
	 * Listeners are called in the order they were added, on the thread that calls consumeLine or
	 * consumeFile.
	 */
	public static interface ThreadDumpParseEventListener {
		public void onThreadDumpVmStartup() throws IOException,
				ThreadDumpFormatException;

		public void onThreadDumpStart(ThreadDumpTimeStampLine line);

		public void onThreadDumpEnd();

		public void onThreadDumpVmInfo(ThreadDumpVMInfoLine line);

		public void onThreadDumpStackTraceParsed(ThreadDumpLines obj);

		public void onThreadDumpUnknownLine(String line, int lineNo);

		public void onThreadDumpLineParseError(String line, int lineNo,
				String msg);

		public void onNewThreadDumpFile(String fname);
	}

	/**
	 * Order matters: when a state rejects a line, the search moves forward through this array and
	 * wraps from the end back to index 0.
	 */
	private ThreadDumpState[] threadStates;

	/**
	 * After each finished thread is handed out, this is replaced by a new object rather than
	 * cleared, so listeners may keep the one they received.
	 */
	private ThreadDumpLines curThreadDump = new ThreadDumpLines();
	/**
	 * Index of the state that last accepted a line; the next search starts here.
	 */
	private int curStateIndex;
	private List<ThreadDumpParseEventListener> listeners = new ArrayList<ThreadDumpParseEventListener>();
	/**
	 * Set by a timestamp or VM info line. Cleared by a VM startup line, the end marker or the end
	 * of the monitor section.
	 */
	private boolean parsingThreadDump;

	public ThreadDumpStateMachine() {
		this.threadStates = new ThreadDumpState[] {
				new ThreadDumpInfo(),
				new ThreadInfo(),
				new ThreadStack(),
				new ThreadSynchronizer(),
				new ThreadCompiler(),
				new ThreadMonitors(),
				new ThreadFinishMarker()
			};
		// A separate instance from threadStates[0]; ThreadDumpInfo keeps no fields of its own, so
		// both behave the same.
		this.miscLine = new ThreadDumpInfo();
		reset();
	}

	public void addListener(ThreadDumpParseEventListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * Only notifies listeners; it reads nothing.
	 */
	public void consumeFile(String fileName) {
		for (ThreadDumpParseEventListener listener : this.listeners) {
			listener.onNewThreadDumpFile(fileName);
		}
	}

	/**
	 * Every path returns true. Lines that no state accepts are reported to listeners rather than
	 * handed back to the caller.
	 */
	public boolean consumeLine(String line, int lineno) {
		boolean consumed = false;

		if (line.length() == 0) {
			return true;
		}

		String parsedLine = line;

		// For example, "J   at a.B.c()" becomes "at a.B.c()".
		if (parsedLine.startsWith("J ")) {
			parsedLine = parsedLine.substring(2).trim();
		}

		// A line that was only "J " is empty after trimming and is skipped like a blank line.
		if (parsedLine.length() == 0) {
			return true;
		}

		try {
			if (parsingThreadDump) {
				// Example: curStateIndex is 2 and the line is no frame. States 3, 4, 5, 6, 0 and 1
				// are tried, and the loop stops on reaching 2 again, after at most seven tries.
				// States are tried in order and each may change the shared fields. A line that
				// ends the monitor section is therefore still offered to the finish marker and
				// then to ThreadDumpInfo.
				int lastState = this.curStateIndex;
				do {
					consumed = this.threadStates[curStateIndex].consumeLine(
							parsedLine, lineno);
					if (!consumed) {
						this.curStateIndex = (this.curStateIndex + 1)
								% this.threadStates.length;
						if (this.curStateIndex == lastState) {
							break;
						}
					}
				} while (!consumed);
			} else {
				consumed = this.miscLine.consumeLine(parsedLine, lineno);
			}
		} catch (ThreadDumpFormatException e) {
			for (ThreadDumpParseEventListener listener : this.listeners) {
				listener.onThreadDumpLineParseError(line, lineno,
						e.getMessage());
			}
		}

		if (!consumed) {
			for (ThreadDumpParseEventListener listener : this.listeners) {
				listener.onThreadDumpUnknownLine(line, lineno);
			}
			consumed = true;
		}
		return consumed;
	}

	/**
	 * Throws if the pending thread has a name line but fails isValid().
	 */
	public void finish() throws ThreadDumpFormatException {
		finishCurrentThreadDumpItem();
	}

	/**
	 * Leaves parsingThreadDump and each state's own position fields unchanged.
	 */
	public void reset() {
		this.curThreadDump = new ThreadDumpLines();
		this.curStateIndex = 0;
	}

	public ThreadDumpLines getThreadLines() {
		return this.curThreadDump;
	}

	/**
	 * Does nothing until a name line has been seen. If validation fails, curThreadDump is kept as
	 * it is and not replaced.
	 */
	private void finishCurrentThreadDumpItem() throws ThreadDumpFormatException {
		if (this.curThreadDump == null || this.curThreadDump.nameLine == null) {
			return;
		}

		if (!this.curThreadDump.isValid()) {
			throw new ThreadDumpFormatException("incomplete thread definition");
		}

		for (ThreadDumpParseEventListener listener : this.listeners) {
			listener.onThreadDumpStackTraceParsed(this.curThreadDump);
		}
		this.curThreadDump = new ThreadDumpLines();
	}

	/**
	 * Returning false lets the ring try the next state. Throwing reports a parse error for the
	 * line.
	 */
	private interface ThreadDumpState {
		boolean consumeLine(String line, int lineno)
				throws ThreadDumpFormatException;
	}

	/**
	 * A timestamp flushes any pending thread and starts a dump. A VM info line also enters dump
	 * mode, without flushing. A VM startup line leaves dump mode.
	 */
	private class ThreadDumpInfo implements ThreadDumpState {

		@Override
		public boolean consumeLine(String line, int lineno)
				throws ThreadDumpFormatException {
			if (ThreadDumpTimeStampLine.recognizes(line)) {
				finishCurrentThreadDumpItem();
				ThreadDumpTimeStampLine timestamp = new ThreadDumpTimeStampLine(
						line);
				for (ThreadDumpParseEventListener listener : listeners) {
					listener.onThreadDumpStart(timestamp);
				}
				parsingThreadDump = true;
				curStateIndex = 0;
				return true;
			} else if (ThreadDumpVMInfoLine.recognizes(line)) {
				ThreadDumpVMInfoLine vminfo = new ThreadDumpVMInfoLine(line);
				for (ThreadDumpParseEventListener listener : listeners) {
					listener.onThreadDumpVmInfo(vminfo);
				}
				parsingThreadDump = true;
				curStateIndex = 0;
				return true;
			} else if (ThreadDumpVMStartupLine.recognizes(line)) {
				for (ThreadDumpParseEventListener listener : listeners) {
					try {
						listener.onThreadDumpVmStartup();
					} catch (IOException e) {
						// The IOException is printed and the loop moves on to the next listener. A
						// ThreadDumpFormatException instead leaves the loop, so later listeners
						// are skipped.
						e.printStackTrace();
					}
				}
				parsingThreadDump = false;
				curStateIndex = 0;
				return true;
			}
			return false;
		}
	}

	/**
	 * Expects the order name, io, id, state. curPos is the slot expected next, and 4 means all
	 * four have been seen.
	 */
	private class ThreadInfo implements ThreadDumpState {
		private int curPos = 0;
		private final int maxPos = 4;

		@Override
		public boolean consumeLine(String line, int lineno)
				throws ThreadDumpFormatException {
			// After the state line, the next call rewinds to 0 and yields once unless the line is
			// a name line. This lets the ring move on to the stack state.
			if (curPos == maxPos) {
				curPos = 0;
				if (!ThreadDumpNameLine.recognizes(line)) {
					return false;
				}
			}

			// The search starts at curPos and wraps, so slots can be skipped. Example: curPos is 1
			// and an id line arrives; slot 1 fails, slot 2 matches, and curPos becomes 3 with no
			// io line recorded.
			for (int i = 0; i < maxPos; ++i) {
				int idx = (curPos + i) % maxPos;
				switch (idx) {
				case 0:
					if (ThreadDumpNameLine.recognizes(line)) {
						// Emits the previous thread before its name line is overwritten.
						finishCurrentThreadDumpItem();
						curThreadDump.nameLine = new ThreadDumpNameLine(line);
						curPos = 1;
						return true;
					}
					break;
				case 1:
					if (ThreadDumpIOLine.recognizes(line)) {
						// The fields stay set until the thread is flushed, so a second io line for
						// the same thread is an error.
						if (curThreadDump.ioLine != null) {
							throw new ThreadDumpFormatException(
									"duplicate io line");
						}
						curThreadDump.ioLine = new ThreadDumpIOLine(line);
						curPos = 2;
						return true;
					}
					break;
				case 2:
					if (ThreadDumpIdLine.recognizes(line)) {
						if (curThreadDump.idLine != null) {
							throw new ThreadDumpFormatException(
									"duplicate id line");
						}
						curThreadDump.idLine = new ThreadDumpIdLine(line);
						curPos = 3;
						return true;
					}
					break;
				case 3:
					if (ThreadDumpStateLine.recognizes(line)) {
						if (curThreadDump.stateLine != null) {
							throw new ThreadDumpFormatException(
									"duplicate state line");
						}
						curThreadDump.stateLine = new ThreadDumpStateLine(line);
						curPos = 4;
						return true;
					}
				}
			}

			return false;
		}
	}

	/**
	 * Keeps no fields of its own. Frames are pushed in the order they are read, so peek() gives
	 * the most recently read frame.
	 */
	private class ThreadStack implements ThreadDumpState {

		@Override
		public boolean consumeLine(String line, int lineno)
				throws ThreadDumpFormatException {
			boolean consumed = true;
			ThreadDumpMethodLine methodLine = ThreadDumpMethodLine.parse(line);
			if (methodLine != null) {
				ThreadDumpLines.MethodInfo methodInfo = new ThreadDumpLines.MethodInfo();
				methodInfo.frame = methodLine;
				curThreadDump.stack.push(methodInfo);
			} else if (ThreadDumpLockInfoLine.recognizes(line)) {
				// Lock lines belong to the frame just before them, so one must already exist.
				if (curThreadDump.stack.empty()) {
					throw new ThreadDumpFormatException(
							"lock info line without method line");
				}
				ThreadDumpLines.MethodInfo methodInfo = curThreadDump.stack
						.peek();
				methodInfo.lockInfos.add(new ThreadDumpLockInfoLine(line));
			} else if (ThreadDumpSocketInfoLine.recognizes(line)) {
				if (curThreadDump.stack.empty()) {
					throw new ThreadDumpFormatException(
							"socket info line without method line");
				}
				ThreadDumpLines.MethodInfo methodInfo = curThreadDump.stack
						.peek();
				// Each frame holds at most one socket info line.
				if (methodInfo.socketInfo != null) {
					throw new ThreadDumpFormatException(
							"duplicate socket info line");
				}
				methodInfo.socketInfo = new ThreadDumpSocketInfoLine(line);
			} else {
				consumed = false;
			}

			return consumed;
		}

	}

	/**
	 * Accepts a header followed either by entries or by an "empty" marker. Entries leave curPos at
	 * 1, so any number may follow the header.
	 */
	private class ThreadSynchronizer implements ThreadDumpState {

		private int curPos = 0;
		private final int maxPos = 3;

		@Override
		public boolean consumeLine(String line, int lineno)
				throws ThreadDumpFormatException {
			// After the "empty" marker, the next call rewinds to 0 and yields once so the ring can
			// move on.
			if (curPos == maxPos) {
				curPos = 0;
				return false;
			}

			for (int i = 0; i < maxPos; ++i) {
				int idx = (curPos + i) % maxPos;
				switch (idx) {
				case 0:
					if (ThreadDumpSynchronizerLine
							.isThreadDumpSynchronizerHeaderLine(line)) {
						// Elements belong to the current thread and are cleared when a new thread
						// object replaces it.
						if (!curThreadDump.synchronizers.isEmpty()) {
							throw new ThreadDumpFormatException(
									"inconsistent synchronizer line: header after elements");
						}
						curPos = 1;
						return true;
					}
					break;
				case 1:
					if (ThreadDumpSynchronizerLine.recognizes(line)) {
						curThreadDump.synchronizers
								.add(new ThreadDumpSynchronizerLine(line));

						return true;
					}
					break;
				case 2:
					if (ThreadDumpSynchronizerLine
							.isThreadDumpNonSynchronizerLine(line)) {
						// empty
						if (!curThreadDump.synchronizers.isEmpty()) {
							throw new ThreadDumpFormatException(
									"inconsistent synchronizer line: 'empty' after elements");
						}
						curPos = 3;
						return true;
					}
				}
			}

			return false;
		}
	}

	/**
	 * Accepts only this fixed placeholder line and stores nothing for it.
	 */
	private class ThreadCompiler implements ThreadDumpState {

		@Override
		public boolean consumeLine(String line, int lineno)
				throws ThreadDumpFormatException {
			// skip
			return line.startsWith("Compiler thread printing unimplemented.");
		}

	}

	/**
	 * The flags and the current monitor survive from one dump to the next, because this instance
	 * lives in the ring for the whole parse.
	 */
	private class ThreadMonitors implements ThreadDumpState {
		private boolean monitorsStarted = false;
		private ThreadDumpLines.AdditionalMonitorInfo currentMonitorInfo;
		private boolean parsingBlockedList;
		private boolean parsingWaitersList;

		/**
		 * Keeps a monitor only if it is valid and has an owner. A fresh object is always installed
		 * so that later setters never see null.
		 */
		private void finishCurrentMonitorInfo()
				throws ThreadDumpFormatException {
			if (currentMonitorInfo != null && currentMonitorInfo.isValid()) {
				if (currentMonitorInfo.getOwner() != null) {
					curThreadDump.additionalMonitorInfos
							.add(currentMonitorInfo);
				}
			}
			currentMonitorInfo = new ThreadDumpLines.AdditionalMonitorInfo();
			parsingBlockedList = false;
			parsingWaitersList = false;
		}

		@Override
		public boolean consumeLine(String line, int lineno)
				throws ThreadDumpFormatException {
			if (!monitorsStarted) {
				// Before the start line, every other line is rejected and only the start line
				// itself is accepted.
				monitorsStarted = ThreadDumpMonitorListLine.monitorsStart(line);
				return monitorsStarted;
			} else {
				if (ThreadDumpMonitorLine.recognizes(line)) {
					finishCurrentMonitorInfo();
					ThreadDumpMonitorLine monitorLine = ThreadDumpMonitorLine
							.parse(line);
					currentMonitorInfo.setMonitor(monitorLine);
					return true;
				} else if (currentMonitorInfo != null
						&& currentMonitorInfo.getOwner() == null
						&& ThreadDumpMonitorOwnerLine.recognizes(line)) {
					ThreadDumpMonitorOwnerLine ownerLine = ThreadDumpMonitorOwnerLine
							.parse(line);
					currentMonitorInfo.setOwner(ownerLine);
					return true;
				} else {
					// A line that is not a list entry ends the list. It then falls through to be
					// parsed as a list header below.
					if (parsingBlockedList) {
						if (ThreadDumpMonitorBlockedLine.recognizes(line)) {
							ThreadDumpMonitorBlockedLine blockedLine = ThreadDumpMonitorBlockedLine
									.parse(line);
							currentMonitorInfo.addBlockedThread(blockedLine);
							return true;
						} else {
							parsingBlockedList = false;
						}
					} else if (parsingWaitersList) {
						if (ThreadDumpMonitorBlockedLine.recognizes(line)) {
							ThreadDumpMonitorBlockedLine waitingLine = ThreadDumpMonitorBlockedLine
									.parse(line);
							currentMonitorInfo.addWaitingThread(waitingLine);
							return true;
						} else {
							parsingWaitersList = false;
						}
					}
					ThreadDumpMonitorListLine monitorMiscLine = ThreadDumpMonitorListLine
							.parse(line);
					if (monitorMiscLine != null) {
						switch (monitorMiscLine.getLineType()) {
						case NULL_OWNER:
							// Checked only when assertions are enabled.
							assert (currentMonitorInfo.getOwner() == null);
							break;
						case RESPONSIBLE:
						case SUCCESSOR:
							break;
						case CXQ:
						case ENTRY:
							parsingBlockedList = true;
							break;
						case WAITSET:
							parsingWaitersList = true;
							break;
						case MONITORS_START:
							// just drop all data collected till now
							reset();
							break;
						default:
							assert (false);
							break;
						}
						return true;
					} else {
						// Any other line ends the section. The pending monitor goes into the
						// current thread, the thread is emitted, and dump mode ends. Returning
						// false lets the remaining states still try this line.
						finishCurrentMonitorInfo();
						monitorsStarted = false;
						finishCurrentThreadDumpItem();
						parsingThreadDump = false;
						return false;
					}
				}
			}
		}
	}

	/**
	 * Flushes the pending thread and leaves dump mode when the end line is recognized.
	 */
	private class ThreadFinishMarker implements ThreadDumpState {

		@Override
		public boolean consumeLine(String line, int lineno)
				throws ThreadDumpFormatException {
			if (ThreadDumpMiscLine.recognizes(line)) {
				finishCurrentThreadDumpItem();
				parsingThreadDump = false;
				return true;
			}
			return false;
		}

	}

	/**
	 * Assigned in the constructor; used only while parsingThreadDump is false.
	 */
	private ThreadDumpState miscLine;

}
