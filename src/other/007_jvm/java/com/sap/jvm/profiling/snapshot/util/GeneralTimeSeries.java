package com.sap.jvm.profiling.snapshot.util;

/**
 * This interface provides several general timeseries that are measured during profiling.
 * For accessing the timeseries and more information about how to handle timeseries please
 * have a look at the {@link TimeSeriesCollection} interface.
 * 
 * @see TimeSeriesCollection
 *
 */
public interface GeneralTimeSeries extends TimeSeriesCollection {

    /**
     * The time series of accumulated CPU time of all VM threads in nanoseconds.
     * Note the time series is increasing.
     */
    public static final int CPU_TIME = 0;
    /**
     * The time series of accumulated allocated memory in bytes.
     * Note the time series is NOT declining becaus on garbage collection this 
     * name is corrected from the source of allocated memory.
     */
    public static final int JAVA_MEMORY = 1;
    /**
     * The time series of accumulated Just-In-Time Compiler runtime in milliseconds. 
     * Note the time series is increasing.
     */
    public static final int JIT_TIME = 2;
    /**
     * The time series of accumulated of accumulated read and written bytes to a file.
     * Note the time series is NOT declining because on closing the file this 
     * time series substract for each file the bytes read and written.
     */
    public static final int FILE_IO = 3;
    /**
     * The time series of accumulated of accumulated read and written bytes to a socket.
     * Note the time series is NOT declining because on closing the socket this 
     * time series substract for each socket the bytes read and written.
     */
    public static final int NET_IO = 4;
    /**
     * The time series of accumulated errors.
     * Note the time series is increasing.
     */
    public static final int ERRORS = 5;
    /**
     * The time series of accumulated warnings.
     * Note the time series is increasing.
     */
    public static final int WARNINGS = 6;
    /**
     * The time series of accumulated infos.
     * Note the time series is increasing.
     */
    public static final int INFOS = 7;
    /**
     * The time series of active profiling sessions.
     */
    public static final int PROFILING_SESSIONS = 8;
    /**
     * The time series of active debugging sessions.
     */
    public static final int DEBUGGING_SESSIONS = 9;
    /**
     * Number of all general timeseries.
     */
    public static final int NR_OF_SERIES = 10;
}
