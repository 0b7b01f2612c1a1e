package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.IOException;
import java.io.PrintStream;

/**
 * A ModelViewer that can also export its content as CSV text to a PrintStream.
 */
public interface CSVModelViewer extends ModelViewer {

    /**
     * Write the content in CSV format.
     *
     * @param out           output stream the CSV data is written to
     * @param progress      progress reporter forwarded all progress messages
     * @throws IOException
     */
    public void writeCSV(PrintStream out, ProgressReporter progress)
        throws IOException;

}
