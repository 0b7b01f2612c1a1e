/*
 * Keeps a sparse index into a GC snapshot's event stream, so single GCs and time ranges can be
 * found without reading every packet from the start. create walks all packets once and records a
 * bookmark at selected GC statistic packets, spaced by about BOOKMARK_READ_BYTES_DISTANCE read
 * bytes, together with that GC's timestamp and gc number. The three collections are parallel, so
 * index i of each describes the same bookmark. Lookups pick the nearest bookmark by gc number or
 * time and read forward from it. write and the reading constructor persist the index in the same
 * layout.
 */
package com.sap.jvm.profiling.snapshot.impl.gc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.gc.GcSnapshot;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticAccessor;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.pair.LongPair;

import java.io.IOException;
import java.util.ArrayList;

public class GcStatisticAccessorImpl extends AbstractResource implements GcStatisticAccessor {

    /** the maximal distance between two bookmarks in bytes */
    private static final int BOOKMARK_READ_BYTES_DISTANCE = 256 * 1024;

    private static final int VERSION = 0;

    /**
     * All three collections grow together; the lookups below treat gc numbers and timestamps as
     * ascending with the index.
     */
    private final ArrayList<Bookmark> bookmarks;
    private final SplitArray64 bookmarkTimes;
    private final SplitArray64 bookmarkIndices;

    private GcStatisticAccessorImpl(ResourceName name) {
        super(name);

        bookmarks = new ArrayList<Bookmark>();
        bookmarkIndices = new SplitArray64();
        bookmarkTimes = new SplitArray64();
    }

    /**
     * Reads the layout write produces: version, bookmark count, then for each bookmark the
     * bookmark itself, its timestamp and its gc number.
     */
    public GcStatisticAccessorImpl(ResourceReader input, ResourceName name, ProgressReporter reporter) throws IOException {
        super(name);

        input.readVersion(VERSION);

        int nrOfBookmarks = input.readInt32();

        bookmarks = new ArrayList<Bookmark>(nrOfBookmarks);
        bookmarkIndices = new SplitArray64(nrOfBookmarks);
        bookmarkTimes = new SplitArray64(nrOfBookmarks);

        ProfilingSession session = name.getSession();

        for (int i = 0; i < nrOfBookmarks; i++) {
            bookmarks.add(session.readBookmark(input));
            bookmarkTimes.set(i, input.readInt64());
            bookmarkIndices.set(i, input.readInt64());
        }
    }

    public static GcStatisticAccessorImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        // The name ends in the accessor element, so stripping it yields the owning snapshot's
        // name.
        ResourceName snapshotName = name.stripLastElement();

        GcSnapshot snapshot = (GcSnapshot)SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(snapshotName);

        ProfilingReader reader = snapshot.getEventReader(reporter);

        GcStatisticAccessorImpl result = new GcStatisticAccessorImpl(name);

