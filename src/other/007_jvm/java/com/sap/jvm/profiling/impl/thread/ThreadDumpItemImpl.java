/*
 * Holds one thread's record in a dump: identity, status, resource and contention counters, the
 * monitor it waits on, and the monitors it holds per stack frame. A record is built from a stream
 * by the private reading constructor (through read) or field by field through create, and write
 * emits the same field order that the reader consumes. Held monitors stay in stackMonitorObjects.
 * After the owning dump calls calcBlockedMonitorObjects, lockedMonitorObjects keeps only the held
 * monitors that other threads wait on. The dump sets the blocking index and blocked cycle number,
 * and add sums another record's counters into this one.
 */
package com.sap.jvm.profiling.impl.thread;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.type.UTF8StringImpl;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.thread.SocketInfo;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadPriority;
import com.sap.jvm.profiling.thread.ThreadStatus;
import com.sap.jvm.tracing.Trace;

import java.io.EOFException;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Implementation of one thread dump item from a list of thread dump entries of a ThreadDump data object.
 * 
 *
 */
public class ThreadDumpItemImpl implements ThreadDumpItem {
    /**
     * Default for name and thread group name when they are not set; each record gets its own
     * instance.
     */
    private UTF8String emptyStr = new UTF8StringImpl(new byte[0]);
    
    /**
     * Key the dump uses to find this record and to link blockers; it is written as an unsigned
     * 16-bit value.
     */
    private int threadIndex;
    private long kernelId;
    private long pthreadId;
    private long javaThreadId;


    /**
     * Unknown until set; a socket record read from the stream replaces the decoded status.
     */
    private ThreadStatus status = ThreadStatus.THREAD_STATUS_UNKNOWN;
    private ThreadPriority priority = ThreadPriority.UNKNOWN_PRIORITY;

    private boolean isDaemon;
    private UTF8String name = emptyStr;
    /**
     * Starts empty; the reader sizes it from the count in the stream.
     */
    private UTF8String[] annotations = new UTF8String[] {};
    private UTF8String threadGroupName = emptyStr;
    /**
     * -1 until a stack trace index is read or passed to create.
     */
    private int stackTraceIndex = -1;
    private int topFrameType;
    
    private long cpuTime;
    private long elapsedTime;
    private long memoryConsumption;
    private long fileBytesRead;
    private long fileBytesWritten;
    private long socketBytesRead;
    private long socketBytesWritten;
    private long numFilesOpen;
    private long numSocketsOpen;

    private ClassLoaderObject contextClassLoader;
    private long contentedEnterCount;
    private long contentedEnterTime;
    private long monitorWaitCount;
    private long monitorWaitTime;
    private long sleepCount;
    private long sleepTime;

    /**
     * Monitor this thread waits for, or null when it waits on none; null also drops the blocking
     * and cycle fields from the written record.
     */
    private MonitorObject monitorObject;
    /**
     * Thread index of the holder of monitorObject, or -1 for none; hasBlockingThread tests exactly
     * this value.
     */
    private int blockingThreadIndex = -1;
    /**
     * Positive number of the deadlock cycle this thread belongs to; 0 means none.
     */
    private int deadlockCycleIndex = 0;
    /**
     * Positive number of a cycle this thread is stuck behind without being part of it, set by the
     * dump; 0 means none.
     */
    private int bockedDeadlockCycleIndex = 0;
    /**
     * Frame index to the monitors held in that frame, sorted by frame index; filled by the reader
     * or by create.
     */
    private Map<Integer, List<MonitorObject>> stackMonitorObjects = new TreeMap<Integer, List<MonitorObject>>();
    private SocketInfo socketInfo;
    
    /**
     * Subset of stackMonitorObjects that other threads wait on, by frame, plus an
     * Integer.MAX_VALUE entry for such monitors found on no frame; empty until
     * calcBlockedMonitorObjects runs.
     */
    private Map<Integer, List<MonitorObject>> lockedMonitorObjects = new TreeMap<Integer, List<MonitorObject>>();

