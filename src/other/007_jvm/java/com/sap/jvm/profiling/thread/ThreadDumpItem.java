package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.MonitorObject;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;
import java.util.Set;

/**
 * Java Thread Dump Item resource representation 
 */
public interface ThreadDumpItem {

    /**
     * Returns the Thread index
     * 
     * @return Thread index
     */
    public int getThreadIndex();

    /**
     * Returns the kernel id
     * 
     * @return Kernel id
     */
    public long getKernelId();

    /**
     * Returns the pthread id
     * 
     * @return pthread id
     */
    public long getPthreadId();

    /**
     * Returns the java thread id
     * 
     * @return java thread id
     */
    public long getJavaThreadId();


    /**
     * Returns the status
     * 
     * @return status
     */
    public ThreadStatus getStatus();


    /**
     * Returns the priority
     * 
     * @return priority
     */
    public ThreadPriority getPriority();

    /**
     * Returns if the thread is a daemon thread
     * 
     * @return true if the thread is a daemon thread
     */
    public boolean isDaemon();

    /**
     * Returns the name
     * 
     * @return name
     */
    public UTF8String getName();

    /**
     * Returns the annotations (e.g. Daemon) or null if not available.
     * 
     * @return annotations
     */
    public UTF8String[] getAnnotations();

    /**
     * Returns the thread group name
     * 
     * @return thread group name
     */
    public UTF8String getThreadGroupName();

    /**
     * Returns the index of the stack trace or -1 if the thread has no stack trace.
     * 
     * @return index
     */
    public int getStackTraceIndex();

    /**
     * Returns the type of the top frame (native,java,ejb etc.)
     * 
     * @return type
     */
    public int getTopFrameType();

    /**
     * Returns the CPU time of the thread
     * 
     * @return CPU time
     */
    public long getCpuTime();

    /**
     * Returns the elapsed time of the thread
     * 
     * @return elapsed time
     */
    public long getElapsedTime();

    /**
     * Returns the memory consumption of the thread
     * 
     * @return memory consumption
     */
    public long getMemoryConsumption();

    /**
     * Returns the file read bytes of the thread
     * 
     * @return file read bytes
     */
    public long getFileBytesRead();

    /**
     * Returns the file written bytes of the thread
     * 
     * @return file written bytes
     */
    public long getFileBytesWritten();

    /**
     * Returns the socket read bytes of the thread
     * 
     * @return socket read bytes
     */
    public long getSocketBytesRead();

    /**
     * Returns the socket written bytes of the thread
     * 
     * @return socket written bytes
     */
    public long getSocketBytesWritten();

    /**
     * Returns the number of open files
     * 
     * @return number of open files
     */
    public long getNumFilesOpen();

    /**
     * Returns the number of open sockets
     * 
     * @return number of open sockets
     */
    public long getNumSocketsOpen();

    /**
     * Returns the context class loader or null if not available
     * 
     * @return the context class loader
     */
    public ClassLoaderObject getContextClassLoader();

    /**
     * Returns the number of times that the thread blocked to enter or re-enter a monitored region of code with rawMonitorEnter
     * @return number of content enters
     */
    public long getContentedEnterCount();

    /**
     * Returns the number of elapsed in milliseconds that thread has spent blocked to enter or re-enter a monitored region of code with rawMonitorEnter
     * @return contented enter time
     */
    public long getContentedEnterTime();

    /**
     * Returns the number of times that the thread  waited to be notified by rawMonitorWait
     * @return monitor wait count
     */
    public long getMonitorWaitCount();

    /**
     * Returns the number of milliseconds  that the thread has spent waiting to be notified by rawMonitorWait.
     * @return monitor wait time
     */
    public long getMonitorWaitTime();

    /**
     * Returns the number of times that thread invoked the java.lang.Thread.sleep method
     * @return sleep count
     */
    public long getSleepCount();

    /**
     * Returns the number of milliseconds that the thread has spent in java.lang.Thread.sleep
     * @return sleep time
     */
    public long getSleepTime();
    