        try {
            reporter.setWork(I18n._s("Creating the gc statistic accessor ... (<%> %)"), reader.getNrOfPacketsToRead());
            long lastReadForBookmark = 0;
            long lastReadForStatistic = 0;
            Bookmark lastGcBookmark = null;
            GcStatistic lastStatistic = null;

            for (ProfilingPacket packet; ((packet = reader.nextPacket()) != null);) {
                reporter.reportNextOrThrow();
                if (packet instanceof GcStatistic) {
                    GcStatistic statistic = (GcStatistic)packet;
                    boolean getBoomark = result.bookmarks.isEmpty(); // Always create a bookmark for the first GC

                    if (!getBoomark) {
                        // Both distances are counted in bytes read so far, measured after the
                        // current packet; equal distances mean the previous GC already holds the
                        // last bookmark.
                        long bytesSinceLastBookmark = reader.getNrOfReadBytes() - lastReadForBookmark;
                        long bytesSinceLastGc = reader.getNrOfReadBytes() - lastReadForStatistic;

                        // if there are no packets between two successive bookmarks then it's ok
                        // to create the bookmark for the concrete GC in a later stage
                        // and increase the distance by writing backwards a bookmark
                        // for the previous GC
                        if (bytesSinceLastGc > BOOKMARK_READ_BYTES_DISTANCE && bytesSinceLastBookmark != bytesSinceLastGc) {
                            // Example with read-byte counts: first GC bookmarked at 10K, the next
                            // GC at 200K, then one at 500K. At the third, 300K have passed since
                            // the previous GC (more than the 256K limit) and 490K since the last
                            // bookmark, so the GC at 200K is bookmarked here. Measured from it,
                            // 300K still exceed the limit, so the current GC gets a bookmark too.
                            result.bookmarks.add(lastGcBookmark);
                            // bookmarkTimes grows by resize and set while bookmarkIndices appends,
                            // so both stay as long as bookmarks.
                            result.bookmarkTimes.resize( result.bookmarkTimes.size() + 1);
                            result.bookmarkTimes.set(result.bookmarkTimes.size() - 1, lastStatistic.getTimestamp());
                            result.bookmarkIndices.add(lastStatistic.getGcNr());
                            lastReadForBookmark = lastReadForStatistic;
                            bytesSinceLastBookmark = reader.getNrOfReadBytes() - lastReadForBookmark;
                        }

                        if (bytesSinceLastBookmark > BOOKMARK_READ_BYTES_DISTANCE) {
                            getBoomark = true;
                        }
                    }

                    // Remembers this GC's bookmark, byte count and statistic, which the next GC
                    // may turn into a backwards bookmark.
                    lastGcBookmark = reader.createBookmark();
                    lastReadForStatistic = reader.getNrOfReadBytes();
                    lastStatistic = statistic;


                    if (getBoomark) {
                        result.bookmarks.add(lastGcBookmark);
                        result.bookmarkTimes.resize( result.bookmarkTimes.size() + 1);
                        result.bookmarkTimes.set(result.bookmarkTimes.size() - 1, statistic.getTimestamp());
                        result.bookmarkIndices.add(statistic.getGcNr());
                        lastReadForBookmark = reader.getNrOfReadBytes();
                    }
                }
            }
        } finally {
            // The reader is closed even when the loop exits by an exception.
            reader.close();
        }

