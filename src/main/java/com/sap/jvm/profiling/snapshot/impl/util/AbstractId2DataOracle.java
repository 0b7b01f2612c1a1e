/*
 * Builds and reads a per-snapshot lookup file that maps numeric ids to values. On first use, the
 * snapshot's event packets are streamed through a subclass-supplied Creator, which appends
 * serialized entries to a temporary data file and records each entry's start position in an index
 * file of longs. The index is then walked slot by slot, and each entry is copied into an add-on
 * file headed by the entry count. When the add-on already exists, construction only reads that
 * count. Readers from getReader stream the add-on forward, either consuming it once or caching
 * entries until they are released with finished.
 */
package com.sap.jvm.profiling.snapshot.impl.util;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.InputStreamResourceReader;
import com.sap.jvm.profiling.resource.OutputStreamResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManager;
import com.sap.jvm.profiling.snapshot.SnapshotResourceManagerFactory;
import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class AbstractId2DataOracle<Value> extends AbstractResource implements
        SnapshotResource
{
    /**
     * The current serialization version of this adapter. 
     */
    private final static int VERSION = 0;
    
    /**
     * Polled on every iteration of the building loop before the snapshot's event reader; returning
     * null only means it has no packet this time, so the event reader is asked instead.
     */
    public interface AdditionalPacketReader
    {
        public ProfilingPacket next() throws IOException;
    }
    
    private final String temporaryIndexFilePrefix;
    private final String temporaryDataFilePrefix;
    /**
     * Number of entries in the add-on file, either read from its header or counted while building
     * it.
     */
    private final long entries;
    /**
     * Selects which DataReader getReader hands out; write stores it as code 0, 1 or 2, and the
     * deserializing constructor decodes the same codes.
     */
    private final ReadingPolicy policy;

    public enum ReadingPolicy
    {
        /**
         * Forward-only reader holding one entry at a time; it needs non-decreasing ids.
         */
        SIMPLE_READER,
        /**
         * Keeps every entry read in memory, so ids up to the largest read can be asked again until
         * finished releases them.
         */
        CACHING_READER,
        /**
         * Runs both other readers side by side and throws when they disagree.
         */
        VALIDATING_READER
    };

    /**
     * Used when the resource is first created. If the add-on file already exists, only its leading
     * entry count is read. Otherwise the whole add-on is built from the snapshot's events, which
     * is the only path that uses the reporter.
     */
    public AbstractId2DataOracle(ResourceName name,
                                 ProgressReporter reporter,
                                 String indexPrefix,
                                 String dataPrefix,
                                 ReadingPolicy readingPolicy) throws IOException
    {
        super(name);
        this.temporaryIndexFilePrefix = indexPrefix;
        this.temporaryDataFilePrefix = dataPrefix;
        if (new File(name.getResourceManager().getAddonPrefix(name)).exists()) {
            InputStreamResourceReader reader = new InputStreamResourceReader(new FileInputStream(name.getResourceManager().getAddonPrefix(name)), name.getSession());
            entries = reader.readInt64();
            reader.close();
        } else {
            entries = createOracle(name, reporter);
        }
        policy = readingPolicy;
    }

    /**
     * Deserializing constructor that reads the fields in the order write stores them: version,
     * 64-bit entry count, 8-bit policy code. If the add-on file no longer exists, it is rebuilt,
     * and a rebuild that yields a different count than the stored one fails with IOException.
     */
    public AbstractId2DataOracle(ResourceReader reader,
                                 ResourceName name,
                                 ProgressReporter reporter,
                                 String indexPrefix,
                                 String dataPrefix) throws IOException
    {
        super(name);
        this.temporaryIndexFilePrefix = indexPrefix;
        this.temporaryDataFilePrefix = dataPrefix;
        reader.readVersion(VERSION);
        // One unit of work, reported after the count is read; a rebuild adds its own work on top.
        reporter.setWork(getMessages()[1], 1);

        /* Read number of entries */
        long readEntries = reader.readInt64();
        reporter.reportNextOrThrow();
        
        /* Read reader policy */
        int readingPolicy = reader.readInt8();
        assert readingPolicy == 0 || readingPolicy == 1 || readingPolicy == 2;
        // Decodes the codes written by write; any other value fails here even when assertions are
        // disabled.
        switch (readingPolicy) {
        case 0: policy = AbstractId2DataOracle.ReadingPolicy.SIMPLE_READER; break;
        case 1: policy = AbstractId2DataOracle.ReadingPolicy.CACHING_READER; break;
        case 2: policy = AbstractId2DataOracle.ReadingPolicy.VALIDATING_READER; break;
        default: throw new IllegalStateException("Invalid reading policy: " + readingPolicy);
        }
        
        if (!new File(name.getResourceManager().getAddonPrefix(name)).exists()) {
            long createdEntries = createOracle(name, reporter);
            if (createdEntries != readEntries) {
                throw new IOException("Inconsistent number of entries: " + readEntries + " vs. " + createdEntries);
            }
        }
        entries = readEntries;
    }

    /**
     * Builds the add-on and returns its entry count. Phase one feeds every packet to the Creator.
     * Phase two copies entries into the add-on in index-slot order, so the add-on follows the slot
     * order the Creator allocated rather than the order the data was written. Both readers assert
     * that ids grow along that order.
     */
    private long createOracle(ResourceName name,
                              ProgressReporter reporter) throws IOException
    {
        SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(name.getSession());
        Snapshot snapshot = manager.getSnapshot(name);

        /* Read and process all events */
        ProfilingReader reader = snapshot.getEventReader(reporter);
        // Progress is first sized by the number of packets; the copy phase adds its own units once
        // the entry count is known.
        reporter.addWork(getMessages()[0], reader.getNrOfPacketsToRead());

        /* Initialize temporary files and output streams */
        ResourceManager resourceManager = name.getResourceManager();
        File indexFile = resourceManager.createTemporaryFile(temporaryIndexFilePrefix, null);
        File dataFile = resourceManager.createTemporaryFile(temporaryDataFilePrefix, null);
        // Index addressed by slot number; each slot holds the data-writer position where an entry
        // starts, or -1 for a slot reserved but not yet filled.
        LongWriteRandomAccessFile index = new LongWriteRandomAccessFile(indexFile);
        BufferedOutputStream dataRaw = new BufferedOutputStream(new FileOutputStream(dataFile));
        OutputStreamResourceWriter data = new OutputStreamResourceWriter(dataRaw, name.getSession());
        
        Creator creator = getCreator(data, index);
        AdditionalPacketReader addReader = getAdditionalReader(reader);
        
        try {
            ProfilingPacket packet;
            while (true) {
                // The additional reader is asked first on every iteration, so its packets are
                // handled before any further event packet. The loop ends only when both return
                // null in the same iteration.
                if ((packet = addReader.next()) == null) {
                    if ((packet = reader.nextPacket()) == null) {
                        break;
                    }
                }
                reporter.reportNextOrThrow();
                creator.handle(packet);
            }
        } finally {
            // The event reader is closed even when a packet handler throws.
            reader.close();
        }
        
        // finish lets the Creator write data for ids that still hold reserved slots, so it must
        // run before the slot count is taken and the index is closed.
        creator.finish();
        long localEntries = creator.getIndexCount();
        // One unit per entry for the copy loop below.
        reporter.addToMaximumWork(localEntries);
        
        // Every slot, reserved or appended, increments indexCount and occupies the next slot
        // position, so the count equals the index size.
        assert localEntries == index.size();
        
        /* Close streams */
        index.close();
        // Both writers must be closed before the files are reopened: index values reach disk only
        // when their cache lines are flushed on close, and the data stream is buffered.
        data.close();

        /* Reopen the streams */
        DataInputStream indexIn = new DataInputStream(new BufferedInputStream(new FileInputStream(indexFile)));
        // Seekable input, because index slots can point into the data file in any order.
        CachedSeekableFileInputStream dataInRaw = new CachedSeekableFileInputStream(dataFile);
        InputStreamResourceReader dataIn = new InputStreamResourceReader(dataInRaw, name.getSession());

        /* Validate that the add-on does not exists */
        assert (!new File(resourceManager.getAddonPrefix(name)).exists());

        /* Open the add-on */
        String addonPrefix = resourceManager.getAddonPrefix(name);
        // The add-on is written under a .tmp name and renamed only after every entry is copied, so
        // the name the constructors test for existence appears only once the copy is finished.
        String tmpAddonPrefix = addonPrefix + ".tmp";
        BufferedOutputStream outRaw = new BufferedOutputStream(new FileOutputStream(tmpAddonPrefix));
        OutputStreamResourceWriter out = new OutputStreamResourceWriter(outRaw, name.getSession());
        
        /* Write to the add-on */
        out.writeInt64(localEntries);
        // One entry per slot: read the slot value, seek the data file there, decode the entry and
        // re-encode it into the add-on. Example: if slot 0 holds 120 and slot 1 holds 0, the entry
        // that starts at position 120 is written first, and the entry at 0 is written second.
        for (long remaining = localEntries; remaining > 0; remaining--) {
            
            /* Read the next index */
            long readIndex = indexIn.readLong();
            
            /* Seek the data file accordingly */
            dataInRaw.seek(readIndex);
            
            /* Read and re-write the data */
            Entry<Value> entry = readData(dataIn);
            writeData(out, entry);  
            
            reporter.reportNextOrThrow();
        }
        out.close();
       
        /* Close all input streams */
        indexIn.close();
        dataInRaw.close();
        
        /* Delete temporary files */
        indexFile.delete();
        dataFile.delete();
        
        /* Rename the temporary add-on */
        new File(tmpAddonPrefix).renameTo(new File(addonPrefix));
        
        return localEntries;
    }
    
    /**
     * Gets a data reader that can be used to access the data.
     * @param session The relevant session.
     * @return The requested reader.
     * @throws IOException Thrown in case of any error.
     */
    
    public DataReader<Value> getReader(ProfilingSession session) throws IOException
    {
        // Each reader opens its own stream on the add-on file, so every returned reader must be
        // closed.
        switch (policy) {
        case SIMPLE_READER: return new SimpleDataReader(session);
        case CACHING_READER: return new CachingDataReader(session);
        case VALIDATING_READER: return new ValidatingDataReader(session);
        default: throw new IllegalStateException("Invalid reading policy");
        }
    }
    
    /**
     * Gets an additional reader whose packets are handled before those of
     * the original reader.
     * @param reader The original reader.
     * @return The new reader that should be used.
     */

    protected AdditionalPacketReader getAdditionalReader(ProfilingReader reader)
    {
        // By default no extra packets are supplied, so only the event reader's packets are
        // handled.
        return new AdditionalPacketReader() {
            public ProfilingPacket next() throws IOException
            {
                return null;
            }
        };
    }
    
    /**
     * Gets the creator to be used to build the relevant index.
     * @param data The output as required by the implementation.
     * @param index The index stream to be used while the data is processed.
     * @return The creator to be used.
     */
    
    protected abstract Creator getCreator(OutputStreamResourceWriter data,
                                          LongWriteRandomAccessFile index);
    
    /**
     * Receives every packet during building and writes entry data plus index slots. handle records
     * the data writer's position before each packet, so writeIndex stores where that packet's data
     * begins. createDummyIndex reserves a slot for an id whose data comes later, and finish drives
     * finishImpl for every id still reserved.
     */
    public abstract class Creator
    {
        private final OutputStreamResourceWriter writer;
        private final LongWriteRandomAccessFile index;
        /**
         * Data-writer position that writeIndex stores; refreshed before each handleImpl and each
         * finishImpl call.
         */
        private long offset;
        /**
         * Reserved slot number per id, held from createDummyIndex until writeIndex fills the slot
         * and removes the entry.
         */
        private final Map<Long, Long> indexOffsets = new HashMap<Long, Long>();
        /**
         * Number of slots handed out, counting both reserved and directly appended ones.
         */
        private long indexCount = 0;
        
        public Creator(OutputStreamResourceWriter writer, LongWriteRandomAccessFile index)
        {
            this.writer = writer;
            this.index = index;
        }
        
        public final void handle(ProfilingPacket packet) throws IOException
        {
            assert writer.written() != Integer.MAX_VALUE;
            
            offset = writer.written();
            handleImpl(packet);
        }
        
        protected abstract void handleImpl(ProfilingPacket packet) throws IOException;
        
        public final void finish() throws IOException
        {
            prepareForFinish();

            /* Write all data that has been prepared into the final stream */
            Long[] ids = indexOffsets.keySet().toArray(new Long[indexOffsets.size()]);
            for (long id : ids) {

                /* Set the offset so the writeIndex remove uses the correct offset */
                offset = writer.written();
                finishImpl(id);
            }
        }
        
        protected abstract void finishImpl(long id) throws IOException;
        
        protected abstract void prepareForFinish();
        
        protected void writeValue(Entry<Value> data) throws IOException
        {
            AbstractId2DataOracle.this.writeData(writer, data);
        }

        /**
         * Fills the reserved slot of id if there is one; otherwise it appends a new slot at
         * index.size(). Example: with slots 0 and 1 used and id 7 unreserved, the current offset
         * goes into slot 2 and indexCount goes from 2 to 3. A later writeIndex(7) appends again,
         * because nothing is reserved for it.
         */
        public void writeIndex(long id) throws IOException
        {
            Long indexOffsetLong = indexOffsets.remove(id);
            long indexOffset;
            if (indexOffsetLong != null) {
                indexOffset = indexOffsetLong.longValue();
            } else {
                indexOffset = index.size();
                indexCount++;
            }

            index.write(indexOffset, offset);
        }

       /**
        * Fixes the slot, and so the add-on position, of id now, even though its data is written
        * later through writeIndex. Only one pending reservation per id is allowed, which is
        * asserted.
        */
       public void createDummyIndex(long id) throws IOException
        {
            long indexOffset = index.size();
            
            /* Reserve the index slot with -1L; writeIndex fills in the real offset later */
            index.write(indexOffset, -1L);
            
            assert indexOffsets.get(id) == null;
            indexOffsets.put(id, indexOffset);
            indexCount++;
        }
        
        public long getIndexCount()
        {
            return indexCount;
        }
    };
    
    /**
     * Must be the exact inverse of readData: both the data file and the add-on are read back entry
     * after entry, so readData has to consume exactly what writeData produced.
     */
    protected abstract void writeData(ResourceWriter out, Entry<Value> data) throws IOException;
    
    protected abstract Entry<Value> readData(InputStreamResourceReader in) throws IOException;

    @Override
    public boolean isModifiable()
    {
        return false;
    }

    @Override
    public ResourceName[] getDependents()
    {
        return null;
    }
    
    /**
     * Entries 0, 1 and 2 label the building, loading and writing progress work, so the array needs
     * at least three strings.
     */
    protected abstract String [] getMessages();

    public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
    {
        writer.writeVersion(VERSION);
        reporter.setWork(getMessages()[2], 2);

        writer.writeInt64(entries);
        reporter.reportNextOrThrow();
        
        switch (policy) {
        case SIMPLE_READER: writer.writeInt8(0); break;
        case CACHING_READER: writer.writeInt8(1); break;
        case VALIDATING_READER: writer.writeInt8(2); break;
        default: throw new IllegalStateException("Invalid reading policy");
        }
        reporter.reportNextOrThrow();
    }

    @Override
    public long calculateWriteWork()
    {
        return 1;
    }

    /**
     * Streams the add-on once, holding only the next unconsumed entry. Example with stored ids 2,
     * 5, 9: getData(5) reads 2, then 5, and returns 5's value. getData(7) then reads 9, which is
     * past 7, returns null and keeps 9 for a later getData(9). After end of file, every call
     * returns null.
     */
    public class SimpleDataReader implements
            DataReader<Value>
    {
        private final InputStreamResourceReader reader;
        private Entry<Value> entry;
        private boolean isEOF;
        private long lastId;

        public SimpleDataReader(ProfilingSession session) throws IOException
        {
            ResourceName name = AbstractId2DataOracle.this.getResourceName();
            String filename = name.getResourceManager().getAddonPrefix(name);
            reader = new InputStreamResourceReader(new BufferedInputStream(new FileInputStream(filename)),
                                                   session);
            // Skips the entry-count header.
            reader.readInt64();
            lastId = -1;
        }

        public Value getData(long id) throws IOException
        {
            // Equal ids are allowed, so asking the same id twice returns the held entry again.
            assert id >= lastId;
            lastId = id;
            if (entry == null) {
                if (!isEOF) {
                    try {
                        entry = readData(reader);
                    } catch (EOFException e) {
                        isEOF = true;
                        entry = null;
                        return null;
                    }
                } else {
                    return null;
                }
            }
            // Advances past smaller ids; the entry that overshoots stays held for the next call.
            while (entry.getId() < id) {
                try {
                    long oldId = entry.getId();
                    entry = readData(reader);
                    assert entry.getId() > oldId;
                    continue;
                } catch (EOFException e) {
                    isEOF = true;
                    entry = null;
                    return null;
                }
            }
            assert entry.getId() >= id;
            return (entry.getId() == id) ? entry.getValue() : null;
        }

        @Override
        public void finished(long id)
        {
            assert false;
        }

        public void close() throws IOException
        {
            reader.close();
        }
    }

    /**
     * Reads the add-on forward on demand and keeps every entry read in a chain of Blocks. Ids up
     * to the largest read can therefore be fetched again in any order until finished drops them.
     * Unlike SimpleDataReader, a missing id throws IllegalArgumentException instead of returning
     * null.
     */
    private class CachingDataReader implements
            DataReader<Value>
    {
        private Block head;
        private final InputStreamResourceReader reader;
        /**
         * Largest id read so far: larger ids require reading further, while smaller or equal ones
         * are answered from the cache.
         */
        private long biggestId;
        private long entriesRead;

        public CachingDataReader(ProfilingSession session) throws IOException
        {
            biggestId = Long.MIN_VALUE;
            head = new Block();
            entriesRead = 0;

            ResourceName name = AbstractId2DataOracle.this.getResourceName();
            String filename = name.getResourceManager().getAddonPrefix(name);
            reader = new InputStreamResourceReader(new BufferedInputStream(new FileInputStream(filename)),
                                                   session);
            reader.readInt64();
        }

        public Value getData(long id) throws IOException
        {
            if (id > biggestId) {
                /* id not yet loaded, find it */
                while (true) {
                    // The post-increment caps reads at the header count. With entries = 3, reads
                    // happen while entriesRead is 0, 1 and 2, and the fourth attempt throws
                    // EOFException.
                    if (entriesRead++ >= entries) {
                        throw new EOFException("Trying to read too many entries");
                    }
                    Entry<Value> entry = AbstractId2DataOracle.this.readData(reader);
                    assert entry.getId() > biggestId;
                    biggestId = entry.getId();
                    // Entries passed over on the way are cached too, so they can still be fetched
                    // later.
                    head.add(entry);

                    if (entry.getId() == id) {
                        return entry.getValue();
                    } else if (entry.getId() > id) {
                        // Reading past id proves that id is absent, because ids grow along the
                        // file; the overshooting entry stays cached.
                        throw new IllegalArgumentException("Identifier not found: " + id);
                    }
                }
            } else {
                /* id is already loaded, search it */
                Entry<Value> entry = head.find(id);
                // Null here means the id was never stored or was already released through
                // finished.
                if (entry == null) {
                    throw new IllegalArgumentException("Identifier not found: " + id);
                }
                return entry.getValue();
            }
        }

        @Override
        public void finished(long id)
        {
            // Removing an id that is not cached does nothing.
            head.remove(id);
            /* Replace the head block once it is empty, either by the next block or by a fresh one */
            if (head.isEmpty()) {
                head = head.getNextNonNull();
            }
        }

        @Override
        public void close() throws IOException
        {
            head = null;
            reader.close();
        }
    }

    /**
     * Answers each query from a SimpleDataReader and a CachingDataReader over separate streams and
     * throws IllegalStateException when their values differ by equals. Queried ids must therefore
     * also be non-decreasing, as the simple reader requires.
     */
    public class ValidatingDataReader implements
            DataReader<Value>
    {
        private final SimpleDataReader simpleReader;
        private final CachingDataReader cachingReader;

        public ValidatingDataReader(ProfilingSession session) throws IOException
        {
            simpleReader = new SimpleDataReader(session);
            cachingReader = new CachingDataReader(session);
        }

        @Override
        public Value getData(long id) throws IOException
        {
            Value simpleData = simpleReader.getData(id);
            Value cachedData = cachingReader.getData(id);
            if (simpleData.equals(cachedData)) {
                return simpleData;
            } else {
                throw new IllegalStateException("Divergence between readers: id=" + id + ", simple data="
                        + simpleData + ", cached data=" + cachedData);
            }
        }

        @Override
        public void finished(long id)
        {
            // The simple reader only reads forward and takes no finished calls.
            cachingReader.finished(id);
        }

        @Override
        public void close() throws IOException
        {
            simpleReader.close();
            cachingReader.close();
        }
    }

    /**
     * Node in a singly linked chain of 64-slot arrays holding cached entries in ascending id
     * order. Entries are only appended at insertPosition, which never moves back, so removed slots
     * become null and are not reused. size counts live entries, and first is a scan start below
     * which every slot is null. smallestId and biggestId bound the block's ids so that find and
     * remove can skip whole blocks.
     */
    private class Block
    {
        private static final int DEFAULT_SIZE = 64;

        private Entry<Value>[] data;
        private int size;
        private int insertPosition;
        private int first;
        private long smallestId;
        private long biggestId;
        private Block next;

        @SuppressWarnings("unchecked")
        public Block()
        {
            data = new Entry[DEFAULT_SIZE];
            size = 0;
            insertPosition = 0;
            first = 0;
            next = null;
        }

        /**
         * Walks to the first block with free space, linking a new block at the end when all are
         * full; ids must arrive in ascending order.
         */
        public void add(Entry<Value> entry)
        {
            Block block = this;
            while (block.insertPosition == block.data.length) {
                if (block.next == null) {
                    block.next = new Block();
                }
                block = block.next;
            }
            block.data[block.insertPosition++] = entry;
            if (block.size++ == 0) {
                block.smallestId = entry.getId();
            }
            assert block.biggestId == 0 || block.biggestId < entry.getId();
            block.biggestId = entry.getId();
            assert block.smallestId <= block.biggestId;
        }

        /**
         * Skips blocks whose largest id is below id and returns null as soon as a block starts
         * above id, because later blocks hold only larger ids.
         */
        public Entry<Value> find(long id)
        {
            Block block = this;
            while (true) {
                assert block.size > 0;
                if (block.size == 0 || id > block.biggestId) {
                    if (block.next == null) {
                        return null;
                    } else {
                        block = block.next;
                        continue;
                    }
                } else if (id < block.smallestId) {
                    return null;
                }
                break;
            }
            return block.findImpl(id);
        }

        /**
         * Linear scan from first that moves first up to the first live slot it meets, so later
         * scans skip leading nulls.
         */
        private Entry<Value> findImpl(long id)
        {
            boolean firstValue = true;
            for (int i = first; i < data.length; i++) {
                if (data[i] != null) {
                    if (firstValue) {
                        first = i;
                        firstValue = false;
                    }
                    if (id == data[i].getId()) {
                        return data[i];
                    }
                }
            }
            return null;
        }

        /**
         * Finds the block the same way find does. If that block empties and is not the block
         * remove was called on, it is unlinked; an emptied starting block is left for the caller
         * to replace, as CachingDataReader.finished does.
         */
        public void remove(long id)
        {
            Block previous = null;
            Block block = this;
            while (true) {
                assert block.size > 0;
                if (block.size == 0 || id > block.biggestId) {
                    if (block.next == null) {
                        return;
                    } else {
                        previous = block;
                        block = block.next;
                        continue;
                    }
                } else if (id < block.smallestId) {
                    return;
                }
                break;
            }
            block.removeImpl(id);
            if (block.isEmpty() && previous != null) {
                previous.next = previous.next.next;
            }
        }

        /**
         * first moves only when the removed entry was the first live one. Example: ids 3, 4, 5 in
         * slots 0 to 2 with first = 0; removing 3 sets first to 1, while removing 5 afterwards
         * leaves it at 1.
         */
        private void removeImpl(long id)
        {
            boolean firstValue = true;
            for (int i = first; i < data.length; i++) {
                if (data[i] != null) {
                    if (id == data[i].getId()) {
                        data[i] = null;
                        size--;
                        if (firstValue) {
                            first = i + 1;
                        }
                        return;
                    }
                    firstValue = false;
                }
            }
        }

        public boolean isEmpty()
        {
            return size == 0;
        }

        /**
         * Never returns null, so the caching reader's head stays usable after its last entry is
         * released.
         */
        public Block getNextNonNull()
        {
            return (next != null) ? next : new Block();
        }
    }

    public static class Entry<Value>
    {
        private final long id;
        private final Value value;

        public Entry(long id, Value value)
        {
            this.id = id;
            this.value = value;
        }

        public long getId()
        {
            return id;
        }

        public Value getValue()
        {
            return value;
        }
    }
    
    public static interface DataReader<Value>
    {
        /**
         * Gets the value associated to the given identifier.
         * @param id The identifier to find.
         * @return The associated value or null if no value was found.
         * @throws IOException The data could not be read.
         */
        public Value getData(long id) throws IOException;
        
        /** 
         * Called when a certain identifier won't be queried any more. Not allowed for simple data readers.
         * @param id The non-needed identifier
         */
        public void finished(long id);
        
        /**
         * Closes the reader.
         * @throws IOException Thrown by the internal streams.
         */
        public void close() throws IOException;
    }
}
