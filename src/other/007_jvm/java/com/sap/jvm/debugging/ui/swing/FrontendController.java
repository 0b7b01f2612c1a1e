/*
 * Wires the debugger frontend to a backend stream by running a packet reader, writer and
 * dispatcher on their own threads, linked by blocking queues. Inbound packets flow from the input
 * stream through the reader into readQueue and on to the PacketHandler callback. In test mode they
 * pass through a separate dispatcher and a TaskExecutor fed by taskQueue; otherwise one Swing-side
 * dispatcher delivers them. Outbound packets placed on writeQueue through getWriteQueue are
 * written to the output stream. When a journal prefix system property is set, each direction is
 * also copied to a gzip journal file by its own writer thread. The constructor only builds
 * threads; start() must run before any traffic flows, and stop() or finishJournal() shut them
 * down.
 */
package com.sap.jvm.debugging.ui.swing;

import com.sap.jvm.debugging.controller.io.PacketFileWriter;
import com.sap.jvm.debugging.controller.io.PacketReader;
import com.sap.jvm.debugging.controller.io.PacketWriter;
import com.sap.jvm.debugging.controller.packets.DebuggingPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.tasks.TaskExecutor;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public final class FrontendController {
    /**
     * Read once when the class loads. Null disables journaling; otherwise the files are the prefix
     * plus ".read.gz" and ".write.gz", so a prefix "journal" gives "journal.read.gz" and
     * "journal.write.gz".
     */
    private static final String JOURNAL_FILE_PREFIX = System.getProperty("com.sap.jvm.debugging.controller.journal.file");

    private final PacketReader reader;
    private final Thread readerThread;
    private final PacketWriter writer;
    private final Thread writerThread;
    private final PacketDispatcher dispatcher;
    private final Thread dispatcherThread;
    private final com.sap.jvm.debugging.controller.io.PacketDispatcher testDispatcher;
    private final Thread testDispatcherThread;
    private final TaskExecutor executor;
    private final Thread executorThread;

    private final PacketFileWriter readPacketsWriter;
    private final Thread readPacketsWriterThread;
    private final PacketFileWriter writtenPacketsWriter;
    private final Thread writtenPacketsWriterThread;

    private final BlockingQueue<DebuggingPacket> readQueue;
    private final BlockingQueue<DebuggingPacket> writeQueue;
    private final BlockingQueue<DebuggingPacket> readJournalQueue;
    private final BlockingQueue<DebuggingPacket> writeJournalQueue;
    private final BlockingQueue<Runnable> taskQueue;
    private final PacketHandler handler;

    private final int majorBackendVersion;
    private final int minorBackendVersion;

    public FrontendController(final InputStream in, final OutputStream out, final PacketHandler callback, final int majorVersion, final int minorVersion, final boolean testMode) {
        // Only backend major version 0 is accepted, and the minor version is not checked. A
        // positive major means a newer backend, a negative one an older backend.
        if (majorVersion != 0) {
            String message;
            if (majorVersion > 0) {
                message = "Debugging backend too new: Please update frontend";
            } else {
                message = "Debugging backend too old: Please update backend";
            }
            // The frontend version is written into the message as 0.1. For example, backend major
            // -1 and minor 5 give "Debugging backend too old: Please update backend (frontend=0.1,
            // backend=-1.5)".
            throw new RuntimeException(message + " (frontend=" + 0 + "." + 1 + ", backend=" + majorVersion + "." + minorVersion + ")");
        }

        this.readQueue = new LinkedBlockingQueue<DebuggingPacket>();
        this.writeQueue = new LinkedBlockingQueue<DebuggingPacket>();
        this.handler = callback;

        // Temporaries let the final fields be assigned exactly once, even when a journal writer
        // fails to open.
        BlockingQueue<DebuggingPacket> tmpReadJournal = null;
        PacketFileWriter tmpReadJournalWriter = null;
        Thread tmpReadJournalThread = null;
        BlockingQueue<DebuggingPacket> tmpWriteJournal = null;
        PacketFileWriter tmpWriteJournalWriter = null;
        Thread tmpWriteJournalThread = null;

        if (JOURNAL_FILE_PREFIX != null) {
            // The queue is published to tmpReadJournal only after its writer and thread are built.
            // If the file cannot be created, the reader gets a null journal queue rather than one
            // that no thread drains.
            BlockingQueue<DebuggingPacket> tmp = new LinkedBlockingQueue<DebuggingPacket>();
            try {
                tmpReadJournalWriter = new PacketFileWriter(JOURNAL_FILE_PREFIX + ".read.gz", tmp);
                tmpReadJournalThread = new Thread(tmpReadJournalWriter, "JournalWriter: read packets");
                tmpReadJournal = tmp;
            } catch (final IOException e) {
                // A journal failure is only traced, not rethrown, so debugging goes on without
                // that journal. The write journal is still attempted independently.
                Trace.error("Exception while creating read journal writer", e);
            }
            tmp = new LinkedBlockingQueue<DebuggingPacket>();
            try {
                tmpWriteJournalWriter = new PacketFileWriter(JOURNAL_FILE_PREFIX + ".write.gz", tmp);
                tmpWriteJournalThread = new Thread(tmpWriteJournalWriter, "JournalWriter: written packets");
                tmpWriteJournal = tmp;
            } catch (final IOException e) {
                Trace.error("Exception while creating write journal writer", e);
            }
        }

        this.readJournalQueue = tmpReadJournal;
        this.readPacketsWriter = tmpReadJournalWriter;
        this.readPacketsWriterThread = tmpReadJournalThread;
        this.writeJournalQueue = tmpWriteJournal;
        this.writtenPacketsWriter = tmpWriteJournalWriter;
        this.writtenPacketsWriterThread = tmpWriteJournalThread;

        // A null journal queue is passed whenever journaling is off or its writer could not be
        // created.
        this.reader = new PacketReader(in, this.readQueue, this.readJournalQueue, null);
        this.readerThread = new Thread(this.reader, "PacketReader");

        this.writer = new PacketWriter(out, this.writeQueue, this.writeJournalQueue, null);
        this.writerThread = new Thread(this.writer, "PacketWriter");

        // The two modes are exclusive: exactly one of dispatcher and testDispatcher is non-null,
        // and executor and taskQueue exist only in test mode. start() and stop() rely on these
        // null checks.
        if (testMode) {
            this.taskQueue = new LinkedBlockingQueue<Runnable>();
            this.dispatcher = null;
            this.dispatcherThread = null;
            this.testDispatcher = new com.sap.jvm.debugging.controller.io.PacketDispatcher(this.readQueue, this.taskQueue, this.handler, null);
            this.testDispatcherThread = new Thread(this.testDispatcher, "PacketDispatcher (test-mode)");
            this.executor = new TaskExecutor(this.taskQueue, null);
            this.executorThread = new Thread(this.executor, "TaskExecutor (test-mode)");
        } else {
            this.taskQueue = null;
            this.dispatcher = new PacketDispatcher(this.readQueue, this.handler, null);
            this.dispatcherThread = new Thread(this.dispatcher, "PacketDispatcher");
            this.testDispatcher = null;
            this.testDispatcherThread = null;
            this.executor = null;
            this.executorThread = null;
        }

        this.majorBackendVersion = majorVersion;
        this.minorBackendVersion = minorVersion;
    }

    /**
     * Threads are started in a fixed order: reader, writer, dispatcher, then journal writers.
     * Calling start twice throws IllegalThreadStateException from Thread.start.
     */
    public void start() {
        this.readerThread.start();
        this.writerThread.start();
        if (this.dispatcherThread != null) {
            this.dispatcherThread.start();
        }
        if (this.testDispatcherThread != null) {
            this.testDispatcherThread.start();
        }
        if (this.executorThread != null) {
            this.executorThread.start();
        }
        if (JOURNAL_FILE_PREFIX != null) {
            // a journal writer may be missing if its file could not be created
            if (this.readPacketsWriterThread != null) {
                this.readPacketsWriterThread.start();
            }
            if (this.writtenPacketsWriterThread != null) {
                this.writtenPacketsWriterThread.start();
            }
        }
    }

    public void stop() throws IOException {
        // An IOException from the writer is held back so the dispatcher, executor and journal
        // writers are still stopped. It is rethrown only at the end.
        IOException exception = null;

        // Only the components are told to stop; the method does not join their threads, so they
        // may still be running when it returns.
        this.reader.stop();
        try {
            this.writer.stop();
        } catch (final IOException e) {
            exception = e;
        }

        if (this.dispatcher != null) {
            this.dispatcher.stop();
        }
        if (this.testDispatcher != null) {
            this.testDispatcher.stop();
        }
        if (this.executor != null) {
            this.executor.stop();
        }
        if (JOURNAL_FILE_PREFIX != null) {
            if (this.readPacketsWriter != null) {
                this.readPacketsWriter.stop();
            }
            if (this.writtenPacketsWriter != null) {
                this.writtenPacketsWriter.stop();
            }
        }

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Stops both journal writers, then polls every 10 ms until each existing one reports finished,
     * blocking the caller until the journals are complete. Interrupts are swallowed, so the wait
     * ends only when the writers finish.
     */
    public void finishJournal() {
        if (JOURNAL_FILE_PREFIX != null) {
            if (this.readPacketsWriter != null) {
                this.readPacketsWriter.stop();
            }
            if (this.writtenPacketsWriter != null) {
                this.writtenPacketsWriter.stop();
            }
            while ((this.readPacketsWriter != null && !this.readPacketsWriter.isFinished())
                    || (this.writtenPacketsWriter != null && !this.writtenPacketsWriter.isFinished())) {
                try {
                    Thread.sleep(10l);
                } catch (final InterruptedException e) {
                    // nothing to do
                }
            }
        }
    }

    /**
     * Packets put on this queue are sent to the backend by the writer thread.
     */
    public BlockingQueue<DebuggingPacket> getWriteQueue() {
        return this.writeQueue;
    }

    public int getMajorBackendVersion() {
        return this.majorBackendVersion;
    }

    public int getMinorBackendVersion() {
        return this.minorBackendVersion;
    }
}