    /**
     * Reads one item record; any reader failure propagates as IOException, and no partial item is
     * returned.
     */
    private ThreadDumpItemImpl(final ResourceReader r) throws IOException {
        // Field order here must match write exactly; the thread index is unsigned, 0 to 65535.
        this.threadIndex = r.readUint16();
        this.kernelId = r.readInt64();
        this.pthreadId = r.readInt64();
        this.javaThreadId = r.readInt64();
        
        // A status code with no matching ThreadStatus is logged and kept as unknown instead of
        // failing the whole dump; the priority below is handled the same way.
        int statusValue = r.readUint8();
        ThreadStatus threadStatus = ThreadStatus.THREAD_STATUS_UNKNOWN;
        try { threadStatus = ThreadStatus.getThreadState(statusValue); } 
        catch (IllegalArgumentException e) { Trace.error("Cannot map " + statusValue + " to a known ThreadStatus."); }
        this.status = threadStatus;
              
        int prioValue = r.readInt8();
        ThreadPriority threadPriority = ThreadPriority.UNKNOWN_PRIORITY;
        try { threadPriority = ThreadPriority.getThreadPriority(prioValue); } 
        catch (IllegalArgumentException e) { Trace.error("Cannot map " + prioValue + " to a known ThreadPriority."); }
        this.priority = threadPriority;        
        
        this.isDaemon = r.readBoolean();
        this.name = r.readUTF();
        // Annotations come as a count followed by position and string pairs, so they may arrive in
        // any order. Example: count 2 with pairs (1,b), (0,a) gives [a,b]. A position outside 0 to
        // count-1 throws, and a repeated position overwrites the earlier string, leaving another
        // slot null.
        int numAnnotations = r.readInt16();        
        if (numAnnotations < 0) {
            throw new IOException("Invalid number of annotations: " + numAnnotations);
        }
        this.annotations = new UTF8String[numAnnotations];
        for (int i = 0; i < numAnnotations; i++ ) {
            short pos = r.readInt16();
            if (pos < 0 || pos >= numAnnotations) {
                throw new IOException("Invalid annotation position: " + pos);
            }
            this.annotations[pos] = r.readUTF();
        }
        this.threadGroupName = r.readUTF();
        this.stackTraceIndex = r.readStackTraceIndex();
        this.topFrameType = r.readInt8();
        
        // Resource counters: CPU time, elapsed time, memory, then file and socket bytes and open
        // counts, each a signed 64-bit value.
        this.cpuTime = r.readInt64();
        this.elapsedTime = r.readInt64();
        this.memoryConsumption = r.readInt64();
        this.fileBytesRead = r.readInt64();
        this.fileBytesWritten = r.readInt64();
        this.socketBytesRead = r.readInt64();
        this.socketBytesWritten = r.readInt64();
        this.numFilesOpen = r.readInt64();
        this.numSocketsOpen = r.readInt64();

        this.contextClassLoader = r.readClassLoaderObject();
        // Contention counts come before their times here, the same order write uses, unlike the
        // field declarations.
        this.contentedEnterCount = r.readInt64();
        this.monitorWaitCount = r.readInt64();
        this.sleepCount = r.readInt64();
        this.contentedEnterTime = r.readInt64();
        this.monitorWaitTime = r.readInt64();
        this.sleepTime = r.readInt64();

        // Optional waiting block: a flag, the monitor, a second flag for the holder's thread
        // index, then the cycle number. Without it the fields keep their defaults: no monitor,
        // index -1 and cycle 0.
        if (r.readBoolean()) {
            this.monitorObject = readMonitorObject(r);
            if (r.readBoolean()) {
                this.blockingThreadIndex = r.readUint16();
            }
            this.deadlockCycleIndex = r.readInt32();
            // The assert runs only with assertions enabled; otherwise a negative cycle number is
            // kept, and isDeadlocked and getDeadlocks treat it as no cycle.
            assert this.deadlockCycleIndex >= 0;
        }

        // Each frame record holds a frame index and its monitor list; a repeated frame index
        // replaces the earlier list, and a count of zero or less reads no frames.
        int numFrames = r.readInt32();
        for (int i = 0; i < numFrames; i++) {
            int frameIndex = r.readInt32();
            int numMonitors = r.readInt32();

            List<MonitorObject> monitors = new LinkedList<MonitorObject>();
            for (int j = 0; j < numMonitors; j++) {
                MonitorObject monitor = readMonitorObject(r);
                monitors.add(monitor);
            }

            stackMonitorObjects.put(frameIndex, monitors);
        }
        
        // An optional socket record ends the item; when present, its socket status replaces the
        // status decoded above.
        if (r.readBoolean()) {
            this.socketInfo = new SocketInfo(r);
            this.status = socketInfo.getSocketStatus();
        } else {
            this.socketInfo = null;
        }
    }

