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
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Main controller class of the debugging front end.
 * 
 * Following threads are running:
 * <ul>
 * <li> one thread that reads from the input stream,
 * <li> one thread that writes to the output stream,
 * <li> one thread that handles the packets (i.e. callbacks to the packet handler will be invoked from a dedicated thread) and
 * <li> another thread that handles tasks running in test-mode, i.e., tasks are executed using this single thread
 * <li> threads writing packet journal files.
 * </ul>
 * <p>
 * The packet handler (type {@link PacketHandler}) provided on controller creation will receive all incoming packets.
 */
public final class FrontendController {

    /**
     * The prefix (system property "com.sap.jvm.debugging.controller.journal.file") for the (optional) debugging packet journal files. ".read.gz" and ".write.gz" are
     * appended to it for the read and the written packets. If <code>null</code> no files are written.
     */
    private static final String JOURNAL_FILE_PREFIX = System
            .getProperty("com.sap.jvm.debugging.controller.journal.file");
    /** {@link PacketReader} instance reading packets and forwarding them to {@link #readQueue}. */
    private final PacketReader reader;
    /** {@link Thread} running {@link #reader}. */
    private final Thread readerThread;
    /** {@link PacketWriter} instance writing packets to the stream. */
    private final PacketWriter writer;
    /** {@link Thread} running {@link #writer}. */
    private final Thread writerThread;
    /** {@link PacketDispatcher} instance dispatching packets. */
    private final PacketDispatcher dispatcher;
    /** {@link Thread} running {@link #dispatcher}. */
    private final Thread dispatcherThread;
    /** {@link com.sap.jvm.debugging.controller.io.PacketDispatcher} instance dispatching packets. This one is only used in test-mode. */
    private final com.sap.jvm.debugging.controller.io.PacketDispatcher testDispatcher;
    /** {@link Thread} running {@link #testDispatcher}. */
    private final Thread testDispatcherThread;
    /** {@link TaskExecutor} instance executing tasks. This one is only used in test-mode. */
    private final TaskExecutor executor;
    /** {@link Thread} running {@link #executor}. */
    private final Thread executorThread;
    /** {@link PacketFileWriter} instance writing read packets to a file. */
    private final PacketFileWriter readPacketsWriter;
    /** thread running the {@link PacketFileWriter} instance writing read packets to a file. */
    private final Thread readPacketsWriterThread;
    /** {@link PacketFileWriter} instance writing written packets to a file. */
    private final PacketFileWriter writtenPacketsWriter;
    /** thread running the {@link PacketFileWriter} instance writing written packets to a file. */
    private final Thread writtenPacketsWriterThread;
    /** {@link BlockingQueue} for packets that were read. */
    private final BlockingQueue<DebuggingPacket> readQueue;
    /** {@link BlockingQueue} for packets that shall be written. */
    private final BlockingQueue<DebuggingPacket> writeQueue;
    /** {@link BlockingQueue} for packets to be written to a journal file. */
    private final BlockingQueue<DebuggingPacket> readJournalQueue;
    /** {@link BlockingQueue} for packets to be written to a journal file. */
    private final BlockingQueue<DebuggingPacket> writeJournalQueue;
    /** {@link BlockingQueue} only used in test mode. */
    private final BlockingQueue<Runnable> taskQueue;
    /** {@link PacketHandler} incoming packets will be passed to it. */
    private final PacketHandler handler;
    /** The version of the backend, major part. */
    private final int majorBackendVersion;
    /** The version of the backend, minor part. */
    private final int minorBackendVersion;

    /** All {@link ControllerListener} that have been added so far. */
    private final List<ControllerListener> listeners = new ArrayList<ControllerListener>();

