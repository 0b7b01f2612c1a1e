package com.sap.jvm.profiling.snapshot.impl.thread;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.thread.ThreadDump;
import com.sap.jvm.profiling.thread.event.ThreadDumpEventHandler;
import com.sap.jvm.profiling.thread.event.ThreadDumpsEvent;
import com.sap.jvm.profiling.thread.event.ThreadDumpsLastEvent;
import com.sap.jvm.profiling.thread.response.EnableThreadDumpsResponse;

import java.io.IOException;

/**
 * Iterator for Thread Dumps.
 */
public final class  ThreadDumpIterator implements ThreadDumpEventHandler  {
    /**
     * Return codes of nextOrRead: a dump is available, a packet was read without a dump, or there
     * are no more packets.
     */
    public static final int VALUE_AVAILABLE = 0;
    public static final int READ_PERFORMED = 1;
    public static final int FINISHED = 2;

    /**
     * Set by the handle callbacks while reader.nextPacket() runs, and cleared before each read.
     */
    private  ThreadDump curThreadDump;
    private final ResourceName name;
    private final ProfilingReader reader;
    private final ProgressReporter reporter;

    /**
     * Creates the iterator and moves to the first thread dump.
     * @param name
     *            The resources name.
     * @param pm
     *            The progress monitor.
     * @param message
     *            The user message.
     * @throws IOException
     *             Could not create the iterator.
     */
    public ThreadDumpIterator(ResourceName name, ProgressReporter pm, String message) throws IOException {
        final Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
        this.name = name;
        this.reader = snapshot.getEventReader(pm);
        this.reporter = pm;
        // Total work is the packet count, and progress is reported as the number of packets read
        // so far.
        pm.setWork(message, reader.getNrOfPacketsToRead());
        // Must be registered before next(), or the first packet's events would not reach this
        // handler.
        reader.registerThreadDumpEventHandler(this);
        // Positions the iterator on the first dump. getThreadDump is null if the trace has none,
        // and a cancel here propagates out of the constructor.
        next();
    }

    protected boolean isValid() {
        return (curThreadDump != null);
    }

    /** 
     * The current thread dump of the iterator.
     * @return The current thread dump, or <code>null</code> if there is none.
     */

    public ThreadDump getThreadDump() {
        return curThreadDump;
    }

    public ThreadDumpValue getEmptyValue() {
        return ThreadDumpValueImpl.EMPTY;
    }

    public void handle(ThreadDumpsEvent event) {
        // Called from inside reader.nextPacket() while a packet is being decoded.
        curThreadDump = event.getThreadDump();
    }

    public void handle(EnableThreadDumpsResponse response) {
        // do nothing
    }

    public void handle(ThreadDumpsLastEvent lastEvent) {
        // The last event clears the dump, so that packet yields no value.
        curThreadDump = null;
    }

    /**
     * Gives access to the currently used {@link ProgressReporter}.
     * @return The {@link ProgressReporter}
     */
    public ProgressReporter getReporter() {
        return reporter;
    }

    /** 
     * Moves to the next thread dump.
     * @return <code>true</code>, if there is a next thread dump, otherwise <code>false</code>
     * @throws IOException
     *             Could not read to the next Packet
     * @throws OperationCanceledException
     *             Could not read to the next Packet
     */

    public boolean next() throws IOException, OperationCanceledException {
        int result;
        // Skips packets that produced no thread dump until one does or the reader is exhausted.
        while ((result = nextOrRead()) != FINISHED) {
            if (result == VALUE_AVAILABLE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the next packet.
     * @return VALUE_AVAILABLE, READ_PERFORMED, or FINISHED
     * @throws IOException
     *             Could not read to the next packet
     * @throws OperationCanceledException
     *             Could not read to the next packet
     */
    protected int nextOrRead() throws IOException {
        // Reset so that a dump from an earlier packet is not reported again.
        curThreadDump = null;
        try {
            if (reader.nextPacket() != null) {
                // A false return from report is treated as cancellation.
                if (!reporter.report(reader.getNrOfReadPackets())) {
                    throw new OperationCanceledException();
                }
                if (curThreadDump != null) {
                    return VALUE_AVAILABLE;
                }
                return READ_PERFORMED;
            }
        } catch (IOException ioe) {
            // The reader is closed before the exception is rethrown.
            reader.close();
            throw ioe;
        }
        // Reaching the end of the packets closes the reader.
        reader.close();
        return FINISHED;
    }

    public ProfilingReader getEventReader() {
        return reader;
    }

    /** 
     * The containing resource name.
     * @return The containing resource name.
     */

    public ResourceName getResourceName() {
        return name;
    }
    
}
