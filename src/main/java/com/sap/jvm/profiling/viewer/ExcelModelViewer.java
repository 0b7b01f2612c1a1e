package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.IOException;

/**
 * A ModelViewer that can export its content to an Excel file. profileFilePath is a flag: true
 * shows the source path, false leaves it out.
 */
public interface ExcelModelViewer extends ModelViewer {

    /**
     * Write the content in Excel format.
     *
     * @param outputFile      file where the Excel data will be written to.
     * @param profileFilePath if set, the path of the source file which has
     *                        been loaded will be displayed; if {@code false},
     *                        this information will not be given
     * @param profileFileName name of the profile (header)
     * @param progress        progress reporter forwarded all progress messages
     * @throws IOException
     */
    public void writeExcel(File outputFile,
                           boolean profileFilePath,
                           String profileFileName,
                           ProgressReporter progress)
        throws IOException;

}
