/*
 * Declares a snapshot that exposes a GC history file dump, a session key name and a content file;
 * the last two may fail with IOException.
 */
package com.sap.jvm.profiling.snapshot.GcHistoryFile;

import com.sap.jvm.profiling.memory.GcHistoryFileDump;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.io.File;
import java.io.IOException;

public interface GcHistoryFileDumpSnapshot extends Snapshot {

    public GcHistoryFileDump getDump();

    public String getIdToSessionKeyName() throws IOException;

    public File getFileToBeUsedForTheContent() throws IOException;

}
