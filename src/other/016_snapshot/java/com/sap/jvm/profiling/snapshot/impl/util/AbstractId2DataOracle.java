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

/**
 * Implementation of a generic data oracle that is stored as resource addon. Data is referenced by an identifier
 * and can be read afterwards in a streaming manner.
 *
 * @param <Value> Type of the data stored in this oracle.
 */
public abstract class AbstractId2DataOracle<Value> extends AbstractResource implements SnapshotResource
{
	/**
	 * Possible reading policies for reading the oracle from file.
	 */
	public enum ReadingPolicy
	{
		/**
		 * Use simple reader. Creates least memory overhead, but requires the identifiers being
		 * in consecutive order.
		 */
		SIMPLE_READER,
		/**
		 * Use caching reader. Creates small memory overhead. Does not require consecutive order of
		 * the identifiers.
		 */
		CACHING_READER,
		
		/**
		 * Use caching and simple readers. Creates the most overhead and therefore should only be
		 * used for testing.
		 */
		VALIDATING_READER;
	}
	
	/**
	 * An additional reader to retrieve non-oracle packets when granted access to the data.
	 */
	public interface AdditionalPacketReader
	{
		/**
		 * Returns the next additional packet to handle or <code>null</code> if there are no more packets.
		 */
		ProfilingPacket next() throws IOException;
	}
	
	/**
	 * Entry in the data oracle consisting of the identifier and the value.
	 *
	 * @param <Value> The type of the value.
	 */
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
	
	/**
	 * Interface for data readers. A data reader allows to extract elements from
	 * the data oracle by giving an identifier.
	 * 
	 * @param <Value> The type of the value elements.
	 */
	public interface DataReader<Value>
	{
		/**
		 * Return the data element with the given <code>id</code>. If there is no element for this identifier
		 * <code>null</code> is returned. Depending on the specified reading policy the identifiers can be
		 * required to be in increasing order
		 */
		Value getData(long id) throws IOException;
		
		/**
		 * Notify the data reader that no more elements with an identifier smaller or equal to <code>id</code>
		 * will be requested.
		 */
		void finished(long id);
		
		/**
		 * Finish read operation and release underlying resources.
		 */
		void close() throws IOException;
	}
	
	/**
	 * Writes packet data to the data file in arrival order, and one long per index slot to the
	 * index file. Entries are copied to the addon in slot order, so readers see them in that
	 * order.
	 */
	public abstract class Creator
	{
		private final OutputStreamResourceWriter writer;
		private final LongWriteRandomAccessFile index;
		private long offset;
		private final Map<Long,Long> indexOffsets = new HashMap<Long,Long>();
		private long indexCount = 0;
	
		/**
		 * Create a new resource writer that creates the oracle into <code>writer</code>. Use <code>index</code>
		 * as index file for temporary indices while creating the oracle.
		 */
		public Creator(OutputStreamResourceWriter writer, LongWriteRandomAccessFile index)
		{
			this.writer = writer;
			this.index = index;
		}
		
		/**
		 * This method is called for each profiling packet. The implementation of {@link #handleImpl(ProfilingPacket)}
		 * can either call {@link #writeValue(Entry)} and {@link #writeIndex(long)} directly or store the
		 * value, {@link #writeValue(Entry)}, and {@link #writeIndex(long)} later when
		 * {@link #finishImpl(long)} is called with the same id.
		 */
		public final void handle(ProfilingPacket packet) throws IOException
		{
			assert writer.written() != Integer.MAX_VALUE;
			
			// Offset where this packet's data begins. writeIndex stores it, so it must be taken
			// before handleImpl writes anything.
			offset = writer.written();
			handleImpl(packet);
		}
		
		protected abstract void handleImpl(ProfilingPacket packet) throws IOException;
		
		
		/**
		 * The last packet was handled so that the implementation can prepare for the finishing operations,
		 * i.e. releasing temporary memory.
		 */
		public final void finish() throws IOException
		{
			prepareForFinish();
			// The keys are copied first because writeIndex removes ids from indexOffsets during
			// the iteration. Each finishImpl gets its own start offset.
			for (long id : indexOffsets.keySet().toArray(new Long[indexOffsets.size()]))
			{
				offset = writer.written();
				finishImpl(id);
			}
		}
		
		/**
		 * Finish handling of the entry with the given <code>id</code>. Since dummy indices are
		 * possible for each stored id, the underlying index map is not cleared for each id.
		 */
		protected abstract void finishImpl(long id) throws IOException;
		
		protected abstract void prepareForFinish();
		