    /**
     * Creates a new instance of the frontend controller.
     * 
     * @param in The stream from which packets will be read (the backend's out stream will be connected to this).
     * @param out The stream to which packets will be written (the backend's in stream will be connected to this).
     * @param callback The handler for handling incoming packets.
     * @param majorVersion The major version of the backend.
     * @param minorVersion The minor version of the backend.
     * @param testMode If this is <code>true</code> tasks will be executed in a dedicated thread.
     */
    public FrontendController(InputStream in, OutputStream out, PacketHandler callback, int majorVersion, int minorVersion, boolean testMode) {
        // Only backend major version 0 is accepted, and the minor version is never checked. For
        // example, backend 1.0 gives "too new", while -1.5 gives "too old".
        if (majorVersion != 0) {
            final String message;
            if (majorVersion > 0) {
                message = "Debugging backend too new: Please update frontend";
            } else {
                message = "Debugging backend too old: Please update backend";
            }
            // The frontend version shown in the message is always 0.2.
            throw new RuntimeException(message + " (frontend=" + 0 + "."
                    + 2 + ", backend=" + majorVersion + "." + minorVersion + ")");
        }

        // Both queues are unbounded, so producers putting packets never wait for space.
        this.readQueue = new LinkedBlockingQueue<DebuggingPacket>();
        this.writeQueue = new LinkedBlockingQueue<DebuggingPacket>();

        this.handler = callback;

        // Temporaries are needed because each final field must be assigned exactly once after the
        // try/catch blocks below, whether or not a journal file could be created.
        BlockingQueue<DebuggingPacket> tmpReadJournal = null;
        PacketFileWriter tmpReadJournalWriter = null;
        Thread tmpReadJournalThread = null;
        BlockingQueue<DebuggingPacket> tmpWriteJournal = null;
        PacketFileWriter tmpWriteJournalWriter = null;
        Thread tmpWriteJournalThread = null;
        // The property is read once at class load, so setting it later has no effect.
        if (FrontendController.JOURNAL_FILE_PREFIX != null) {
            BlockingQueue<DebuggingPacket> tmp = new LinkedBlockingQueue<DebuggingPacket>();
            try {
                tmpReadJournalWriter = new PacketFileWriter(FrontendController.JOURNAL_FILE_PREFIX + ".read.gz",
                        tmp);
                tmpReadJournalThread = new Thread(tmpReadJournalWriter, "JournalWriter: read packets");
                // The queue is kept only after both the writer and its thread exist. If the file
                // cannot be created, the queue stays null and no read journal is written.
                tmpReadJournal = tmp;
            } catch (IOException e) {
                Trace.error("Exception while creating read journal writer", e);
            }

            // The write journal gets its own queue, so the two journals succeed or fail
            // independently.
            tmp = new LinkedBlockingQueue<DebuggingPacket>();
            try {
                tmpWriteJournalWriter = new PacketFileWriter(
                        FrontendController.JOURNAL_FILE_PREFIX + ".write.gz", tmp);
                tmpWriteJournalThread = new Thread(tmpWriteJournalWriter, "JournalWriter: written packets");
                tmpWriteJournal = tmp;
            } catch (IOException e) {
                Trace.error("Exception while creating write journal writer", e);
            }
        }
        this.readJournalQueue = tmpReadJournal;
        this.readPacketsWriter = tmpReadJournalWriter;
        this.readPacketsWriterThread = tmpReadJournalThread;
        this.writeJournalQueue = tmpWriteJournal;
        this.writtenPacketsWriter = tmpWriteJournalWriter;
        this.writtenPacketsWriterThread = tmpWriteJournalThread;

        // Either journal queue may be null here, when journaling is off or its file failed.
        this.reader = new PacketReader(in, this.readQueue, this.readJournalQueue, null);
        this.readerThread = new Thread(reader, "PacketReader");
        this.writer = new PacketWriter(out, this.writeQueue, this.writeJournalQueue, null);
        this.writerThread = new Thread(writer, "PacketWriter");

        // Exactly one of the two dispatcher setups is built. In test mode, handling goes through
        // the task queue and runs on the single executor thread; the fields of the other setup
        // stay null.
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

            // Only outside test mode does the end of reading shut the whole controller down. The
            // listener cannot throw, so a failure from stop is only traced.
            this.reader.addListener(new PacketReader.PacketReaderListener() {
                public void finished(IOException exception) {
                    try {
                        FrontendController.this.stop();
                    } catch (IOException e) {
                        Trace.error("Shutting down debugging frontend failed.", e);
                    }
                }
            });
        }