    /**
     * Writes one monitor record in the layout readMonitorObject consumes.
     */
    private void writeMonitorObject(final ResourceWriter w, MonitorObject monitor) throws IOException {
        // leading placeholder value, ignored on reading
        w.writeInt64(0);
        // Next come the object id and then the class: the full class object when known, otherwise
        // only the class id as a 64-bit value.
        w.writeInt64(monitor.getObjectId());
        
        if (monitor.getClassObject() != null) {
            w.writeClassObject(monitor.getClassObject());
        } else {
            w.writeInt64(monitor.getClazzId());
        }
    }

    /**
     * Reads one monitor record. Used both for the waited-on monitor and for each frame's held
     * monitors.
     */
    private MonitorObject readMonitorObject(final ResourceReader r) throws EOFException {
        // skip the leading placeholder value
        r.readInt64();
        // Object id and class object follow in the order writeMonitorObject writes them; a
        // non-null class is checked only when assertions are enabled.
        long id = r.readInt64();
        ClassObject clazz = r.readClassObject();
        assert clazz != null;
        return new MonitorObject(id, clazz);
    }

    /**
     * Leaves every field at its default: no monitor, blocking index -1, empty name and
     * annotations, zero counters; create and createEmptyItem start from here.
     */
    public ThreadDumpItemImpl() {
        
    }
    
    /**
     * Create a ThreadDumpItem.
     * 
     * @param r the reader to deserialize from
     * @return a new instance of TheadDumpItem
     * @throws IOException
     */
    public static ThreadDumpItem read(final ResourceReader r) throws IOException {
        // Delegates to the reading constructor, which consumes exactly one item record from r.
        return new ThreadDumpItemImpl(r);
    }
    
    /**
     * Creates a ThreadDumpItem.
     * @param threadIndex Thread index.
     * @param kernelId Kernel id.
     * @param pthreadId Pthread id.
     * @param status Thread status.
     * @param isDaemon True, if the thread is a daemon thread, false otherwise.
     * @param name Thread name.
     * @param cpuTime CPU time consumed by the thread.
     * @param memoryConsumption Memory consumption of the thread.
     * @param numFilesOpen Number of open files associated with the thread.
     * @param numSocketsOpen Number of open sockets associated with the thread.
     * @param fileBytes Number of file bytes read and written by the thread, 
     * array containing the number of bytes read followed by
     * the number of bytes written, can also be null.
     * @param socketBytes Number of socket bytes read and written by the thread, 
     * array containing the number of bytes read followed by
     * the number of bytes written, can also be null.
     * @param socketInfo socket information of the thread.
     * @param blocker Blocking monitor.
     * @param stackLocks Stack locks.
     * @param stackTraceIndex Stack trace index.
     * @return ThreadDumpItem.
     */
    public static ThreadDumpItem create(int threadIndex, long kernelId, long pthreadId, ThreadStatus status, 
            boolean isDaemon, UTF8String name, long cpuTime, long memoryConsumption, long numFilesOpen, 
            long numSocketsOpen, long[] fileBytes, long[] socketBytes, SocketInfo socketInfo, MonitorObject blocker, 
            Map<Integer, List<MonitorObject>> stackLocks, int stackTraceIndex) {
        
        // Fields not passed in keep the no-argument defaults: Java thread id 0, unknown priority,
        // no annotations, blocking index -1, cycle 0 and no context class loader.
        ThreadDumpItemImpl result = new ThreadDumpItemImpl();
        result.threadIndex = threadIndex;
        result.kernelId = kernelId;
        result.pthreadId = pthreadId;
        result.status = status;
        result.isDaemon = isDaemon;
        result.name = name;
        result.cpuTime = cpuTime;
        result.memoryConsumption = memoryConsumption;
        result.stackTraceIndex = stackTraceIndex;
        result.numFilesOpen = numFilesOpen;
        result.numSocketsOpen = numSocketsOpen;
        // A non-null byte array needs at least two entries, read count then written count, or
        // indexing throws ArrayIndexOutOfBoundsException; null stands for zero bytes both ways.
        result.fileBytesRead = fileBytes != null ? fileBytes[0] : 0;
        result.fileBytesWritten = fileBytes != null ? fileBytes[1] : 0;
        result.socketBytesRead = socketBytes != null ? socketBytes[0] : 0;
        result.socketBytesWritten = socketBytes != null ? socketBytes[1] : 0;
        result.socketInfo = socketInfo;
        // stackLocks must be non-null; its entries are copied into this record's map, but the
        // monitor lists themselves are shared with the caller.
        result.stackMonitorObjects.putAll(stackLocks);
        // Only the waited-on monitor is set here; its holder is filled in when a dump built from
        // an array runs prepare.
        result.monitorObject = blocker;
        
        return result;
    }