		/**
		 * Convenience method that writes the value and its identifier to {@link #writer}.
		 */
		protected void writeValue(Entry<Value> data) throws IOException
		{
			writeData(writer, data);
		}
		
		/**
		 * Convenience method that writes the current data offset to the index, reusing a dummy
		 * index created for <code>id</code> if there is one.
		 */
		public void writeIndex(long id) throws IOException
		{
			// use dummy index if available
			Long indexOffsetLong = indexOffsets.remove(id);
			// Reuses the slot reserved by createDummyIndex, so an entry finished later still keeps
			// its place in packet order. Otherwise a new slot is appended. indexCount counts each
			// slot once.
			long indexOffset;
			if (indexOffsetLong != null)
			{
				indexOffset = indexOffsetLong.longValue();
			}
			else
			{
				indexOffset = index.size();
				indexCount++;
			}
			index.write(indexOffset, offset);
		}
		
		/**
		 * Reserves a slot in packet order holding -1 until writeIndex fills it. At most one dummy
		 * is allowed per id.
		 */
		public void createDummyIndex(long id) throws IOException
		{
			// create dummy offset that will be overwritten later
			long indexOffset = index.size();
			index.write(indexOffset, -1);
			assert indexOffsets.get(id) == null;
			indexOffsets.put(id, indexOffset);
			indexCount++;
			
		}
		
		/**
		 * Return the number of indices stored.
		 */
		public long getIndexCount()
		{
			return indexCount;
		}
	}
	
	
	private static final int VERSION = 0;
	private final String temporaryIndexFilePrefix;
	private final String temporaryDataFilePrefix;
	private final long entries;
	private final ReadingPolicy policy;

	public AbstractId2DataOracle(ResourceName name, ProgressReporter reporter, String indexPrefix, String dataPrefix, ReadingPolicy readingPolicy) throws IOException
	{
		super(name);
		this.temporaryIndexFilePrefix = indexPrefix;
		this.temporaryDataFilePrefix = dataPrefix;
		// check addon file
		if (new File(name.getResourceManager().getAddonPrefix(name)).exists())
		{
			// An existing addon holds its entry count as its first int64. Otherwise the addon is
			// built from the snapshot events.
			InputStreamResourceReader reader = new InputStreamResourceReader(new FileInputStream(name.getResourceManager().getAddonPrefix(name)), name.getSession());
			this.entries = reader.readInt64();
			reader.close();
		}
		else
		{
			this.entries = createOracle(name, reporter);
		}
		
		this.policy = readingPolicy;
	}
	
	/**
	 * The layout must match write(): version, then entry count, then a policy byte of 0, 1 or 2.
	 */
	public AbstractId2DataOracle(ResourceReader reader, ResourceName name, ProgressReporter reporter, String indexPrefix, String dataPrefix) throws IOException
	{
		super(name);
		this.temporaryIndexFilePrefix = indexPrefix;
		this.temporaryDataFilePrefix = dataPrefix;
		// read version
		reader.readVersion(VERSION);
		reporter.setWork(getMessages()[1], 1);
		long readEntries = reader.readInt64();
		reporter.reportNextOrThrow();
		int readingPolicy = reader.readInt8();
		assert readingPolicy == 0 || readingPolicy == 1 || readingPolicy == 2;
		switch (readingPolicy)
		{
			case 0: this.policy = ReadingPolicy.SIMPLE_READER; break;
			case 1: this.policy = ReadingPolicy.CACHING_READER; break;
			case 2: this.policy = ReadingPolicy.VALIDATING_READER; break;
			default: throw new IllegalStateException("Invalid reading policy: " + readingPolicy);
		}
		// A missing addon is rebuilt, and the rebuild must yield the persisted count.
		if (!new File(name.getResourceManager().getAddonPrefix(name)).exists())
		{
			long createdEntries = createOracle(name, reporter);
			if (createdEntries != readEntries)
			{
				throw new IOException("Inconsistent number of entries: " + readEntries + " vs. " + createdEntries);
			}
		}
		
		this.entries = readEntries;
	}
	
