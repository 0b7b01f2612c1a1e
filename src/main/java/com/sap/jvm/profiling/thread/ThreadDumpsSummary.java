package com.sap.jvm.profiling.thread;

import java.util.List;

/**
 * This interface encapsulates the analysis of a set of
 * of {@link ThreadDump}.
 * 
 * This class permits to compute different characteristics across the a sequence of thread dumps.
 * E.g. computing the difference of threads from one run to another. 
 */
public interface ThreadDumpsSummary {
    
    /**
     * Returns the thread dumps for which this structure contains the analysis
     * @return
     *      the thread dump 
     */
    public ThreadDumps getThreadDumps();
    
    /**
     * Computes the difference in the number of created threads between two
     * thread dumps.
     * 
     * @param threadDumpIndex1
     *          the index of the first thread dump
     * @param threadDumpIndex2
     *          the index of the second thread dump
     * @return the number of created threads between two thread dumps.
     */
    public int getNumThreadsDiff(int threadDumpIndex1, int threadDumpIndex2);
    
    /**
     * Returns difference between the number of the last thread dump in a thread dump
     * collection and a first one.
     * 
     * @return the difference between the number of the last thread dump in a thread dump
     * collection and a first one.
     */
    public int getNumThreadsDiff();
    
    /**
     * Returns the number of threads for a thread dump with a given index 
     * 
     * @param index the index of the thread dump
     * @return the number of threads for a thread dump with a given index 
     */
    public long getNumThreads(int index);
    
    /**
     * Computes the difference of the CPU time of a thread between two 
     * thread dump items.
     * 
     * @param threadDumpIndex1
     *          the index of the first thread dump item
     * @param threadDumpIndex2
     *          the index of the second thread dump item
     * @return
     *          the difference of the CPU time
     */
    public long getCPUTimeDiff(int threadDumpIndex1, int threadDumpIndex2);
    
    /**
     * Returns difference between the CPU time for the last thread dump in a thread dump
     * collection and a first one.
     * 
     * @return the difference between the CPU time for the last thread dump in a thread dump
     * collection and a first one.
     */
    public long getCPUTimeDiff();
    
    /**
     * Returns a average CPU usage for a thread dump collection. How often the CPU was busy
     * between the first and the last thread dump.
     * 
     * @return a average CPU usage for a thread dump collection.
     */
    public double getCPUUtilization();
    
    /**
     * Returns a average CPU usage between two thread dumps of a thread dump collection.
     * 
     * @param index1 index of a thread dump where the computation is started.
     * @param index2 index of a thread dump where the computation is finished.
     * @return a average CPU usage for a thread dump collection.
     */
    public double getCPUUtilization(int index1, int index2);
    
    /**
     * Computes the elapsed time of a thread between two thread dump items.
     * 
     * @param threadDumpIndex1
     *          the index of the first thread dump item
     * @param threadDumpIndex2
     *          the index of the second thread dump item
     * @return
     *          the elapsed time of the thread between two thread dump items.
     */
    public long getElapsedTimeDiff(int threadDumpIndex1, int threadDumpIndex2);
    
    /**
     * Returns difference between the elapsed time for the last thread dump in a thread dump
     * collection and a first one.
     * 
     * @return  difference between the elapsed time for the last thread dump in a thread dump
     * collection and a first one.
     */
    public long getElapsedTimeDiff();
    
    /**
     * Computes the difference of the memory consumption of a thread between two
     * thread dump items.
     *
     * @param threadDumpIndex1
     *          the index of the first thread dump item
     * @param threadDumpIndex2
     *          the index of the second thread dump item
     * @return
     *          the difference of the memory consumption
     */
    public long getMemoryConsumptionDiff(int threadDumpIndex1, int threadDumpIndex2);
    
    /**
     * Returns difference between memory consumption in the last thread dump
     * of a thread dump collection and a first one.
     *
     * @return difference between the memory consumption for the last thread dump in a thread dump
     * collection and a first one.
     */
    public long getMemoryConsumptionDiff();   
    
       
    /**
     * Computes the difference of the number of file bytes read of a thread between two
     * thread dump items.
     *
     * @param threadDumpIndex1
     *          the index of the first thread dump item
     * @param threadDumpIndex2
     *          the index of the second thread dump item
     * @return
     *          the difference of the number of bytes read
     */
    public long getFileBytesReadDiff(int threadDumpIndex1, int threadDumpIndex2);
    
