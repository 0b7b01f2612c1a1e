package com.sap.jvm.profiling.thread;

import com.sap.jvm.profiling.resource.ProgressReporter;

/**
 * This interface describes the public functions of a thread dump parser
 */
public interface ThreadDumpFileParser {
    /**
     * Parses the given thread or deadlock dump profile files and updates the
     * thread dump and deadlock information in the data manager.
     * 
     * @param threadOrDeadlockDumpFiles
     *            thread or deadlock dump trace files (*.txt files)
     * @param directoryName
     *            directory of all files
     * @param snapshotName
     *            that is used as file name for the generic file
     * @param startIndex
     *            start index for thread dumps
     * @param endIndex
     *            end index for thread dumps
     * @param startTimestamp
     *            start timestamp of the interval to be analyzed
     * @param progressReporter
     *            progress report
     * @return true if thread dump have been imported
     */
    public boolean parseProfilingFiles(String[] threadOrDeadlockDumpFiles, String directoryName, String snapshotName,
            int startIndex, int endIndex, int startTimestamp, ProgressReporter progressReporter);


    /**
     * Returns the thread dump timestamp of the given thread or deadlock dump
     * profile file.
     * 
     * @param threadOrDeadlockDumpFile
     *            thread or deadlock dump trace file (*.txt file)
     * @return time stamp or -1 if no thread dump is found in the file
     */
    public long parseFirstTimestamp(String threadOrDeadlockDumpFile);
}
