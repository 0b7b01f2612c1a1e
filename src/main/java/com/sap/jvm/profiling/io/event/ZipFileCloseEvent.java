package com.sap.jvm.profiling.io.event;

/**
 * Event signalling that a file has been closed.
 *
 */
public interface ZipFileCloseEvent extends FileCloseEvent {
    /**
     * Returns the index of the file's entry, where the close was requested.
     *
     * @return The index of the file's entry.
     */
    int getIndex();
}
