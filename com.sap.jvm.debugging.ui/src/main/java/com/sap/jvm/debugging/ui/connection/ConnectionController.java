/*
 * Builds the frontend side of a debugging connection as six threads joined by blocking queues. The
 * PacketReader on the input stream feeds readQueue, the PacketFilter moves packets from readQueue
 * to filterQueue, and the PacketDispatcher hands them to the PacketHandler. The PacketWriter
 * drains the queue returned by getWriteQueue() onto the output stream. The reader and writer also
 * share the two journal queues with two PacketFileWriters that write gzip files into the workspace
 * directory. The constructor only wires the parts, start() launches them, and stop() signals them
 * all; the reader finishing calls stop() by itself.
 */
package com.sap.jvm.debugging.ui.connection;

import com.sap.jvm.debugging.controller.io.PacketFileWriter;
import com.sap.jvm.debugging.controller.io.PacketReader;
import com.sap.jvm.debugging.controller.io.PacketWriter;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class ConnectionController
{
    private final PacketReader reader;

    private final Thread readerThread;

    private final PacketWriter writer;

    private final Thread writerThread;

    private final PacketFilter filter;

    private final Thread filterThread;

    private final PacketDispatcher dispatcher;

    private final Thread dispatcherThread;

    private final PacketFileWriter readPacketsWriter;

    private final Thread readPacketsWriterThread;

    private final PacketFileWriter writtenPacketsWriter;

    private final Thread writtenPacketsWriterThread;

    private final BlockingQueue<DebuggingPacket> readQueue;

    private final BlockingQueue<DebuggingPacket> filterQueue;

    private final BlockingQueue<DebuggingPacket> writeQueue;

    /**
     * Each journal queue is shared between the reader or writer and the PacketFileWriter for the
     * same direction.
     */
    private final BlockingQueue<DebuggingPacket> readJournalQueue;

    private final BlockingQueue<DebuggingPacket> writeJournalQueue;

    private final PacketHandler handler;

    /**
     * Only 0 is ever stored here, because the constructor throws for any other major version.
     */
    private final int majorBackendVersion;

    private final int minorBackendVersion;

    public ConnectionController(final InputStream in, final OutputStream out, final PacketHandler callback, final int majorVersion, final int minorVersion, final File workspace, boolean doFilter)
    {
        // Only major version 0 is accepted; a positive number means the backend is newer, a
        // negative one that it is older. For backend 1.3 the message ends "(frontend=0.2,
        // backend=1.3)", since the concatenated 0, "." and 2 print as the frontend version.
        if (majorVersion != 0)
        {
            String message = majorVersion > 0 ? "Debugging backend too new: Please update frontend" : "Debugging backend too old: Please update backend";
            throw new RuntimeException(message + " (frontend=" + 0 + "." + 2 + ", backend=" + majorVersion + "." + minorVersion + ")");
        }

        final String separator = File.separator;
        final String sessionName = workspace.getName();
        final File context = new File(workspace, "frontend.log");
        readQueue = new LinkedBlockingQueue<DebuggingPacket>();
        writeQueue = new LinkedBlockingQueue<DebuggingPacket>();
        readJournalQueue = new LinkedBlockingQueue<DebuggingPacket>();
        writeJournalQueue = new LinkedBlockingQueue<DebuggingPacket>();
        filterQueue = new LinkedBlockingQueue<DebuggingPacket>();
        handler = callback;
        try
        {
            // An IOException from opening either journal file is rethrown unchecked, so a
            // controller is either complete or not built at all.
            readPacketsWriter = new PacketFileWriter(workspace + separator + "frontend-packets.read.gz", readJournalQueue);
            writtenPacketsWriter = new PacketFileWriter(workspace + separator + "frontend-packets.write.gz", writeJournalQueue);
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

        reader = new PacketReader(in, readQueue, readJournalQueue, context);
        writer = new PacketWriter(out, writeQueue, writeJournalQueue, context);
        // The whole pipeline stops when the reader ends, with or without an exception. An
        // IOException from that stop is only printed, because the listener cannot throw it.
        reader.addListener(new PacketReader.PacketReaderListener()
        {
            public void finished(IOException exception)
            {
                try
                {
                    ConnectionController.this.stop();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Threads are created but not started here; their names end with the workspace directory
        // name so sessions can be told apart.
        readerThread = new Thread(reader, "PacketReader (frontend): " + sessionName);
        writerThread = new Thread(writer, "PacketWriter (frontend): " + sessionName);
        filter = new PacketFilter(readQueue, filterQueue, context, doFilter);
        filterThread = new Thread(filter, "PacketFilter (frontend): " + sessionName);
        dispatcher = new PacketDispatcher(filterQueue, handler, context);
        dispatcherThread = new Thread(dispatcher, "PacketDispatcher (frontend): " + sessionName);
        readPacketsWriterThread = new Thread(readPacketsWriter, "JournalWriter (read packets, frontend): " + sessionName);
        writtenPacketsWriterThread = new Thread(writtenPacketsWriter, "JournalWriter (written packets, frontend): " + sessionName);
        this.majorBackendVersion = majorVersion;
        this.minorBackendVersion = minorVersion;
    }

    public void addListener(PacketReader.PacketReaderListener l)
    {
        reader.addListener(l);
    }

    public void removeListener(PacketReader.PacketReaderListener l)
    {
        reader.removeListener(l);
    }

    /**
     * Each thread can be started once only, so a second call fails with
     * IllegalThreadStateException.
     */
    public void start()
    {
        readerThread.start();
        writerThread.start();
        filterThread.start();
        dispatcherThread.start();
        readPacketsWriterThread.start();
        writtenPacketsWriterThread.start();
    }

    /**
     * Every component is signalled even if the writer fails to stop, and the writer's IOException
     * is rethrown at the end. Threads are not joined, so the filter and dispatcher may run until
     * their next poll.
     */
    public void stop() throws IOException
    {
        IOException exception = null;
        reader.stop();
        try
        {
            writer.stop();
        }
        catch (IOException e)
        {
            exception = e;
        }
        filter.stop();
        dispatcher.stop();
        readPacketsWriter.stop();
        writtenPacketsWriter.stop();
        if (exception != null)
        {
            throw exception;
        }
    }

    public BlockingQueue<DebuggingPacket> getWriteQueue()
    {
        return writeQueue;
    }

    /**
     * Reports a disconnect as soon as either direction has ended.
     */
    public boolean isDisconnected()
    {
        return reader.isFinished() || writer.isFinished();
    }

    public int getMajorBackendVersion()
    {
        return majorBackendVersion;
    }

    public int getMinorBackendVersion()
    {
        return minorBackendVersion;
    }

}
