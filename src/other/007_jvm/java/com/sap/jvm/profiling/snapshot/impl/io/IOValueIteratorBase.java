/*
 * Steps through I/O trace data one value at a time in either of two modes. In event mode the
 * iterator registers itself as IOEventHandler on the reader from getEventReader. Each
 * nextOrReadRaw call clears the four current-event fields, first replays the open events the
 * reader's file manager lists as already open, then pulls packets whose file events arrive through
 * the handle methods and set those fields. In statistic mode it only advances a given
 * StackIterator. Accessors derive the stack index, thread, fd, filename, IOOperations and a FileId
 * from whichever events are current. A map from fd to filename, filled by open events, lets reads,
 * writes and closes be filtered and named.
 */
package com.sap.jvm.profiling.snapshot.impl.io;

import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.io.event.FileCloseEvent;
import com.sap.jvm.profiling.io.event.FileNotFoundEvent;
import com.sap.jvm.profiling.io.event.FileOpenEvent;
import com.sap.jvm.profiling.io.event.FileReadEvent;
import com.sap.jvm.profiling.io.event.FileWriteEvent;
import com.sap.jvm.profiling.io.event.IOEventHandler;
import com.sap.jvm.profiling.io.response.DisableIOTraceResponse;
import com.sap.jvm.profiling.io.response.EnableIOTraceResponse;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.filter.FileFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator;
import com.sap.jvm.profiling.snapshot.io.IODetails;
import com.sap.jvm.profiling.snapshot.io.IOOperations;
import com.sap.jvm.profiling.snapshot.io.IOOperationsAndDetails;
import com.sap.jvm.profiling.snapshot.io.StackIterator;
import com.sap.jvm.profiling.snapshot.resource.FileId;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class IOValueIteratorBase<V extends Value<V>> extends AbstractValueIterator<V>
                                                              implements IOEventHandler {
    //~ Instance fields ----------------------------------------------------------------------------

    /* if events should be delivered from statistics */
    public final StackIterator                  it;

    //normal case if: reader != null && it == null
    private final ProfilingReader               reader;

    /**
     * Used in both modes; in event mode its total work is the reader's packet count.
     */
    private final ProgressReporter              reporter;

    /**
     * Each is nulled at the start of nextOrReadRaw and set by the matching handle method, so a
     * non-null field belongs to the current step.
     */
    private FileOpenEvent                       currentFileOpenEvent;
    private FileReadEvent                       currentFileReadEvent;
    private FileWriteEvent                      currentFileWriteEvent;
    private FileCloseEvent                      currentFileCloseEvent;
    /**
     * Set only for accepted events; null until the first one.
     */
    private FileId                              currentFileId;

    /**
     * A null filter accepts every file.
     */
    private FileFilter                          fileFilter;

    /**
     * Fd to filename from the latest open event on that fd; a later open on the same fd overwrites
     * it. Both maps stay null in statistic mode.
     */
    private Map<Long, UTF8String>               fd2Filename;
    /**
     * File event id to a dense index handed out from nextIndex in first-seen order.
     */
    private Map<Long, Long>                     id2Index;

    private long                                nextIndex;

    /**
     * Initial open events to replay; set to null once replay is exhausted, which isSynthetic also
     * checks.
     */
    private FileOpenEvent[]                     initiallyOpenedFiles;
    /**
     * -1 means the initial open events have not been fetched yet; afterwards it counts the
     * replayed ones.
     */
    private int                                 initiallyOpenedFilesIndex = -1;

    //~ Constructors -------------------------------------------------------------------------------

    public IOValueIteratorBase(final Snapshot snapshot, final ResourceName name, final ProgressReporter reporter, final String message)
        throws OperationCanceledException {
        super(name, snapshot, reporter);

        // The file filter is taken from the resource name, so filtering is fixed for the
        // iterator's life.
        this.fileFilter = IOTraceNameExtractor.getFileFilter(name);

        // The reader must exist before setWork, which uses its packet count as the total.
        this.reader = this.getEventReader();
        this.reporter = reporter;
        reporter.setWork(message, this.reader.getNrOfPacketsToRead());

        this.fd2Filename = new HashMap<Long, UTF8String>();
        this.id2Index    = new HashMap<Long, Long>();
        this.nextIndex = 0;

        // After registration the reader's nextPacket delivers events into the handle methods
        // below.
        this.reader.registerIOEventHandler(this);

        // A null it marks event mode for the accessors.
        this.it = null;
    }

    protected IOValueIteratorBase(final StackIterator it, final ResourceName name, final ProgressReporter reporter) {
        // Statistic mode: no snapshot and no reader, so only the StackIterator path is usable.
        super(name, null);

        assert !this.usesEvents();

        this.reader = null;
        this.reporter = reporter;
        this.it = it;
    }

    public IOValueIteratorBase(final ResourceName name, final ProgressReporter reporter, final String message)
        throws OperationCanceledException {
        // Looks up the snapshot through the session's resource manager, then uses the event-mode
        // constructor.
        this(SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), name, reporter, message);
    } // end ctor

    //~ Methods ------------------------------------------------------------------------------------

    @Override
    public int getStackIndex() {
        // Statistic mode wins; otherwise priority is read, write, open, close, and 0 when no event
        // is current.
        if (it != null) {
            return it.getStackIndex();
        } else if (currentFileReadEvent != null) {
            return currentFileReadEvent.getStackTraceIndex();
        } else if (currentFileWriteEvent != null) {
            return currentFileWriteEvent.getStackTraceIndex();
        } else if (currentFileOpenEvent != null) {
            return currentFileOpenEvent.getStackTraceIndex();
        } else if (currentFileCloseEvent != null) {
            return currentFileCloseEvent.getStackTraceIndex();
        } else {
            return 0;
        }
    }

    @Override
    public char getThreadIndex() {
        // It is never consulted here, so in statistic mode, with no current events, this returns
        // 0.
        if (currentFileReadEvent != null) {
            return currentFileReadEvent.getThreadIndex();
        } else if (currentFileWriteEvent != null) {
            return currentFileWriteEvent.getThreadIndex();
        } else if (currentFileOpenEvent != null) {
            return currentFileOpenEvent.getThreadIndex();
        } else if (currentFileCloseEvent != null) {
            return currentFileCloseEvent.getThreadIndex();
        } else {
            return 0;
        }
    }

    public IOOperations getIOOperationsValue() {
        if (it != null) {
            return it.getIOOperations();
        } else {
            // Open counts 1 only when not synthetic; close counts 1; read and write bytes and
            // durations come from their events, and the last two arguments count one read and one
            // write call. Example: a packet with only a 4096-byte read gives 0, 0, 4096, 0, its
            // duration, 0, 1, 0.
            return new IOOperations(currentFileOpenEvent != null  ?
                                      (isSynthetic(currentFileOpenEvent) ? 0 : 1) : 0,
                                    currentFileCloseEvent != null ? 1 : 0,
                                    currentFileReadEvent  != null ? currentFileReadEvent.getNrOfReadBytes() : 0,
                                    currentFileWriteEvent != null ? currentFileWriteEvent.getNrOfWrittenBytes() : 0,
                                    currentFileReadEvent  != null ? currentFileReadEvent.getDuration() : 0,
                                    currentFileWriteEvent != null ? currentFileWriteEvent.getDuration() : 0,
                                    currentFileReadEvent  != null ? 1 : 0,
                                    currentFileWriteEvent != null ? 1 : 0);
        } // end else
    } // end getIOOperationsValue


    public IODetails getDetails() {
        final long fd = getFd();
        // Open and close details both take their thread from getThreadInfo; fd is -1 when no event
        // is current.
        return new IODetails(fd,
                currentFileOpenEvent != null  ? currentFileOpenEvent.getTimeStamp()  : 0,
                currentFileOpenEvent != null  ? this.getThreadInfo().getThreadId()   : 0,
                currentFileOpenEvent != null  ? this.getThreadInfo().getNameUTF()         : null,
                currentFileCloseEvent != null ? currentFileCloseEvent.getTimeStamp() : 0,
                currentFileCloseEvent != null ? this.getThreadInfo().getThreadId()   : 0,
                currentFileCloseEvent != null ? this.getThreadInfo().getNameUTF()         : null);
    }

    public IOOperationsAndDetails getOperationsAndDetails() {
        final long fd = getFd();
        // Combines getDetails fields with the byte, duration and call-count fields of
        // getIOOperationsValue, but counts no open or close calls.
        return new IOOperationsAndDetails(fd,
                currentFileOpenEvent != null ? currentFileOpenEvent.getTimeStamp() : 0,
                currentFileOpenEvent != null ? this.getThreadInfo().getThreadId() : 0,
                currentFileOpenEvent != null ? this.getThreadInfo().getNameUTF() : null,
                currentFileCloseEvent != null ? currentFileCloseEvent.getTimeStamp() : 0,
                currentFileCloseEvent != null ? this.getThreadInfo().getThreadId() : 0,
                currentFileCloseEvent != null ? this.getThreadInfo().getNameUTF() : null,
                currentFileReadEvent != null ? currentFileReadEvent.getNrOfReadBytes() : 0,
                currentFileWriteEvent != null ? currentFileWriteEvent.getNrOfWrittenBytes() : 0,
                currentFileReadEvent != null ? currentFileReadEvent.getDuration() : 0,
                currentFileWriteEvent != null ? currentFileWriteEvent.getDuration() : 0,
                currentFileReadEvent != null ? 1 : 0,
                currentFileWriteEvent != null ? 1 : 0);
    }

    public UTF8String getFilename() {
        // An open event carries its own name; other events look it up by fd, giving an empty
        // UTF8String for an fd not seen in an open.
        if (currentFileOpenEvent != null) {
            return currentFileOpenEvent.getFilename();
        } else {
            final long        fd      = getFd();

            final UTF8String retValue = fd2Filename.get(fd);
            return retValue == null ? UTF8Creator.create("") : retValue;
        }
    }

    public FileId getFileId() {
        // Refers to the last accepted event; filtered steps leave it unchanged.
        return currentFileId;
    }

    private long getFd() {
        // Same fallback order as updateFileId: open, read, write, close; -1 when none is current.
        if (currentFileOpenEvent != null) {
            return currentFileOpenEvent.getFd();
        } else if (currentFileReadEvent != null) {
            return currentFileReadEvent.getFd();
        } else if (currentFileWriteEvent != null) {
            return currentFileWriteEvent.getFd();
        } else if (currentFileCloseEvent != null) {
            return currentFileCloseEvent.getFd();
        } else {
            return -1;
        }
    }

    @Override protected boolean nextFromStatistic() throws OperationCanceledException {
        if (it.next()) {
            // A false return from the reporter cancels the iteration with
            // OperationCanceledException.
            if (!this.reporter.report(it.getProgress())) {
                throw new OperationCanceledException();
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns 0 for an accepted event, 1 for a step to skip (no file event or rejected by the
     * filter), and 2 at end of input.
     */
    @Override
    protected int nextOrReadRaw() throws IOException {
        // Clears stale events so a packet without file events is not read as the previous one.
        currentFileOpenEvent  = null;
        currentFileReadEvent  = null;
        currentFileWriteEvent = null;
        currentFileCloseEvent = null;

        try {
            // Short-circuit: nextPacket is only called after readNextInitialEvent returns false,
            // so replayed opens come before any packet.
            if (readNextInitialEvent () || this.reader.nextPacket() != null) {
                // Progress is counted in packets read, so it does not advance during the initial
                // replay.
                if (!this.reporter.report(this.reader.getNrOfReadPackets())) {
                    throw new OperationCanceledException();
                }

                // The packet carried no file event, e.g. only a FileNotFoundEvent or a trace
                // enable or disable response.
                if ((currentFileOpenEvent  == null) &&
                    (currentFileReadEvent  == null) &&
                    (currentFileCloseEvent == null) &&
                    (currentFileWriteEvent == null)) {
                    return 1;
                }

                if ((currentFileOpenEvent != null)
                    && !appliesFileFilter(currentFileOpenEvent.getFilename(), currentFileOpenEvent.getId())) {
                    return 1;
                }

                // Reads, writes and closes are filtered by the filename recorded for their fd,
                // which is null if no open for that fd was seen.
                if ((currentFileReadEvent != null)
                    && !appliesFileFilter(fd2Filename.get(currentFileReadEvent.getFd()), currentFileReadEvent.getId())) {
                    return 1;
                }

                if ((currentFileWriteEvent != null)
                    && !appliesFileFilter(fd2Filename.get(currentFileWriteEvent.getFd()), currentFileWriteEvent.getId())) {
                    return 1;
                }

                if ((currentFileCloseEvent != null)
                    && !appliesFileFilter(fd2Filename.get(currentFileCloseEvent.getFd()), currentFileCloseEvent.getId())) {
                    return 1;
                }

                // Only accepted events get a FileId, so filtered files use up no indices.
                updateFileId();

                return 0;
            }
        }
        catch (final IOException ex) {
            // The reader is closed before the failure is passed on.
            this.reader.close();

            throw ex;
        }

        // No replay left and no more packets: the reader is closed and end of input is signalled.
        this.reader.close();

        return 2;
    } // end nextOrReadRaw

    @Override
    protected ResourceName getDependentForIt() {
        return null;
    }

    //~ Methods must be overwritten if needed ------------------------------------------------------

    public void handle(final EnableIOTraceResponse response) {
    }

    public void handle(final DisableIOTraceResponse response) {
    }

    //~ Methods ------------------------------------------------------------------------------------

    public void handle(final FileOpenEvent event) {
        // Recording the name here lets later reads, writes and closes on this fd be filtered and
        // named.
        currentFileOpenEvent = event;
        fd2Filename.put(event.getFd(), event.getFilename());
    }

    public void handle(final FileNotFoundEvent event) {
        // nothing to do
    }

    public void handle(final FileReadEvent event) {
        currentFileReadEvent = event;
    }

    public void handle(final FileWriteEvent event) {
        currentFileWriteEvent = event;
    }

    public void handle(final FileCloseEvent event) {
        currentFileCloseEvent = event;
    }

    @SuppressWarnings("deprecation")
    private boolean appliesFileFilter(final UTF8String filename, final long fileId) {
        return (fileFilter == null) || fileFilter.applies(filename, fileId);
    }

    private void updateFileId() {
        Long index;
        long id = -1;
        if (currentFileOpenEvent != null) {
            id = currentFileOpenEvent.getId();
        } else if (currentFileReadEvent != null) {
            id = currentFileReadEvent.getId();
        } else if (currentFileWriteEvent != null) {
            id = currentFileWriteEvent.getId();
        } else if (currentFileCloseEvent != null) {
            id = currentFileCloseEvent.getId();
        } // end if - elseif

        // Example: ids 42, 7, 42 in that order get indices 0, 1, 0.
        if ( (index = id2Index.get(id)) == null) {
            index = nextIndex ++;
            id2Index.put(id, index);
        } // end if

        currentFileId = new FileId(id, index);
    }

    public FileOpenEvent getFileOpenEvent() {
        return currentFileOpenEvent;
    }

    public FileCloseEvent getFileCloseEvent() {
        return currentFileCloseEvent;
    }

    public int getNrOfSyntheticOpenEvents() {
        // Math.max hides the -1 state before the first step; afterwards this is the number of
        // replayed opens.
        return Math.max(0, initiallyOpenedFilesIndex);
    }

    /**
     * returns false when all are read
     */
    private boolean readNextInitialEvent () {
        // Lazy fetch on the first call; from then on the index is never negative.
        if (this.initiallyOpenedFilesIndex < 0) {
            assert this.initiallyOpenedFiles == null;
            this.initiallyOpenedFiles      = this.reader.getFileManager().getOpenEvents();
            this.initiallyOpenedFilesIndex = 0;
        } // end initial read

        assert this.initiallyOpenedFilesIndex >= 0;

        // Null either because the file manager gave none or because replay already finished.
        if (this.initiallyOpenedFiles == null) {
            return false;
        }

        // Marks replay as finished, so later calls return false at once and isSynthetic stops
        // treating every open as synthetic.
        if (this.initiallyOpenedFilesIndex >= this.initiallyOpenedFiles.length) {
            this.initiallyOpenedFiles = null;
            return false;
        }

        // Goes through the same handler as a real open, so the fd map and current open event are
        // set the same way.
        handle(this.initiallyOpenedFiles[this.initiallyOpenedFilesIndex++]);

        return true;
    } // end readNextInitialEvent

    private boolean isSynthetic (final FileOpenEvent event) {
        // While replay is running every open is synthetic, including the last replayed one, since
        // the array is cleared only on the next call; afterwards an open with thread index 0 and
        // stack index 0 also counts as synthetic.
        return (this.initiallyOpenedFiles != null) || ((event.getThreadIndex() == 0) && (event.getStackTraceIndex() == 0));
    }

    public ProgressReporter getReporter() {
        return reporter;
    }
}
