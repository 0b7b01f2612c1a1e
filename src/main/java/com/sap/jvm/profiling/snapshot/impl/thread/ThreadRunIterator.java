/*
 * Walks the items of a single thread across the dumps of a thread dump snapshot. The constructor
 * loads the snapshot, obtains its compare result through the resource manager, and from that
 * result's summary takes the dump array, this thread's run and the position where the run starts.
 * The items and dumps arrays are read at the same position, so getThreadDumpItem and getThreadDump
 * at one step belong together. Callers check isValid before reading and call next to advance.
 */
package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.thread.Elements;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpSnapshot;
import com.sap.jvm.profiling.snapshot.thread.compare.ThreadDumpCompareResult;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.ThreadDumpItem;
import com.sap.jvm.profiling.thread.ThreadDumps;

import java.io.IOException;

/**
 *
 * Provides an iterator over all dumps/dump items of a dedicated
 * thread run of a thread dump snapshot
 */
public final class ThreadRunIterator
{
    private ThreadDumpItem[] items;

    private ThreadDump[] dumps;

    private int index;

    public ThreadRunIterator(ResourceName resource, ProgressReporter reporter, int threadIndex, String messageFormat)
    {
        try
        {
            // Get the thread dump snapshot of this resource
            ThreadDumpSnapshot snapshot = (ThreadDumpSnapshot) SnapshotResourceManagerFactory.get(resource.getSession())
                    .getSnapshot(resource);

            // Asks the resource manager for the compare result named by appending a
            // CreateThreadDumpCompareResult element to the snapshot's resource name; the reporter
            // is passed on to that computation.
            ThreadDumpCompareResult compareResult = (ThreadDumpCompareResult) resource.getResourceManager().get(
                    snapshot.asResourceName().addElement(new Elements.CreateThreadDumpCompareResult()),
                    reporter);

            ThreadDumps threadDumps = compareResult.getSummary().getThreadDumps();

            this.dumps = threadDumps.getThreadDumps();
            this.items = threadDumps.getThreadRun(threadIndex);
            // Iteration starts at the position getThreadRunStartIndex returns for this run, not
            // necessarily at zero.
            this.index = threadDumps.getThreadRunStartIndex(items);
        }
        catch (IOException e)
        {
            // After an IOException, items stays null, so isValid returns false and the iterator
            // yields nothing.
            assert (false);
        }
    }

    protected boolean isValid()
    {
        // Iteration ends at the end of the run or at the first null entry, whichever comes first.
        return this.items != null && this.index < items.length && items[this.index] != null;
    }

    public ThreadDumpItem getThreadDumpItem()
    {
        return items[this.index];
    }

    public ThreadDump getThreadDump()
    {
        return this.dumps[this.index];
    }

    public void next()
    {
        this.index++;
    }

    public int getDumpIndex()
    {
        // Position shared by the items and dumps arrays.
        return this.index;
    }

}
