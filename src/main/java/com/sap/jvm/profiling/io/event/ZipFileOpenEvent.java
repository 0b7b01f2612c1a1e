package com.sap.jvm.profiling.io.event;

/**
 * Event indicating that a zip file was opened.
 *
 */
public interface ZipFileOpenEvent extends FileOpenEvent {
    /**
     * Returns the index of the zip file's entry.
     *
     * @return The index of the zip file's entry.
     */
    int getIndex();
}