        return result;
    }

    @Override
    public GcStatistic getGcStatistic(Snapshot snapshot, long gcId) {
        ProgressReporter reporter = new ProgressReporter();
        // Picks the last bookmark whose gc number is at most gcId, or the first when gcId is lower
        // than all: for bookmark numbers {1, 40, 90} and gcId 55 the loop stops at i = 2 and reads
        // from bookmark 1.
        int nrOfBookmarks = (int) bookmarkIndices.size();
        if ( nrOfBookmarks > 0 ) {
            int bookmarkIndex = nrOfBookmarks - 1;

            for (int i = 1; i < nrOfBookmarks; i++) {
                if (gcId < bookmarkIndices.get(i)) {
                    bookmarkIndex = i - 1;
                    break;
                }
            }
            Bookmark bookmark = bookmarks.get(bookmarkIndex);
            ProfilingReader snapshotReader = null;
            try {
                snapshotReader = snapshot.getEventReader(reporter, bookmark);
                // Returns the matching statistic, or null once a higher gc number shows the id is
                // absent; a read error is logged and also yields null.
                for (ProfilingPacket packet; ((packet = snapshotReader.nextPacket()) != null);) {
                    if (packet instanceof GcStatistic) {
                        GcStatistic statistic = (GcStatistic) packet;
                        if ( statistic.getGcNr() == gcId ) {
                            return statistic;
                        } else if ( statistic.getGcNr() > gcId ) {
                            return null;
                        }
                    }
                }
            } catch (IOException e) {
                Trace.warn(e, "Error reading packets");
            } finally {
                if (snapshotReader != null) {
                    snapshotReader.close();
                }
                reporter.finish();
            }
        }
        return null;
    }

    @Override
    public LongPair getGcRangeIds(long fromTime, long toTime) {
        // use the cached bookmark and read appropriate bookmarks from it
        int nrOfBookmarks = bookmarks.size();
        // (-1, -1) is returned when there are no bookmarks or when reading fails.
        LongPair result = new LongPair(-1, -1);

        if (nrOfBookmarks == 0) {
            return result;
        }

        // startIndex ends at the last bookmark with a timestamp at most fromTime, or 0 when all
        // are later; endIndex works likewise for toTime, and is the last bookmark when toTime lies
        // beyond every bookmark.
        int startIndex = nrOfBookmarks - 1;
        int endIndex = nrOfBookmarks -1;

        for (int i = 0; i < nrOfBookmarks; i++) {
            if (bookmarkTimes.get(i) > fromTime) {
                startIndex = Math.max(0, i - 1);
                break;
            }
        }

        if ( bookmarkTimes.get( nrOfBookmarks - 1 ) >= toTime ) {
            for (int i = 0; i < nrOfBookmarks; i++) {
                if (bookmarkTimes.get(i) > toTime) {
                    endIndex = Math.max(0, i - 1);
                    break;
                }
            }
        } else {
            endIndex = nrOfBookmarks - 1;
        }

        Bookmark startBookmark = bookmarks.get(startIndex);
        Bookmark endBookmark = bookmarks.get(endIndex);
        long start = bookmarkIndices.get(startIndex);
        long end = bookmarkIndices.get(endIndex);

        ResourceName name = getResourceName();
        Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name.stripLastElement());
        ProgressReporter reporter = new ProgressReporter();

        ProfilingReader snapshotReader = null;
        try {

            // Reads forward from the start bookmark only when its time is before fromTime and the
            // following bookmark is missing, is not the very next gc number, or is not after
            // fromTime; each GC read with a timestamp before fromTime advances start by one.
            if (bookmarkTimes.get(startIndex) < fromTime
                    && (startIndex + 1 >= nrOfBookmarks 
                    || (bookmarkIndices.get(startIndex) + 1) != bookmarkIndices.get(startIndex + 1) 
                    || (bookmarkTimes.get(startIndex + 1) <= fromTime))) {
                snapshotReader = snapshot.getEventReader(reporter, startBookmark);

                for (ProfilingPacket packet; ((packet = snapshotReader.nextPacket()) != null);) {
                    if (packet instanceof GcStatistic) {
                        GcStatistic event = (GcStatistic) packet;
                        if (event.getTimestamp() >= fromTime) {
                            break;
                        }
                        start += 1;
                    }
                }
                snapshotReader.close();
                snapshotReader = null;
            }
            // The end side does the same for toTime, counting each GC with a timestamp at most
            // toTime; when the next bookmark is the very next GC and lies after toTime, end
            // advances by one without reading. Example: bookmark numbers {10, 11}, times {100,
            // 200}, toTime 150 gives endIndex 0 and end 11.
            if ( bookmarkTimes.get(endIndex) < toTime ) {
                if (endIndex + 1 >= nrOfBookmarks 
                        || (bookmarkIndices.get(endIndex) + 1) != bookmarkIndices.get(endIndex + 1) 
                        || (bookmarkTimes.get(endIndex + 1) <= toTime)) {
                    snapshotReader = snapshot.getEventReader(reporter, endBookmark);
                    for (ProfilingPacket packet; ((packet = snapshotReader.nextPacket()) != null);) {
                        if (packet instanceof GcStatistic) {
                            GcStatistic event = (GcStatistic) packet;
                            if (event.getTimestamp() > toTime) {
                                break;
                            }
                            end += 1;
                        }
                    }
                } else {
                    end += 1;
                }
            }
            // end is never below start, so a range holding no GCs yields equal values.
            end = Math.max(start, end);
            result = new LongPair(start, end);
        } catch (IOException e) {
            Trace.warn(e, "Error reading gc statistic");
        } finally {
            if (snapshotReader != null) {
                snapshotReader.close();
            }
            reporter.finish();
        }

        return result;
    }

    @Override
    public boolean isModifiable() {
        return false;
    }

    @Override
    public void write(ResourceWriter output, ProgressReporter reporter) throws IOException {
        // Writes the layout the reading constructor reads back; calculateWriteWork counts one work
        // unit per bookmark written here.
        output.writeVersion(VERSION);
        output.writeInt32(bookmarks.size());

        for (int i = 0; i < bookmarks.size(); i++) {
            bookmarks.get(i).write(output);
            output.writeInt64(bookmarkTimes.get(i));
            output.writeInt64(bookmarkIndices.get(i));
        }
    }

    @Override
    public long calculateWriteWork() {
        return bookmarks.size();
    }

    public ResourceName[] getDependents() {
        return new ResourceName[0];
    }

}
