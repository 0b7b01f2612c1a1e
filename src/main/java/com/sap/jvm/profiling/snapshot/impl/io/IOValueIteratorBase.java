/*
 * Turns a session's file IO into a stream of IO values, taken either from profiling events or from
 * a stack iterator. In event mode the object registers as the reader's IOEventHandler. Each
 * nextOrReadRaw call clears the four current-event fields, replays the opens of files already open
 * at session start, then pulls one packet; its file events reach the handle methods, which set
 * those fields and map descriptors to names. Steps with no file event or a rejected file return
 * READ_PERFORMED; accepted ones get a dense file index and return VALUE_AVAILABLE. The getters
 * read the current-event fields, so they describe the latest step.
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

/**
 * 
 * Base for other IO value iterators.
 *
 */
public abstract class IOValueIteratorBase<V extends Value<V>> extends AbstractValueIterator<V> implements IOEventHandler {

    /**
     * Null in stack mode; in event mode it supplies the packets and calls back the handle methods.
     */
    private final ProfilingReader reader;
    /**
     * These four fields hold what the latest packet delivered; nextOrReadRaw nulls them all before
     * each step, and every getter decides its answer from which of them are set.
     */
    private FileOpenEvent currentFileOpenEvent;
    private FileReadEvent currentFileReadEvent;
    private FileWriteEvent currentFileWriteEvent;
    private FileCloseEvent currentFileCloseEvent;
    /**
     * Assigned only for accepted events and never cleared, so after a rejected or empty step it
     * still names the last accepted file.
     */
    private FileId currentFileId;

    private FileFilter fileFilter;

    /**
     * Maps each descriptor to a file name and is filled by each open event, replayed ones
     * included. A reused descriptor is overwritten, so lookups give the name from its latest open.
     * Stays null in stack mode.
     */
    private Map<Long, UTF8String> fd2Filename;
    /**
     * Maps each event id to a dense index in first-seen order; nextIndex is the index the next new
     * id receives.
     */
    private Map<Long, Long> id2Index;
    private long nextIndex;


    /**
     * Non-null only in stack mode; getStackIndex, getIOOperationsValue and nextFromStatistic use
     * it instead of the current events.
     */
    public final StackIterator it;
    private final ProgressReporter reporter;

    /**
     * The files being open at the begin of the profiling session
     */
    private FileOpenEvent[] initiallyOpenedFiles;
    /**
     * The index, during reading the packets, of {@link #initiallyOpenedFiles}
     */
    private int initiallyOpenedFilesIndex = -1;
    /**
     * The number of synthetic open events
     */
    private int syntheticOpenEventsCount = 0;

    /** Constructor to create an IO value iterator based on events
     * @param snapshot the snapshot
     * @param name the resource name
     * @param reporter reporter
     * @param message the message to use when reporting the progress
     * @throws OperationCanceledException if the operation has been canceled
     */
    public IOValueIteratorBase(Snapshot snapshot,
                               ResourceName name,
                               ProgressReporter reporter,
                               String message) throws OperationCanceledException {
        super(name, snapshot, reporter);

        // May be null, in which case appliesFileFilter accepts every file.
        fileFilter = IOTraceNameExtractor.getFileFilter(name);

        reader = this.getEventReader();

        this.reporter = reporter;
        // The total work is the number of packets, and nextOrReadRaw reports packets read so far,
        // so replayed initial opens do not advance the progress.
        reporter.setWork(message, reader.getNrOfPacketsToRead());

        // first initialize all fields (also transient) and then start reading
        fd2Filename = new HashMap<Long, UTF8String>();
        id2Index = new HashMap<Long, Long>();
        nextIndex = 0;

        // register to be called for IOEvents
        reader.registerIOEventHandler(this);

        // A null stack iterator marks event mode for the getters that branch on it.
        it = null;
    }