        this.majorBackendVersion = majorVersion;
        this.minorBackendVersion = minorVersion;
    }

    /**
     * Starts worker threads of this controller. Throws an {@link IllegalThreadStateException} if the worker threads have already been started.
     */
    public void start() {
        // Threads are created in the constructor but started only here. A second call fails,
        // because a thread cannot be started twice.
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
        if (FrontendController.JOURNAL_FILE_PREFIX != null) {
            // a journal writer is missing if its file could not be created
            if (this.readPacketsWriterThread != null) {
                this.readPacketsWriterThread.start();
            }
            if (this.writtenPacketsWriterThread != null) {
                this.writtenPacketsWriterThread.start();
            }
        }
    }

    /**
     * Stops worker threads of this controller.
     * 
     * @throws IOException All {@link IOException} occurred in the thread responsible for writing to the stream.
     */
    public void stop() throws IOException {
        IOException exception = null;
        // An IOException from the writer is held back so that the remaining workers are still
        // stopped and the listeners still notified before it is rethrown.
        this.reader.stop();
        try {
            this.writer.stop();
        } catch (IOException e) {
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
        if (FrontendController.JOURNAL_FILE_PREFIX != null) {
            if (this.readPacketsWriter != null) {
                this.readPacketsWriter.stop();
            }
            if (this.writtenPacketsWriter != null) {
                this.writtenPacketsWriter.stop();
            }
        }
        // Iterating over a copy lets a listener remove itself while being notified without
        // breaking the loop.
        for (ControllerListener l : this.listeners.toArray(new ControllerListener[0])) {
            l.finished();
        }
        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Shuts the journals down. Will return when the journal files are definitely written to disk.
     */
    public void finishJournal() {
        // Stops the journal writers, then polls until both report finished. There is no timeout,
        // so this waits as long as the writers take.
        if (FrontendController.JOURNAL_FILE_PREFIX != null) {
            if (this.readPacketsWriter != null) {
                this.readPacketsWriter.stop();
            }
            if (this.writtenPacketsWriter != null) {
                this.writtenPacketsWriter.stop();
            }
            while ((this.readPacketsWriter != null && !this.readPacketsWriter.isFinished())
                    || (this.writtenPacketsWriter != null && !this.writtenPacketsWriter.isFinished())) {
                try {
                    // The poll interval is 10 ms. An interrupt is swallowed and the wait simply
                    // continues.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // normally unused exception
                }
            }
        }
    }

    /**
     * Returns the {@link BlockingQueue} that receives all packets that shall be written.
     * 
     * @return write queue.
     */
    public BlockingQueue<DebuggingPacket> getWriteQueue() {
        return this.writeQueue;
    }

    /**
     * Returns the major version of the backend.
     * 
     * @return Major part of the backend's version.
     */
    public int getMajorBackendVersion() {
        return this.majorBackendVersion;
    }

    /**
     * Returns the minor version of the backend.
     * 
     * @return Minor part of the backend's version.
     */
    public int getMinorBackendVersion() {
        return this.minorBackendVersion;
    }

    /**
     * Adds a {@link ControllerListener} to this controller.
     * 
     * @param l The listener that shall be added.
     */
    public void addListener(ControllerListener l) {
        this.listeners.add(l);
    }

    /**
     * Removes a {@link ControllerListener} from this controller.
     * 
     * @param l The listener that shall be removed.
     */
    public void removeListener(ControllerListener l) {
        this.listeners.remove(l);
    }

    /**
     * Instances of this interface can be attached to a {@link FrontendController} and will be notified about events of the controller.
     */
    public interface ControllerListener {
        /** Invoked when the controller was stopped */
        public void finished();
    }

}