    /**
     * Returns difference between the number of file bytes read in the last thread dump in a thread dump
     * collection and a first one.
     *
     * @return
     *          the difference of the number of bytes read between the first and the last
     * thread dump in a thread dump collection.
     */
    public long getFileBytesReadDiff();
    
    /**
     * Computes the difference of the number of file bytes written of a thread between two
     * thread dump items.
     *
     * @param threadDumpIndex1
     *          the index of the first thread dump item
     * @param threadDumpIndex2
     *          the index of the second thread dump item
     * @return
     *          the difference of the number of bytes written
     */
    public long getFileBytesWrittenDiff(int threadDumpIndex1, int threadDumpIndex2);
    
    /**
     * Returns difference between the number of file bytes written in the last thread dump in a thread dump
     * collection and a first one.
     *
     * @return
     *          the difference of the number of bytes written between the first and the last
     * thread dump in a thread dump collection.
     */
    public long getFileBytesWrittenDiff();
    
    /**
     * Computes the difference of the number of socket bytes read of a thread between two
     * thread dump items.
     *
     * @param threadDumpIndex1
     *          the index of the first thread dump item
     * @param threadDumpIndex2
     *          the index of the second thread dump item
     * @return
     *          the difference of the number of bytes read
     */
    public long getSocketBytesReadDiff(int threadDumpIndex1, int threadDumpIndex2);
    
    /**
     * Returns difference between the number of socket bytes read in the last thread dump in a thread dump
     * collection and a first one.
     *
     * @return
     *          the difference of the number of bytes read between the first and the last
     * thread dump in a thread dump collection.
     */
    public long getSocketBytesReadDiff();
    
    /**
     * Computes the difference of the number of socket bytes written of a thread between two
     * thread dump items.
     *
     * @param threadDumpIndex1
     *          the index of the first thread dump item
     * @param threadDumpIndex2
     *          the index of the second thread dump item
     * @return
     *          the difference of the number of bytes written
     */
    public long getSocketBytesWrittenDiff(int threadDumpIndex1, int threadDumpIndex2);
    
    
    /**
     * Returns difference between the number of socket bytes written in the last thread dump in a thread dump
     * collection and a first one.
     *
     * @return
     *          the difference of the number of bytes written between the first and the last
     * thread dump in a thread dump collection.
     */
    public long getSocketBytesWrittenDiff();
    
    /**
     * Computes the difference of the number of files opened of a thread between two
     * thread dump items.
     *
     * @param threadDumpIndex1
     *          the index of the first thread dump item
     * @param threadDumpIndex2
     *          the index of the second thread dump item
     * @return
     *          the difference of the number of files opened
     */
    public long getNumFilesOpenDiff(int threadDumpIndex1, int threadDumpIndex2);
    
    /**
     * Returns difference between the number of files in the last thread dump in a thread dump
     * collection and a first one.
     *
     * @return
     *          the difference of the number of files between the first and the last
     * thread dump in a thread dump collection.
     */
    public long getNumFilesOpenDiff();
    
    /**
     * Returns the number of opened files for a thread dump with a given index 
     *
     * @param index the index of the thread dump
     * @return the number of opened files for a thread dump with a given index 
     */
    public long getNumFilesOpen(int index);

    /**
     * Computes the difference of the number of sockets opened of a thread between two
     * thread dump items.
     *
     * @param threadDumpIndex1
     *          the index of the first thread dump item
     * @param threadDumpIndex2
     *          the index of the second thread dump item
     * @return
     *          the difference of the number of sockets opened
     */
    public long getNumSocketsOpenDiff(int threadDumpIndex1, int threadDumpIndex2);
    
    /**
     * Returns difference between the number of sockets in the last thread dump in a thread dump
     * collection and a first one.
     *
     * @return
     *          the difference of the number of sockets between the first and the last
     * thread dump in a thread dump collection.
     */
    public long getNumSocketsOpenDiff();
    
    
    /**
     * Returns the number of opened sockets for a thread dump with a given index 
     * 
     * @param index the index of the thread dump
     * @return the number of opened sockets for a thread dump with a given index 
     */
    public long getNumSocketsOpen(int index);
    

    
    /**
     * Returns if a deadlock exists in any thread dump.
     * @return
     *      the first thread dump that has a deadlock or <code>null</code> if no deadlock exists
     */
    public ThreadDump hasDeadlock();
    