	private long createOracle(ResourceName name, ProgressReporter reporter) throws IOException
	{
		SnapshotResourceManager manager = SnapshotResourceManagerFactory.get(name.getSession());
		Snapshot snapshot = manager.getSnapshot(name);
		ProfilingReader reader = snapshot.getEventReader(reporter);
		reporter.addWork(getMessages()[0], reader.getNrOfPacketsToRead());
		// get resource manager
		ResourceManager resourceManager = name.getResourceManager();
		// create temporary files
		File indexFile = resourceManager.createTemporaryFile(temporaryIndexFilePrefix, null);
		File dataFile = resourceManager.createTemporaryFile(temporaryDataFilePrefix, null);
		
		LongWriteRandomAccessFile index = new LongWriteRandomAccessFile(indexFile);
		BufferedOutputStream dataRaw = new BufferedOutputStream(new FileOutputStream(dataFile));
		OutputStreamResourceWriter data = new OutputStreamResourceWriter(dataRaw, name.getSession());
		
		Creator creator = getCreator(data, index);
		AdditionalPacketReader addReader = getAdditionalReader(reader);
		
		// iterate over events and extract the oracle
		ProfilingPacket packet;
		try
		{
			// Pending additional packets are always taken before the next packet from the event
			// reader.
			while (true)
			{
				packet = addReader.next();
				// there might be additional packets to read from the reader
				if (packet == null)
				{
					packet = reader.nextPacket();
					if (packet == null)
					{
						break;
					}
				}
				reporter.reportNextOrThrow();
	
				// handle packet in the implementation of the creator class
				creator.handle(packet);
			}
		}
		finally
		{
			// The event reader is closed even when handling fails. finish runs only after all
			// packets have been handled.
			reader.close();
		}
		creator.finish();
		// The copy loop below reports once per entry, so that many units are added to the work.
		long dataEntries = creator.getIndexCount();
		// allocate maximum work for number of data elements
		reporter.addToMaximumWork(dataEntries);
		
		// One index slot per counted entry.
		assert dataEntries == index.size();
		index.close();
		data.close();
		
		// now create the oracle from the two temporary files and write it to the resource addon
		DataInputStream indexIn = new DataInputStream(new BufferedInputStream(new FileInputStream(indexFile)));
		CachedSeekableFileInputStream dataInRaw = new CachedSeekableFileInputStream(dataFile);
		InputStreamResourceReader dataIn = new InputStreamResourceReader(dataInRaw, name.getSession());
		
		assert !new File(resourceManager.getAddonPrefix(name)).exists();
		
		// create new addon
		String addonPrefix = resourceManager.getAddonPrefix(name);
		// Written under a .tmp name and renamed at the end, so the addon name appears only once it
		// is complete. The constructors treat its existence as a finished oracle.
		String tmpAddonPrefix = addonPrefix + ".tmp";
		BufferedOutputStream outRaw = new BufferedOutputStream(new FileOutputStream(tmpAddonPrefix));
		OutputStreamResourceWriter out = new OutputStreamResourceWriter(outRaw, name.getSession());
		out.writeInt64(dataEntries);
		// write data
		for (long l = dataEntries; l > 0; --l)
		{
			// Entries are copied in index slot order, seeking in the data file to each stored
			// offset.
			final long readIndex = indexIn.readLong();
			dataInRaw.seek(readIndex);
			Entry<Value> entry = readData(dataIn);
			writeData(out, entry);
			reporter.reportNextOrThrow();
		}
		out.close();
		
		// close open streams
		indexIn.close();
		dataInRaw.close();
		
		// delete temporary files
		indexFile.delete();
		dataFile.delete();
		
		// rename addon from tmp to real name
		new File(tmpAddonPrefix).renameTo(new File(addonPrefix));
		
		return dataEntries;
	}
	
	public DataReader<Value> getReader(ProfilingSession session) throws IOException
	{
		switch (this.policy)
		{
			case SIMPLE_READER:
				return new SimpleDataReader(session);
			case CACHING_READER:
				return new CachingDataReader(session);
			case VALIDATING_READER:
				return new ValidatingDataReader(session);
			default:
				throw new IllegalStateException("Invalid reading policy");
			
		}
	}
	
	protected abstract Creator getCreator(OutputStreamResourceWriter writer, LongWriteRandomAccessFile index);
	
	/**
	 * Return the additional packet reader for the profiling reader <code>reader</code>. By default no additional
	 * packets are read from the reader.
	 */
	protected AdditionalPacketReader getAdditionalReader(ProfilingReader reader)
	{
		return new AdditionalPacketReader()
		{
			public ProfilingPacket next() throws IOException
			{
				return null;
			}
		};
	}
	
	
	protected abstract void writeData(ResourceWriter writer, Entry<Value> value) throws IOException;
	protected abstract Entry<Value> readData(InputStreamResourceReader reader) throws IOException;
	
	public boolean isModifiable()
	{
		// oracle is not modifiable
		return false;
	}

