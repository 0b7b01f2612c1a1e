package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.ThreadAnnotation;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Interface providing access to a thread in a thread dump.
 */
public interface ThreadDumpItem {

    /**
     * Interface fields are implicitly public static final, so implementers and callers share this
     * one value. It bounds the extension numbers used with writeExtension.
     */
    static final int MAX_EXTENSION_NUMBER = 1;
    
    /**
     * Returns an index of this thread dump item w.r.t. to the thread dumps
     * it belongs to.
     * @return
     *      the thread index
     */
    public int getThreadIndex();
    
    /**
     *  Returns the kernel id of the thread (if available).
     *  @return
     *      kernel id
     */
    public long getKernelId();
    
    /**
     *  Returns the pthread id of the thread.
     *  @return
     *      pthread id
     */
    public long getPthreadId();
    
    /**
     *  Returns the java thread id of the thread.
     *  @return
     *      java thread id
     */
    public long getJavaThreadId();
    
    /**
     *  Returns the id of the thread scheduled by the native OS.
     *  @return
     *      native id
     */
    public long getNativeId();
    
    /**
     * Returns the status of the thread. 
     * @return
     *      the thread status
     */
    public ThreadStatus getStatus();
    
    /**
     * Returns the priority value of the thread.
     * 
     * @return
     *      priority value
     */
    public ThreadPriority getPriority();
    
    /**
     * Checks whether this thread is a daemon thread. See {@link Thread#isDaemon}.
     * @return
     *      true if this is a daemon thread.
     */
    public boolean isDaemon();
    
    /**
     * Returns the name of the thread.
     * @return
     *      the thread name 
     */
    public UTF8String getName();
    
    /**
     * Returns the annotations attached to this thread.
     * @return thread annotations attached to this thread.
     */
    public ThreadAnnotation[] getAnnotations();

    /**
     * Returns the name of the group of which the thread is part of.
     * @return
     *      the name of the thread group
     */
    public UTF8String getThreadGroupName();
    
    /**
     * Returns the index of the stack trace of this thread dump item.
     * @return
     *      the index of the stack trace of this thread dump item
     */
    public int getStackTraceIndex();
    
    /**
     * Returns the top frame type of  this thread dump item.
     * @return
     *      the top frame type of  this thread dump item
     */
    public int getTopFrameType();
    
    /**
     * Returns the required CPU time.
     * @param relative
     *      if true, the CPU time is relative to the time stamp of the "previous" thread dump
     * @return
     *      the CPU time
     */
    public long getCpuTime(boolean relative);
    
    /**
     * Returns the elapsed time.
     * @param relative
     *      if true, the elapsed time is relative to the time stamp of the "previous" thread dump
     * @return
     *      the elapsed time
     */
    public long getElapsedTime(boolean relative);
        
    /**
     * Returns the memory consumption.
     * @param relative
     *      if true, the memory consumption is relative to the time stamp of the "previous" thread dump.
     * @return
     *      the memory consumption
     */
    public long getMemoryConsumption(boolean relative);
       
    /**
     * Returns the number of bytes read from the file system.
     * @param relative
     *      if true, the number of bytes read is relative to the time stamp of the "previous" thread dump
     * @return
     *      the number of bytes read
     */
    public long getFileBytesRead(boolean relative);
    
    /**
     * Returns the number of bytes written to the file system.
     * @param relative
     *      if true, the number of bytes written is relative to the time stamp of the "previous" thread dump
     * @return
     *      the number of bytes written
     */
    public long getFileBytesWritten(boolean relative);
       
    /**
     * Returns the number of bytes read from a socket.
     * @param relative
     *      if true, the number of bytes read is relative to the time stamp of the "previous" thread dump
     * @return
     *      the number of bytes read
     */
    public long getSocketBytesRead(boolean relative);
    
    /**
     * Returns the number of bytes written to a socket.
     * @param relative
     *      if true, the number of bytes written is relative to the time stamp of the "previous" thread dump
     * @return
     *      the number of bytes written
     */
    public long getSocketBytesWritten(boolean relative);
    
    /**
     * Returns the number of files opened by the thread.
     * @param relative
     *      if true, the number of files open is relative to the time stamp of the "previous" thread dump
     * @return
     *      the number of files opened
     */
    public long getNumFilesOpen(boolean relative);
    
    /**
     * Returns the number of sockets opened by the thread.
     * @param relative
     *      if true, the number of sockets open is relative to the time stamp of the "previous" thread dump
     * @return
     *      the number of sockets opened
     */
    public long getNumSocketsOpen(boolean relative);
    
    /**
     * Returns the context class loader of the thread.
     * @return the class loader this thread refers to. null if a thread context class
     * loader does not exist.
     */
    public ClassLoaderObject getContextClassLoader();   
    
    /**
     * Returns the number of defined classes. 
     * @return the number of defined classes
     */
    public long getNumDefinedClasses();   
    
