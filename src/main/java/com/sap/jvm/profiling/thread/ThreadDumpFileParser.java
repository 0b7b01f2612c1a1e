package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.resource.ProgressReporter;

/**
 * Parser for thread dump files.
 */
public interface ThreadDumpFileParser {

    /**
     * Parses the given thread dump files.
     * @param tdfileNameArray
     *      names of the thread dump files
     * @param tmpFileNamePrefix
     *      prefix of the resulting file names
     * @param tmpFileNameSuffix
     *      suffix of the resulting file names
     * @param tmpDirectory
     *      directory of the resulting files
     * @param firstIndex
     *      first index
     * @param lastIndex
     *      last index
     * @param threadDumpGapIndicator
     *      thread dump gap indicator
     * @param progressMonitor
     *      progress monitor
     * @return
     *      file names of the resulting files
     */
    public String[] parseProfilingFiles(
        String[] tdfileNameArray, 
        String tmpFileNamePrefix,
        String tmpFileNameSuffix,
        String tmpDirectory,
        int firstIndex,
        int lastIndex,
        int threadDumpGapIndicator,
        ProgressReporter progressMonitor);


    /**
     * Takes a single file name, unlike parseProfilingFiles, which works on arrays of names. It
     * returns the time stamp as a plain long.
     */
    long parseFirstTimestamp(String parsedInputFile);
}