	public ResourceName[] getDependents()
	{
		return null;
	}

	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException
	{
		writer.writeVersion(VERSION);
		// Two units of work, one for each reportNextOrThrow below.
		reporter.setWork(getMessages()[2], 2);
		writer.writeInt64(entries);
		reporter.reportNextOrThrow();
		
		// These codes must match the ones read by the resource constructor.
		switch (this.policy)
		{
			case SIMPLE_READER: writer.writeInt8(0); break;
			case CACHING_READER: writer.writeInt8(1); break;
			case VALIDATING_READER: writer.writeInt8(2); break;
			default: throw new IllegalStateException("Invalid reading policy");
		}
		reporter.reportNextOrThrow();
	}

	public long calculateWriteWork()
	{
		return 1;
	}

	protected abstract String[] getMessages();
	
	/**
	 * Data reader for already sorted data elements.
	 */
	public class SimpleDataReader implements DataReader<Value>
	{
		/**
		 * Reads the addon sequentially, so ids must be requested in non-decreasing order.
		 */
		private final InputStreamResourceReader reader;
		private Entry<Value> entry;
		private boolean isEOF;
		
		// only used for assertions
		private long lastId;
		
		public SimpleDataReader(ProfilingSession session) throws IOException
		{
			final ResourceName name = getResourceName();
			final String filename = name.getResourceManager().getAddonPrefix(name);
			this.reader = new InputStreamResourceReader(new BufferedInputStream(new FileInputStream(filename)), session);
			// Skips the entry count header.
			reader.readInt64();
			this.lastId = -1;
		}
		
		public Value getData(long id) throws IOException
		{
			assert id >= this.lastId;
			this.lastId = id;
			// The current entry is kept between calls. Repeating an id returns the same value, and
			// an id with no entry returns null without consuming the next entry. After end of file
			// every call returns null.
			if (entry == null)
			{
				if (isEOF)
				{
					return null;
				}
				try
				{
					entry = readData(reader);
				}
				catch (EOFException e)
				{
					isEOF = true;
					entry = null;
					return null;
				}
			}
			while (entry.getId() < id)
			{
				// read until reader has reached the id
				try
				{
					long oldId = entry.getId();
					entry = readData(reader);
					assert entry.getId() > oldId;
				}
				catch (EOFException e)
				{
					isEOF = true;
					entry = null;
					return null;
				}
			}
			if (entry.getId() == id)
			{
				return entry.getValue();
			}
			else
			{
				return null;
			}
		}
	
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
	 * Linked list of 64-slot arrays holding entries in increasing id order. Removed slots are
	 * never reused and insertPosition only grows, so a full block is followed by a new one.
	 * smallestId and biggestId let find and remove skip whole blocks.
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
		
		@SuppressWarnings("unchecked") //$JL-TYPE_SAFETY$
		public Block()
		{
			this.data = new Entry[DEFAULT_SIZE];
			this.size = 0;
			this.insertPosition = 0;
			this.first = 0;
			this.next = null;
		}
		
		public void add(Entry<Value> entry)
		{
			Block block = this;
			while (block.insertPosition == block.data.length)
			{
				if (block.next == null)
				{
					block.next = new Block();
				}
				block = block.next;
			}
			
			block.data[block.insertPosition++] = entry;
			if (block.size++ == 0)
			{
				block.smallestId = entry.getId();
			}
			assert block.biggestId == 0 || block.biggestId < entry.getId();
			block.biggestId = entry.getId();
			assert block.smallestId <= block.biggestId;
		}
		
		/**
		 * Ids increase across blocks. So an id below the smallest id of the first block whose
		 * biggest id covers it is absent.
		 */
		public Entry<Value> find(long id)
		{
			Block block = this;
			while (true)
			{
				assert block.size > 0;
				if (block.size != 0 && id <= block.biggestId)
				{
					if (id < block.smallestId)
					{
						return null;
					}
					return block.findImpl(id);
				}
				else
				{
					if (block.next == null)
					{
						return null;
					}
					else
					{
						block = block.next;
					}
				}
			}
		}

		private Entry<Value> findImpl(long id)
		{
			boolean firstValue = true;
			// Advances first past leading removed slots, which shortens later scans.
			for (int i = first; i < data.length; i++)
			{
				if (this.data[i] != null)
				{
					// set new first pointer as first non-null element
					if (firstValue)
					{
						first = i;
						firstValue = false;
					}
					if (id == this.data[i].getId())
					{
						return this.data[i];
					}
				}
			}
			return null;
		}
		
