/*
 * Maps a time range of a snapshot to a range of event counts through a table file of (timestamp,
 * number of events read) pairs, 16 bytes each. The table is built from heartbeat and GC events in
 * reading order. Every 4096th timestamp is kept in memory as a supporting point, so a lookup scans
 * only from a nearby block of the file. write serialises the header, the supporting points and the
 * raw table, and the ResourceReader constructor reads them back in the same order and restores the
 * table file.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.event.HeartBeatEvent;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcStatistic;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.util.TimestampToBookmarkConverter;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.pair.LongPair;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TimestampToBookmarkConverterImpl extends AbstractResource implements
        TimestampToBookmarkConverter {

    /**
     * Field initialisers run after super(name) returns, so getFileName can already use the
     * resource name.
     */
    private final File filename = getFileName();
    /**
     * Base-two log of the block size; 12 gives one supporting point every 4096 entries.
     */
    private final int supportingPointLog;
    private final long[] supportingPoints;
    private final int size;
    /**
     * Total packets read when the table was built; used as the end bookmark when the table is
     * empty.
     */
    private long lastPacketNr;
    private static final int VERSION = 0;

    protected TimestampToBookmarkConverterImpl(ResourceName name, ProgressReporter reporter) throws IOException {
        super(name);
        Snapshot snapshot = SnapshotResourceManagerFactory.get(name.getSession()).getSnapshot(name);
        this.supportingPointLog = 12;
        Creator creator = new Creator(filename, 1 << supportingPointLog);
        ProfilingReader reader = snapshot.getEventReader(reporter);
        try {
            ProfilingPacket packet;
            while ((packet = reader.nextPacket()) != null) {
                if (packet instanceof HeartBeatEvent) {
                    // Stores how many events the reader has read at this point, taken from a fresh
                    // bookmark.
                    creator.add(((HeartBeatEvent) packet).getTimeMillis(), reader.createBookmark().getNrOfReadEvents());
                } else if (packet instanceof GcStatistic) {
                    GcStatistic gc = (GcStatistic) packet;
                    // A GC entry is keyed by its timestamp plus its duration divided by 1000 with
                    // integer division, e.g. 5000 and 2500 give 5002.
                    long timeStamp = gc.getTimestamp() + gc.getDuration() / 1000;
                    creator.add(timeStamp, reader.createBookmark().getNrOfReadEvents());
                }
            }
        } finally {
            reader.close();
        }
        // getSupportingPoints also closes the table stream, so the file is complete before any
        // lookup reads it.
        this.supportingPoints = creator.getSupportingPoints();
        this.size = creator.getSize();
        this.lastPacketNr = reader.getNrOfReadPackets();
    }

    public TimestampToBookmarkConverterImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
        super(name);
        reader.readVersion(VERSION);
        this.size = reader.readInt32();
        this.lastPacketNr = reader.readInt64();
        this.supportingPointLog = reader.readInt32();
        // Registers the work figure that write stored as the amount of progress to expect while
        // reading.
        reporter.addWork(I18n._s("Reading the time series"), reader.readInt64());
        this.supportingPoints = new long[reader.readInt32()];
        for (int i = 0; i < supportingPoints.length; i++) {
            supportingPoints[i] = reader.readInt64();
        }
        // Byte length of the table, copied into the local file in chunks of at most 8192 bytes.
        long left = reader.readInt64();
        RandomAccessFile file = new RandomAccessFile(filename, "rw");
        byte[] buffer = new byte[8192];
        try {
            while (left > 0) {
                int toRead = (int) Math.min(buffer.length, left);
                reporter.reportWorkOrThrow(toRead);
                reader.readBytes(buffer, 0, toRead);
                file.write(buffer, 0, toRead);
                left -= toRead;
            }
        } finally {
            file.close();
        }
    }

    public static TimestampToBookmarkConverterImpl create(ResourceName name, ProgressReporter reporter) throws IOException {
        return new TimestampToBookmarkConverterImpl(name, reporter);
    }

    public LongPair getBookmarks(long startTimestamp, long endTimestamp) {
        assert startTimestamp <= endTimestamp;
        // With an empty table the whole event range is returned, from 0 to the last packet number.
        if (size == 0) {
            return new LongPair(0, lastPacketNr);
        }

        int pos;
        // Finds the last block whose first timestamp is at most startTimestamp; pos ends at -1
        // when even the first supporting point is later.
        for (pos = supportingPoints.length - 1; pos >= 0; pos--) {
            if (supportingPoints[pos] <= startTimestamp) {
                break;
            }
        }
        // Stepping back one block means that, when a block's first timestamp equals
        // startTimestamp, earlier entries with that same timestamp in the preceding block are
        // still scanned; the max keeps pos at 0 or above.
        pos = Math.max(0, pos - 1);

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(filename, "r");

            // Get the start point
            int index = pos * (1 << supportingPointLog);
            // Each entry is two longs, so entry number index starts at byte index * 16.
            file.seek((long) index * (Long.SIZE / Byte.SIZE + Long.SIZE / Byte.SIZE));

            long start = 0;
            // start becomes the packet number of the last entry not after startTimestamp, stopping
            // at the first exact match, and stays 0 if the first scanned entry is already later.
            // With entries (10,5), (20,9), (30,14), a start of 20 or 25 gives 9 and a start of 5
            // gives 0. The break relies on entries being in nondecreasing time order.
            while (index < size) {
                long ts = file.readLong();
                long packetNr = file.readLong();

                if (ts > startTimestamp) {
                    break;
                }

                start = packetNr;
                index++;

                if (ts == startTimestamp) {
                    break;
                }
            }

            // Get end point
            while (pos < supportingPoints.length) {
                if (endTimestamp < supportingPoints[pos]) {
                    break;
                }
                pos++;
            }
            long end = -1;
            // Back to the last block starting at or before endTimestamp, or to block 0.
            pos = Math.max(0, pos - 1);

            index = pos * (1 << supportingPointLog);
            file.seek((long) index * (Long.SIZE / Byte.SIZE + Long.SIZE / Byte.SIZE));
            // end becomes the packet number of the last entry not after endTimestamp, or -1 if
            // there is none; with the entries above, an end of 25 gives 9.
            while (index < size) {
                long ts = file.readLong();
                long packetNr = file.readLong();

                if (ts > endTimestamp) {
                    break;
                }

                end = packetNr;
                index++;
            }

            return new LongPair(start, end);

        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            if (file != null) {
                try {
                    file.close();
                } catch (IOException e) {
                    Trace.warn(e, "Could not close file");
                }
            }
        }
    }

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
        // The field order here must match the ResourceReader constructor exactly.
        writer.writeVersion(VERSION);
        writer.writeInt32(this.size);
        writer.writeInt64(lastPacketNr);
        writer.writeInt32(this.supportingPointLog);
        writer.writeInt64(calculateWriteWork());
        writer.writeInt32(supportingPoints.length);
        for (int i = 0; i < supportingPoints.length; i++) {
            writer.writeInt64(supportingPoints[i]);
        }
        long left = filename.length();
        // Each of the size entries holds two longs, so the table is 16 * size bytes long.
        assert left == 2L * Long.SIZE / Byte.SIZE * this.size;
        writer.writeInt64(left);
        RandomAccessFile file = new RandomAccessFile(filename, "r");
        try {
            byte[] buffer = new byte[8192];
            while (left > 0) {
                int toRead = (int) Math.min(buffer.length, left);
                reporter.reportWorkOrThrow(toRead);
                file.readFully(buffer, 0, toRead);
                writer.writeBytes(buffer, 0, toRead);
                left -= toRead;
            }
        } finally {
            file.close();
        }
    }

    public long calculateWriteWork() {
        // Progress units: one per supporting point plus one per table byte.
        return supportingPoints.length + filename.length();
    }

    private File getFileName() {
        ResourceManager manager = getResourceName().getResourceManager();
        String prefix = manager.getAddonPrefix(getResourceName());
        return new File(prefix + ".dat");
    }

    public boolean isModifiable() {
        return false;
    }

    public ResourceName[] getDependents() {
        return null;
    }

    /**
     * Streams table entries to the file while recording each supportingPointDistance-th timestamp.
     * getSupportingPoints closes the stream, so it must come after the last add.
     */
    private static class Creator {
        private int left;
        private DataOutputStream dos;
        private final SplitArray64 supportingPoints;
        private int size;
        private final int supportingPointDistance;
        public Creator(File filename, int supportingPointDistance) throws IOException {
            this.dos = new DataOutputStream(new BufferedOutputStream(
                    new FileOutputStream(filename)));
            this.supportingPointDistance = supportingPointDistance;
            this.supportingPoints = new SplitArray64();
            this.left = 0;
        }

        public void add(long timeStamp, long packeteNr) throws IOException {
            this.dos.writeLong(timeStamp);
            this.dos.writeLong(packeteNr);

            // left counts down from the block size, so entries 0, 4096, 8192 and so on become
            // supporting points; 5000 entries give two points and a size of 5000.
            if (left == 0) {
                this.supportingPoints.resize(this.supportingPoints.size() + 1);
                this.supportingPoints.set(this.supportingPoints.size() - 1, timeStamp);
                left = supportingPointDistance;
            }
            left--;
            size++;
        }

        public int getSize() {
            return size;
        }

        public long[] getSupportingPoints() throws IOException {
            long[] result = new long[(int) this.supportingPoints.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = this.supportingPoints.get(i);
            }
            this.dos.close();
            return result;
        }
    }

}
