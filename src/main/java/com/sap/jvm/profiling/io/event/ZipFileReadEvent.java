package com.sap.jvm.profiling.io.event;

/**
 * Event indicating that an zip file entry has been read.
 *
 */
public interface ZipFileReadEvent extends FileReadEvent {
    /**
     * Returns the index of the zip file's entry.
     *
     * @return The index of the zip file's entry.
     */
    int getIndex();
}
