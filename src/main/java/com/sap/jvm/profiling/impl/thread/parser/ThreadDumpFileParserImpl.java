/*
 * Converts text thread dump files into profiling files. A ThreadDumpStateMachine reads each file
 * line by line and fires events at the nested generator. The generator turns each parsed thread
 * block into a ThreadDumpItem, groups items into one ThreadDump per dump timestamp, and writes the
 * dumps through a SimpleProfilingWriter. A monitor-to-owner map, shared across one dump, is
 * resolved into blocking-thread indices and deadlock cycle indices when that dump is finished.
 * parseFirstTimestamp drives the same state machine with a small listener that reads only the
 * first dump's time. Both entry points skip any file that fails an ASCII sniff test.
 */
package com.sap.jvm.profiling.impl.thread.parser;

import com.sap.jvm.profiling.SimpleProfilingWriter;
import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.MonitorObjectUsage;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.type.IpAddressV4Impl;
import com.sap.jvm.profiling.impl.core.type.IpAddressV6Impl;
import com.sap.jvm.profiling.impl.thread.ThreadDumpImpl;
import com.sap.jvm.profiling.impl.thread.ThreadDumpItemImpl;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.thread.SocketObject;
import com.sap.jvm.profiling.thread.SocketObjectUsage;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpFactory;
import com.sap.jvm.profiling.thread.ThreadDumpFileParser;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumpsNotMatchException;
import com.sap.jvm.profiling.thread.ThreadStatus;
import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpFormatException;
import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpLines;
import com.sap.jvm.profiling.util.threaddump.parser.ThreadDumpStateMachine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpLockInfoLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMonitorBlockedLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpMonitorLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpSocketInfoLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpStateLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpSynchronizerLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpTimeStampLine;
import com.sap.jvm.profiling.util.threaddump.parser.lines.ThreadDumpVMInfoLine;
import com.sap.jvm.tracing.Trace;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Stateless entry point: each call builds its own state machine and listener, so calls share no
 * data.
 */
public final class ThreadDumpFileParserImpl implements ThreadDumpFileParser {

	/**
	 * Event listener that holds all state for one parse run. Events must arrive in this order: a
	 * new-file event before any thread block (createMonitorObject needs a writer), then dump
	 * starts and thread blocks, then close(). Per-dump state is reset in finishCurrentThreadDump;
	 * finished dumps wait in threadDumps until close writes them.
	 */
	private static class ThreadDumpProfilingFileGenerator implements ThreadDumpStateMachine.ThreadDumpParseEventListener {

		/**
		 * Start of the current dump in milliseconds, built from its timestamp line; reset to 0
		 * when the dump is finished.
		 */
		private long timestamp;
		/**
		 * Items of the dump being parsed. They become a ThreadDump only in
		 * finishCurrentThreadDump.
		 */
		private List<ThreadDumpItem> curThreadItems = new LinkedList<ThreadDumpItem>();
		/**
		 * Finished dumps not yet written; close sorts, writes and then clears them.
		 */
		private List<ThreadDump> threadDumps = new LinkedList<ThreadDump>();
		/**
		 * Maps each monitor held in the current dump to the thread index of its owner, using the
		 * key's equality. resolveBlockingThreads reads it to find who blocks whom, and it is
		 * cleared per dump.
		 */
		private Map<MonitorObject, Integer> monitorOwner = new HashMap<MonitorObject, Integer>();
		private SimpleProfilingWriter sessionWriter;
		private FileWriter logWriter;
		/**
		 * One-based index given to the next valid thread. Locks are recorded under this value
		 * before the item is built at the create call, so a lock owner's index equals that item's
		 * thread index.
		 */
		private int threadCounter = 1;
		/**
		 * Lines the state machine did not recognise in the current dump; reported in the log by
		 * close.
		 */
		private int unknownLines = 0;

		private final String generatePath;
		/**
		 * Output path of the profiling file currently open. It joins generatedFiles only if at
		 * least one dump was written to it.
		 */
		private String generateFilePath;
		private String importFileName;
		/**
		 * True when no prefix was given. The output base name then follows each input file's name,
		 * and getGenerateFileName drops its extension.
		 */
		private final boolean adaptImportFileName;

		/**
		 * Format version passed to every SimpleProfilingWriter this generator opens.
		 */
		private final int major, minor, micro;

		/**
		 * Paths of files that received data; also the set getGenerateFileName checks to avoid
		 * reusing a name.
		 */
		private List<String> generatedFiles = new ArrayList<String>();

		/**
		 * Used only to render dump times in log messages.
		 */
		private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

		/**
		 * INFO lines are logged bare; WARNING and ERROR lines get the severity name as a prefix.
		 */
		public enum LogSeverity {
			INFO, WARNING, ERROR
		};

		/**
		 * Only stores settings and opens the log. The profiling writer is created later, when the
		 * first input file is announced.
		 */
		protected ThreadDumpProfilingFileGenerator(String destDir, String destFileNamePrefix, String logFilename,
				int major, int minor, int micro) throws IOException {
			this.major = major;
			this.minor = minor;
			this.micro = micro;
			generatePath = destDir;
			importFileName = destFileNamePrefix;
			this.adaptImportFileName = destFileNamePrefix == null;

			if (logFilename != null) {
				logWriter = new FileWriter(logFilename);
			}
		}

		/**
		 * Returns a sorted copy in natural String order, so "/out/td" comes before "/out/td (1)"
		 * because a proper prefix sorts first.
		 */
		public String[] generatedFiles() {
			String[] sortedFiles = generatedFiles.toArray(new String[0]);
			Arrays.sort(sortedFiles, new Comparator<String>() {

				@Override
				public int compare(String lhs, String rhs) {
					return lhs.compareTo(rhs);
				}

			});
			return sortedFiles;
		}