    /**
     * Serialize the thread info.
     * 
     * @param w
     *            the writer to serialize to
     * @throws IOException
     */
    public void write(final ResourceWriter w) throws IOException {
        // The char cast keeps only the low 16 bits, so for example 65537 is written as 1.
        w.writeUint16((char)this.threadIndex);
        w.writeInt64(this.kernelId);
        w.writeInt64(this.pthreadId);
        w.writeInt64(this.javaThreadId);
        // Status and priority go out as their numeric codes, which the reader maps back through
        // ThreadStatus and ThreadPriority.
        w.writeInt8(this.status.getValue());
        w.writeInt8(this.priority.getValue());
        w.writeBoolean(this.isDaemon);
        w.writeUTF(this.name.getBytes());
        // Annotations are written in array order, each with its own position, which gives the
        // position pairs the reader expects; the count is cast to short.
        w.writeInt16((short)this.annotations.length);
        for (short i = 0; i < this.annotations.length; i++) {
            w.writeInt16(i);
            w.writeUTF(this.annotations[i].getBytes());
        }
        w.writeUTF(this.threadGroupName.getBytes());
        w.writeInt32(this.stackTraceIndex);
        w.writeInt8(this.topFrameType);
 
        w.writeInt64(this.cpuTime);
        w.writeInt64(this.elapsedTime);
        w.writeInt64(this.memoryConsumption);
        w.writeInt64(this.fileBytesRead);
        w.writeInt64(this.fileBytesWritten);
        w.writeInt64(this.socketBytesRead);
        w.writeInt64(this.socketBytesWritten);
        w.writeInt64(this.numFilesOpen);
        w.writeInt64(this.numSocketsOpen);

        // Counters follow in the order the reader expects: the three counts first, then the three
        // times.
        w.writeClassLoaderObject(this.contextClassLoader);
        w.writeInt64(this.contentedEnterCount);
        w.writeInt64(this.monitorWaitCount);
        w.writeInt64(this.sleepCount);
        w.writeInt64(this.contentedEnterTime);
        w.writeInt64(this.monitorWaitTime);
        w.writeInt64(this.sleepTime);

        // Mirrors the reader's waiting block: a blocking index of -1 is sent as a false flag
        // rather than as a value, and the cycle number appears only when a monitor exists.
        if (this.monitorObject != null) {
            w.writeBoolean(true);
            writeMonitorObject(w, this.monitorObject);
            if (this.blockingThreadIndex != -1) {
                w.writeBoolean(true);
                w.writeUint16((char)this.blockingThreadIndex);
            } else {
                w.writeBoolean(false);
            }
            w.writeInt32(this.deadlockCycleIndex);
        } else {
            w.writeBoolean(false);
        }

        // values().size() equals the number of frame entries; frames go out in ascending frame
        // index order because the map is sorted.
        w.writeInt32(stackMonitorObjects.values().size());
        for (Map.Entry<Integer, List<MonitorObject>> stackMonitorEntry : stackMonitorObjects.entrySet()) {
            w.writeInt32(stackMonitorEntry.getKey());
            
            List<MonitorObject> monitors = stackMonitorEntry.getValue();
            w.writeInt32(monitors.size());
            for (final MonitorObject monitor : monitors) {
                writeMonitorObject(w, monitor);
            }
        }
        
        // The socket record, if any, is written last, matching the reader.
        if (this.socketInfo != null) {
            w.writeBoolean(true);
            this.socketInfo.write(w);
        } else {
            w.writeBoolean(false);
        }
    }