    /**
     * Returns the number of threads that survived in the collection of thread dumps.
     * @return
     *      the number of threads that survived in the collection of thread dumps.
     */
    
    public int getNumSurvivingThreads();
    
    /**
     * Returns the number of threads that were created during the considered thread dumps.
     * @return
     *      the number of threads that were created during the thread dumps.
     */
    
    public int getNumCreatedThreads();
    
    /**
     * Returns the number of threads that were finished during the considered thread dumps.
     * @return
     *      the number of threads that were finished during the thread dumps.
     */
    
    public int getNumFinishedThreads();
    
    /**
     * Returns the maximum number of threads within all the considered thread dumps.
     * @return
     *      the maximum number of threads within all the considered thread dumps.
     */
    
    public int getMaxNumThreads();
    
    /**
     * Returns the total number of threads within all the considered thread dumps.
     * @return
     *      the total number of threads within all the considered thread dumps.
     */
    
    public int getTotalNumThreads();
        


    /**
     * Returns the number of blocked threads for a thread dump with a given index 
     * 
     * @param threadDumpIndex the index of the thread dump
     * @return the number of blocked threads for a thread dump with a given index 
     */
    public long getNumBlockedThreads(int threadDumpIndex);
    
    
    /**
     * Returns the number of IO threads for a thread dump with a given index 
     * 
     * @param threadDumpIndex the index of the thread dump
     * @return the number of IO threads for a thread dump with a given index 
     */
    public long getNumIOThreads(int threadDumpIndex);
    
    /**
     * 
     * Returns the number of threads per {@link ThreadStatus} for
     * all threads dumps.
     * @return thread statistic.
     */
    public ThreadStateStatistic getNumThreadState();
    
    /**
     * Lists all socket connections found in the thread dumps.
     * @return the list of existing socket connections.
     */
    public List<SocketObject> getSocketConnections();
    
    /**
     * Holds the number of threads of a certain thread state.
     */
    public static class ThreadStateStatistic {
        
        /**
         * Threads in state "Waiting".
         */
        public final int numWaiting;
        
        /**
         * Threads in state "Locked".
         */
        public final int numLocked;
        
        /**
         * Threads in state "Sleeping".
         */
        public final int numSleeping;
        
        /**
         * Threads in state "I/O".
         */
        public final int numIO;
        
        /**
         * Threads in state "Runnable".
         */
        public final int numRunnable;
        
        /**
         * Total number of Threads.
         */
        public final int total;   
        
        /**
         * The parameter order differs from the field order: numIO comes before numSleeping.
         * Passing counts positionally in field order silently swaps those two.
         */
        public ThreadStateStatistic(int numWaiting, int numLocked, int numIO, int numSleeping, int numRunnable) {
            super();
            this.numWaiting = numWaiting;
            this.numLocked = numLocked;
            this.numIO = numIO;
            this.numSleeping = numSleeping;
            this.numRunnable = numRunnable;
            // total is computed once, here, so it is always the sum of the five counts; e.g. (3,
            // 2, 1, 0, 4) gives 10. The addition is int arithmetic and wraps past
            // Integer.MAX_VALUE.
            this.total = numWaiting+numLocked+numIO+numSleeping+numRunnable;
        }
        
    }

    /**
     * Holds information about a socket connection.
     */
    public static class SocketConnection {
        /**
         * hostname may be null. equals and hashCode both treat null as a distinct value.
         */
        public final String hostname;
        public final int port;
        

        public SocketConnection(String hostname, int port) {
            this.hostname = hostname;
            this.port = port;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Same 31-based combination as SocketObject, with a null hostname counted as 0.
            result = prime * result + ((hostname == null) ? 0 : hostname.hashCode());
            result = prime * result + port;
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            // Comparing getClass() means a subclass instance is never equal to a SocketConnection.
            if (getClass() != obj.getClass())
                return false;
            SocketConnection other = (SocketConnection) obj;
            // Unlike SocketObject, hostnames here compare case-sensitively, so "Host" and "host"
            // are different connections.
            if (hostname == null) {
                if (other.hostname != null)
                    return false;
            } else if (!hostname.equals(other.hostname))
                return false;
            if (port != other.port)
                return false;
            return true;
        }           
    }
}