    /**
     * Return the number of contented enter counts 
     * @return the number of contented enter counts.
     */
    public long getContentedEnterCount();
    
    /**
     * Return the time of contented enters 
     * @return the time.
     */
    public long getContentedEnterTime();
    
    /**
     * Return the number of monitor waits 
     * @return the number of waits.
     */
    public long getMonitorWaitCount();
    
    /**
     * Return the time in which the threads waited in the monitor 
     * @return the time.
     */
    public long getMonitorWaitTime();
    
    /**
     * Return the number of sleeps  
     * @return the number of sleeps.
     */
    public long getSleepCount();
    
    /**
     * Return the time in which the threads slept.  
     * @return the time.
     */
    public long getSleepTime();
    
    /**
     * Returns true if this thread is deadlocked.
     * @return
     *      true if this thread is deadlocked
     */
    public boolean isDeadlocked();
    
    /**
     * Returns the index of the deadlock cycle if this thread item is involved in a deadlock cycle.
     * @return
     *      the index of the deadlock cycle
     */
    public int getDeadlockCycleIndex();
    
    /**
     * Sets the index of the deadlock cycle if this thread item is involved in a deadlock cycle.
     * @param deadlockCycleIndex
     *      the index of the deadlock cycle
     */
    public void setDeadlockCycleIndex(int deadlockCycleIndex);
    
    /**
     * Returns the deadlock cycle index of the blocking thread if this thread item is involved in a deadlock cycle.
     * @return
     *      the index of the deadlock cycle of the blocking thread
     */
    public int getBlockedDeadlockCycleIndex();
    
    /**
     * Setter paired with getBlockedDeadlockCycleIndex. It records the deadlock cycle index of the
     * thread that blocks this one.
     */
    public void setBlockedDeadlockCycleIndex(int blockedDeadlockCycleIndex);
    
    /**
     * Sets the status of the thread.
     * @param status
     *      the thread status
     */
    public void setStatus(ThreadStatus status);
    
    /**
     * Returns the monitor object that is responsible for this thread status.
     * @return the monitor object if this thread dump item is waiting on a monitor
     * object (monitor contention). Returns <code>null</code> if this item is not 
     * waiting on a monitor.
     */
    public MonitorObject getMonitorObject();
    
    /**
     * Returns the index of the thread dump item blocking this thread dump item. 
     * If this thread dump item is not blocked, -1 is returned.
     * @return
     *   the index of the blocking thread dump item 
     */
    public int getBlockingThreadIndex();
    
    /**
     * Sets the index of the thread dump item blocking this thread dump item. 
     * If this thread dump item is not blocked, -1 should be set.
     * @param blockingThreadItemIndex
     *      the index of the blocking thread dump item 
     */
    public void setBlockingThreadIndex(int blockingThreadItemIndex);
    
    /**
     * Return true when this thread dump item have a "blocked by" state to any thread
     * @return 
     *      true if a blocking thread exist
     */
    public boolean hasBlockingThread();
    
    /**
     * Returns the monitor objects owned by this stack frame.
     * @param stackFrameIndex
     *      index of the stack frame
     * @return
     *      the monitor objects owned by this stack frame
     */
    public List<MonitorObject> getFrameMonitorObjects(int stackFrameIndex);
    
    /**
     * Returns the socket information associated with this thread dump item.
     * @return
     *      the socket information
     */
    public SocketObject getSocketInfo();
    
    /**
     * Returns the monitor objects that are no Frame Monitor Objects 
     * @return
     *      the monitor objects that are no Frame Monitor Objects
     */
    public List<MonitorObject> getNoFrameMonitorObjects();
    
    /**
     * Collects all monitor objects: frame monitor objects, thread monitor object,
     * no frame monitor objects
     */
    public void calcBlockedMonitorObjects(Set<MonitorObject> monitorObjectSet);
    
    /**
     * Add the attributes of the given thread dump item to the attributes of this one. 
     * 
     * @param item thread dump item to add.
     */
    public void add(ThreadDumpItem item);

    /**
     * Writes this thread dump item to the resource
     * @param resource
     *      the resource to write to.
     * @throws IOException
     *          thrown if writing fails.
     */
    public void write(ResourceWriter resource) throws IOException;
    
    
    /**
     * Writes the thread dump item data to the resource file according to the extension number
     * 
     *  @param resource
     *      the resource to write to.
     *  @param number
     *      defines the file format the item should be saved
     *  @throws IOException
     */
    public void writeExtension(ResourceWriter resource, int number) throws IOException;        
   
    /**
     * Prints the thread dump item on a {@link ProfilingPrintStream}.
     * 
     * @param printStream
     *      the output print stream
     */
    public void print(ProfilingPrintStream printStream);
    
    /**
     * Creates an empty instance of this {@link ThreadDumpItem}.
     * @return the new thread dump item.
     */
    public ThreadDumpItem createEmptyItem();
}
