package com.sap.jvm.profiling.viewer;

import com.sap.jvm.profiling.resource.ProgressReporter;

import java.io.File;
import java.io.IOException;

/**
 * A ModelViewer with three HTML exports that share one parameter list: MHTML, compressed HTML and
 * plain HTML. In these three methods profileFileName comes before the profileFilePath flag, which
 * is the reverse of ExcelModelViewer.writeExcel. Passing the arguments in Excel order does not
 * compile, because a String and a boolean are swapped. Progress messages go to the given reporter,
 * and I/O failures surface as IOException.
 */
public interface HTMLModelViewer extends ModelViewer {

    /**
     * Write the content in MHTML format.
     *
     * @param outputFile      file where the MHTML data will be written to
     * @param profileFileName name of the profile (header)
     * @param profileFilePath if set, the path of the source file which has
     *                        been loaded will be displayed; if {@code false},
     *                        this information will not be given
     * @param expandTree      if set, the tree will initially be fully expanded
     * @param sortChildren    if set, children will initially be sorted
     * @param progress        progress reporter forwarded all progress messages
     * @throws IOException
     */
    public void writeMHTML(File outputFile, String profileFileName,
            boolean profileFilePath, boolean expandTree, boolean sortChildren,
            ProgressReporter progress) throws IOException;

    /**
     * Write the content in a compressed HTML format.
     *
     * @param outputFile      file where the compressed HTML data will be written to
     * @param profileFileName name of the profile (header)
     * @param profileFilePath if set, the path of the source file which has
     *                        been loaded will be displayed; if {@code false},
     *                        this information will not be given
     * @param expandTree      if set, the tree will initially be fully expanded
     * @param sortChildren    if set, children will initially be sorted
     * @param progress        progress reporter forwarded all progress messages
     * @throws IOException
     */
    public void writeZipped(File outputFile, String profileFileName,
            boolean profileFilePath, boolean expandTree, boolean sortChildren,
            ProgressReporter progress) throws IOException;

    /**
     * Write the content in an uncompressed HTML format.
     *
     * @param outputFile      file where the HTML data will be written to
     * @param profileFileName name of the profile (header)
     * @param profileFilePath if set, the path of the source file which has
     *                        been loaded will be displayed; if {@code false},
     *                        this information will not be given
     * @param expandTree      if set, the tree will initially be fully expanded
     * @param sortChildren    if set, children will initially be sorted
     * @param progress        progress reporter forwarded all progress messages
     * @throws IOException
     */
    public void writeHTML(File outputFile, String profileFileName,
            boolean profileFilePath, boolean expandTree, boolean sortChildren,
            ProgressReporter progress) throws IOException;

}
