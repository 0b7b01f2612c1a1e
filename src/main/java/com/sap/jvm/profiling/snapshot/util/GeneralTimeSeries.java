package com.sap.jvm.profiling.snapshot.util;

import com.sap.jvm.util.pair.IntPair;

/**
 * The general time series covering all kinds of data recorded and computed by the JVM.
 * 
 */
public interface GeneralTimeSeries extends TimeSeriesCollection {

    /**
     * Series indices are dense and start at 0. A new series must take the next free index, and
     * NR_OF_SERIES must then be based on the new last constant.
     */
    public static final int CPU_TIME = 0;

    public static final int JAVA_MEMORY = 1;

    public static final int JIT_TIME = 2;

    public static final int FILE_IO = 3;

    public static final int NET_IO = 4;

    public static final int ERRORS = 5;

    public static final int WARNINGS = 6;

    public static final int INFOS = 7;

    public static final int PROFILING_SESSIONS = 8;

    public static final int DEBUGGING_SESSIONS = 9;

    public static final int THREAD_COUNT = 10;

    public static final int LOAD_AVG_1 = 11;

    public static final int LOAD_AVG_5 = 12;

    public static final int LOAD_AVG_15 = 13;

    public static final int CC_MAX_OCCUPANCY = 14;

    public static final int CC_OCCUPANCY = 15;

    public static final int CC_NUM_NMETHODS_T1 = 16;

    public static final int CC_NUM_NMETHODS_T2 = 17;

    public static final int CC_NUM_NMETHODS = 18;

    public static final int NR_JAVA_THREADS = 19;

    public static final int NR_JAVA_THREADS_RUNNING = 20;

    public static final int NR_JAVA_THREADS_SLEEPING = 21;

    public static final int NR_JAVA_THREADS_WAITING = 22;

    public static final int NR_JAVA_THREADS_CUM = 23;

    public static final int NR_CHILD_PROCESSES_CREATED = 24;

    public static final int NR_CHILD_PROCESSES_FAILED = 25;

    public static final int SAFEPOINT_TIME_MAX = 26;

    public static final int SAFEPOINT_TIME_AVG = 27;

    /**
     * The sync pair lists AVG before MAX, the reverse of the pair above, so always index by the
     * constant and never by the naming pattern.
     */
    public static final int SAFEPOINT_SYNC_TIME_AVG = 28;

    public static final int SAFEPOINT_SYNC_TIME_MAX = 29;

    public static final int SAFEPOINT_COUNT = 30;

    public static final int VM_OPERATION_COUNT = 31;

    public static final int VM_OPERATION_ELAPSED_AVG = 32;

    public static final int OPEN_FILES = 33;

    public static final int OPEN_SOCKETS = 34;

    public static final int FILE_READ_THROUGHPUT = 35;

    public static final int FILE_WRITE_THROUGHPUT = 36;

    public static final int SOCKET_READ_THROUGHPUT = 37;

    public static final int SOCKET_WRITE_THROUGHPUT = 38;

    public static final int NATIVE_MEM_RESERVED = 39;

    public static final int NATIVE_MEM_AVAILABLE = 40;

    public static final int WORKING_SET = 41;

    public static final int MINOR_FAULTS_PER_SECOND = 42;

    public static final int MAJOR_FAULTS_PER_SECOND = 43;

    public static final int CONTENTION_RATE = 44;

    public static final int LOADED_CLASSES = 45;

    public static final int UNLOADED_CLASSES = 46;

    public static final int LOADED_ARRAY_CLASSES = 47;

    /**
     * Last index: NR_OF_SERIES is derived from this one, giving 49 series for indices 0 to 48.
     */
    public static final int UNLOADED_ARRAY_CLASSES = 48;

    /** Amount of time series. */
    public static final int NR_OF_SERIES = UNLOADED_ARRAY_CLASSES + 1;

    /**
     * Returns the number of time series boards the time series consists of.
     * 
     * @return The number of boards.
     */
    public int getNrOfBoards();

    /**
     * Searches for the range of boards into which the time window [theFrom, theTo] lies.
     * 
     * @param theFrom The beginning of the time window.
     * @param theTo The end of the time window.
     * @return The range of boards in which the time window lies.
     */
    public IntPair getIndicesOfRange(long theFrom, long theTo);

    /**
     * Returns the board of the time series identified by the given index.
     * 
     * @param theIndex The index of the board.
     * @return The board.
     */
    public byte[] getBoard(int theIndex);

    /**
     * Gets the time stamp of a board for free access to the board content.
     * 
     * @param theIndex Index of the board.
     * @return The time stamp the board starts at.
     */
    public long getBoardTimeStamp(int theIndex);

}
