/*
 * Serves an already built TypedTableThreadDumps as a typed table. Its name, title and column spec
 * are taken from it at construction, and row counts and cell entries are read from it on every
 * call.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;

import java.io.IOException;

public class ThreadDumpsTypedTableModelProvider extends TypedTableProvider<TypedTableThreadDumps> {

    TypedTableThreadDumps threadDumps;

    public ThreadDumpsTypedTableModelProvider(TypedTableThreadDumps threadDumps) {
        super(threadDumps.getName(), threadDumps.getTitle(), null, threadDumps.getColSpec());
        this.threadDumps = threadDumps;
    }

    @Override
    protected ResourceName getStatisticName() {
        // Returning null makes the inherited getDependents return an empty array and leaves
        // statistic unset.
        return null;
    }

    @Override
    public void createTable(ProgressReporter reporter) throws IOException {
        // NOP
    }

    @Override
    public ProviderEntry getEntry(int itemId, int column) {
        return threadDumps.getEntry(itemId, column);
    }

    @Override
    public int getNrOfRows() {
        return threadDumps.getNrOfRows();
    }

    @Override
    public Snapshot getSnapshot() {
        return null;
    }    
    
}
