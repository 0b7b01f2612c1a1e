package com.sap.jvm.profiling.memory;

import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.File;
import java.io.IOException;

/**
 * Interface for displaying and saving a dump of a gc history file
 * 
 *
 */
public interface GcHistoryFileDump {

    /**
     * Saves the underlying files to a proposed copy of the file. The return value is the actual location of 
     * where the file was saved.
     * 
     * @param proposedFile the location where the file should be saved.
     * @throws IOException in case of any errors
     * @return the actual file, which holds the saved data
     */
    File saveToFile(File proposedFile) throws IOException;
    
    /**
     * Returns the underlying file size
     */
    long sizeOfDump();
    
    /**
     * Returns the absolute time in ms, where this dump happened
     * @return the dump time
     */
    long getDumpTime();

    /**
     * Returns a user-friendly display name for this object.
     * 
     * @return the user-friendly display name
     */
    String getDisplayName();
    
    /**
     * Returns a user-friendly file name for this object.
     * 
     * @return the user-friendly file name
     */
    String getFileName();
    
    /**
     * Writes the dump using the supplemented {@link ResourceWriter} This method should be used if you have a remote
     * connection
     * <p>
     * Note
     * </p>
     * In this case the implementation shall write the binary data (for example class files) into an archive
     * 
     * @param writer
     *            for writing the data
     * @throws IOException
     */
    void write(ResourceWriter writer) throws IOException;
    
    
    /**
     * This method prints a string representation of this {@link GcHistoryFileDump} to the {@link PrintStream}
     * 
     * @param stream the {@link PrintStream}
     */
    void print(ProfilingPrintStream stream);
}