    /**
     * @return The stack trace index.
     */
    public int getStackTraceIndex() {
        return this.stackTraceIndex;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getThreadIndex()
     */
    public int getThreadIndex() {
        return this.threadIndex;
    }
    
    /**
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getKernelId()
     */
    public long getKernelId() {
        return this.kernelId;
    }
    
    /**
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getPthreadId()
     */
    public long getPthreadId() {
        return this.pthreadId;
    }

    /**
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getJavaThreadId()
     */
    public long getJavaThreadId() {
        return this.javaThreadId;
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getStatus()
     */
    public ThreadStatus getStatus() {
        return this.status;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getPriority()
     */
    public ThreadPriority getPriority() {
        return this.priority;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#isDaemon()
     */
    public boolean isDaemon() {
        return this.isDaemon;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getName()
     */
    public UTF8String getName() {
        return this.name;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getAnnotations()
     */
    public UTF8String[] getAnnotations() {
        return this.annotations;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getThreadGroupName()
     */
    public UTF8String getThreadGroupName() {
        return this.threadGroupName;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getTopFrameType()
     */
    public int getTopFrameType() {
        return this.topFrameType;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getCpuTime()
     */
    public long getCpuTime() {
        return this.cpuTime;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getElapsedTime()
     */
    public long getElapsedTime() {
        return this.elapsedTime;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getMemoryConsumption()
     */
    public long getMemoryConsumption() {
        return this.memoryConsumption;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getFileBytesRead()
     */
    public long getFileBytesRead() {
        return this.fileBytesRead;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getFileBytesWritten()
     */
    public long getFileBytesWritten() {
        return this.fileBytesWritten;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getSocketBytesRead()
     */
    public long getSocketBytesRead() {
        return this.socketBytesRead;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getSocketBytesWritten()
     */
    public long getSocketBytesWritten() {
        return this.socketBytesWritten;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getNumFilesOpen()
     */
    public long getNumFilesOpen() {
        return this.numFilesOpen;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getNumSocketsOpen()
     */
    public long getNumSocketsOpen() {
        return this.numSocketsOpen;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getContextClassLoader()
     */
    public ClassLoaderObject getContextClassLoader() {
        return this.contextClassLoader;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getContentedEnterCount()
     */
    public long getContentedEnterCount() {
        return this.contentedEnterCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getContentedEnterTime()
     */
    public long getContentedEnterTime() {
        return this.contentedEnterTime;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getMonitorWaitCount()
     */
    public long getMonitorWaitCount() {
        return this.monitorWaitCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getMonitorWaitTime()
     */
    public long getMonitorWaitTime() {
        return this.monitorWaitTime;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getSleepCount()
     */
    public long getSleepCount() {
        return this.sleepCount;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getSleepTime()
     */
    public long getSleepTime() {
        return this.sleepTime;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getMonitorObject()
     */
    public MonitorObject getMonitorObject() {
        return this.monitorObject;
    }

    /**
     * @return the blocking thread index
     */
    public int getBlockingThreadIndex() {
        return blockingThreadIndex;
    }
    
    /**
     * @param index the blocking thread index
     */
    public void setBlockingThreadIndex(int index) {
        // Set by the dump when it resolves holders; the value is a thread index, not an array
        // position.
        blockingThreadIndex = index;
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#hasBlockingThread()
     */
    public boolean hasBlockingThread() {
        // Only -1 means no blocker; any other value, including other negative ones, counts as
        // blocked.
        return blockingThreadIndex != -1;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#isDeadlocked()
     */
    public boolean isDeadlocked() {
        // True both for threads in a cycle and for threads only waiting behind one.
        return deadlockCycleIndex > 0 || bockedDeadlockCycleIndex > 0;
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getBlockedDeadlockCycleIndex()
     */
    public int getBlockedDeadlockCycleIndex() {
        return bockedDeadlockCycleIndex;
    }
    
    /**
     * @param cycleIndex the deadlock cycle index
     */
    public void setBlockedDeadlockCycleIndex(int cycleIndex) {
        // Set by the dump when this thread's blocker chain ends in a cycle it is not part of.
        bockedDeadlockCycleIndex = cycleIndex;
    }
    
    /**
     * @return the deadlock cycle index
     */
    public int getDeadlockCycleIndex() {
        return deadlockCycleIndex;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getFrameMonitorObjects(int)
     */
    public final List<MonitorObject> getFrameMonitorObjects(int frameIndex) {
        // Reads the derived map, not the held monitors: returns null for a frame with no contended
        // monitors, and for every frame before calcBlockedMonitorObjects has run.
        return lockedMonitorObjects.get(frameIndex);
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getSocketInfo()
     */
    public SocketInfo getSocketInfo() {
        return this.socketInfo;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getNoFrameMonitorObjects()
     */
    public final List<MonitorObject> getNoFrameMonitorObjects() {
        // Null until calcBlockedMonitorObjects has run; afterwards a list, possibly empty, of
        // contended monitors tied to no frame.
        return lockedMonitorObjects.get(Integer.MAX_VALUE);
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#getAllMonitorObjects()
     */
    public List<MonitorObject> getAllMonitorObjects() {
        // Flattens all held monitors into a new list in ascending frame index order; the dump uses
        // it to find which thread holds each monitor.
        List<MonitorObject> result = new LinkedList<MonitorObject>();

        for (Map.Entry<Integer, List<MonitorObject>> frameMonitors : stackMonitorObjects.entrySet()) {
            result.addAll(frameMonitors.getValue());
        }

        return result;
    }

    /**
     * Called after initialization of the ThreadDumpInfo is finished and all the monitor objects are available.
     * Calculates the blocked monitor objects.
     * 
     * @param blockedMonitors The monitor objects that are blocked by this thread.
     */
    public void calcBlockedMonitorObjects(Set<MonitorObject> blockedMonitors) {
        // Earlier results are discarded, so a repeated call replaces them instead of adding to
        // them.
        lockedMonitorObjects.clear();

        // create entry for no frame
        List<MonitorObject> noFrameMonitors = new LinkedList<MonitorObject>();
        // The no-frame entry exists after every call, even when it stays empty, and sorts after
        // every real frame index.
        lockedMonitorObjects.put(Integer.MAX_VALUE, noFrameMonitors);

        // Go through stack monitor objects and store all blocked monitor objects at their corresponding frame index.
        for (Map.Entry<Integer, List<MonitorObject>> frameMonitors : stackMonitorObjects.entrySet()) {
            Integer frameIndex = frameMonitors.getKey();
            List<MonitorObject> blockedFrameList = lockedMonitorObjects.get(frameIndex);

            for (MonitorObject frameMonitor : frameMonitors.getValue()) {
                if (blockedMonitors.contains(frameMonitor)) {
                    // Lazy creation of the list
                    if (blockedFrameList == null) {
                        blockedFrameList = new LinkedList<MonitorObject>();
                        lockedMonitorObjects.put(frameIndex, blockedFrameList);
                    }

                    blockedFrameList.add(frameMonitor);
                    // Removing matched monitors from the caller's set means a monitor listed in
                    // two frames lands only in the lower frame index, and what stays in the set
                    // afterwards was on no frame. Example: frames {3:[M1,M2], 7:[M3]} with set
                    // {M2,M9} give {3:[M2], MAX:[M9]} and leave {M9} in the set.
                    blockedMonitors.remove(frameMonitor);
                }
            }
        }

        // All blocked monitors left in blockedMonitors are not locked by any frame. Collect them at the no frame index.
        for (MonitorObject noFrameMonitor : blockedMonitors) {
            noFrameMonitors.add(noFrameMonitor);
        }
    }

    /**
     * Add a thread dump info to this thread dump info.
     * 
     * @param info a thread dump info object
     */
    public void add(ThreadDumpItem info) {
        // Only the counters are summed; identity, status, monitors and cycle fields stay as they
        // are. The sums are plain long additions and wrap on overflow.
        cpuTime += info.getCpuTime();
        elapsedTime += info.getElapsedTime();
        memoryConsumption += info.getMemoryConsumption();
        fileBytesRead += info.getFileBytesRead();
        fileBytesWritten += info.getFileBytesWritten();
        socketBytesRead += info.getSocketBytesRead();
        socketBytesWritten += info.getSocketBytesWritten();
        numFilesOpen += info.getNumFilesOpen();
        numSocketsOpen += info.getNumSocketsOpen();   
        contentedEnterCount += info.getContentedEnterCount();
        contentedEnterTime += info.getContentedEnterTime();
        monitorWaitCount += info.getMonitorWaitCount();
        monitorWaitTime += info.getMonitorWaitTime();
        sleepCount += info.getSleepCount();
        sleepTime += info.getSleepTime();
    }


    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.thread.ThreadDumpItem#createEmptyItem()
     */
    public ThreadDumpItem createEmptyItem() {
        // A fresh record with all defaults, with zero counters that add can build on.
        return new ThreadDumpItemImpl();
    }
    
    /**
     * Print the thread information to the given stream in a human readable format.
     * 
     * @param s
     *            the stream to print to
     */
    public void print(ProfilingPrintStream s) {
        s.formatln("Thread             : %*T", this.getThreadIndex());
        s.formatln("KernelId           : %d", this.getKernelId());
        s.formatln("PthreadId          : %d", this.getPthreadId());
        s.formatln("JavaId             : %d", this.getJavaThreadId());
        s.formatln("Status             : " + this.getStatus().getDisplayText());
        s.formatln("Priority           : %s", this.getPriority());
        s.formatln("Daemon             : " + (this.isDaemon() ? "true" : "false"));
        s.formatln("Name               : %s", this.getName().toString());
        s.formatln("ThreadGroup        : %s", this.getThreadGroupName());

        if (this.getContextClassLoader() != null) {
        }

        s.formatln("CPU                : %d", this.getCpuTime());
        s.formatln("Elapsed time       : %d", this.getElapsedTime());
        s.formatln("Memory             : %*B", this.getMemoryConsumption());
        s.formatln("FileBytesRead      : %*B", this.getFileBytesRead());
        s.formatln("FileBytesWritten   : %*B", this.getFileBytesWritten());
        s.formatln("SocketBytesRead    : %*B", this.getSocketBytesRead());
        s.formatln("SocketBytesWritten : %*B", this.getSocketBytesWritten());
        s.formatln("#Files open        : %d", this.getNumFilesOpen());
        s.formatln("#Sockets open      : %d", this.getNumSocketsOpen());
        // A negative count suppresses both its count line and its time line; the wait and sleep
        // blocks below follow the same rule.
        if (this.getContentedEnterCount() >= 0) {
            s.formatln("#ContentedEnter    : %d", this.getContentedEnterCount());
            s.formatln("ContentedEnterTime : %d", this.getContentedEnterTime());
        }
        if (this.getMonitorWaitCount() >= 0) {
            s.formatln("#MonitorWait       : %d", this.getMonitorWaitCount());
            s.formatln("MonitorWaitTime    : %d", this.getMonitorWaitTime());
        }
        if (this.getSleepCount() >= 0) {
            s.formatln("#Sleep             : %d", this.getSleepCount());
            s.formatln("SleepTime          : %d", this.getSleepTime());
        }

        if (this.getMonitorObject() != null) {
        }

        // Printed whenever the holder index is non-negative, which excludes the -1 default.
        if (this.getBlockingThreadIndex() >= 0) {
            s.formatln("Blocking thread    : %d", this.getBlockingThreadIndex());
        }

        // A thread's own cycle is printed plain; a cycle it only waits behind is printed in
        // parentheses.
        if (this.getDeadlockCycleIndex() > 0) {
            s.formatln("Deadlock cycle     : %d", this.getDeadlockCycleIndex());
        } else if (this.getBlockedDeadlockCycleIndex() > 0) {
            s.formatln("Deadlock cycle     : (%d)", this.getBlockedDeadlockCycleIndex());
        }
    }
}