    /** Constructor to create an IO value iterator based on the stack statistic
     * @param it the stack iterator
     * @param name the resource name
     * @param reporter the progress reporter
     */
    protected IOValueIteratorBase(StackIterator it,
                                  ResourceName name,
                                  ProgressReporter reporter) {
        // No snapshot and no event reader are used; the descriptor map, index map and file filter
        // stay unset in this mode.
        super(name, null);

        assert !usesEvents();
        
        this.reporter = reporter;

        this.it = it;
        reader = null;
    }

    /** Simple constructor, creates the snapshot and the profiling reader
     * @param name the resource name
     * @param reporter progress reporter
     * @param message the message to use when reporting the progress
     * @throws OperationCanceledException
     */
    public IOValueIteratorBase(ResourceName name,
                               ProgressReporter reporter,
                               String message) throws OperationCanceledException {
        // Looks up the snapshot for name through the resource manager of name's session, then
        // delegates to the event constructor.
        this(SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name), name, reporter, message);
    }
    
    /**
     * Priority is stack iterator, then read, write, open and close event, with 0 when nothing is
     * current. getFd checks open first instead, so the two can refer to different events when one
     * packet delivered several.
     */
    public int getStackIndex() {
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
    
    /**
     * Does not consult the stack iterator; with no current event it returns 0.
     */
    public char getThreadIndex() {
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
            // Synthetic opens count as 0 opens, so files already open when profiling began are not
            // counted as new opens; IOTimeSeriesCollectionImpl adds them back through
            // getNrOfSyntheticOpenEvents. Each read or write event counts as one operation. Fields
            // of different event kinds set by one packet combine into one value.
            return new IOOperations(currentFileOpenEvent != null
                    ? isSynthetic(currentFileOpenEvent) ? 0 : 1
                    : 0L,
                    currentFileCloseEvent != null ? 1L : 0L,
                    currentFileReadEvent != null ? currentFileReadEvent.getNrOfReadBytes() : 0L,
                    currentFileWriteEvent != null ? currentFileWriteEvent.getNrOfWrittenBytes() : 0L,
                    currentFileReadEvent != null ? currentFileReadEvent.getDuration() : 0L,
                    currentFileWriteEvent != null ? currentFileWriteEvent.getDuration() : 0L,
                    currentFileReadEvent != null ? 1L : 0L,
                    currentFileWriteEvent != null ? 1L : 0L);
        }
    }

    /**
     * The open and close thread fields come from the base iterator's getThreadInfo and are filled
     * only when that kind of event is current; otherwise they are 0 and null.
     */
    public IODetails getDetails() {
        long fd = getFd();

        return new IODetails(
                fd, 
                currentFileOpenEvent != null ? currentFileOpenEvent.getTimeStamp() : 0,
                currentFileOpenEvent != null ? this.getThreadInfo().getThreadId() : 0,
                currentFileOpenEvent != null ? this.getThreadInfo().getNameUTF() : null,
                currentFileCloseEvent != null ? currentFileCloseEvent.getTimeStamp() : 0,
                currentFileCloseEvent != null ? this.getThreadInfo().getThreadId() : 0,
                currentFileCloseEvent != null ? this.getThreadInfo().getNameUTF() : null
        );
    }
    
    public IOOperationsAndDetails getOperationsAndDetails() {
        long fd = getFd();

        return new IOOperationsAndDetails(
                fd, 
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
                currentFileWriteEvent != null ? 1 : 0
        );
    }
    
    public UTF8String getFilename() {
        if (currentFileOpenEvent != null) {
            return currentFileOpenEvent.getFilename();
        }
        
        long fd = getFd();
        UTF8String retValue = fd2Filename.get(fd);
        // Without an open event the name comes from the descriptor map; a descriptor whose open
        // was never seen yields an empty name instead of null.
        return retValue == null ? UTF8Creator.create("") : retValue;
    }
    
    public FileId getFileId() {
        return currentFileId;
    }
    
    /**
     * Checks open, read, write and close in that order and returns -1 when none is current;
     * getFilename then looks -1 up like any other descriptor.
     */
    private long getFd() {
        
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

    /* (non-Javadoc)
     * @see com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator#nextFromStatistic()
     */
    @Override
    protected boolean nextFromStatistic() throws OperationCanceledException {
        // In stack mode progress comes from the stack iterator, and a false from report aborts
        // with OperationCanceledException.
        if (it.next()) {
            if (!reporter.report(it.getProgress())) {
                throw new OperationCanceledException();
            }
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * @see com.sap.jvm.profiling.snapshot.impl.resource.AbstractValueIterator#nextOrReadRaw()
     */
    @Override
    protected int nextOrReadRaw() throws IOException {
        currentFileOpenEvent = null;
        currentFileReadEvent = null;
        currentFileWriteEvent = null;
        currentFileCloseEvent = null;
        try {
            // Initial opens are replayed before any packet is read; the short-circuit keeps a
            // packet from being consumed on a step that already replayed one.
            if (readNextInitialEvent() || reader.nextPacket() != null) {
                if (!reporter.report(reader.getNrOfReadPackets())) {
                    throw new OperationCanceledException();
                }

                // Packets carrying only responses or file-not-found events, whose handlers do
                // nothing, end up here.
                if (currentFileOpenEvent == null
                        && currentFileReadEvent == null
                        && currentFileCloseEvent == null
                        && currentFileWriteEvent == null) {
                    // the packet contained no handled file event
                    return READ_PERFORMED;
                }
                
                // file filter might reject the current event
                if (currentFileOpenEvent != null && 
                        !appliesFileFilter(currentFileOpenEvent.getFilename(), currentFileOpenEvent.getId())) {
                    return READ_PERFORMED;
                }

                // Read, write and close events are filtered by the name mapped to their
                // descriptor, which is null if no open for that descriptor was seen.
                if (currentFileReadEvent != null && 
                        !appliesFileFilter(fd2Filename.get(currentFileReadEvent.getFd()), currentFileReadEvent.getId())) {
                    return READ_PERFORMED;
                }
                
                if (currentFileWriteEvent != null && 
                        !appliesFileFilter(fd2Filename.get(currentFileWriteEvent.getFd()), currentFileWriteEvent.getId())) {
                    return READ_PERFORMED;
                }

                if (currentFileCloseEvent != null && 
                        !appliesFileFilter(fd2Filename.get(currentFileCloseEvent.getFd()), currentFileCloseEvent.getId())) {
                    return READ_PERFORMED;
                }
                
                // Only accepted events reach this point, so file indices are dense over the files
                // that pass the filter.
                updateFileId();
                
                return VALUE_AVAILABLE;
            }
        } catch (IOException ex) {
            // The reader is closed both on failure, before rethrowing, and at the normal end
            // below.
            reader.close();
            throw ex;
        }
        reader.close();
        return FINISHED;
    }

    @Override
    protected ResourceName getDependentForIt() {
       return null;
    }
    
    public void handle(EnableIOTraceResponse response) {
        // nothing to do
    }

    public void handle(DisableIOTraceResponse response) {
        // nothing to do
    }

    public void handle(FileOpenEvent event) {
        currentFileOpenEvent = event;

        // Recording the name here lets later read, write and close events on this descriptor be
        // named and filtered.
        fd2Filename.put(event.getFd(), event.getFilename());

        // Live opens with thread index 0 and stack trace index 0 count as synthetic only once the
        // initial array is exhausted or was never present. During replay the array is non-null,
        // and replayed opens are counted through initiallyOpenedFilesIndex instead.
        if (initiallyOpenedFiles == null && event.getThreadIndex() == 0 && event.getStackTraceIndex() == 0) {
            ++syntheticOpenEventsCount;
        }
    }

    public void handle(FileNotFoundEvent event) {
        // nothing to do
    }

    public void handle(FileReadEvent event) {
        currentFileReadEvent = event;
    }

    public void handle(FileWriteEvent event) {
        currentFileWriteEvent = event;
    }

    public void handle(FileCloseEvent event) {
        currentFileCloseEvent = event;
    }

    private boolean appliesFileFilter(UTF8String filename, long fileId) {
        return fileFilter == null || fileFilter.applies(filename, fileId);
    }
    
    /**
     * Takes the id from the open, read, write or close event in that order (-1 if none) and gives
     * it a dense index; for example ids 42, 17, 42 get indices 0, 1, 0.
     */
    private void updateFileId() {
        long id = -1;

        if (currentFileOpenEvent != null) {
            id = currentFileOpenEvent.getId();
        } else if (currentFileReadEvent != null) {
            id = currentFileReadEvent.getId();
        } else if (currentFileWriteEvent != null) {
            id = currentFileWriteEvent.getId();
        } else if (currentFileCloseEvent != null) {
            id = currentFileCloseEvent.getId();
        }

        Long indexObj = id2Index.get(id);

        if (indexObj == null) {
            indexObj = nextIndex++;
            id2Index.put(id, indexObj);
        }

        long index = indexObj;

        currentFileId = new FileId(id, index);
    }
    
    /**
     * @return the latest read file open event or <code>null</code> if the current event
     * is no file open event
     */
    public FileOpenEvent getFileOpenEvent() {
        return currentFileOpenEvent;
    }
    /**
     * @return the latest read file close event or <code>null</code> if the current event
     * is no file close event
     */
    public FileCloseEvent getFileCloseEvent() {
        return currentFileCloseEvent;
    }

    
    public int getNrOfSyntheticOpenEvents() {
        // Sums replayed initial opens and later live synthetic opens, and max hides the -1 before
        // the first step. Example: 3 files open at session start and 2 live opens with thread and
        // stack index 0 give 5.
        return Math.max(0, initiallyOpenedFilesIndex) + syntheticOpenEventsCount;
    }
    
    /** Reads the initial file open events, i.e. files which are open at the begin of the 
     * profiling session
     * @return <code>true</code> if a file open event was read, <code>false</code> otherwise
     */
    private boolean readNextInitialEvent() {
        // Index -1 means the initial opens have not been fetched yet. The fetch happens lazily on
        // the first step, after which the index is never negative again.
        if (initiallyOpenedFilesIndex < 0) {
            assert initiallyOpenedFiles == null;
            initiallyOpenedFiles = reader.getFileManager().getOpenEvents();
            initiallyOpenedFilesIndex = 0;
        }
        assert initiallyOpenedFilesIndex >= 0;
        if (initiallyOpenedFiles == null) {
            return false;
        }
        // An empty array also ends up here at once and returns false.
        if (initiallyOpenedFilesIndex >= initiallyOpenedFiles.length) {
            initiallyOpenedFiles = null; // we delete this instance in order to perform the synthetic events check only once
            return false;
        }
        // Replays through the same handler as live events, so the descriptor map is filled and the
        // event becomes the current open. The post-increment also serves as the count of replayed
        // synthetic opens.
        handle(initiallyOpenedFiles[initiallyOpenedFilesIndex++]);
        return true;
    }
    
    /**
     * Does the event belongs to the initially opened files?
     * @param event a file open event
     * @return <code>true</code> in this case, <code>false</code> otherwise
     */
    private boolean isSynthetic(FileOpenEvent event) {
        // While the initial array is non-null, which lasts through the step that replays its last
        // element, every open is synthetic. Afterwards only opens with thread index 0 and stack
        // trace index 0 are synthetic.
        return initiallyOpenedFiles != null || (event.getThreadIndex() == 0 && event.getStackTraceIndex() == 0); 
    }
    
    /**
     * @return the progress reporter
     */
    public ProgressReporter getReporter() {
        return reporter;
    }
    

}
