/*
 * Represents one thread's entry in a thread dump: its identity, status, priority, name,
 * annotations, stack trace index, resource counters, monitor statistics, the monitor it waits on,
 * the monitors it holds per stack frame, and optional socket details. Items are built by read (the
 * private reading constructor, then a status refinement from the top stack frame), by create
 * (fields assigned directly), or by createEmptyItem as a zeroed target for add. write emits fields
 * in exactly the order the reading constructor consumes them, and readExtension/writeExtension
 * carry the second slot of every counter pair plus the defined class count and native id.
 * getFrameMonitorObjects and getNoFrameMonitorObjects return null until calcBlockedMonitorObjects
 * has filled the map they read.
 */
package com.sap.jvm.profiling.impl.thread;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.ThreadAnnotation;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ThreadAnnotationImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.thread.SocketObject;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadPriority;
import com.sap.jvm.profiling.thread.ThreadStatus;
import com.sap.jvm.tracing.Trace;

import java.io.EOFException;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ThreadDumpItemImpl implements ThreadDumpItem {
	/**
	 * Shared default for name and threadGroupName, so items built without reading start with an
	 * empty string rather than null.
	 */
	private static UTF8String emptyStr = UTF8Creator.create("");

	private int threadIndex;
	private long kernelId;
	private long pthreadId;
	private long nativeId;
	private long javaThreadId;
	private ThreadStatus status = ThreadStatus.THREAD_STATUS_UNKNOWN;
	private ThreadPriority priority = ThreadPriority.UNKNOWN_PRIORITY;
	private boolean isDaemon;
	private UTF8String name = emptyStr;
	private ThreadAnnotation[] annotations;
	private UTF8String threadGroupName = emptyStr;
	/**
	 * Stays -1 unless read or create supplies an index; filterSpecialMethods passes it to the
	 * stack trace manager.
	 */
	private int stackTraceIndex = -1;
	private int topFrameType;

	/**
	 * Each counter is a pair. Slot 0 holds the value from the main record or the plain argument of
	 * create. Slot 1 holds the reset value from extension 1 or the matching *Reset argument. The
	 * getters choose the slot with their reset flag.
	 */
	private long[] cpuTime = new long[2];
	private long[] elapsedTime = new long[2];
	private long[] memoryConsumption = new long[2];
	private long[] fileBytesRead = new long[2];
	private long[] fileBytesWritten = new long[2];
	private long[] socketBytesRead = new long[2];
	private long[] socketBytesWritten = new long[2];
	private long[] numFilesOpen = new long[2];
	private long[] numSocketsOpen = new long[2];

	private ClassLoaderObject contextClassLoader;
	private long contentedEnterCount;
	private long contentedEnterTime;
	private long monitorWaitCount;
	private long monitorWaitTime;
	private long sleepCount;
	private long sleepTime;
	private MonitorObject monitorObject;
	/**
	 * -1 means no blocking thread; hasBlockingThread, write and print all test for it.
	 */
	private int blockingThreadIndex = -1;
	/**
	 * Positive values mark a deadlock cycle; isDeadlocked checks this field and the blocked cycle
	 * index below.
	 */
	private int deadlockCycleIndex = 0;
	private int bockedDeadlockCycleIndex = 0;
	/**
	 * Frame index to the monitors recorded on that frame. The TreeMap keeps keys ascending, so
	 * write emits frames in ascending order and calcBlockedMonitorObjects assigns monitors to
	 * lower frames first.
	 */
	private Map<Integer, List<MonitorObject>> stackMonitorObjects = new TreeMap<Integer, List<MonitorObject>>();
	private SocketObject socketInfo;
	private long numDefinedClasses = 0;

	//locked monitors per frame index; Integer.MAX_VALUE holds those not found on any frame
	private Map<Integer, List<MonitorObject>> lockedMonitorObjects = new TreeMap<Integer, List<MonitorObject>>();

	/**
	 * Consumes one record field by field in the order write produces it, so any change here must
	 * be matched in write.
	 */
	private ThreadDumpItemImpl(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		threadIndex = reader.readUint16();
		kernelId = reader.readInt64();
		pthreadId = reader.readInt64();
		javaThreadId = reader.readInt64();

		// An unmapped status byte is logged and replaced by THREAD_STATUS_UNKNOWN, so the byte is
		// still consumed and parsing goes on.
		int statusValue = reader.readUint8();
		ThreadStatus threadStatus = ThreadStatus.THREAD_STATUS_UNKNOWN;
		try {
			threadStatus = ThreadStatus.getThreadState(statusValue);
		} catch (IllegalArgumentException e) {
			Trace.error(() -> "Cannot map " + statusValue + " to a known ThreadStatus.");
		}
		status = threadStatus;

		// Read as a signed byte; an unmapped priority is logged and left as UNKNOWN_PRIORITY, as
		// with the status above.
		int prioValue = reader.readInt8();
		ThreadPriority threadPriority = ThreadPriority.UNKNOWN_PRIORITY;
		try {
			threadPriority = ThreadPriority.getThreadPriority(prioValue);
		} catch (IllegalArgumentException e) {
			Trace.error(() -> "Cannot map " + prioValue + " to a known ThreadPriority.");
		}
		priority = threadPriority;

		isDaemon = reader.readBoolean();
		name = reader.readUTF();

		// One slot for each annotation key known to mapInfo, each starting empty. The record then
		// lists only the filled slots as (slot, value) pairs. With 3 keys and the single pair (2,
		// "x"), slots 0 and 1 stay empty and slot 2 holds "x". A slot number outside the array
		// throws ArrayIndexOutOfBoundsException.
		annotations = new ThreadAnnotationImpl[mapInfo.getNrOfAnnotationKeys()];
		for (int i = 0; i < annotations.length; i++) {
			annotations[i] = new ThreadAnnotationImpl(i, UTF8Creator.create(""), mapInfo);
		}
		short nrOfAnnotations = reader.readInt16();
		for (int i = 0; i < nrOfAnnotations; i++) {
			short annotationSlot = reader.readInt16();
			UTF8String annotationValue = reader.readUTF();
			((ThreadAnnotationImpl)annotations[annotationSlot]).setValue(annotationValue);
		}

		threadGroupName = reader.readUTF();
		stackTraceIndex = reader.readStackTraceIndex();
		topFrameType = reader.readInt8();
		cpuTime[0] = reader.readInt64();
		elapsedTime[0] = reader.readInt64();
		memoryConsumption[0] = reader.readInt64();
		fileBytesRead[0] = reader.readInt64();
		fileBytesWritten[0] = reader.readInt64();
		socketBytesRead[0] = reader.readInt64();
		socketBytesWritten[0] = reader.readInt64();
		numFilesOpen[0] = reader.readInt64();
		numSocketsOpen[0] = reader.readInt64();
		contextClassLoader = reader.readClassLoaderObject();
		contentedEnterCount = reader.readInt64();
		monitorWaitCount = reader.readInt64();
		sleepCount = reader.readInt64();
		contentedEnterTime = reader.readInt64();
		monitorWaitTime = reader.readInt64();
		sleepTime = reader.readInt64();
		// Presence flag for a waited-on monitor. The blocking thread index, with its own nested
		// flag, and the deadlock cycle index follow only when this flag is set.
		if (reader.readBoolean()) {
			monitorObject = readMonitorObject(reader);
			if (reader.readBoolean()) {
				blockingThreadIndex = reader.readUint16();
			}
			deadlockCycleIndex = reader.readInt32();
			assert (deadlockCycleIndex >= 0);
		}
		// Each frame entry is a frame index, a monitor count, then that many monitors. If a frame
		// index repeats, its later list replaces the earlier one.
		int numFrames = reader.readInt32();
		for (int i = 0; i < numFrames; i++) {
			int frameIndex = reader.readInt32();
			int numMonitors = reader.readInt32();
			List<MonitorObject> monitors = new LinkedList<MonitorObject>();
			for (int j = 0; j < numMonitors; j++) {
				MonitorObject monitor = readMonitorObject(reader);
				monitors.add(monitor);
			}
			stackMonitorObjects.put(frameIndex, monitors);
		}
		// When socket details are present, their usage overrides the status read above, so a
		// thread reading from a socket reports THREAD_STATUS_SOCKET_READ. Any other usage keeps
		// the earlier status.
		if (reader.readBoolean()) {
			socketInfo = new SocketObject(reader);
			switch (socketInfo.getSocketUsage()) {
			case READING:
				status = ThreadStatus.THREAD_STATUS_SOCKET_READ;
				break;
			case WRITING:
				status = ThreadStatus.THREAD_STATUS_SOCKET_WRITE;
				break;
			case ACCEPTING:
				status = ThreadStatus.THREAD_STATUS_SOCKET_ACCEPT;
				break;
			case CONNECTING:
				status = ThreadStatus.THREAD_STATUS_SOCKET_CONNECT;
				break;
			default:
				break;
			}
		} else {
			socketInfo = null;
		}
	}

	/**
	 * Only extension 1 is defined. It fills the defined class count, the native id and slot 1 of
	 * every counter pair. Any other number reads nothing, and with assertions enabled it fails the
	 * assert.
	 */
	public void readExtension(ResourceReader reader, int extensionNumber) throws IOException {
		assert (extensionNumber >= 1 && extensionNumber <= 1);
		if (extensionNumber == 1) {
			numDefinedClasses = reader.readInt64();
			nativeId = reader.readInt64();
			cpuTime[1] = reader.readInt64();
			elapsedTime[1] = reader.readInt64();
			memoryConsumption[1] = reader.readInt64();
			fileBytesRead[1] = reader.readInt64();
			fileBytesWritten[1] = reader.readInt64();
			socketBytesRead[1] = reader.readInt64();
			socketBytesWritten[1] = reader.readInt64();
			numFilesOpen[1] = reader.readInt64();
			numSocketsOpen[1] = reader.readInt64();
		}
	}

	@Override
	public void writeExtension(ResourceWriter writer, int extensionNumber) throws IOException {
		assert (extensionNumber >= 1 && extensionNumber <= 1);
		if (extensionNumber == 1) {
			writer.writeInt64(numDefinedClasses);
			writer.writeInt64(nativeId);
			writer.writeInt64(cpuTime[1]);
			writer.writeInt64(elapsedTime[1]);
			writer.writeInt64(memoryConsumption[1]);
			writer.writeInt64(fileBytesRead[1]);
			writer.writeInt64(fileBytesWritten[1]);
			writer.writeInt64(socketBytesRead[1]);
			writer.writeInt64(socketBytesWritten[1]);
			writer.writeInt64(numFilesOpen[1]);
			writer.writeInt64(numSocketsOpen[1]);
		}
	}

	/**
	 * Counterpart of readMonitorObject: a type word of 0, the object id, then the class.
	 */
	private void writeMonitorObject(ResourceWriter writer, MonitorObject monitor) throws IOException {
		writer.writeInt64(0L); //type
		writer.writeInt64(monitor.getObjectId());
		assert (monitor.getClazzId() >= 0);
		if (monitor.getClassObject() != null) {
			writer.writeClassObject(monitor.getClassObject());
		} else {
			writer.writeInt64(monitor.getClazzId());
		}
	}

	/**
	 * The leading type word is read only to advance the stream and is then discarded.
	 */
	private MonitorObject readMonitorObject(ResourceReader reader) throws EOFException {
		reader.readInt64(); //type
		long id = reader.readInt64();
		ClassObject clazz = reader.readClassObject();
		assert (clazz != null);
		return new MonitorObject(id, clazz);
	}

	/**
	 * Used by create and createEmptyItem. All fields keep their declared defaults: counters zero,
	 * status and priority unknown, stack trace index -1, annotations null.
	 */
	private ThreadDumpItemImpl() {}

	/**
	 * After parsing, the session from the same reader is used to refine a running or unknown
	 * status from the thread's top stack frame.
	 */
	public static ThreadDumpItem read(ResourceReader reader, MappingInformation mapInfo) throws IOException {
		ThreadDumpItemImpl result = new ThreadDumpItemImpl(reader, mapInfo);
		result.filterSpecialMethods(reader.getSession());
		return result;
	}

	/**
	 * Fields with no parameter stay at their defaults: Java thread id, thread group name,
	 * annotations, top frame type, context class loader and monitor statistics. fileBytes and
	 * socketBytes are {read, written} pairs, and a null array gives zeros. stackLocks must not be
	 * null; its entries are copied into this item's own map, but the lists themselves are shared.
	 * An unmapped priority stays unknown without logging.
	 */
	public static ThreadDumpItem create(
										int threadIndex, long kernelId, long nativeId, long pthreadId,
										ThreadStatus status, boolean isDaemon, UTF8String name,
										int priority, long cpuTime, long elapsedTime,
										long memoryConsumption, long numFilesOpen, long numSocketsOpen,
										long[] fileBytes, long[] socketBytes,
										long cpuTimeReset, long elapsedTimeReset,
										long memoryConsumptionReset, long numFilesOpenReset,
										long numSocketsOpenReset, long[] fileBytesReset,
										long[] socketBytesReset,
										SocketObject socketInfo, MonitorObject blocker,
										Map<Integer, List<MonitorObject>> stackLocks, int stackTraceIndex) {

		ThreadDumpItemImpl result = new ThreadDumpItemImpl();
		result.threadIndex = threadIndex;
		result.kernelId = kernelId;
		result.nativeId = nativeId;
		result.pthreadId = pthreadId;
		result.status = status;
		result.isDaemon = isDaemon;
		result.name = name;
		result.stackTraceIndex = stackTraceIndex;
		result.cpuTime[0] = cpuTime;
		result.elapsedTime[0] = elapsedTime;
		result.memoryConsumption[0] = memoryConsumption;
		result.numFilesOpen[0] = numFilesOpen;
		result.numSocketsOpen[0] = numSocketsOpen;
		result.fileBytesRead[0] = fileBytes != null ? fileBytes[0] : 0;
		result.fileBytesWritten[0] = fileBytes != null ? fileBytes[1] : 0;
		result.socketBytesRead[0] = socketBytes != null ? socketBytes[0] : 0;
		result.socketBytesWritten[0] = socketBytes != null ? socketBytes[1] : 0;
		result.cpuTime[1] = cpuTimeReset;
		result.elapsedTime[1] = elapsedTimeReset;
		result.memoryConsumption[1] = memoryConsumptionReset;
		result.numFilesOpen[1] = numFilesOpenReset;
		result.numSocketsOpen[1] = numSocketsOpenReset;
		result.fileBytesRead[1] = fileBytesReset != null ? fileBytesReset[0] : 0;
		result.fileBytesWritten[1] = fileBytesReset != null ? fileBytesReset[1] : 0;
		result.socketBytesRead[1] = socketBytesReset != null ? socketBytesReset[0] : 0;
		result.socketBytesWritten[1] = socketBytesReset != null ? socketBytesReset[1] : 0;
		result.socketInfo = socketInfo;
		result.stackMonitorObjects.putAll(stackLocks);
		result.monitorObject = blocker;
		try {
			result.priority = ThreadPriority.getThreadPriority(priority);
		} catch (IllegalArgumentException e) {
			//priority stays unknown
		}
		return result;
	}

	/**
	 * Only RUNNING or UNKNOWN threads are refined. The last frame of the filled stack is taken as
	 * the top method, and its name is cut before '('; a full name "a.B.m(I)V" yields "a.B.m". The
	 * full name must contain '(', or substring throws.
	 */
	private void filterSpecialMethods(ProfilingSession session) {
		if (status == ThreadStatus.THREAD_STATUS_RUNNING || status == ThreadStatus.THREAD_STATUS_UNKNOWN) {
			StackFrames stacktrace = session.getStackTraceManager().getStackFramesObject(true);
			stacktrace.fillIn(stackTraceIndex);
			// A thread without Java frames (such as the VM's signal dispatcher) has no top method.
			if (stacktrace.getNrOfFrames() == 0) {
				return;
			}
			String fullMethodName = stacktrace.getMethod(stacktrace.getNrOfFrames() - 1).getFullName();
			int signatureSeparator = fullMethodName.indexOf('(');
			String methodName = fullMethodName.substring(0, signatureSeparator);
			// isSpecialMethod yields a replacement status or null. On null the current status is
			// kept.
			ThreadStatus specialStatus = ThreadStatus.isSpecialMethod(methodName);
			if (specialStatus != null) {
				status = specialStatus;
			}
		}
	}

	@Override
	public void write(ResourceWriter writer) throws IOException {
		// The char cast writes the index as unsigned 16 bits, so values above 65535 wrap: 65536 is
		// written as 0.
		writer.writeUint16((char)threadIndex);
		writer.writeInt64(kernelId);
		writer.writeInt64(pthreadId);
		writer.writeInt64(javaThreadId);
		writer.writeInt8(status.getValue());
		writer.writeInt8(priority.getValue());
		writer.writeBoolean(isDaemon);
		writer.writeUTF(name.getBytes());

		// The count of non-empty slots is written first, then each non-empty slot as (array
		// position, value), matching the reading constructor. Items with null annotations, such as
		// those from create, write a count of zero.
		if (annotations != null) {
			int numAnnotations = 0;
			for (short i = 0; i < annotations.length; i++) {
				if (!annotations[i].getValue().isEmpty()) {
					numAnnotations++;
				}
			}
			writer.writeInt16((short)numAnnotations);
			for (short i = 0; i < annotations.length; i++) {
				UTF8String annotationValue = annotations[i].getValue();
				if (!annotationValue.isEmpty()) {
					writer.writeInt16(i);
					writer.writeUTF(annotationValue);
				}
			}
		} else {
			writer.writeInt16((short)0);
		}

		writer.writeUTF(threadGroupName.getBytes());
		writer.writeInt32(stackTraceIndex);
		writer.writeInt8(topFrameType);

		writer.writeInt64(cpuTime[0]);
		writer.writeInt64(elapsedTime[0]);
		writer.writeInt64(memoryConsumption[0]);
		writer.writeInt64(fileBytesRead[0]);
		writer.writeInt64(fileBytesWritten[0]);
		writer.writeInt64(socketBytesRead[0]);
		writer.writeInt64(socketBytesWritten[0]);
		writer.writeInt64(numFilesOpen[0]);
		writer.writeInt64(numSocketsOpen[0]);

		writer.writeClassLoaderObject(contextClassLoader);
		writer.writeInt64(contentedEnterCount);
		writer.writeInt64(monitorWaitCount);
		writer.writeInt64(sleepCount);
		writer.writeInt64(contentedEnterTime);
		writer.writeInt64(monitorWaitTime);
		writer.writeInt64(sleepTime);

		// Mirrors the presence flags of the reading constructor. The blocking thread index and
		// deadlock cycle index are written only when a monitor exists.
		if (monitorObject != null) {
			writer.writeBoolean(true);
			writeMonitorObject(writer, monitorObject);
			// The -1 sentinel becomes a false flag and is never written as an index.
			if (blockingThreadIndex != -1) {
				writer.writeBoolean(true);
				writer.writeUint16((char)blockingThreadIndex);
			} else {
				writer.writeBoolean(false);
			}
			writer.writeInt32(deadlockCycleIndex);
		} else {
			writer.writeBoolean(false);
		}

		// This is the number of frame entries, each followed by its own monitor count and
		// monitors.
		writer.writeInt32(stackMonitorObjects.values().size());
		for (Map.Entry<Integer, List<MonitorObject>> stackMonitorEntry : stackMonitorObjects.entrySet()) {
			writer.writeInt32(stackMonitorEntry.getKey());
			List<MonitorObject> monitors = stackMonitorEntry.getValue();

			writer.writeInt32(monitors.size());
			for (MonitorObject monitor : monitors) {
				writeMonitorObject(writer, monitor);
			}
		}

		// A presence flag precedes socket details, as the reading constructor expects.
		if (socketInfo != null) {
			writer.writeBoolean(true);
			socketInfo.write(writer);
		} else {
			writer.writeBoolean(false);
		}
	}

	@Override
	public int getStackTraceIndex() {
		return stackTraceIndex;
	}

	@Override
	public int getThreadIndex() {
		return threadIndex;
	}

	@Override
	public long getKernelId() {
		return kernelId;
	}

	@Override
	public long getPthreadId() {
		return pthreadId;
	}

	@Override
	public long getNativeId() {
		return nativeId;
	}

	@Override
	public long getJavaThreadId() {
		return javaThreadId;
	}

	@Override
	public ThreadStatus getStatus() {
		return status;
	}

	@Override
	public ThreadPriority getPriority() {
		return priority;
	}

	@Override
	public boolean isDaemon() {
		return isDaemon;
	}

	@Override
	public UTF8String getName() {
		return name;
	}

	@Override
	public UTF8String getThreadGroupName() {
		return threadGroupName;
	}

	@Override
	public int getTopFrameType() {
		return topFrameType;
	}

	/**
	 * reset=true returns slot 1, the value from extension 1 or create's *Reset argument. All
	 * counter getters below follow this same pattern.
	 */
	@Override
	public long getCpuTime(boolean reset) {
		return cpuTime[reset ? 1 : 0];
	}

	@Override
	public long getElapsedTime(boolean reset) {
		return elapsedTime[reset ? 1 : 0];
	}

	@Override
	public long getMemoryConsumption(boolean reset) {
		return memoryConsumption[reset ? 1 : 0];
	}

	@Override
	public long getFileBytesRead(boolean reset) {
		return fileBytesRead[reset ? 1 : 0];
	}

	@Override
	public long getFileBytesWritten(boolean reset) {
		return fileBytesWritten[reset ? 1 : 0];
	}

	@Override
	public long getSocketBytesRead(boolean reset) {
		return socketBytesRead[reset ? 1 : 0];
	}

	@Override
	public long getSocketBytesWritten(boolean reset) {
		return socketBytesWritten[reset ? 1 : 0];
	}

	@Override
	public long getNumFilesOpen(boolean reset) {
		return numFilesOpen[reset ? 1 : 0];
	}

	@Override
	public long getNumSocketsOpen(boolean reset) {
		return numSocketsOpen[reset ? 1 : 0];
	}

	@Override
	public ClassLoaderObject getContextClassLoader() {
		return contextClassLoader;
	}

	@Override
	public long getContentedEnterCount() {
		return contentedEnterCount;
	}

	@Override
	public long getContentedEnterTime() {
		return contentedEnterTime;
	}

	@Override
	public long getMonitorWaitCount() {
		return monitorWaitCount;
	}

	@Override
	public long getMonitorWaitTime() {
		return monitorWaitTime;
	}

	@Override
	public long getSleepCount() {
		return sleepCount;
	}

	@Override
	public long getSleepTime() {
		return sleepTime;
	}

	@Override
	public MonitorObject getMonitorObject() {
		return monitorObject;
	}

	public void setMonitorObject(MonitorObject monitorObject) {
		this.monitorObject = monitorObject;
	}

	@Override
	public int getBlockingThreadIndex() {
		return blockingThreadIndex;
	}

	@Override
	public void setBlockingThreadIndex(int index) {
		blockingThreadIndex = index;
	}

	/**
	 * True for any value other than the -1 sentinel, including indices set later through
	 * setBlockingThreadIndex.
	 */
	@Override
	public boolean hasBlockingThread() {
		return blockingThreadIndex != -1;
	}

	/**
	 * True when this thread is in a deadlock cycle itself or is blocked on one; either index must
	 * be positive.
	 */
	@Override
	public boolean isDeadlocked() {
		return deadlockCycleIndex > 0 || bockedDeadlockCycleIndex > 0;
	}

	@Override
	public int getBlockedDeadlockCycleIndex() {
		return bockedDeadlockCycleIndex;
	}

	@Override
	public void setBlockedDeadlockCycleIndex(int cycleIndex) {
		this.bockedDeadlockCycleIndex = cycleIndex;
	}

	@Override
	public int getDeadlockCycleIndex() {
		return deadlockCycleIndex;
	}

	@Override
	public void setDeadlockCycleIndex(int cycleIndex) {
		this.deadlockCycleIndex = cycleIndex;
	}

	@Override
	public void setStatus(ThreadStatus status) {
		this.status = status;
	}

	/**
	 * Reads the map built by calcBlockedMonitorObjects. Returns null before that call, and also
	 * for frames that hold none of the given monitors.
	 */
	@Override
	public final List<MonitorObject> getFrameMonitorObjects(int frameIndex) {
		return lockedMonitorObjects.get(frameIndex);
	}

	@Override
	public SocketObject getSocketInfo() {
		return socketInfo;
	}

	@Override
	public long getNumDefinedClasses() {
		return numDefinedClasses;
	}

	@Override
	public ThreadAnnotation[] getAnnotations() {
		return annotations;
	}

	/**
	 * After calcBlockedMonitorObjects this is a list that may be empty; before it, the result is
	 * null.
	 */
	@Override
	public final List<MonitorObject> getNoFrameMonitorObjects() {
		return lockedMonitorObjects.get(Integer.MAX_VALUE);
	}

	/**
	 * Rebuilds the per-frame map from scratch on every call. Frames are walked in ascending index
	 * order, and each monitor found in lockedMonitors goes to the first frame that lists it, then
	 * is removed from the working copy. Monitors left over go under Integer.MAX_VALUE. With
	 * {A,B,C} and frames 0:[A], 2:[A,B], the result is frame 0 [A], frame 2 [B] and no-frame [C].
	 * Matching depends on MonitorObject equality.
	 */
	@Override
	public void calcBlockedMonitorObjects(Set<MonitorObject> lockedMonitors) {
		lockedMonitorObjects.clear();
		List<MonitorObject> noFrameMonitors = new LinkedList<>();
		lockedMonitorObjects.put(Integer.MAX_VALUE, noFrameMonitors);
		// The set is copied so that removals here leave the caller's set unchanged.
		Set<MonitorObject> tmpMonitors = new HashSet<>(lockedMonitors.size());
		tmpMonitors.addAll(lockedMonitors);
		for (Map.Entry<Integer, List<MonitorObject>> frameMonitors : stackMonitorObjects.entrySet()) {
			Integer frameIndex = frameMonitors.getKey();
			// After the clear, only the Integer.MAX_VALUE entry exists, so this lookup is null for
			// ordinary frames until a match creates their list.
			List<MonitorObject> blockedFrameList = lockedMonitorObjects.get(frameIndex);
			for (MonitorObject frameMonitor : frameMonitors.getValue()) {
				if (tmpMonitors.contains(frameMonitor)) {
					if (blockedFrameList == null) {
						blockedFrameList = new LinkedList<>();
						lockedMonitorObjects.put(frameIndex, blockedFrameList);
					}
					blockedFrameList.add(frameMonitor);
					tmpMonitors.remove(frameMonitor);
				}
			}
		}
		for (MonitorObject noFrameMonitor : tmpMonitors) {
			noFrameMonitors.add(noFrameMonitor);
		}
	}

	/**
	 * Adds element by element up to the shorter length. Every counter pair here has length 2, so
	 * both the plain and reset slots are summed.
	 */
	private void incValues(long[] dest, long[] inc) {
		for (int i = 0; i < inc.length && i < dest.length; i++) {
			dest[i] += inc[i];
		}
	}

	@Override
	public void add(ThreadDumpItem info) {
		incValues(cpuTime, ((ThreadDumpItemImpl)info).cpuTime);
		incValues(elapsedTime, ((ThreadDumpItemImpl)info).elapsedTime);
		incValues(memoryConsumption, ((ThreadDumpItemImpl)info).memoryConsumption);
		incValues(fileBytesRead, ((ThreadDumpItemImpl)info).fileBytesRead);
		incValues(fileBytesWritten, ((ThreadDumpItemImpl)info).fileBytesWritten);
		incValues(socketBytesRead, ((ThreadDumpItemImpl)info).socketBytesRead);
		incValues(socketBytesWritten, ((ThreadDumpItemImpl)info).socketBytesWritten);
		incValues(numFilesOpen, ((ThreadDumpItemImpl)info).numFilesOpen);
		incValues(numSocketsOpen, ((ThreadDumpItemImpl)info).numSocketsOpen);

		numDefinedClasses += info.getNumDefinedClasses();
		contentedEnterCount += info.getContentedEnterCount();
		contentedEnterTime += info.getContentedEnterTime();
		monitorWaitCount += info.getMonitorWaitCount();
		monitorWaitTime += info.getMonitorWaitTime();
		sleepCount += info.getSleepCount();
		sleepTime += info.getSleepTime();
	}

	@Override
	public ThreadDumpItem createEmptyItem() {
		return new ThreadDumpItemImpl();
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.formatln("Thread             : %*T", getThreadIndex());
		stream.formatln("KernelId           : %d", getKernelId());
		stream.formatln("PthreadId          : %d", getPthreadId());
		stream.formatln("JavaId             : %d", getJavaThreadId());
		stream.formatln("Status             : " + getStatus().getDisplayText());
		stream.formatln("Priority           : %s", getPriority());
		stream.formatln("Daemon             : " + (isDaemon() ? "true" : "false"));
		stream.formatln("Name               : " + getName().toString());
		stream.formatln("ThreadGroup        : " + getThreadGroupName());
		if (getContextClassLoader() != null) {

		}
		stream.formatln("Defined classes    : %d", getNumDefinedClasses());
		stream.formatln("CPU [reset]               : %d [%d]", getCpuTime(false), getCpuTime(true));
		stream.formatln("Elapsed time [reset]      : %d [%d]", getElapsedTime(false), getElapsedTime(true));
		stream.formatln("Memory [reset]            : %*B [%*B]", getMemoryConsumption(false),
				getMemoryConsumption(true));
		stream.formatln("FileBytesRead [reset]     : %*B [%*B]", getFileBytesRead(false), getFileBytesRead(true));
		stream.formatln("FileBytesWritten [reset]  : %*B [%*B]", getFileBytesWritten(false),
				getFileBytesWritten(true));
		stream.formatln("SocketBytesRead [reset]   : %*B [%*B]", getSocketBytesRead(false),
				getSocketBytesRead(true));
		stream.formatln("SocketBytesWritten [reset]: %*B [%*B]", getSocketBytesWritten(false),
				getSocketBytesWritten(true));
		stream.formatln("#Files open [reset]       : %d [%d]", getNumFilesOpen(false), getNumFilesOpen(true));
		stream.formatln("#Sockets open [reset]     : %d [%d]", getNumSocketsOpen(false), getNumSocketsOpen(true));
		// Negative counts suppress both the count line and its time line; the same holds for
		// monitor wait and sleep below.
		if (getContentedEnterCount() >= 0) {
			stream.formatln("#ContentedEnter    : %d", getContentedEnterCount());
			stream.formatln("ContentedEnterTime : %d", getContentedEnterTime());
		}
		if (getMonitorWaitCount() >= 0) {
			stream.formatln("#MonitorWait       : %d", getMonitorWaitCount());
			stream.formatln("MonitorWaitTime    : %d", getMonitorWaitTime());
		}
		if (getSleepCount() >= 0) {
			stream.formatln("#Sleep             : %d", getSleepCount());
			stream.formatln("SleepTime          : %d", getSleepTime());
		}
		if (getMonitorObject() != null) {
		}

		// The -1 sentinel fails this test, so no line is printed when there is no blocking thread.
		if (getBlockingThreadIndex() >= 0) {
			stream.formatln("Blocking thread    : %d", getBlockingThreadIndex());
		}
		// This thread's own cycle is printed plainly. The cycle it is only blocked on is printed
		// in parentheses, and only when it has no own cycle.
		if (getDeadlockCycleIndex() > 0) {
			stream.formatln("Deadlock cycle     : %d", getDeadlockCycleIndex());
		} else if (getBlockedDeadlockCycleIndex() > 0) {
			stream.formatln("Deadlock cycle     : (%d)", getBlockedDeadlockCycleIndex());
		}
	}
}