		public void remove(long id)
		{
			Block block = this;
			Block previous = null;
			while (true)
			{
				assert block.size > 0;
				if (block.size != 0 && id <= block.biggestId)
				{
					if (id < block.smallestId)
					{
						return;
					}
					block.removeImpl(id);
					// An emptied block after the head is unlinked. An emptied head is replaced by
					// the caller in finished.
					if (block.isEmpty() && previous != null)
					{
						previous.next = previous.next.next;
					}
					break;
				}
				else
				{
					if (block.next == null)
					{
						break;
					}
					else
					{
						previous = block;
						block = block.next;
					}
				}
			}
		}

		private void removeImpl(long id)
		{
			boolean firstValue = true;
			for (int i = first; i < data.length; i++)
			{
				if (data[i] != null)
				{
					if (id == data[i].getId())
					{
						data[i] = null;
						size--;
						if (firstValue)
						{
							// first moves only when the removed entry was the first remaining one.
							first = i + 1;
						}
						break;
					}
					firstValue = false;
				}
			}
		}
		
		public boolean isEmpty()
		{
			return size == 0;
		}
		
		public Block getNextNonNull()
		{
			// Returns a fresh empty block when there is no next block.
			return next != null ? next : new Block();
		}
	}
	
	/**
	 * Reader that can read identifiers in any order. In fact it has the same behavior
	 * as the simple reader, but saves the read data in a cache. If the same identifier is requested
	 * more than one time this improves the overall performance. To clear cache for freeing memory,
	 * {@link #finished(long)} has to be called. This deletes the given identifier
	 * from the list of cached identifiers.
	 */
	private class CachingDataReader implements DataReader<Value>
	{
		/**
		 * Every entry read stays cached until finished is called for its id, so memory grows with
		 * the ids read but not yet finished.
		 */
		private Block head;
		private final InputStreamResourceReader reader;
		
		private long biggestId = Long.MIN_VALUE;
		private long entriesRead = 0;
		
		public CachingDataReader(ProfilingSession session) throws IOException
		{
			this.head = new Block();
			final ResourceName name = getResourceName();
			final String filename = name.getResourceManager().getAddonPrefix(name);
			this.reader = new InputStreamResourceReader(new BufferedInputStream(new FileInputStream(filename)), session);
			reader.readInt64();
		}
		
		public Value getData(long id) throws IOException
		{
			// Reads forward, caching each entry, until id is reached. Passing id without a match
			// means it is absent. Reading more than entries entries throws EOFException.
			if (id > biggestId)
			{
				Entry<Value> entry;
				do
				{
					if (entriesRead++ >= entries)
					{
						throw new EOFException("Trying to read too many entries");
					}
					entry = readData(reader);
					assert entry.getId() > biggestId;
					biggestId = entry.getId();
					head.add(entry);
					if (entry.getId() == id)
					{
						return entry.getValue();
					}
					
				} while (entry.getId() < id);
				// the id is not in the list
				throw new IllegalArgumentException("Identifier not found: " + id);
			}
			else
			{
				// Smaller ids are served only from the cache. An id that was finished or never
				// present throws instead of returning null.
				Entry<Value> entry = head.find(id);
				if (entry == null)
				{
					throw new IllegalArgumentException("Identifier not found: " + id);
				}
				return entry.getValue();
			}
		}
	
		public void finished(long id)
		{
			head.remove(id);
			if (head.isEmpty())
			{
				head = head.getNextNonNull();
			}
		}

		public void close() throws IOException
		{
			head = null;
			reader.close();
		}
	}
	
	/**
	 * Data reader for testing.
	 */
	public class ValidatingDataReader implements DataReader<Value>
	{
		private final SimpleDataReader simpleReader;
		private final CachingDataReader cachingReader;
		
		public ValidatingDataReader(ProfilingSession session) throws IOException
		{
			this.simpleReader = new SimpleDataReader(session);
			this.cachingReader = new CachingDataReader(session);
		}
		
		public Value getData(long id) throws IOException
		{
			// Each reader reads its own stream of the addon, so ids must follow the simple
			// reader's non-decreasing order.
			final Value simpleData = simpleReader.getData(id);
			final Value cachedData = cachingReader.getData(id);
			if (simpleData.equals(cachedData))
			{
				return simpleData;
			}
			else
			{
				throw new IllegalStateException("Divergence between readers: id=" + id + ", simple data=" + simpleData + ", cached data=" + cachedData);
			}
		}
	
		public void finished(long id)
		{
			// The simple reader only reads forward and takes no finished calls.
			cachingReader.finished(id);
		}

		public void close() throws IOException
		{
			simpleReader.close();
			cachingReader.close();
		}
	}
}