		@Override
		public void onThreadDumpVmStartup() throws IOException, ThreadDumpFormatException {
			// The running dump must be finished first so its items are in threadDumps before
			// close(false) writes them to the old file.
			finishCurrentThreadDump();

			// A new output file starts only when dumps are pending. close(false) writes and closes
			// the current file but keeps the log open for later messages.
			if (!threadDumps.isEmpty()) {
				close(false); // Close root file first to check if it was ok to
								// write file.
				generateFilePath = getGenerateFileName(importFileName);
				logMessage(String.format("Starting new profiling file %s.", generateFilePath),
						ThreadDumpProfilingFileGenerator.LogSeverity.INFO);
				sessionWriter = new SimpleProfilingWriter(new FileOutputStream(generateFilePath), major, minor, micro,
						true);
			}
		}

		@Override
		public void onThreadDumpStart(ThreadDumpTimeStampLine timestampLine) {
			// Finish the current thread dump if already exists
			finishCurrentThreadDump();

			// Clearing the calendar zeroes the milliseconds and any fields not set below; the
			// default time zone applies.
			Calendar calendar = Calendar.getInstance();
			calendar.clear();
			calendar.set(timestampLine.getYear(), timestampLine.getMonth(), timestampLine.getDay(),
					timestampLine.getHour(), timestampLine.getMinute(), timestampLine.getSecond());
			timestamp = calendar.getTimeInMillis();
			logMessage(String.format("Found new thread dump with timestamp %s.", dateFormat.format(calendar.getTime())),
					ThreadDumpProfilingFileGenerator.LogSeverity.INFO);
		}

		@Override
		public void onThreadDumpVmInfo(ThreadDumpVMInfoLine vmInfo) {
		}

		/**
		 * Registers the class with the writer to get its id. This needs sessionWriter to exist,
		 * which is why a file must be announced before any thread block.
		 */
		private MonitorObject createMonitorObject(long address, String className) throws IOException {
			long clazzId = sessionWriter.ensureClass(className, null);
			return new MonitorObject(address, clazzId);
		}

		/**
		 * Applies monitor sections that list an owner together with its blocked and waiting
		 * threads. Owner and threads are matched by native id against threads already collected in
		 * the current dump. A missing owner or waiter aborts with a format exception; a missing
		 * blocked thread is skipped.
		 */
		private void handleAdditionalMonitors(List<ThreadDumpLines.AdditionalMonitorInfo> monitors)
				throws ThreadDumpFormatException, IOException {
			Map<Long, ThreadDumpItem> nativeId2threadItem = new HashMap<Long, ThreadDumpItem>();
			// The lookup map is filled only when there is something to resolve.
			if (monitors.size() > 0) {
				for (ThreadDumpItem item : curThreadItems) {
					nativeId2threadItem.put(item.getNativeId(), item);
				}
			}

			for (ThreadDumpLines.AdditionalMonitorInfo monitorInfo : monitors) {
				ThreadDumpMonitorLine monitorLine = monitorInfo.getMonitor();
				MonitorObject monitor = createMonitorObject(monitorLine.getMonitorAddress(),
						monitorLine.getMonitorClass());

				long threadNativeId = monitorInfo.getOwner().getNativeID();

				ThreadDumpItem blockerItem = nativeId2threadItem.get(threadNativeId);
				if (blockerItem == null) {
					throw new ThreadDumpFormatException("missing thread definiton with nid = " + threadNativeId);
				}

				// Records ownership so resolveBlockingThreads can link blocked threads to the
				// owner.
				monitorOwner.put(monitor, blockerItem.getThreadIndex());

				List<ThreadDumpMonitorBlockedLine> blocked = monitorInfo.getBlocked();
				for (ThreadDumpMonitorBlockedLine blockedLine : blocked) {

					threadNativeId = blockedLine.getNativeID();
					ThreadDumpItem item = nativeId2threadItem.get(threadNativeId);
					// Blocked threads wait to enter the monitor, so their status is lock wait.
					if (item != null) {
						((ThreadDumpItemImpl) item).setMonitorObject(monitor);
						((ThreadDumpItemImpl) item).setStatus(ThreadStatus.THREAD_STATUS_LOCK_WAIT);
					}
				}

				List<ThreadDumpMonitorBlockedLine> waiters = monitorInfo.getWaiters();
				for (ThreadDumpMonitorBlockedLine waiterLine : waiters) {
					threadNativeId = waiterLine.getNativeID();
					ThreadDumpItem item = nativeId2threadItem.get(threadNativeId);
					if (item == null) {
						throw new ThreadDumpFormatException("missing thread definiton with nid = " + threadNativeId);
					}

					((ThreadDumpItemImpl) item).setMonitorObject(monitor);
					((ThreadDumpItemImpl) item).setStatus(ThreadStatus.THREAD_STATUS_OBJECT_WAIT);
				}
			}
		}