    /**
     * Returns if the current thread is deadlocked.
     * @return true if the thread is deadlocked
     */
    public boolean isDeadlocked();
    
    /**
     * Returns the current deadlock cycle index.
     * @return current deadlock cycle index
     */
    public int getDeadlockCycleIndex();
    
    /**
     * Returns the current blocked deadlock cycle index.
     * @return current blocked deadlock cycle index
     */
    public int getBlockedDeadlockCycleIndex();
    
    /**
     * Sets the current blocked deadlock cycle index.
     * @param deadlockCycleIndex new current blocked deadlock cycle index
     */
    public void setBlockedDeadlockCycleIndex(int deadlockCycleIndex);
    
    /**
     * Returns the monitor object that this thread is waiting for. 
     * @return monitor object that this thread is waiting for.
     */
    public MonitorObject getMonitorObject();
    
    /**
     * Returns the root cause thread index, this is the index of the thread that
     * this thread is waiting for or if this is unavailable the thread index of 
     * the thread that owner of a monitor that this thread is waiting for. 
     * @return root cause thread index.
     */
    public int getBlockingThreadIndex();
    
    /**
     * Updates the root cause thread index
     * @param blockingThreadIndex the new blocking thread index
     */
    public void setBlockingThreadIndex(int blockingThreadIndex);
    
    /**
     * Returns true if the thread is waiting for a monitor or owns a monitor.
     * @return true if the thread is waiting for a monitor or owns a monitor.
     */
    public boolean hasBlockingThread();
    
    /**
     * 
     * Returns the a list of references to all monitor objects 
     * that the stack trace frame is waiting for or locks
     * 
     * e.g. if stack trace frame is
     * "com/sap/adobee/synchro/Server.serve"
     * "Waiting <0x12345677>"
     * "Locking <0x12345678>, <0x12345679>"
     * then this method will return [0x12345677,0x12345678,0x12345679]
     * 
     * 
     * @param stackFrameIndex the stack frame index
     * @return a list of references to all monitor objects 
     * that the stack trace frame is waiting for or locks
     */
    public List<MonitorObject> getFrameMonitorObjects(int stackFrameIndex);
    
    /**
     * Returns a list of references to all monitor objects that 
     * that the complete stack trace is looking for or locks.
     * 
     * @return a list of references to all monitor objects that 
     * that the complete stack trace is looking for or locks.
     */
    public List<MonitorObject> getAllMonitorObjects();
    
    /**
     * If the item is a socket read or write thread (i.e. currently
     * reading from or writing to a socket), then this call
     * returns information about the local and/or remote socket.
     * @return Socket information
     */
    public SocketInfo getSocketInfo();
    
    /**
     * Returns a list of all monitor objects that are held by this thread but
     * which have no corresponding Java frame to tell when and where they were 
     * acquired or reserved. These are probably monitors that were acquired by 
     * using RawMonitorEnter()/Exit() in a JVMTI agent.
     * @return monitor objects without a Java frame
     */
    public List<MonitorObject> getNoFrameMonitorObjects();
    
    /**
     * Updates the blocked status of all monitor objects of this stack trace.
     * Markers objects in the set are set to hard blocked and the all other monitors set to blocked.
     * @param monitorObjectSet set of marker objects
     */
    public void calcBlockedMonitorObjects(Set<MonitorObject> monitorObjectSet);

    /** Inserts/adds the 'other' item as child into this item
     * @param other 'other' item
     */
    public void add(ThreadDumpItem other);
    
    /**
     * Write generic data to trace part type file
     * 
     * @param writer resource writer
     */
    public void write(ResourceWriter writer) throws IOException;

    /**
     * Print content of ThreadDumpItem
     * 
     * @param stream print stream
     */
    public void print(ProfilingPrintStream stream);

    /**
     * Creates an empty item
     * @return created item
     */
    public ThreadDumpItem createEmptyItem();
    
    
}
