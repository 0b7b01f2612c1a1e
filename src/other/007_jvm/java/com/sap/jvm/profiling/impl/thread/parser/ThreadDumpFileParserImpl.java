/*
 * Converts text thread dumps into one profiling session file written through
 * SimpleProfilingWriter. parseProfilingFiles keeps only inputs that pass testForAscii, and it
 * feeds each nonempty line, trimmed, to a ThreadDumpStateMachine. The nested generator listens to
 * that machine, turns each parsed thread entry into stack, lock and socket records, and groups the
 * results into one dump per timestamp line. close then sorts the collected dumps by timestamp and
 * writes them, so it must run after the state machine finishes. parseFirstTimestamp runs the same
 * machine with a small listener and stops once a timestamp appears.
 */
package com.sap.jvm.profiling.impl.thread.parser;

import com.sap.jvm.profiling.SimpleProfilingWriter;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.MonitorObjectUsage;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV6Impl;
import com.sap.jvm.profiling.impl.core.type.UTF8StringImpl;
import com.sap.jvm.profiling.impl.thread.ThreadDumpImpl;
import com.sap.jvm.profiling.impl.thread.ThreadDumpItemImpl;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.thread.SocketInfo;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpFileParser;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadStatus;
import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpLines;
import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpStateMachine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpLockInfoLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpSocketInfoLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpStateLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpTimeStampLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpVMInfoLine;
import com.sap.jvm.tracing.Trace;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class ThreadDumpFileParserImpl implements ThreadDumpFileParser {

	/**
	 * Listener that holds per-dump state across callbacks: the items, timestamp, thread counter
	 * and unknown-line count all belong to the dump being built, and finishCurrentThreadDump
	 * resets them.
	 */
	private static class ThreadDumpProfilingFileGenerator
			implements ThreadDumpStateMachine.ThreadDumpParseEventListener {
		private List<ThreadDumpItem> curThreadItems = new LinkedList<ThreadDumpItem>();
		private long timestamp;
		private List<ThreadDump> threadDumps = new LinkedList<ThreadDump>();
		private SimpleProfilingWriter sessionWriter;
		private FileWriter logWriter;
		/**
		 * Numbers the threads within one dump starting at 1; it is reset whenever a dump is
		 * finished.
		 */
		private int threadCounter = 1;
		private int unknownLines = 0;

		/**
		 * Shared static formatter used only for log text; "hh" is the 12-hour clock field.
		 */
		private static SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd hh:mm:ss");

		public static enum LogSeverity {
			INFO, WARNING, ERROR
		}

		/**
		 * Opens the session output right away; without a log file name every logMessage call does
		 * nothing.
		 */
		protected ThreadDumpProfilingFileGenerator(String outFilename,
				String logFilename, int major, int minor, int micro)
				throws IOException {
			sessionWriter = new SimpleProfilingWriter(new FileOutputStream(
					outFilename), major, minor, micro);
			if (logFilename != null) {
				logWriter = new FileWriter(logFilename);
			}
		}

		/**
		 * A new timestamp line first closes the previous dump, so the threads collected so far
		 * keep the earlier timestamp.
		 */
		public void onThreadDumpStart(ThreadDumpTimeStampLine timestampLine) {
			finishCurrentThreadDump();

			Calendar calendar = Calendar.getInstance();
			calendar.set(timestampLine.getYear(), timestampLine.getMonth(),
					timestampLine.getDay(), timestampLine.getHour(),
					timestampLine.getMinute(), timestampLine.getSecond());
			timestamp = calendar.getTimeInMillis();

			logMessage(String.format("Found new thread dump with timestamp %s.",
					dateFormat.format(calendar.getTime())), LogSeverity.INFO);
		}

		public void onThreadDumpVmInfo(ThreadDumpVMInfoLine vmInfo) {
		}

		/**
		 * Entries that are invalid, have no name line or have an empty stack are dropped silently
		 * and use no thread number.
		 */
		public void onThreadDumpStackTraceParsed(ThreadDumpLines threadItem) {
			if (!threadItem.isValid() || threadItem.nameLine == null
					|| threadItem.stack.isEmpty()) {
				return;
			}
			try {
				logMessage(String.format("\t Found new thread with name %s",
						threadItem.nameLine.getName()), LogSeverity.INFO);

				SimpleProfilingWriter.SimpleStackFrame[] stackTrace = new SimpleProfilingWriter.SimpleStackFrame[threadItem.stack
						.size()];
				int i = 0;
				SocketInfo socketInfo = null;
				Map<Integer, List<MonitorObject>> stackLocks = new TreeMap<Integer, List<MonitorObject>>();
				MonitorObject blocker = null;
				// Splits at the last dot, e.g. "java.lang.Thread.run" gives class
				// "java.lang.Thread" and method "run"; a name without a dot makes substring(0, -1)
				// throw StringIndexOutOfBoundsException, which the IOException handler below does
				// not catch.
				for (ThreadDumpLines.MethodInfo method : threadItem.stack) {
					int classSeparator = method.frame.getMethodName()
							.lastIndexOf('.');
					String className = method.frame.getMethodName().substring(
							0, classSeparator);
					String methodName = method.frame.getMethodName().substring(
							classSeparator + 1);
					// Builds a JVM-style descriptor, e.g. parameters "I" and return type "V" give
					// "(I)V".
					String methodSignature = String.format("(%s)%s",
							method.frame.getMethodSignature(),
							method.frame.getMethodReturnType());
					int lineNo = method.frame.getLineNumber();
					String fileName = method.frame.getFileName();

					// The line number is narrowed to short, and i is incremented here, so the lock
					// map below is keyed by the frame position plus one (the first frame's locks
					// go under key 1).
					stackTrace[i++] = new SimpleProfilingWriter.SimpleStackFrame(
							className, methodName, methodSignature,
							(short) lineNo, fileName);

					// Waiting or blocked monitors become the thread's single blocker, and a later
					// one in the stack overwrites an earlier one. Any other monitor with the
					// blocker's object id is skipped, and the rest are recorded as held by this
					// frame.
					if (!method.lockInfos.isEmpty()) {
						List<MonitorObject> frameLocks = null;
						for (ThreadDumpLockInfoLine lockInfo : method.lockInfos) {
							long lockAddr = lockInfo.getLockAddress();
							String lockClassName = lockInfo.getLockClass();
							long clazzId = sessionWriter.ensureClass(
									lockClassName, null);
							MonitorObject monitor = new MonitorObject(lockAddr,
									clazzId);
							MonitorObjectUsage usage = convertToMonitorObjectUsage(lockInfo
									.getLockInfo());
							if (usage == MonitorObjectUsage.WAITING) {
								blocker = monitor;
								continue;
							} else if (usage == MonitorObjectUsage.BLOCKED) {
								blocker = monitor;
								continue;
							} else if (blocker != null
									&& monitor.getObjectId() == blocker
											.getObjectId()) {
								// ignore, monitor equals blocker (when object
								// is blocked we do not count as holding)
								continue;
							}
							// The list for a frame is looked up or created once, on the first held
							// lock, and sized by that frame's lock count.
							if (frameLocks == null) {
								frameLocks = stackLocks.get(i);
								if (frameLocks == null) {
									frameLocks = new ArrayList<MonitorObject>(
											method.lockInfos.size());
									stackLocks.put(i, frameLocks);
								}
							}
							frameLocks.add(monitor);
						}
					} // if !method.lockInfos.isEmpty

					// Status comes from case-sensitive substring checks in a fixed order, e.g.
					// "readBytes" gives SOCKET_READ. If several frames carry socket data, only the
					// last one's SocketInfo is kept.
					if (method.socketInfo != null) {
						ThreadDumpSocketInfoLine.SocketData local = method.socketInfo.getLocalSocket();
						ThreadDumpSocketInfoLine.SocketData remote = method.socketInfo.getRemoteSocket();
						ThreadStatus socketStatus = ThreadStatus.THREAD_STATUS_UNKNOWN;
						if (methodName.contains("read")) {
							socketStatus = ThreadStatus.THREAD_STATUS_SOCKET_READ;
						} else if (methodName.contains("write")) {
							socketStatus = ThreadStatus.THREAD_STATUS_SOCKET_WRITE;
						} else if (methodName.contains("accept")) {
							socketStatus = ThreadStatus.THREAD_STATUS_SOCKET_ACCEPT;
						} else if (methodName.contains("connect")) {
							socketStatus = ThreadStatus.THREAD_STATUS_SOCKET_CONNECT;
						}
						IpAddress localIpAddr = convertToIpAddress(local
								.getAddress());
						IpAddress remoteIpAddr = convertToIpAddress(remote
								.getAddress());

						// Both endpoint addresses go into the session before the SocketInfo refers
						// to them. Ports are cast to char, an unsigned 16-bit value.
						sessionWriter.writeSocketAddress(localIpAddr,
								local.getHostname());
						sessionWriter.writeSocketAddress(remoteIpAddr,
								remote.getHostname());

						socketInfo = new SocketInfo(localIpAddr,
								(char) local.getPort(), remoteIpAddr,
								(char) remote.getPort(), socketStatus);
					}
				}

				// The whole stack is written once after the loop, and the returned id links the
				// item to it.
				int stackTraceId = sessionWriter.writeStackTrace(stackTrace);

				ThreadStatus status = ThreadStatus.THREAD_STATUS_UNKNOWN;
				if (threadItem.stateLine != null) {
					status = convertToThreadStatus(threadItem.stateLine
							.getThreadStatus());
				}
				boolean isDaemon = threadItem.nameLine.isDaemon();
				UTF8String name = convertToUTF8(threadItem.nameLine.getName());
				long cpuTime = 0;
				long memoryConsumption = 0;
				if (threadItem.nameLine != null) {
					cpuTime = threadItem.nameLine.getCpuTime();
					memoryConsumption = threadItem.nameLine.getBytesAllocated();
				}
				long numFilesOpen = 0;
				long numSocketsOpen = 0;
				long[] fileBytes = null;
				long[] socketBytes = null;
				if (threadItem.ioLine != null) {
					numFilesOpen = threadItem.ioLine.getNumFilesOpen();
					numSocketsOpen = threadItem.ioLine.getNumSocketsOpen();
					fileBytes = threadItem.ioLine.getFileBytes();
					socketBytes = threadItem.ioLine.getSocketBytes();
				}

				// The thread number is taken before it is incremented. CPU time is multiplied by
				// one million, e.g. 5 becomes 5,000,000, and kernel and pthread ids default to 0
				// without an id line.
				ThreadDumpItem item = ThreadDumpItemImpl.create(threadCounter++,
						(threadItem.idLine != null) ? threadItem.idLine
								.getKernelID() : 0L,
						(threadItem.idLine != null) ? threadItem.idLine
								.getPthreadID() : 0L, status, isDaemon, name,
						cpuTime * 1000L * 1000L, memoryConsumption,
						numFilesOpen, numSocketsOpen, fileBytes, socketBytes,
						socketInfo, blocker, stackLocks, stackTraceId);
				curThreadItems.add(item);
			} catch (IOException e) {
				logMessage(String.format(
						"Could not write data for thread with name '%s'. Reason: %s.",
						threadItem.nameLine.getName(), e.getMessage()),
						LogSeverity.ERROR);
			}
		}

		/**
		 * Only counted; the line itself is discarded.
		 */
		public void onThreadDumpUnknownLine(String line, int lineNo) {
			++unknownLines;
		}

		public void onThreadDumpLineParseError(String line, int lineNo,
				String reason) {
			logMessage(String.format(
					"Could not parse line '%s' (line %d): %s.", line, lineNo,
					reason), LogSeverity.ERROR);
		}

		/**
		 * INFO messages are written bare, and the others get a "WARNING: " or "ERROR: " prefix.
		 * Write failures are swallowed so that logging never stops parsing.
		 */
		public void logMessage(String message, LogSeverity level) {
			try {
				if (logWriter != null) {
					if (level != LogSeverity.INFO) {
						logWriter.write(level.name() + ": " + message + "\n");
					} else {
						logWriter.write(message + "\n");
					}
				}
			} catch (IOException e) {
				// ignore
			}
		}

		private UTF8String convertToUTF8(String val) {
			// getBytes() encodes with the platform default charset.
			return new UTF8StringImpl(val.getBytes());
		}

		/**
		 * Both plain and timed waits map to object wait, and all three lock-wait states map to
		 * lock wait; any other state becomes unknown.
		 */
		private ThreadStatus convertToThreadStatus(ThreadDumpStateLine.ThreadState threadState) {
			switch (threadState) {
			case THREAD_STATE_RUNNABLE:
				return ThreadStatus.THREAD_STATUS_RUNNING;
			case THREAD_STATE_SLEEPING:
				return ThreadStatus.THREAD_STATUS_SLEEPING;
			case THREAD_STATE_WAIT:
			case THREAD_STATE_WAIT_TIMED:
				return ThreadStatus.THREAD_STATUS_OBJECT_WAIT;
			case THREAD_STATE_WAITLOCK:
			case THREAD_STATE_WAITLOCK_TIMED:
			case THREAD_STATE_WAITOBJECTMONITOR:
				return ThreadStatus.THREAD_STATUS_LOCK_WAIT;
			default:
				return ThreadStatus.THREAD_STATUS_UNKNOWN;
			}
		}

		/**
		 * PARKED counts as BLOCKED, so a parked thread's monitor also becomes the blocker.
		 */
		private MonitorObjectUsage convertToMonitorObjectUsage(
				ThreadDumpLockInfoLine.LockInfo value) {
			switch (value) {
			case PARKED:
			case BLOCKED:
				return MonitorObjectUsage.BLOCKED;
			case WAITING:
				return MonitorObjectUsage.WAITING;
			case LOCKING:
				return MonitorObjectUsage.LOCKED;
			default:
				return MonitorObjectUsage.UNKNOWN;
			}
		}

		private IpAddress convertToIpAddress(ThreadDumpSocketInfoLine.IPAddress ipAddress) {
			if (ipAddress.isIpv4Addr()) {
				return new IpAddressV4Impl(ipAddress.getAddr());
			}
			return new IpAddressV6Impl(ipAddress.getNetworkPrefix(),
					ipAddress.getHostAddress());
		}

		/**
		 * A dump is kept only if it holds at least one item, so a timestamp with no valid threads
		 * produces nothing. The state is reset either way.
		 */
		private void finishCurrentThreadDump() {
			if (!curThreadItems.isEmpty()) {
				ThreadDumpItem[] threadDumpItems = curThreadItems
						.toArray(new ThreadDumpItem[0]);
				ThreadDump threadDump = new ThreadDumpImpl(timestamp,
						threadDumpItems);
				threadDumps.add(threadDump);
			}
			curThreadItems.clear();
			threadCounter = 1;
			timestamp = 0;
			unknownLines = 0;
		}

		/**
		 * Flushes the last dump, sorts all dumps by ascending timestamp and writes them in that
		 * order. A failure on one dump is logged and the rest are still written; the log is closed
		 * before the session writer.
		 */
		protected void close() throws IOException {
			finishCurrentThreadDump();
			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(timestamp);
			ThreadDump[] sortedThreadDumps = threadDumps
					.toArray(new ThreadDump[0]);
			Arrays.sort(sortedThreadDumps,new Comparator<ThreadDump>() {

				public int compare(ThreadDump lhs, ThreadDump rhs) {
					long lhsVal = lhs.getTimeStamp();
					long rhsVal = rhs.getTimeStamp();
					// Compares the values directly rather than subtracting them, so large
					// timestamps cannot overflow the int result.
					return lhsVal > rhsVal ? 1 : (lhsVal == rhsVal ? 0 : -1);
				}
			});
			for (ThreadDump threadDump : sortedThreadDumps) {
				try {
					logMessage(String.format("Skipped %d unknown line(s).",
							unknownLines), LogSeverity.INFO);
					logMessage(String.format(
							"Finish thread dump thread at %s (number of Threads: %d).",
							dateFormat.format(date.getTime()),
							threadDump.getNumThreads()), LogSeverity.INFO);
					sessionWriter.writeThreadDump(threadDump);
				} catch (IOException e) {
					logMessage(
							String.format(
									"Could not write data for complete thread dump at %s (number of Threads: %d). Reason: %s.",
									dateFormat.format(date.getTime()),
									threadDump.getNumThreads(),
									e.getMessage()), LogSeverity.ERROR);
				}

			}
			if (logWriter != null) {
				logWriter.close();
			}
			sessionWriter.close();
		}

	}

	/**
	 * Returns true only after every accepted file is read and the state machine has finished. A
	 * cancel, a line the state machine rejects, or any exception gives false. Files that fail the
	 * ASCII test are skipped without a log entry.
	 */
	public boolean parseProfilingFiles(String[] threadDumpFileNames,
			String outFilename, String logFileName, int major, int minor,
			int micro, ProgressReporter reporter) {
		ThreadDumpProfilingFileGenerator generator = null;
		boolean generated = false;
		try {
			generator = new ThreadDumpProfilingFileGenerator(outFilename,
					logFileName, major, minor, micro);
			ThreadDumpStateMachine fsm = new ThreadDumpStateMachine();
			fsm.addListener(generator);

			List<String> filesToParse = new LinkedList<String>();
			for (String threadDumpFileName : threadDumpFileNames) {
				if (testForAscii(threadDumpFileName)) {
					filesToParse.add(threadDumpFileName);
				}
			}

			// A first full pass counts lines, so the reporter's maximum matches the one reportNext
			// call made per line in the second pass, empty lines included.
			if (reporter != null) {
				int totalLines = 0;
				for (String threadDumpFileName : filesToParse) {
					LineNumberReader lineNumberReader = new LineNumberReader(
							new FileReader(threadDumpFileName));
					try {
						while (lineNumberReader.readLine() != null)
							;
					} catch (IOException e) {
						generator.logMessage(String.format(
								"Error reading file %s (IOException): %s.",
								threadDumpFileName, e.getMessage()),
								ThreadDumpProfilingFileGenerator.LogSeverity.ERROR);
					} finally {
						lineNumberReader.close();
						// Read in finally, so a file that fails partway still adds the lines read
						// before the error.
						totalLines += lineNumberReader.getLineNumber();
					}
				}
				reporter.addToMaximumWork(totalLines);
			}

			for (String threadDumpFileName : filesToParse) {

				LineNumberReader lineNumberReader = new LineNumberReader(
						new FileReader(threadDumpFileName));

				generator.logMessage(String.format("Parsing file '%s'.",
						threadDumpFileName), ThreadDumpProfilingFileGenerator.LogSeverity.INFO);
				try {
					String curLine = null;
					while ((curLine = lineNumberReader.readLine()) != null) {
						String trimLine = curLine.trim();
						// The untrimmed length is tested, so a whitespace-only line such as "   "
						// (length 3) is still passed on, as the empty string.
						if (curLine.length() > 0) {
							if (!fsm.consumeLine(trimLine,
									lineNumberReader.getLineNumber())) {
								// Returning here still runs the outer finally: the generator is
								// closed, and since generated is false the reporter is cancelled.
								return false;
							}
						}

						if (reporter != null) {
							if (reporter.isCancelled()) {
								// cancel notify has been called
								return false;
							} else {
								reporter.reportNext();
							}
						}
					}
				} catch (IOException e) {
					generator.logMessage(String.format(
							"Error during IO of file %s (IOException): %s.",
							threadDumpFileName, e.getMessage()),
							ThreadDumpProfilingFileGenerator.LogSeverity.ERROR);
				} finally {
					lineNumberReader.close();
				}
			}
			// finish lets the state machine deliver its pending events before close writes the
			// dumps.
			fsm.finish();
			generated = true;
			return true;
		} catch (Exception e) {
			if (generator != null) {
				generator.logMessage(String.format("Got Exception: %s.",
						e.getMessage()), ThreadDumpProfilingFileGenerator.LogSeverity.ERROR);
			}
		} finally {
			// The generator is always closed, so the dumps collected so far are written even on
			// failure or cancellation.
			if (generator != null) {
				try {
					generator.close();
				} catch (IOException e) {
					// ignore
				}
			}
			if (reporter != null) {
				if (!generated) {
					reporter.cancel();
				} else {
					reporter.finish();
				}
			}
		}
		return false;
	}

	/**
	 * Returns -1 when nothing is recognized or the file is not accepted as ASCII. A VM-info or
	 * thread event seen before any timestamp raises the result to 0, so 0 means content was found
	 * without a timestamp. Otherwise it returns the first timestamp, in milliseconds.
	 */
	public long parseFirstTimestamp(String threadDumpFileName) {
		class TimeStampListener implements ThreadDumpStateMachine.ThreadDumpParseEventListener {
			long timestampFound = -1;

			public void onThreadDumpStart(ThreadDumpTimeStampLine timestamp) {
				Calendar calendar = Calendar.getInstance();
				// clear() zeroes every field first, so the result has no milliseconds and no
				// leftover fields from the current time.
				calendar.clear();
				calendar.set(timestamp.getYear(), timestamp.getMonth(),
						timestamp.getDay(), timestamp.getHour(),
						timestamp.getMinute(), timestamp.getSecond());
				timestampFound = calendar.getTimeInMillis();
			}

			public void onThreadDumpVmInfo(ThreadDumpVMInfoLine vmInfo) {
				timestampFound = Math.max(timestampFound, 0);
			}

			public void onThreadDumpStackTraceParsed(ThreadDumpLines threadItem) {
				timestampFound = Math.max(timestampFound, 0);
			}

			public void onThreadDumpUnknownLine(String line, int lineNo) {
				// ignore
			}

			public void onThreadDumpLineParseError(String line, int lineNo,
					String reason) {
				// ignore
			}

			public long getTimeStamp() {
				return timestampFound;
			}
		}
		TimeStampListener timestampResult = new TimeStampListener();
		try {
			if (testForAscii(threadDumpFileName)) {
				ThreadDumpStateMachine fsm = new ThreadDumpStateMachine();
				fsm.addListener(timestampResult);
				LineNumberReader lineReader = new LineNumberReader(
						new FileReader(threadDumpFileName));
				try {
					String curLine = null;
					// Reading continues while the result is -1 or 0 and stops after the first line
					// that yields a positive timestamp.
					while ((curLine = lineReader.readLine()) != null
							&& timestampResult.getTimeStamp() <= 0) {
						String trimLine = curLine.trim();
						if (curLine.length() > 0) {
							fsm.consumeLine(trimLine, lineReader.getLineNumber());
						}
					}
				} finally {
					lineReader.close();
				}
				fsm.finish();
			}
		} catch (IOException e) {
			// cannot parse first timestamp
		} catch (Exception e) {
			Trace.error(e.getMessage());
		}
		return timestampResult.getTimeStamp();
	}

	/**
	 * Reads up to 5000 characters with the default charset in a single read call. Slots left
	 * unfilled stay '\0' and pass the check. Any character above 128 rejects the file, and at
	 * least one '\n' or '\r' must appear, so a file whose first line is longer than the sample is
	 * rejected.
	 */
	private boolean testForAscii(String fileName) throws IOException {
		Reader testFile = new InputStreamReader(new FileInputStream(fileName));
		boolean result = false;
		try {
			char[] testCharacters = new char[5000];
			testFile.read(testCharacters);
			boolean foundRow = false;
			for (char testChar : testCharacters) {
				if (testChar > 128){
					return result;
				}
				if (testChar == '\n' || testChar == '\r'){
					foundRow = true;
				}
			}
			result = foundRow;
		} finally {
			try {
				testFile.close();
			} catch (IOException e) {
				Trace.warn(e.getMessage());
			}
		}
		return result;
	}
}