		@Override
		public void onThreadDumpStackTraceParsed(ThreadDumpLines threadItem) {
			try {
				// Monitor sections are applied before the validity check, so they still take
				// effect when this block itself yields no thread.
				handleAdditionalMonitors(threadItem.additionalMonitorInfos);

				// Only handle valid ones that have a name and a stacktrace
				if (!threadItem.isValid() || threadItem.nameLine == null || threadItem.stack.isEmpty()) {
					return;
				}

				logMessage(String.format("\t Found new thread with name %s", threadItem.nameLine.getName()),
						ThreadDumpProfilingFileGenerator.LogSeverity.INFO);

				// Synchronizers listed for this thread are owned by it, under the index this item
				// receives at the create call.
				for (ThreadDumpSynchronizerLine syncLine : threadItem.synchronizers) {
					MonitorObject monitor = createMonitorObject(syncLine.getSynchronizerAddress(),
							syncLine.getSynchronizerClass());
					monitorOwner.put(monitor, threadCounter);
				}

				SimpleProfilingWriter.SimpleStackFrame[] stackTrace = new SimpleProfilingWriter.SimpleStackFrame[threadItem.stack.size()];
				SocketObject socketInfo = null;
				// Keyed by frame index; the TreeMap keeps the held locks ordered from the top
				// frame downward.
				Map<Integer, List<MonitorObject>> stackLocks = new TreeMap<Integer, List<MonitorObject>>();
				MonitorObject blocker = null;

				// Starts as running; the state line, the top frame and its lock lines may each
				// override this.
				ThreadStatus status = ThreadStatus.THREAD_STATUS_RUNNING;

				if (threadItem.stateLine != null) {
					status = convertToThreadStatus(threadItem.stateLine.getThreadStatus());
				}

				int i = 0;
				for (ThreadDumpLines.MethodInfo method : threadItem.stack) {
					String completeMethodName = method.frame.getMethodName();
					// Splits at the last dot, e.g. "java.lang.Object.wait" gives class
					// "java.lang.Object" and method "wait".
					final int classSeparator = completeMethodName.lastIndexOf('.');
					final String className = completeMethodName.substring(0, classSeparator);
					final String methodName = completeMethodName.substring(classSeparator + 1);

					// Only the top frame can mark a special method; a non-null result replaces the
					// status.
					if (i == 0) {
						ThreadStatus filteredStatus = ThreadStatus.isSpecialMethod(completeMethodName);
						if (filteredStatus != null) {
							status = filteredStatus;
						}
					}

					// Builds a descriptor-style signature "(args)ret" from the frame's argument
					// and return parts.
					String methodSignature = String.format("(%s)%s", method.frame.getMethodSignature(),
							method.frame.getMethodReturnType());
					String fileName = method.frame.getFileName();
					int lineNo = method.frame.getLineNumber();
					boolean isNative = method.frame.isNative();

					// The line number is narrowed to short, so values above 32767 wrap, e.g. 40000
					// becomes -25536.
					stackTrace[i] = new SimpleProfilingWriter.SimpleStackFrame(className, methodName, methodSignature,
							(short) lineNo, fileName, isNative);

					if (!method.lockInfos.isEmpty()) {
						List<MonitorObject> frameLocks = null;
						for (ThreadDumpLockInfoLine lockInfo : method.lockInfos) {
							MonitorObject monitor = createMonitorObject(lockInfo.getLockAddress(),
									lockInfo.getLockClass());

							MonitorObjectUsage usage = convertToMonitorObjectUsage(lockInfo.getLockInfo());

							// On the top frame, a WAITING lock becomes the thread's blocker with
							// object-wait status. It is not added to the held locks, and a second
							// wait or block lock there raises a format exception.
							if ((i == 0) && (usage == MonitorObjectUsage.WAITING)) {
								if (blocker != null) {
									throw new ThreadDumpFormatException(
											"can't wait and be blocked at the same time: monitor id = "
													+ blocker.getObjectId() + " thread: " + threadItem.nameLine.getName());
								}
								blocker = monitor;
								status = ThreadStatus.THREAD_STATUS_OBJECT_WAIT;
								continue;
							}
							// On the top frame, a BLOCKED lock, including parked and relocking
							// lines, becomes the blocker with lock-wait status.
							if ((i == 0) && (usage == MonitorObjectUsage.BLOCKED)) {
								if (blocker != null) {
									throw new ThreadDumpFormatException(
											"can't wait and be blocked at the same time: monitor id = "
													+ blocker.getObjectId() + " thread: " + threadItem.nameLine.getName());
								}
								blocker = monitor;
								status = ThreadStatus.THREAD_STATUS_LOCK_WAIT;
								continue;
							}
							// A lock line for the same object as the blocker is skipped, so the
							// monitor is not also counted as held by this thread.
							if (blocker != null && monitor.getObjectId() == blocker.getObjectId()) {
								continue;
							}

							// The list for this frame is created on the first held lock only, so
							// frames without held locks get no map entry.
							if (frameLocks == null) {
								frameLocks = stackLocks.get(i);
								if (frameLocks == null) {
									frameLocks = new ArrayList<MonitorObject>(method.lockInfos.size());
									stackLocks.put(i, frameLocks);
								}
							}

							// Every other lock, locked or unknown, counts as owned by this thread.
							monitorOwner.put(monitor, threadCounter);
							frameLocks.add(monitor);
						}
					}

					if (method.socketInfo != null) {
						ThreadDumpSocketInfoLine.SocketData local = method.socketInfo.getLocalSocket();
						ThreadDumpSocketInfoLine.SocketData remote = method.socketInfo.getRemoteSocket();

						// Usage is guessed from the method name, checked in this order, e.g.
						// "socketRead0" gives READING; a name matching none stays UNKNOWN.
						SocketObjectUsage socketUsage = SocketObjectUsage.UNKNOWN;
						String upperMethodName = methodName.toUpperCase();
						if (upperMethodName.contains("READ")) {
							socketUsage = SocketObjectUsage.READING;
						} else if (upperMethodName.contains("WRITE")) {
							socketUsage = SocketObjectUsage.WRITING;
						} else if (upperMethodName.contains("ACCEPT")) {
							socketUsage = SocketObjectUsage.ACCEPTING;
						} else if (upperMethodName.contains("CONNECT")) {
							socketUsage = SocketObjectUsage.CONNECTING;
						}

						// Both endpoints are registered with the writer before the SocketObject
						// refers to them. A later frame with socket data replaces socketInfo, so
						// only the deepest one is kept.
						IpAddress localIpAddr = convertToIpAddress((local.getAddress()));
						IpAddress remoteIpAddr = convertToIpAddress((remote.getAddress()));
						sessionWriter.writeSocketAddress(localIpAddr, local.getHostname());
						sessionWriter.writeSocketAddress(remoteIpAddr, remote.getHostname());

						// Ports are narrowed to char, an unsigned 16-bit value, which covers 0 to
						// 65535.
						socketInfo = new SocketObject(localIpAddr, (char) local.getPort(), remoteIpAddr,
								(char) remote.getPort(), socketUsage);
					}
					i++;
				}

				// The stack is written before the item so the returned id can be stored in it.
				int stackTraceId = sessionWriter.writeStackTrace(stackTrace);

				// A special top method may have set UNKNOWN; the state line then decides the
				// status after all.
				if ((threadItem.stateLine != null) && (status == ThreadStatus.THREAD_STATUS_UNKNOWN)) {
					status = convertToThreadStatus(threadItem.stateLine.getThreadStatus());
				}

				long kernelId = 0;
				long nativeId = 0;
				long pthreadId = 0;
				int priority = 0;

				// Without an id line, all ids and the base priority stay 0.
				if (threadItem.idLine != null) {
					kernelId = threadItem.idLine.getKernelID();
					nativeId = threadItem.idLine.getNativeID();
					pthreadId = threadItem.idLine.getPthreadID();
					priority = threadItem.idLine.getPrio();
				}
				boolean isDaemon = threadItem.nameLine.isDaemon();
				UTF8String name = UTF8Creator.create(threadItem.nameLine.getName());

				long cpuTime = 0;
				long cpuTimeReset = 0;

				long elapsedTime = 0;
				long elapsedTimeReset = 0;

				long memoryConsumption = 0;
				long memoryConsumptionReset = 0;

				if (threadItem.nameLine != null) {
					cpuTime = threadItem.nameLine.getCpuTime();
					elapsedTime = threadItem.nameLine.getElapsedTime();
					memoryConsumption = threadItem.nameLine.getBytesAllocated();

					cpuTimeReset = threadItem.nameLine.getCpuTimeReset();
					elapsedTimeReset = threadItem.nameLine.getElapsedTimeReset();
					memoryConsumptionReset = threadItem.nameLine.getBytesAllocatedReset();

					// Keeps the larger of the id line's and the name line's priority.
					priority = Math.max(priority, threadItem.nameLine.getPrio());
				}

				long numFilesOpen = 0;
				long numFilesOpenReset = 0;

				long numSocketsOpen = 0;
				long numSocketsOpenReset = 0;

				long[] fileBytes = null;
				long[] fileBytesReset = null;

				long[] socketBytes = null;
				long[] socketBytesReset = null;

				// Without an I/O line, counts stay 0 and the byte arrays stay null.
				if (threadItem.ioLine != null) {
					numFilesOpen = threadItem.ioLine.getNumFilesOpen();
					numSocketsOpen = threadItem.ioLine.getNumSocketsOpen();

					fileBytes = threadItem.ioLine.getFileBytes();
					socketBytes = threadItem.ioLine.getSocketBytes();

					numFilesOpenReset = threadItem.ioLine.getNumFilesOpenReset();
					numSocketsOpenReset = threadItem.ioLine.getNumSocketsOpenReset();
					fileBytesReset = threadItem.ioLine.getFileBytesReset();
					socketBytesReset = threadItem.ioLine.getSocketBytesReset();
				}

				// Post-increment: this item gets the current counter, matching the owner index
				// already stored for its locks, and the next thread gets the next value.
				ThreadDumpItem item = ThreadDumpItemImpl.create(threadCounter++, kernelId, nativeId, pthreadId, status,
						isDaemon, name, priority, cpuTime, elapsedTime, memoryConsumption, numFilesOpen,
						numSocketsOpen, fileBytes, socketBytes, cpuTimeReset, elapsedTimeReset, memoryConsumptionReset,
						numFilesOpenReset, numSocketsOpenReset, fileBytesReset, socketBytesReset, socketInfo, blocker,
						stackLocks, stackTraceId);

				// The item joins the current dump only if every step above succeeded.
				curThreadItems.add(item);
			} catch (IOException e) {
				logMessage(
						String.format("Could not write data for thread with name '%s'. Reason: %s.",
								threadItem.nameLine.getName(), e.getMessage()),
						ThreadDumpProfilingFileGenerator.LogSeverity.ERROR);
			} catch (ThreadDumpFormatException e) {
				logMessage(
						String.format("Could not process additional monitor data. Reason: %s.", e.getMessage()),
						ThreadDumpProfilingFileGenerator.LogSeverity.ERROR);
			}
		}

		@Override
		public void onThreadDumpUnknownLine(String line, int lineNo) {
			// Only counted here; close logs the total.
			unknownLines++;
		}

		@Override
		public void onThreadDumpLineParseError(String line, int lineNo, String reason) {
			logMessage(
					String.format("Could not parse line '%s' (line %d): %s.", line, lineNo, reason),
					ThreadDumpProfilingFileGenerator.LogSeverity.ERROR);
		}

		@Override
		public void onThreadDumpEnd() {
		}

		@Override
		public void onNewThreadDumpFile(String imortFilePath) {
			// With no prefix given, the output name follows the input: a directory gives "import",
			// a file gives its own name.
			if (adaptImportFileName) {
				File path = new File(imortFilePath);
				if (path.isDirectory()) {
					importFileName = "import";
				} else {
					importFileName = path.getName();
				}
			}
			// A writer is opened only when none exists yet. Later input files therefore add to the
			// same output unless a VM-startup event started a new one.
			if (sessionWriter == null) {
				try {
					generateFilePath = getGenerateFileName(importFileName);

					logMessage(String.format("Starting new profiling file %s.", generateFilePath),
							ThreadDumpProfilingFileGenerator.LogSeverity.INFO);
					sessionWriter = new SimpleProfilingWriter(new FileOutputStream(generateFilePath), major, minor,
							micro, true);
				} catch (FileNotFoundException e) {
					// Errors are only printed; sessionWriter stays null in that case.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Builds a unique output path. It strips the extension when the dot is not at index 0,
		 * prefixes the output directory, and appends " (n)" until the name is not in
		 * generatedFiles. The extension comes back only when a prefix was given. E.g. prefix
		 * "dump.prf" with "/out/dump.prf" already generated gives "/out/dump (1).prf"; an adapted
		 * "td.txt" gives "/out/td", then "/out/td (1)".
		 */
		private String getGenerateFileName(String fileName) {
			assert (generatePath != null);
			assert (!fileName.contains(File.pathSeparator));

			String destFileName = fileName;
			String extension = null;

			int extIndex = destFileName.lastIndexOf('.');
			if (extIndex > 0) {
				extension = destFileName.substring(extIndex);
				destFileName = destFileName.substring(0, extIndex);
			}

			destFileName = generatePath + File.separator + destFileName;

			String result = destFileName;
			Set<String> alreadyGenerated = new HashSet<String>(generatedFiles);
			// The uniqueness check must compare against the same suffix that is appended at the
			// end.
			String suffix = ((!adaptImportFileName) && (extension != null)) ? extension : "";

			int i = 1;
			while (alreadyGenerated.contains(result + suffix)) {
				result = destFileName + " (" + i + ")";
				i++;
			}
			if ((!adaptImportFileName) && (extension != null) ) {
				result += extension;
			}

			return result;
		}

		/**
		 * Does nothing without a log file; write errors are ignored so logging never interrupts
		 * parsing.
		 */
		public void logMessage(String message, LogSeverity level) {
			try {
				if (logWriter != null) {
					if (level != ThreadDumpProfilingFileGenerator.LogSeverity.INFO) {
						logWriter.write(level.name() + ": " + message + "\n");
					} else {
						logWriter.write(message + "\n");
					}
				}
			} catch (IOException e) {
			}
		}

		/**
		 * Timed and untimed waits map to the same status; waiting for an object monitor counts as
		 * lock wait.
		 */
		private ThreadStatus convertToThreadStatus(final ThreadDumpStateLine.ThreadState threadState) {
			switch (threadState) {
				case THREAD_STATE_RUNNABLE:
					return ThreadStatus.THREAD_STATUS_RUNNING;

				case THREAD_STATE_SLEEPING:
					return ThreadStatus.THREAD_STATUS_SLEEPING;

				case THREAD_STATE_WAIT_TIMED:
				case THREAD_STATE_WAIT:
					return ThreadStatus.THREAD_STATUS_OBJECT_WAIT;

				case THREAD_STATE_WAITLOCK_TIMED:
				case THREAD_STATE_WAITLOCK:
				case THREAD_STATE_WAITOBJECTMONITOR:
					return ThreadStatus.THREAD_STATUS_LOCK_WAIT;

				case THREAD_STATE_UNKNOWN:
				default:
					return ThreadStatus.THREAD_STATUS_UNKNOWN;
			}
		}

		/**
		 * Parking and relocking are treated like blocking on a monitor; only an explicit wait
		 * counts as WAITING.
		 */
		private MonitorObjectUsage convertToMonitorObjectUsage(final ThreadDumpLockInfoLine.LockInfo value) {
			switch (value) {
				case PARKED:
				case BLOCKED:
				case RELOCKING:
					return MonitorObjectUsage.BLOCKED;

				case WAITING:
					return MonitorObjectUsage.WAITING;

				case LOCKING:
					return MonitorObjectUsage.LOCKED;

				case UNKNOWN:
				default:
					return MonitorObjectUsage.UNKNOWN;
			}
		}

		/**
		 * IPv4 addresses use the raw address; others are built from a network prefix and a host
		 * part.
		 */
		private IpAddress convertToIpAddress(ThreadDumpSocketInfoLine.IPAddress ipAddress) {
			if (ipAddress.isIpv4Addr()) {
				return new IpAddressV4Impl(ipAddress.getAddr());
			} else {
				return new IpAddressV6Impl(ipAddress.getNetworkPrefix(), ipAddress.getHostAddress());
			}
		}

		/**
		 * Runs in two passes over the current dump. Pass one turns each thread's monitor into the
		 * owner's thread index. Pass two follows these links to number deadlock cycles, starting
		 * at 1 for each dump.
		 */
		private void resolveBlockingThreads() {
			int cycleIndex;
			Map<Integer, ThreadDumpItem> index2ThreadDumpItem = new HashMap<Integer, ThreadDumpItem>();

			for (ThreadDumpItem item : curThreadItems) {
				index2ThreadDumpItem.put(item.getThreadIndex(), item);
			}

			// 1st all locks get their blocking threads
			for (ThreadDumpItem item : curThreadItems) {
				MonitorObject blocker = item.getMonitorObject();
				if (blocker != null) {
					Integer blockingIndex = monitorOwner.get(blocker);
					// With no owner, a negative index, or the thread owning its own monitor, there
					// is no other thread to wait for, so the thread is treated as waiting on the
					// object.
					if ((blockingIndex == null) || (blockingIndex < 0) || (item.getThreadIndex() == blockingIndex)) {
						item.setStatus(ThreadStatus.THREAD_STATUS_OBJECT_WAIT);
					} else {
						item.setBlockingThreadIndex(blockingIndex);
					}
				}

				// A lock wait with no monitor cannot be linked to a blocker, so it is logged and
				// shown as running.
				if (item.getStatus() == ThreadStatus.THREAD_STATUS_LOCK_WAIT
						&& item.getMonitorObject() == null) {
					logMessage(String.format(
							"Found blocked thread '%s' without lock object. Set to runnable state.",
							item.getName()), ThreadDumpProfilingFileGenerator.LogSeverity.WARNING);
					((ThreadDumpItemImpl) item).setStatus(ThreadStatus.THREAD_STATUS_RUNNING);
				}
			}

			// 2nd all thread locking dependencies are evaluated
			Set<ThreadDumpItem> visited = new HashSet<ThreadDumpItem>();
			// Follows each chain of blockers. The cycle set holds the items on the current path,
			// and visited holds items already handled, so each thread is walked once. E.g.
			// 1→2→3→1: starting at 1, the path collects 1 and 2; at 3 the next item, 1, is on the
			// path, so 3, 1 and 2 get cycle index 1.
			cycleIndex = 1;
			for (ThreadDumpItem item : curThreadItems) {
				if (visited.contains(item)) {
					continue;
				}

				visited.add(item);

				ThreadDumpItem blockedItem = item;
				ThreadDumpItem nextBlockedItem;

				Set<ThreadDumpItem> cycle = new HashSet<ThreadDumpItem>();

				while (blockedItem.hasBlockingThread()) {
					nextBlockedItem = index2ThreadDumpItem.get(blockedItem.getBlockingThreadIndex());

					// The path check must come before the visited check, because the starting item
					// is already in visited but can close its own cycle.
					if (cycle.contains(nextBlockedItem)) {
						ThreadDumpItem cycleItem = blockedItem;
						// Walks the loop from the current item back to itself, marking every
						// member with the same cycle index.
						do {
							assert cycle.contains(cycleItem) || (cycleItem == blockedItem);
							cycleItem.setDeadlockCycleIndex(cycleIndex);
							cycleItem = index2ThreadDumpItem.get(cycleItem.getBlockingThreadIndex());
						} while (cycleItem != blockedItem);
						cycleIndex++;
						break;
					} else if (visited.contains(nextBlockedItem)) {
						break;
					} else {
						cycle.add(blockedItem);
						visited.add(blockedItem);
					}
					blockedItem = nextBlockedItem;
				}
			}
		}

		/**
		 * Turns the collected items into a ThreadDump with the dump's timestamp. The per-dump
		 * state is reset even when no item was collected, so an empty dump leaves no trace.
		 */
		private void finishCurrentThreadDump() {
			if (!curThreadItems.isEmpty()) {
				resolveBlockingThreads();

				ThreadDumpItem[] threadDumpItems = curThreadItems.toArray(new ThreadDumpItem[0]);
				ThreadDump threadDump = new ThreadDumpImpl(timestamp, threadDumpItems);

				threadDumps.add(threadDump);
			}

			curThreadItems.clear();
			monitorOwner.clear();
			threadCounter = 1;
			timestamp = 0;
			unknownLines = 0;
		}

		protected void close() throws IOException, ThreadDumpFormatException {
			close(true);
		}

		/**
		 * Writes every pending dump to the current file and closes it. closeLog is false when a
		 * new output file follows in the same run, so the log stays open.
		 */
		protected void close(boolean closeLog) throws IOException, ThreadDumpFormatException {
			finishCurrentThreadDump();

			Calendar date = Calendar.getInstance();
			date.setTimeInMillis(timestamp);

			ThreadDump[] sortedThreadDumps = threadDumps.toArray(new ThreadDump[0]);
			// Sorts ascending by timestamp; the dumps may come from several input files in any
			// order.
			Arrays.sort(sortedThreadDumps, new Comparator<ThreadDump>() {

				@Override
				public int compare(ThreadDump lhs, ThreadDump rhs) {
					long lhsVal = lhs.getTimeStamp();
					long rhsVal = rhs.getTimeStamp();
					return (lhsVal > rhsVal) ? 1 : ((lhsVal == rhsVal) ? 0 : -1);
				}

			});

			// Timestamps have one-second resolution, so dumps in the same second are spread across
			// it. E.g. three equal dumps get fractionMs 333 and become base, base+333 and
			// base+666. After sorting, "<=" here groups exactly the equal timestamps.
			for (int i = 0; i < sortedThreadDumps.length;) {
				ThreadDump curThreadDump = sortedThreadDumps[i];
				long baseTimeStamp = curThreadDump.getTimeStamp();

				int curIndex = i;
				do {
					i++;
				} while (i < sortedThreadDumps.length && sortedThreadDumps[i].getTimeStamp() <= baseTimeStamp);

				int numEqual = i - curIndex;
				if (numEqual > 1) {
					long deltaMs = 0;
					long fractionMs = 1000 / numEqual;

					for (int j = curIndex; j < i; j++) {
						// ms for threads with same timestamp starting from 0
						((ThreadDumpImpl) sortedThreadDumps[j]).setTimeStamp(baseTimeStamp + deltaMs);
						deltaMs += fractionMs;
					}
				}
			}

			boolean wrote = false;
			ThreadDumpFormatException notMatchEx = null;
			// The summary is built only to check that the dumps fit together; its result is
			// discarded. A mismatch stops writing, and the exception is rethrown only after the
			// files are closed.
			if (sortedThreadDumps.length > 0) {
				ProgressReporter reporter = new ProgressReporter();
				try {
					ThreadDumpFactory.createThreadDumpSummary(sortedThreadDumps, null, reporter);
				} catch (ThreadDumpsNotMatchException e) {
					logMessage(String.format(
							"Could not write %d dumps because there was at least one inconsistent thread run: %s.",
							sortedThreadDumps.length, e.getMessage()),
							ThreadDumpProfilingFileGenerator.LogSeverity.ERROR);
					notMatchEx = new ThreadDumpFormatException(e.getMessage());
				} finally {
					reporter.finish();
				}
			}

			if ((sortedThreadDumps.length > 0) && (notMatchEx == null)) {
				// The start and end records bracket the dumps, using the first and last timestamps
				// after the spreading above.
				sessionWriter.writeThreadDumpsStart(sortedThreadDumps.length,
						sortedThreadDumps[0].getTimeStamp());

				for (ThreadDump threadDump : sortedThreadDumps) {
					try {
						logMessage(String.format("Skipped %d unknown line(s).", unknownLines),
								ThreadDumpProfilingFileGenerator.LogSeverity.INFO);
						logMessage(
								String.format("Finish thread dump thread at %s (number of Threads: %d).",
										dateFormat.format(date.getTime()), threadDump.getNumThreads()),
								ThreadDumpProfilingFileGenerator.LogSeverity.INFO);
						// A failing dump is logged and skipped; the others are still written, and
						// one success is enough to mark the file as produced.
						sessionWriter.writeThreadDump(threadDump);
						wrote = true;
					} catch (IOException e) {
						logMessage(
								String.format(
										"Could not write data for complete thread dump at %s (number of Threads: %d). Reason: %s.",
										dateFormat.format(date.getTime()), threadDump.getNumThreads(),
										e.getMessage()), ThreadDumpProfilingFileGenerator.LogSeverity.ERROR);
					}
				}
				long endTimestamp = sortedThreadDumps[sortedThreadDumps.length - 1].getTimeStamp();
				sessionWriter.writeThreadDumpsEnd(endTimestamp);
			}

			// Files that received no dump are not reported back to the caller.
			if (wrote) {
				generatedFiles.add(generateFilePath);
			}

			// Cleared so a following output file starts with no pending dumps.
			threadDumps.clear();

			// The writer is closed on every call, but the log only on the final close.
			if (closeLog && logWriter != null) {
				logWriter.close();
			}
			if (sessionWriter != null) {
				sessionWriter.close();
			}

			if (notMatchEx != null) {
				throw notMatchEx;
			}
		}
	}

	/**
	 * Pipeline: keep only files that pass testForAscii, optionally count their lines to size the
	 * progress bar, then feed each non-empty line to the state machine, and finally close the
	 * generator to write pending dumps. Returns null when the state machine rejects a line or the
	 * user cancels, and otherwise the sorted list of produced files, which may be empty.
	 */
	@Override
	public String[] parseProfilingFiles(String[] threadDumpFileNames, String destDir, String destFileNamePrefix,
			String logFileName, int major, int minor, int micro, ProgressReporter reporter) {
		ThreadDumpProfilingFileGenerator generator = null;
		boolean generated = false;
		try {
			generator = new ThreadDumpProfilingFileGenerator(destDir, destFileNamePrefix, logFileName, major, minor,
					micro);
			ThreadDumpStateMachine fsm = new ThreadDumpStateMachine();
			fsm.addListener(generator);

			List<String> filesToParse = new LinkedList<String>();
			for (String threadDumpFileName : threadDumpFileNames) {
				if (testForAscii(threadDumpFileName)) {
					filesToParse.add(threadDumpFileName);
				}
			}

			// A pre-pass counts lines; after reading to the end, getLineNumber equals the number
			// of lines read, so progress matches the main loop's per-line steps.
			if (reporter != null) {
				int totalLines = 0;
				for (String threadDumpFileName : filesToParse) {
					LineNumberReader lineNumberReader = new LineNumberReader(new FileReader(threadDumpFileName));
					try {
						while (lineNumberReader.readLine() != null) {
							// Do nothing
						}
					} catch (IOException e) {
						generator.logMessage(
								String.format("IO Error while reading file %s: %s.", threadDumpFileName,
										e.getMessage()), ThreadDumpProfilingFileGenerator.LogSeverity.ERROR);
					} finally {
						lineNumberReader.close();
						totalLines += lineNumberReader.getLineNumber();
					}

				}
				reporter.addToMaximumWork(totalLines);
			}

			for (String threadDumpFileName : filesToParse) {
				LineNumberReader lineNumberReader = new LineNumberReader(new FileReader(threadDumpFileName));
				generator.logMessage(String.format("Parsing file '%s'.", threadDumpFileName),
						ThreadDumpProfilingFileGenerator.LogSeverity.INFO);
				// The file is announced to the state machine before any of its lines.
				fsm.consumeFile(threadDumpFileName);
				try {
					String curLine = null;
					while ((curLine = lineNumberReader.readLine()) != null) {
						// Empty lines are not parsed but still count toward progress, so the total
						// from the pre-pass is reached.
						if (curLine.length() > 0) {
							if (!fsm.consumeLine(curLine, lineNumberReader.getLineNumber())) {
								// An early return still runs the finally block, which closes the
								// generator and cancels the reporter because generated is still
								// false.
								return null;
							}
						}
						if (reporter != null) {
							if (reporter.isCancelled()) {
								return null;
							} else {
								reporter.reportNext();
							}
						}
					}
				} catch (IOException e) {
					generator.logMessage(String.format("IO Error during processing of file %s: %s.",
							threadDumpFileName, e.getMessage()), ThreadDumpProfilingFileGenerator.LogSeverity.ERROR);
				} finally {
					lineNumberReader.close();
				}
			}
			// Lets the state machine flush its last pending block before the generator is closed.
			fsm.finish();
			generated = true;
		} catch (Exception e) {
			e.printStackTrace();
			if (generator != null) {
				generator.logMessage(String.format("Got Exception: %s.", e.getMessage()),
						ThreadDumpProfilingFileGenerator.LogSeverity.ERROR);
			}
		} finally {
			// Closing writes the pending dumps; its errors are already logged inside close, so
			// they are ignored here.
			try {
				if (generator != null) {
					generator.close();
				}
			} catch (IOException | ThreadDumpFormatException e) {
			}

			if (reporter != null) {
				if (!generated) {
					reporter.cancel();
				} else {
					reporter.finish();
				}
			}
		}
		return (generator != null) ? generator.generatedFiles() : null;
	}

	/**
	 * Returns the first dump's timestamp in milliseconds. It returns 0 if the file looks like a
	 * thread dump but no timestamp was found, and -1 if nothing dump-like was seen, including a
	 * file rejected by testForAscii.
	 */
	@Override
	public long parseFirstTimestamp(String threadDumpFileName) {
		// Simple listener that records the first thread dump timestamp
		class TimeStampListener implements ThreadDumpStateMachine.ThreadDumpParseEventListener {
			/**
			 * -1 means no dump content yet; 0 means dump content without a timestamp.
			 */
			long timestampFound = -1;

			@Override
			public void onThreadDumpStart(ThreadDumpTimeStampLine timestamp) {
				Calendar calendar = Calendar.getInstance();
				calendar.clear();
				calendar.set(timestamp.getYear(), timestamp.getMonth(), timestamp.getDay(), timestamp.getHour(),
						timestamp.getMinute(), timestamp.getSecond());
				long curTimestamp = calendar.getTimeInMillis();
				// keep the first timestamp found
				if (timestampFound <= 0) {
					timestampFound = curTimestamp;
				}
			}

			@Override
			public void onThreadDumpVmStartup() throws IOException {
			}

			@Override
			public void onThreadDumpVmInfo(ThreadDumpVMInfoLine vmInfo) {
				// Any other parse event proves the file is a thread dump: it lifts -1 to 0 and
				// leaves a found timestamp unchanged.
				timestampFound = Math.max(timestampFound, 0);
			}

			@Override
			public void onThreadDumpStackTraceParsed(ThreadDumpLines threadDump) {
				timestampFound = Math.max(timestampFound, 0);
			}

			@Override
			public void onThreadDumpEnd() {
				timestampFound = Math.max(timestampFound, 0);
			}

			@Override
			public void onThreadDumpUnknownLine(String line, int lineNo) {
				// A synchronizer header is also accepted as a sign of dump content, even before
				// any other event.
				if ((timestampFound < 0) && (ThreadDumpSynchronizerLine.isThreadDumpSynchronizerHeaderLine(line))) {
					timestampFound = 0; // Synchronizer line seen => threaddump
				}
			}

			@Override
			public void onThreadDumpLineParseError(String line, int lineNo, String reason) {
			}

			@Override
			public void onNewThreadDumpFile(String fileName) {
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
				LineNumberReader lineReader = new LineNumberReader(new FileReader(threadDumpFileName));
				try {
					String curLine = null;
					while ((curLine = lineReader.readLine()) != null) {
						// Stops reading as soon as a timestamp is known, so large files are not
						// read completely.
						if (timestampResult.getTimeStamp() > 0) {
							break;
						}

						if (curLine.length() > 0) {
							fsm.consumeLine(curLine, lineReader.getLineNumber());
						}
					}
				} finally {
					lineReader.close();
				}
				// Flushing may still fire events that raise a -1 to 0.
				fsm.finish();
			}
		} catch (IOException e) {
			// Do nothing
		} catch (Exception e) {
			Trace.error(e.getMessage());
		}
		return timestampResult.getTimeStamp();
	}

	/**
	 * Sniffs the first characters with the platform charset, using one read call of up to 5000
	 * chars. Any char above 0x80 rejects the file, and so does a sample with no line break.
	 * Unfilled buffer slots stay '\0' and pass, so a 100-char file with one newline is accepted.
	 */
	private boolean testForAscii(String fileName) throws IOException {
		Reader testFile = new BufferedReader(new InputStreamReader(new FileInputStream(fileName)));
		try {
			char testCharacters[] = new char[5000];
			testFile.read(testCharacters);
			boolean foundRow = false;
			for (char testChar : testCharacters) {
				if (testChar > 0x80) {
					return false; // No ascii.
				}
				if ((testChar == '\n') || (testChar == '\r')) {
					foundRow = true;
				}
			}
			if (!foundRow) { // Probably binary file.
				return false; 
			}
		} finally {
			try {
			testFile.close();
			} catch (IOException e) {
				// A failure while closing is only traced; the sniff result still stands.
				Trace.warn(() -> e.getMessage());
			}
		}
		return true;
	}
}
