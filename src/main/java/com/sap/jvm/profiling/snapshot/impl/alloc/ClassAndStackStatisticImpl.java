package com.sap.jvm.profiling.snapshot.impl.alloc;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ArrayClassObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.AllocationEvent;
import com.sap.jvm.profiling.resource.AbstractResource;
import com.sap.jvm.profiling.resource.OperationCanceledException;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.Resource;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.ClassAndStackIterator;
import com.sap.jvm.profiling.snapshot.alloc.ClassAndStackStatistic;
import com.sap.jvm.profiling.util.BitUtil;
import com.sap.jvm.profiling.util.sets.PositiveLongSet;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArray48;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;
import com.sap.jvm.util.pair.IntPair;

import java.io.IOException;

/**
 * The implementation of the class and stack statistic.
 */
public final class ClassAndStackStatisticImpl extends AbstractResource implements ClassAndStackStatistic {
	
	/**
	 * Version of the class and stack statistic implementation.
	 */
	private static final int VERSION = 1;

	/**
	 * Initial table size.
	 */
	private static final int INITIAL_BUCKET_SIZE = 1024;
	
	/**
	 * Average bucket load at which a hash map is grown. 
	 */
	private static final double LOAD_FACTOR = 5;
	
	/**
	 * Shall the statistic be checked for consistency after calculation? 
	 */
	private static final boolean CHECK_STATISTIC = "true".equals(System.getProperty("com.sap.jvm.profiling.alloc.checkClassAndStackStatistic"));

	/**
	 * Contains array classes with low allocation numbers. There are 2^4 entries per block of 32 stack indices. Each entry has 48 bits:
	 * 18 bits class index,
	 * 9 bits number of objects,
	 * 5 bits stack index suffix, the prefix is derived from the index of the entry in the array (2 * (array index & ~15)),
	 * 16 bits number of word-size scaled bytes beyond the base instance size.
	 * 
	 * Array class arrays are used in areas of the addressable stack index range where there are only few allocations, so that
	 * it is more efficient than using a big or small hash table.
	 */
	private SplitArray48 arrayClassArray;
	/**
	 * Number of occupied slots in arrayClassArray; finish compares it with the array size to
	 * decide whether to move the entries.
	 */
	private int nrOfArrayClassArrayEntries;
	
	/**
	 * Contains non-array classes with low allocation numbers. There are 2^4 entries per block of 32 stack indices. Each entry has 32 bits:
	 * 18 bits class index,
	 * 9 bits number of objects,
	 * 5 bits stack index suffix, the prefix is derived from the index of the entry in the array (2 * (array index & ~15)).
	 * 
	 * Non-array class arrays are used in areas of the addressable stack index range where there are only few allocations, so that
	 * it is more efficient than using a big or small hash table.
	 */
	private SplitArray32 nonArrayClassArray;
	/**
	 * Number of occupied slots in nonArrayClassArray; used by finish in the same way.
	 */
	private int nrOfNonArrayClassArrayEntries;
	
	/**
	 * Hash maps organized in buckets, whose rows are split over several arrays.
	 * The first row is reserved for storing the head indices of the bucket linked lists.
	 * 
	 * Small non-array classes.
	 * The second row has 64 bits:
	 * 26 bit stack index,
	 * 18 bit class index,
	 * 20 bit nr of objects.
	 * The third row has 32 bit:
	 * 	the next index in the bucket. 
	 */
	private SplitArray32 smallNonArrayMapBuckets;
	/**
	 * The entries and next links share one entry index, and index 0 of both is unused.
	 */
	private final SplitArray64 smallNonArrayMapEntries;
	private SplitArray32 smallNonArrayMapNext;
	
	/**
	 * The number of entries, at which point the hash map should be increased.
	 */
	private int smallNonArrayMapLimit;
	
	/**
	 * The current table size mask.
	 */
	private int smallNonArrayMapMask;
	
	/**
	 * The next free index.
	 */
	private int smallNonArrayMapNextIndex;
	
	/**
	 * The number of removed entries.
	 */
	private int smallNonArrayMapRemoved;
	
	/**
	 * Small array classes.
	 * The second row has 64 bits:
	 * 26 bit stack index,
	 * 18 bit class index,
	 * 20 bit nr of objects.
	 * The third row has 32 bit:
	 * 	nr of (word-size scaled) bytes.
	 * The fourth row has 32 bit:
	 * 	the next index in the bucket. 
	 */
	private SplitArray32 smallArrayMapBuckets;
	private final SplitArray64 smallArrayMapEntries;
	/**
	 * Word count per entry, parallel to smallArrayMapEntries, kept within 31 bits.
	 */
	private final SplitArray32 smallArrayMapNrOfBytes;
	private SplitArray32 smallArrayMapNext;
	
	/**
	 * The number of entries, at which point the hash map should be increased.
	 */
	private int smallArrayMapLimit;
	
	/**
	 * The current table size mask.
	 */
	private int smallArrayMapMask;
	
	/**
	 * The next free index.
	 */
	private int smallArrayMapNextIndex;
	
	/**
	 * The number of removed entries.
	 */
	private int smallArrayMapRemoved;
	
	/**
	 * Big non-array classes.
	 * The first row is reserved for storing the head indices of the bucket linked lists.
	 * The second row has 32 bits: stack index.
	 * The third row has 32 bits: class index.
	 * The fourth row has 64 bits: nr of objects.
	 * The fifth row has 32 bits: the next index in the bucket.
	 */
	private SplitArray32 bigNonArrayMapBuckets;
	/**
	 * All rows of the big non-array map share one entry index, and entries are never removed.
	 */
	private final SplitArray32 bigNonArrayMapStackIndex;
	private final SplitArray32 bigNonArrayMapClassIndex;
	private final SplitArray64 bigNonArrayMapNrOfObjects;
	private SplitArray32 bigNonArrayMapNext;
	
	/**
	 * The number of entries, at which point the hash map should be increased.
	 */
	private int bigNonArrayMapLimit;
	
	/**
	 * The current table size mask.
	 */
	private int bigNonArrayMapMask;
	
	/**
	 * The next free index.
	 */
	private int bigNonArrayMapNextIndex;
	
	/**
	 * Big array classes.
	 * The first row is reserved for storing the head indices of the bucket linked lists.
	 * The second row has 32 bits: stack index.
	 * The third row has 32 bits: class index.
	 * The fourth row has 64 bits: nr of objects.
	 * The fifth row has 64 bits: nr of (word-size scaled) bytes.
	 * The sixth row has 32 bits: the next index in the bucket.
	 */
	private SplitArray32 bigArrayMapBuckets;
	private final SplitArray32 bigArrayMapStackIndex;
	private final SplitArray32 bigArrayMapClassIndex;
	private final SplitArray64 bigArrayMapNrOfObjects;
	private final SplitArray64 bigArrayMapNrOfBytes;
	private SplitArray32 bigArrayMapNext;
	
	/**
	 * The number of entries, at which point the hash map should be increased.
	 */
	private int bigArrayMapLimit;
	
	/**
	 * The current table size mask.
	 */
	private int bigArrayMapMask;
	
	/**
	 * The next free index.
	 */
	private int bigArrayMapNextIndex;
	
	/**
	 * The profiling session.
	 */
	private final ProfilingSession session;
	
	/**
	 * Total number of objects.
	 */
	private long totalObjects;
	
	/**
	 * Total number of bytes.
	 */
	private long totalBytes;
	
	/**
	 * Number of entries.
	 */
	private long nrOfEntries;
	
	/**
	 * Does the statistic contain heap allocations?
	 * If false, the statistic only contains stack allocations. 
	 */
	private boolean isHeapOnly;

	/**
	 * Creates a new class and stack statistic.
	 * 
	 * @param name - the resource name
	 * @param onlyHeap - true for heap allocations, false for stack allocations
	 */
	public ClassAndStackStatisticImpl(ResourceName name, boolean onlyHeap) {
		super(name);
		
		session = name.getSession();
		
		arrayClassArray = new SplitArray48();
		nonArrayClassArray = new SplitArray32();
		
		smallNonArrayMapBuckets = new SplitArray32(INITIAL_BUCKET_SIZE);
		smallNonArrayMapEntries = new SplitArray64();
		smallNonArrayMapNext = new SplitArray32();
		// The map grows once it holds LOAD_FACTOR entries per bucket on average, which is 1024 * 5
		// = 5120 at first.
		smallNonArrayMapLimit = (int)(INITIAL_BUCKET_SIZE * LOAD_FACTOR);
		smallNonArrayMapMask = INITIAL_BUCKET_SIZE - 1;
		// Index 0 is reserved as the end marker of the bucket lists, so entries start at 1.
		smallNonArrayMapNextIndex = 1;
		
		smallArrayMapBuckets = new SplitArray32(INITIAL_BUCKET_SIZE);
		smallArrayMapEntries = new SplitArray64();
		smallArrayMapNrOfBytes = new SplitArray32();
		smallArrayMapNext = new SplitArray32();
		smallArrayMapLimit = (int)(INITIAL_BUCKET_SIZE * LOAD_FACTOR);
		smallArrayMapMask = INITIAL_BUCKET_SIZE - 1;
		smallArrayMapNextIndex = 1;

		bigNonArrayMapBuckets = new SplitArray32(INITIAL_BUCKET_SIZE);
		bigNonArrayMapStackIndex = new SplitArray32();
		bigNonArrayMapClassIndex = new SplitArray32();
		bigNonArrayMapNrOfObjects = new SplitArray64();
		bigNonArrayMapNext = new SplitArray32();
		bigNonArrayMapLimit = (int)(INITIAL_BUCKET_SIZE * LOAD_FACTOR);
		bigNonArrayMapMask = INITIAL_BUCKET_SIZE - 1;
		bigNonArrayMapNextIndex = 1;
		
		bigArrayMapBuckets = new SplitArray32(INITIAL_BUCKET_SIZE);
		bigArrayMapStackIndex = new SplitArray32();
		bigArrayMapClassIndex = new SplitArray32();
		bigArrayMapNrOfObjects = new SplitArray64();
		bigArrayMapNrOfBytes = new SplitArray64();
		bigArrayMapNext = new SplitArray32();
		bigArrayMapLimit = (int)(INITIAL_BUCKET_SIZE * LOAD_FACTOR);
		bigArrayMapMask = INITIAL_BUCKET_SIZE - 1;
		bigArrayMapNextIndex = 1;
		
		isHeapOnly = onlyHeap;
	}

	@Override
	public ClassAndStackIteratorImpl[] getIterators(int nrOfIterators) {
		assert nrOfIterators > 0;
		ClassAndStackIteratorImpl[] result = new ClassAndStackIteratorImpl[nrOfIterators];
		// The first iterator owns the shared read positions. The others get it as their base, so
		// together they hand out each entry once, spread over their own buffers.
		ClassAndStackIteratorImpl baseIterator = new ClassAndStackIteratorImpl(this, null);
		result[0] = baseIterator;
		for(int i=1; i<nrOfIterators; i++) {
			result[i] = new ClassAndStackIteratorImpl(this, baseIterator);
		}
		return result;
	}
	
	/**
	 * Reconstructs the statistic from a resource reader.
	 * 
	 * @param reader - the resource reader
	 * @param name - the name of the statistic
	 * @param reporter - the progress reporter
	 * @throws IOException when the reader fails to read the data
	 */
	public ClassAndStackStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {
		// Starts as a heap statistic; the flag read at the end of the stream overrides this.
		this(name, true);

		reader.readVersion(0, VERSION);
		long toRead = reader.readInt64();

		ClassObjectManager classManager = name.getSession().getClassObjectManager();
		
		reporter.setWork(I18n.___2("Reading the allocation analysis ... (<%> %)"), toRead);
		
		for (long i = 0; i < toRead; i++) {
			reporter.reportNextOrThrow();
			// The field order must match write: class index, stack index, object count, full byte
			// count.
			int classIndex = reader.readInt32();
			int stackIndex = reader.readInt32();
			long nrOfObjects = reader.readInt64();
			long nrOfBytes = reader.readInt64();
			ClassObject clazz = classManager.getClassObject(classIndex);
			if(clazz.isArrayClass()) {
				// Bytes arrive as full counts and are reduced again by add.
				add((ArrayClassObject)clazz, stackIndex, nrOfObjects, nrOfBytes);
			} else {
				add((NonArrayClassObject)clazz, stackIndex, nrOfObjects);
			}
		}
		
		// A stream that ends before the flag is treated as heap allocations.
		isHeapOnly = reader.hasNext() ? reader.readBoolean() : true;
		// finish runs only after all entries and the flag are read, and no add may follow it.
		finish();
	}
	
	/**
	 * Creates a new class and stack statistic.
	 * 
	 * @param name - the name of the statistic
	 * @param reporter - the progress reporter
	 * @return a new class and stack statistic
	 * @throws OperationCanceledException when it should be stopped
	 * @throws IOException when the event data could not be read
	 */
	public static Resource create(ResourceName name, ProgressReporter reporter) throws OperationCanceledException, IOException {
		return createImpl(name, reporter, true);
	}
	
	/**
	 * Creates a new class & stack index statistic for stack allocations.
	 * 
	 * @param name - the name of the statistic
	 * @param reporter - the progress reporter
	 * @return a new class and stack statistic
	 * @throws OperationCanceledException when it should be stopped
	 * @throws IOException when the event data could not be read
	 */
	public static Resource createForStackAllocations(ResourceName name, ProgressReporter reporter) throws OperationCanceledException, IOException {
		return createImpl(name, reporter, false);
	}
	
	private static Resource createImpl(ResourceName name, ProgressReporter reporter, boolean onlyHeap) throws OperationCanceledException, IOException {
		AllocationValueIterator it = AllocationValueIterator.getEventIterator(name, reporter, I18n.___2("Analyzing the allocations ... (<%> %)"));
		ClassAndStackStatisticImpl result = new ClassAndStackStatisticImpl(name, onlyHeap);
		while(it.next()) {
			AllocationEvent event = it.getAllocEvent();
			// Only events of the requested kind are counted, so the statistic holds either heap or
			// stack allocations, never both.
			if(event.isHeapAllocation() != onlyHeap) {
				continue;
			}
			ClassObject clazz = event.getClassObject();
			long nrOfObjects = event.getNrOfAllocations();
			if(clazz.isArrayClass()) {
				// An array event gives one size for all of its counted arrays, so the total is the
				// count times that size.
				long nrOfBytes = nrOfObjects * event.getSize();
				result.add(((ArrayClassObject)clazz), event.getStackTraceIndex(), nrOfObjects, nrOfBytes);
			} else {
				result.add(((NonArrayClassObject)clazz), event.getStackTraceIndex(), nrOfObjects);
			}
		}
		result.finish();
		return result;
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		// The entry count is written first so the reader knows how many records follow. The assert
		// below checks that the iterator delivered exactly that many.
		writer.writeInt64(nrOfEntries);
		ClassAndStackIteratorImpl it = getIterators(1)[0];
		reporter.setWork(I18n.___2("Writing the allocation analysis ... (<%> %)"), nrOfEntries);
		long count = 0;
		while(it.next()) {
			reporter.reportNextOrThrow();
			writer.writeInt32(it.getClassIndex());
			writer.writeInt32(it.getStackIndex());
			writer.writeInt64(it.getObjects());
			writer.writeInt64(it.getBytes());
			count++;
		}
		assert count == nrOfEntries;
		// Written after the entries, matching the reader, which reads it only if data remains.
		writer.writeBoolean(isHeapOnly);
	}

	@Override
	public long calculateWriteWork() {
		return nrOfEntries;
	}

	/**
	 * Adds a non-array-class and stack index tuple with a given number of objects to the statistic.
	 * @param clazz - the non-array-class object
	 * @param stackIndex - a stack index
	 * @param nrOfObjects - the number of objects
	 */
	private void add(NonArrayClassObject clazz, int stackIndex, long nrOfObjects) {
		totalObjects += nrOfObjects;
		totalBytes += nrOfObjects * clazz.getInstanceSize();
		
		// we first try to put the sum into the big hash map
		if(addToBigNonArrayHashMap(clazz, stackIndex, nrOfObjects, true)) {
			return;
		}

		// Values wider than 31 bits cannot be cast to int for the small layers, so they go
		// straight to the big map.
		if(!BitUtil.usesMoreBits(nrOfObjects, 31)) {
			// candidate for one of the small methods
			
			// try in the small map
			if(addToSmallNonArrayHashMap(clazz, stackIndex, (int)nrOfObjects, true)) {
				return;
			}
			
			// we put it into the nonArrayClassArray if possible
			if(addToNonArrayClassArray(clazz, stackIndex, (int)nrOfObjects)) {
				return;
			}
			
			// otherwise add a new entry to the small map 
			if(addToSmallNonArrayHashMap(clazz, stackIndex, (int)nrOfObjects, false)) {
				return;
			}
		}
		
		// it was or is too big => put it always here
		boolean result = addToBigNonArrayHashMap(clazz, stackIndex, nrOfObjects, false);
		// The big map accepts any tuple when addOnlyIfPresent is false, so this cannot fail.
		assert result;
	}
	
	/**
	 * Adds an array-class and stack index tuple with a given number of arrays to the statistic.
	 * @param clazz - the array-class object
	 * @param stackIndex - a stack index
	 * @param nrOfObjects - the number of arrays
	 * @param nrOfBytes - the number of bytes, the objects occupy
	 */
	private void add(ArrayClassObject clazz, int stackIndex, long nrOfObjects, long nrOfBytes) {
		totalObjects += nrOfObjects;
		totalBytes += nrOfBytes;
		
		// only the bytes beyond the base instance size are stored, in units of the word size
		long reducedNrOfBytes = nrOfBytes - nrOfObjects * clazz.getInstanceSize(0);
		// The remainder must be a whole number of words; otherwise the division would drop bytes
		// that the getters cannot restore.
		assert (reducedNrOfBytes & (clazz.getWordSize() - 1)) == 0;
		reducedNrOfBytes /= clazz.getWordSize();
		
		// we first try to put the sum into the big hash map
		if(addToBigArrayHashMap(clazz, stackIndex, nrOfObjects, reducedNrOfBytes, true)) {
			return;
		}
		
		if(!BitUtil.usesMoreBits(nrOfObjects, 31) && !BitUtil.usesMoreBits(nrOfBytes, 31)) {
			// candidate for one of the small methods
			
			// try in the small map
			if(addToSmallArrayHashMap(clazz, stackIndex, (int)nrOfObjects, (int)reducedNrOfBytes, true)) {
				return;
			}
			
			// we put it into the arrayClassArray if possible
			if(addToArrayClassArray(clazz, stackIndex, (int)nrOfObjects, (int)reducedNrOfBytes)) {
				return;
			}
			
			// otherwise add a new entry to the small map 
			if(addToSmallArrayHashMap(clazz, stackIndex, (int)nrOfObjects, (int)reducedNrOfBytes, false)) {
				return;
			}
		}
		
		// it was or is too big => put it always here
		boolean result = addToBigArrayHashMap(clazz, stackIndex, nrOfObjects, reducedNrOfBytes, false);
		assert result;
	}

	/**
	 * Called when the resource shall be finished.  
	 * Moves the entries of the class arrays into the small hash maps when the arrays are sparse.
	 */
	private void finish() {
		// only move the entries if the array uses more memory than the hash map would
		long memUsedForArrayClassArray = arrayClassArray.size() * 6;
		// Each array slot takes 6 bytes. Each small-map entry takes 12 bytes once its next link is
		// dropped below. With 1600 slots (9600 bytes), the entries move when fewer than 720 are
		// stored, since 9600 * 0.9 = 8640 = 12 * 720.
		long memUsedInSmallArrayMap = 12L * nrOfArrayClassArrayEntries;
		// let's say that we accept an overhead of 10% 
		if(memUsedForArrayClassArray * 0.90 > memUsedInSmallArrayMap) {
			
			int maxIndex = (int)arrayClassArray.size();
			ClassObjectManager classManager = session.getClassObjectManager();
			// remove entries
			for(int i=0; i<maxIndex; i++) {
				int classIndex = (int)arrayClassArray.get(i, 0, 18);
				if(classIndex != 0) {
					ArrayClassObject clazz = (ArrayClassObject)classManager.getClassObject(classIndex);
					// Slot index and stored suffix give back the stack index, as in
					// getFromNonArrayClassArray.
					int stackBaseIndex = 2 * (i & ~15);
					int stackIndex = stackBaseIndex + (int)arrayClassArray.get(i, 27, 5);
					int currNrOfObjects = (int)arrayClassArray.get(i, 18, 9);
					int currNrOfBytes = (int)arrayClassArray.get(i, 32, 16);
					// remove and add them to the hash table
					nrOfEntries--;
					boolean result = addToSmallArrayHashMap(clazz, stackIndex, currNrOfObjects, currNrOfBytes, false);
					assert result;
				}
			}
			
			// Once null, the iterator skips the array class array entirely.
			arrayClassArray = null;
			nrOfArrayClassArrayEntries = 0;
		}
		
		long memUsedForNonArrayClassArray = nonArrayClassArray.size() * 4;
		// Non-array slots take 4 bytes and small-map entries take 8. With 2000 slots (8000 bytes),
		// the entries move when fewer than 900 are stored.
		long memUsedInSmallNonArrayMap = 8L * nrOfNonArrayClassArrayEntries;
		// let's say that we accept an overhead of 10% 
		if(memUsedForNonArrayClassArray * 0.90 > memUsedInSmallNonArrayMap) {
			
			int maxIndex = (int)nonArrayClassArray.size();
			ClassObjectManager classManager = session.getClassObjectManager();
			// remove entries
			for(int i=0; i<maxIndex; i++) {
				int classIndex = nonArrayClassArray.get(i, 0, 18);
				if(classIndex != 0) {
					NonArrayClassObject clazz = (NonArrayClassObject)classManager.getClassObject(classIndex);
					int stackBaseIndex = 2 * (i & ~15);
					int stackIndex = stackBaseIndex + nonArrayClassArray.get(i, 27, 5);
					int currNrOfObjects = nonArrayClassArray.get(i, 18, 9);
					// remove and add them to the hash table
					nrOfEntries--;
					boolean result = addToSmallNonArrayHashMap(clazz, stackIndex, currNrOfObjects, false);
					assert result;
				}
			}

			nonArrayClassArray = null;
			nrOfNonArrayClassArrayEntries = 0;
		}
		
		// the bucket lists are only needed while adding entries
		smallArrayMapBuckets = null;
		smallArrayMapNext = null;
		smallNonArrayMapBuckets = null;
		smallNonArrayMapNext = null;
		bigArrayMapBuckets = null;
		bigArrayMapNext = null;
		bigNonArrayMapBuckets = null;
		bigNonArrayMapNext = null;
		
		// The check runs only when the system property is "true" and assertions are enabled for
		// this class. It confirms that every stack and class pair appears once and that the
		// per-entry sums match the totals and the entry count.
		if(CHECK_STATISTIC && getClass().desiredAssertionStatus()) {
			PositiveLongSet seen = new PositiveLongSet();
			ClassAndStackIteratorImpl it = getIterators(1)[0];
			long itBytes = 0;
			long itObjects = 0;
			long itCount = 0;
			while(it.next()) {
				// The stack index goes into the high 32 bits and the class index into the low
				// bits, giving one key per pair.
				long stackAndClassIndex = (((long)it.getStackIndex()) << 32) | it.getClassIndex();
				assert !seen.contains(stackAndClassIndex);
				seen.add(stackAndClassIndex);
				itBytes += it.getBytes();
				itObjects += it.getObjects();
				itCount++;
			}
			assert itBytes == totalBytes;
			assert itObjects == totalObjects;
			assert itCount == nrOfEntries;
		}
	}

	@Override
	public long getHeapBytes() {
		// The statistic holds only one kind, so its totals are reported as heap or stack according
		// to isHeapOnly, and the other pair is zero.
		return isHeapOnly ? totalBytes : 0;
	}

	@Override
	public long getHeapObjects() {
		return isHeapOnly ? totalObjects : 0;
	}

	@Override
	public long getStackBytes() {
		return isHeapOnly ? 0 : totalBytes;
	}

	@Override
	public long getStackObjects() {
		return isHeapOnly ? 0 : totalObjects;
	}

	public long getNrOfEntries() {
		return nrOfEntries;
	}

	@Override
	public long getSize() {
		// Counts stored entries, not bytes. Removed small-map entries are subtracted, and the big
		// maps never remove any.
		return (long) nrOfArrayClassArrayEntries 
		     + nrOfNonArrayClassArrayEntries
		     + smallArrayMapNextIndex - 1 - smallArrayMapRemoved // sub 1 because the 0 index is no valid index  
		     + smallNonArrayMapNextIndex - 1 - smallNonArrayMapRemoved
		     + bigArrayMapNextIndex - 1 // sub 1 because the 0 index is no valid index
		     + bigNonArrayMapNextIndex - 1;
	}

	@Override
	public boolean isModifiable() {
		return false;
	}

	@Override
	public ResourceName[] getDependents() {
		return null;
	}

	/**
	 * Adds to an existing entry in the non-array class array or puts a new one into a free slot.
	 * @return false if the tuple could not be stored there
	 */
	private boolean addToNonArrayClassArray(NonArrayClassObject clazz, int stackIndex, int nrOfObjects) {
		int classIndex = clazz.getIndex();
		// Class index 0 marks a free slot, so a stored class must never have index 0.
		assert classIndex != 0;
		
		// Class indices wider than 18 bits cannot be packed into a slot, so such classes never use
		// the class arrays.
		if(BitUtil.usesMoreBits(classIndex, 18)) {
			return false;
		}

		// The 16 slots of a block serve 32 consecutive stack indices. The block starts at the
		// stack index with its low five bits cleared, and its slots start at half of that. Stack
		// index 70 gives base 64, slots 32 to 47, and a suffix of 6 stored in bits 27 to 31.
		int stackIndexBase = stackIndex & ~31; // 31 = (2^1 * 2^4) - 1
		int arrayIndexBase = stackIndexBase / 2;
		
		int emptySlot = -1;
		// The array grows to cover the whole block, so that all 16 slots can be scanned.
		if(nonArrayClassArray.size() < arrayIndexBase + 16) { // 16 = 2^4
			nonArrayClassArray.resize(arrayIndexBase + 16);
		}
		
		// first we try to add it to the array
		for(int i=arrayIndexBase; i<arrayIndexBase + 16; i++) {
			int currClassIndex = nonArrayClassArray.get(i, 0, 18);
			if(currClassIndex == 0) {
				// found a free entry
				emptySlot = i;
			} else if(currClassIndex == classIndex) {
				int currStackIndex = stackIndexBase + nonArrayClassArray.get(i, 27, 5);
				if(currStackIndex == stackIndex) {
					int oldNrOfObjects = nonArrayClassArray.get(i, 18, 9);
					int newNrOfObjects = oldNrOfObjects + nrOfObjects;
					// check that we haven't exceeded the limit
					if(BitUtil.usesMoreBits(newNrOfObjects, 9)) {
						nonArrayClassArray.set(i, 0);
						nrOfNonArrayClassArrayEntries--;
						nrOfEntries--;
						boolean result = addToSmallNonArrayHashMap(clazz, stackIndex, newNrOfObjects, false)
								|| addToBigNonArrayHashMap(clazz, stackIndex, (long)oldNrOfObjects + nrOfObjects, false);
						assert result;
						return true;
					} else {
						nonArrayClassArray.set(i, newNrOfObjects, 18, 9);
						return true;
					}
				}
			}
		}

		// we did not have it, so we put it in the empty slot we have found
		
		// but we only put it in the array, if the number of allocations is small enough to fit in
		if(BitUtil.usesMoreBits(nrOfObjects, 9)) {
			return false;
		}
		
		// A new slot is taken only when the count fits its 9 bits. Otherwise, or when all 16 slots
		// of the block are in use, the caller falls back to the small map.
		if(emptySlot >= 0) {
			nonArrayClassArray.set(emptySlot, classIndex, 0, 18);
			nonArrayClassArray.set(emptySlot, nrOfObjects, 18, 9);
			nonArrayClassArray.set(emptySlot, stackIndex - stackIndexBase, 27, 5);
			nrOfNonArrayClassArrayEntries++;
			nrOfEntries++;
			return true;
		}
		
		return false; // couldn't find an empty slot => too many tuples for this stack index
	}
	
	/**
	 * Copies up to maxToAdd entries starting at startIndex into the given arrays.
	 * @return the number of copied entries and the index to continue with
	 */
	private IntPair getFromNonArrayClassArray(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices, long[] nrOfObjects, long[] nrOfBytes) {	
		int leftToAdd = maxToAdd;
		int currOffset = offset;
		
		int maxIndex = (int)nonArrayClassArray.size();
		ClassObjectManager classManager = session.getClassObjectManager();
		
		for(int i=startIndex; i<maxIndex; i++) {
			int classIndex = nonArrayClassArray.get(i, 0, 18);
			if(classIndex == 0) {
				assert nonArrayClassArray.get(i) == 0;
			} else {
				NonArrayClassObject clazz = (NonArrayClassObject)classManager.getClassObject(classIndex);
				// This reverses the slot arithmetic of addToNonArrayClassArray. Slot 40 gives 2 *
				// 32 = 64, and adding the stored suffix 6 gives stack index 70.
				int stackBaseIndex = 2 * (i & ~15);
				int stackIndex = stackBaseIndex + nonArrayClassArray.get(i, 27, 5);
				int currNrOfObjects = nonArrayClassArray.get(i, 18, 9);
				nrOfObjects[currOffset] = currNrOfObjects;
				// Non-array byte counts are not stored. They are the count times the instance
				// size, so 300 objects of 24 bytes give 7200.
				nrOfBytes[currOffset] = (long)clazz.getInstanceSize() * (long)currNrOfObjects;
				classIndices[currOffset] = classIndex;
				stackIndices[currOffset] = stackIndex;
				leftToAdd--;
				currOffset++;
				if(leftToAdd == 0) {
					// Returns the full count and the slot after the last copied one, so the next
					// call resumes there. A scan that reaches the end returns the array size,
					// which makes later calls copy nothing.
					return new IntPair(maxToAdd, i+1);
				}
			}
		}
		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}

	/**
	 * Adds to an existing entry in the array class array or puts a new one into a free slot.
	 * @return false if the tuple could not be stored there
	 */
	private boolean addToArrayClassArray(ArrayClassObject clazz, int stackIndex, int nrOfObjects, int nrOfBytes) {
		int classIndex = clazz.getIndex();
		assert classIndex != 0;
		
		if(BitUtil.usesMoreBits(classIndex, 18)) {
			return false;
		}

		// Same block layout as the non-array class array: stack index 70 maps to slots 32 to 47
		// with suffix 6.
		int stackIndexBase = stackIndex & ~31; // 31 = (2^1 * 2^4) - 1
		int arrayIndexBase = stackIndexBase / 2;
		
		int emptySlot = -1;
		if(arrayClassArray.size() < arrayIndexBase + 16) { // 16 = 2^4
			arrayClassArray.resize(arrayIndexBase + 16);
		}
		
		// first we try to add it to the array
		for(int i=arrayIndexBase; i<arrayIndexBase + 16; i++) {
			int currClassIndex = (int)arrayClassArray.get(i, 0, 18);
			if(currClassIndex == 0) {
				// found a free entry
				emptySlot = i;
			} else if(currClassIndex == classIndex) {
				int currStackIndex = stackIndexBase + (int)arrayClassArray.get(i, 27, 5);
				if(currStackIndex == stackIndex) {
					int oldNrOfObjects = (int)arrayClassArray.get(i, 18, 9);
					int newNrOfObjects = oldNrOfObjects + nrOfObjects;
					int oldNrOfBytes = (int)arrayClassArray.get(i, 32, 16);
					int newNrOfBytes = oldNrOfBytes + nrOfBytes;
					// check that we haven't exceeded the limit
					if(BitUtil.usesMoreBits(newNrOfObjects, 9) || BitUtil.usesMoreBits(newNrOfBytes, 16)) {
						// If either field overflows (more than 511 arrays or more than 65535
						// words), the whole 48-bit slot is cleared, which frees it for other
						// tuples. The combined sums then move to the small map, or to the big map
						// if they do not fit there.
						arrayClassArray.set(i, 0L);
						nrOfArrayClassArrayEntries--;
						nrOfEntries--;
						boolean result = addToSmallArrayHashMap(clazz, currStackIndex, newNrOfObjects, newNrOfBytes, false)
								|| addToBigArrayHashMap(clazz, currStackIndex, (long)oldNrOfObjects + nrOfObjects, (long)oldNrOfBytes + nrOfBytes, false);
						assert result;
						return true;
					} else {
						arrayClassArray.set(i, newNrOfObjects, 18, 9);
						arrayClassArray.set(i, newNrOfBytes, 32, 16);
						return true;
					}
				}
			}
		}

		// we did not have it, so we put it in the empty slot we have found
		
		// but we only put it in the array, if the number of allocations is small enough to fit in
		if(BitUtil.usesMoreBits(nrOfObjects, 9)) {
			return false;
		}
		// The word count of a new slot must also fit its 16 bits.
		if(BitUtil.usesMoreBits(nrOfBytes, 16)) {
			return false;
		}
		
		if(emptySlot >= 0) {
			arrayClassArray.set(emptySlot, classIndex, 0, 18);
			arrayClassArray.set(emptySlot, nrOfObjects, 18, 9);
			arrayClassArray.set(emptySlot, stackIndex - stackIndexBase, 27, 5);
			arrayClassArray.set(emptySlot, nrOfBytes, 32, 16);
			nrOfArrayClassArrayEntries++;
			nrOfEntries++;
			return true;
		}
		
		return false; // couldn't find an empty slot => too many tuples for this stack index
	}

	/**
	 * Copies up to maxToAdd entries starting at startIndex into the given arrays.
	 * @return the number of copied entries and the index to continue with
	 */
	private IntPair getFromArrayClassArray(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices, long[] nrOfObjects, long[] nrOfBytes) {
		int leftToAdd = maxToAdd;
		int currOffset = offset;
		
		int maxIndex = (int)arrayClassArray.size();
		ClassObjectManager classManager = session.getClassObjectManager();
		
		for(int i=startIndex; i<maxIndex; i++) {
			int classIndex = (int)arrayClassArray.get(i, 0, 18);
			if(classIndex != 0) {
				ArrayClassObject clazz = (ArrayClassObject)classManager.getClassObject(classIndex);
				int stackBaseIndex = 2 * (i & ~15);
				int stackIndex = stackBaseIndex + (int)arrayClassArray.get(i, 27, 5);
				int currNrOfObjects = (int)arrayClassArray.get(i, 18, 9);
				int currNrOfBytes = (int)arrayClassArray.get(i, 32, 16);
				nrOfObjects[currOffset] = currNrOfObjects;
				// Restores the full byte count from the base size of each array plus the stored
				// words, as reduced in add.
				nrOfBytes[currOffset] = currNrOfObjects * clazz.getInstanceSize(0) + currNrOfBytes * clazz.getWordSize();
				classIndices[currOffset] = classIndex;
				stackIndices[currOffset] = stackIndex;
				leftToAdd--;
				currOffset++;
				if(leftToAdd == 0) {
					return new IntPair(maxToAdd, i+1);
				}
			}
		}
		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}
	
	/**
	 * Adds the tuple to the small non-array hash map, moving it to the big map on overflow.
	 * @return false if the tuple does not fit or is absent while addOnlyIfPresent is set
	 */
	private final boolean addToSmallNonArrayHashMap(NonArrayClassObject clazz, int stackIndex, int nrOfObjects, boolean addOnlyIfPresent) {
		// try to put it into the small hash table
		if(BitUtil.usesMoreBits(stackIndex, 26)) {
			// Stack indices must fit 26 bits, object counts 20 bits (at most 1048575) and class
			// indices 18 bits. Otherwise the caller falls back to the big map.
			return false; // too many bits
		}
		
		int classIndex = clazz.getIndex();
		if(BitUtil.usesMoreBits(classIndex, 18)) {
			return false; // too many bits
		}
		
		// The mask keeps the bucket inside the table, because the bucket count starts at 1024 and
		// only doubles and so stays a power of two.
		int bucket = (stackIndex ^ classIndex) & smallNonArrayMapMask;
		for(int index = smallNonArrayMapBuckets.get(bucket); index != 0; index = smallNonArrayMapNext.get(index)) {
			int currClassIndex = (int)smallNonArrayMapEntries.get(index, 26, 18);
			if(currClassIndex == classIndex) {
				int currStackIndex = (int)smallNonArrayMapEntries.get(index, 0, 26);
				if(currStackIndex == stackIndex) {
					int oldNrOfObjects = (int)smallNonArrayMapEntries.get(index, 44, 20);
					long newNrOfObjects = (long)oldNrOfObjects + nrOfObjects;
					
					// check that it still fits in	
					if(BitUtil.usesMoreBits(newNrOfObjects, 20)) {
						// no so we delete the entry and put it up one layer
						smallNonArrayMapEntries.set(index, 0L);
						// The zeroed entry stays in the entries row with class index 0. Rehashing
						// and iteration skip it, and getSize subtracts it through this counter. It
						// may stay linked in its bucket list but never matches a lookup for a
						// nonzero class index.
						smallNonArrayMapRemoved++;
						nrOfEntries--;
						boolean result = addToBigNonArrayHashMap(clazz, stackIndex, newNrOfObjects, false);
						assert result; // should be the first time this class and stack index tuple appears in this layer
						return true;
					} else {
						smallNonArrayMapEntries.set(index, newNrOfObjects, 44, 20);
						return true;
					}
				}
			}
		}
		
		// Reached only when the tuple is absent, so the caller decides whether to try another
		// layer.
		if(addOnlyIfPresent) {
			return false;
		}
		if(BitUtil.usesMoreBits(nrOfObjects, 20)) {
			return false; // too many bits
		}
		
		// When the next index reaches 5120, the 1024 buckets double to 2048 and the limit becomes
		// 10240. All live entries are relinked under the new mask.
		if(smallNonArrayMapNextIndex >= smallNonArrayMapLimit) {
			int nrOfBuckets = (int)smallNonArrayMapBuckets.size() * 2;
			smallNonArrayMapBuckets.resizeAndClear(nrOfBuckets);
			smallNonArrayMapLimit = (int)(nrOfBuckets * LOAD_FACTOR);
			smallNonArrayMapMask = nrOfBuckets - 1;
			// add back the old entries
			for(int i=1; i<smallNonArrayMapNextIndex; i++) {
				int currClassIndex = (int)smallNonArrayMapEntries.get(i, 26, 18);
				if(currClassIndex == 0) { // entry has been deleted
					continue;
				}
				int currStackIndex = (int)smallNonArrayMapEntries.get(i, 0, 26);
				bucket = (currClassIndex ^ currStackIndex) & smallNonArrayMapMask;
				int oldNext = smallNonArrayMapBuckets.get(bucket);
				smallNonArrayMapNext.set(i, oldNext);
				smallNonArrayMapBuckets.set(bucket, i);
			}
			// The bucket of the new entry was computed with the old mask and must be recomputed.
			bucket = (stackIndex ^ classIndex) & smallNonArrayMapMask;
		}

		// The rows grow by one so that the new index is addressable.
		smallNonArrayMapEntries.resize(smallNonArrayMapNextIndex + 1);
		smallNonArrayMapNext.resize(smallNonArrayMapNextIndex + 1);
		
		smallNonArrayMapEntries.set(smallNonArrayMapNextIndex, stackIndex, 0, 26);
		smallNonArrayMapEntries.set(smallNonArrayMapNextIndex, classIndex, 26, 18);
		smallNonArrayMapEntries.set(smallNonArrayMapNextIndex, nrOfObjects, 44, 20);

		// New entries are pushed to the front of their bucket list.
		int oldNext = smallNonArrayMapBuckets.get(bucket);
		smallNonArrayMapNext.set(smallNonArrayMapNextIndex, oldNext);
		smallNonArrayMapBuckets.set(bucket, smallNonArrayMapNextIndex);
		
		smallNonArrayMapNextIndex++;
		nrOfEntries++;
		return true;
	}
	
	/**
	 * Copies up to maxToAdd entries starting at startIndex into the given arrays.
	 * @return the number of copied entries and the index to continue with
	 */
	private IntPair getFromSmallNonArrayClassMap(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices, long[] nrOfObjects, long[] nrOfBytes) {		
		int leftToAdd = maxToAdd;
		int currOffset = offset;
		int maxIndex = smallNonArrayMapNextIndex;
		ClassObjectManager classManager = session.getClassObjectManager();

		for(int i=startIndex; i<maxIndex; i++) {
			int classIndex = (int)smallNonArrayMapEntries.get(i, 26, 18);
			// Class index 0 marks an entry that was promoted to the big map.
			if(classIndex != 0) {
				NonArrayClassObject clazz = (NonArrayClassObject)classManager.getClassObject(classIndex);
				int stackIndex = (int)smallNonArrayMapEntries.get(i, 0, 26);
				int currNrOfObjects = (int)smallNonArrayMapEntries.get(i, 44, 20);
				nrOfObjects[currOffset] = currNrOfObjects;
				nrOfBytes[currOffset] = (long)clazz.getInstanceSize() * (long)currNrOfObjects;
				classIndices[currOffset] = classIndex;
				stackIndices[currOffset] = stackIndex;
				leftToAdd--;
				currOffset++;
				if(leftToAdd == 0) {
					return new IntPair(maxToAdd, i+1);
				}
			}
		}
		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}

	/**
	 * Adds the tuple to the small array hash map, moving it to the big map on overflow.
	 * @return false if the tuple does not fit or is absent while addOnlyIfPresent is set
	 */
	private final boolean addToSmallArrayHashMap(ArrayClassObject clazz, int stackIndex, int nrOfObjects, int nrOfBytes, boolean addOnlyIfPresent) {
		// try to put it into the small hash table
		if(BitUtil.usesMoreBits(stackIndex, 26)) {
			return false; // too many bits
		}
		
		int classIndex = clazz.getIndex();
		if(BitUtil.usesMoreBits(classIndex, 18)) {
			return false; // too many bits
		}
		
		int bucket = (stackIndex ^ classIndex) & smallArrayMapMask;
		for(int index = smallArrayMapBuckets.get(bucket); index != 0; index = smallArrayMapNext.get(index)) {
			int currClassIndex = (int)smallArrayMapEntries.get(index, 26, 18);
			if(currClassIndex == classIndex) {
				int currStackIndex = (int)smallArrayMapEntries.get(index, 0, 26);
				if(currStackIndex == stackIndex) {
					int oldNrOfObjects = (int)smallArrayMapEntries.get(index, 44, 20);
					long newNrOfObjects = (long)oldNrOfObjects + nrOfObjects;
					int oldNrOfBytes = smallArrayMapNrOfBytes.get(index);
					long newNrOfBytes = (long)oldNrOfBytes + nrOfBytes;

					// check that it still fits in	
					if(BitUtil.usesMoreBits(newNrOfObjects, 20) || BitUtil.usesMoreBits(newNrOfBytes, 31)) {
						// no so we delete the entry and put it up one layer
						smallArrayMapEntries.set(index, 0L);
						// Promotion keeps the tuple in one layer only: the small entry is zeroed
						// before the combined sums go to the big map.
						smallArrayMapRemoved++;
						nrOfEntries--;
						boolean result = addToBigArrayHashMap(clazz, currStackIndex, newNrOfObjects, newNrOfBytes, false);
						assert result; // should be the first time this class and stack index tuple appears in this layer
						return true;
					} else {
						smallArrayMapEntries.set(index, newNrOfObjects, 44, 20);
						smallArrayMapNrOfBytes.set(index, (int)newNrOfBytes);
						return true;
					}
				}
			}
		}
		
		if(addOnlyIfPresent) {
			return false;
		}
		if(BitUtil.usesMoreBits(nrOfObjects, 20)) {
			return false; // too many bits
		}
		
		if(smallArrayMapNextIndex >= smallArrayMapLimit) {
			int nrOfBuckets = (int)smallArrayMapBuckets.size() * 2;
			smallArrayMapBuckets.resizeAndClear(nrOfBuckets);
			smallArrayMapLimit = (int)(nrOfBuckets * LOAD_FACTOR);
			smallArrayMapMask = nrOfBuckets - 1;
			// add back the old entries
			for(int i=1; i<smallArrayMapNextIndex; i++) {
				int currClassIndex = (int)smallArrayMapEntries.get(i, 26, 18);
				if(currClassIndex == 0) { // entry has been deleted
					continue;
				}
				int currStackIndex = (int)smallArrayMapEntries.get(i, 0, 26);
				bucket = (currClassIndex ^ currStackIndex) & smallArrayMapMask;
				int oldNext = smallArrayMapBuckets.get(bucket);
				smallArrayMapNext.set(i, oldNext);
				smallArrayMapBuckets.set(bucket, i);
			}
			// The bucket of the new entry was computed with the old mask and must be recomputed.
			bucket = (stackIndex ^ classIndex) & smallArrayMapMask;
		}
		
		smallArrayMapEntries.resize(smallArrayMapNextIndex + 1);
		smallArrayMapNrOfBytes.resize(smallArrayMapNextIndex + 1);
		smallArrayMapNext.resize(smallArrayMapNextIndex + 1);
		
		smallArrayMapEntries.set(smallArrayMapNextIndex, stackIndex, 0, 26);
		smallArrayMapEntries.set(smallArrayMapNextIndex, classIndex, 26, 18);
		smallArrayMapEntries.set(smallArrayMapNextIndex, nrOfObjects, 44, 20);
		smallArrayMapNrOfBytes.set(smallArrayMapNextIndex, nrOfBytes);

		int oldNext = smallArrayMapBuckets.get(bucket);
		smallArrayMapNext.set(smallArrayMapNextIndex, oldNext);
		smallArrayMapBuckets.set(bucket, smallArrayMapNextIndex);
		
		smallArrayMapNextIndex++;
		nrOfEntries++;
		return true;
	}

	/**
	 * Copies up to maxToAdd entries starting at startIndex into the given arrays.
	 * @return the number of copied entries and the index to continue with
	 */
	private IntPair getFromSmallArrayClassMap(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices, long[] nrOfObjects, long[] nrOfBytes) {
		int leftToAdd = maxToAdd;
		int currOffset = offset;
		int maxIndex = smallArrayMapNextIndex;
		ClassObjectManager classManager = session.getClassObjectManager();

		for(int i=startIndex; i<maxIndex; i++) {
			int classIndex = (int)smallArrayMapEntries.get(i, 26, 18);
			if(classIndex != 0) {
				ArrayClassObject clazz = (ArrayClassObject)classManager.getClassObject(classIndex);
				int stackIndex = (int)smallArrayMapEntries.get(i, 0, 26);
				int currNrOfObjects = (int)smallArrayMapEntries.get(i, 44, 20);
				long currNrOfBytes = smallArrayMapNrOfBytes.get(i);
				nrOfObjects[currOffset] = currNrOfObjects;
				nrOfBytes[currOffset] = (clazz.getInstanceSize(0) * currNrOfObjects) + (currNrOfBytes * clazz.getWordSize());
				classIndices[currOffset] = classIndex;
				stackIndices[currOffset] = stackIndex;
				leftToAdd--;
				currOffset++;
				if(leftToAdd == 0) {
					return new IntPair(maxToAdd, i+1);
				}
			}
		}
		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}

	/**
	 * Adds the tuple to the big non-array hash map.
	 * @return false only if the tuple is absent while addOnlyIfPresent is set
	 */
	private final boolean addToBigNonArrayHashMap(NonArrayClassObject clazz, int stackIndex, long nrOfObjects, boolean addOnlyIfPresent) {
		int classIndex = clazz.getIndex();
		
		int bucket = (stackIndex ^ classIndex) & bigNonArrayMapMask;
		for(int index = bigNonArrayMapBuckets.get(bucket); index != 0; index = bigNonArrayMapNext.get(index)) {
			int currClassIndex = bigNonArrayMapClassIndex.get(index);
			if(currClassIndex == classIndex) {
				int currStackIndex = bigNonArrayMapStackIndex.get(index);
				if(currStackIndex == stackIndex) {
					long oldNrOfObjects = bigNonArrayMapNrOfObjects.get(index);
					long newNrOfObjects = oldNrOfObjects + nrOfObjects;
					// Counts in the big map are plain longs, and entries there are never moved or
					// removed.
					bigNonArrayMapNrOfObjects.set(index, newNrOfObjects);
					return true;
				}
			}
		}

		if(addOnlyIfPresent) {
			return false;
		}
		
		if(bigNonArrayMapNextIndex >= bigNonArrayMapLimit) {
			int nrOfBuckets = (int)bigNonArrayMapBuckets.size() * 2;
			bigNonArrayMapBuckets.resizeAndClear(nrOfBuckets);
			bigNonArrayMapLimit = (int)(nrOfBuckets * LOAD_FACTOR);
			bigNonArrayMapMask = nrOfBuckets - 1;
			// add back the old entries
			for(int i=1; i<bigNonArrayMapNextIndex; i++) {
				int currClassIndex = bigNonArrayMapClassIndex.get(i);
				assert currClassIndex != 0; // entries of the big map are never removed
				int currStackIndex = bigNonArrayMapStackIndex.get(i);
				bucket = (currClassIndex ^ currStackIndex) & bigNonArrayMapMask;
				int oldNext = bigNonArrayMapBuckets.get(bucket);
				bigNonArrayMapNext.set(i, oldNext);
				bigNonArrayMapBuckets.set(bucket, i);
			}
			// The bucket of the new entry was computed with the old mask and must be recomputed.
			bucket = (stackIndex ^ classIndex) & bigNonArrayMapMask;
		}

		bigNonArrayMapStackIndex.resize(bigNonArrayMapNextIndex + 1);
		bigNonArrayMapClassIndex.resize(bigNonArrayMapNextIndex + 1);
		bigNonArrayMapNrOfObjects.resize(bigNonArrayMapNextIndex + 1);
		bigNonArrayMapNext.resize(bigNonArrayMapNextIndex + 1);
		
		bigNonArrayMapStackIndex.set(bigNonArrayMapNextIndex, stackIndex);
		bigNonArrayMapClassIndex.set(bigNonArrayMapNextIndex, classIndex);
		bigNonArrayMapNrOfObjects.set(bigNonArrayMapNextIndex, nrOfObjects);
		
		int oldNext = bigNonArrayMapBuckets.get(bucket);
		bigNonArrayMapNext.set(bigNonArrayMapNextIndex, oldNext);
		bigNonArrayMapBuckets.set(bucket, bigNonArrayMapNextIndex);
		
		bigNonArrayMapNextIndex++;
		nrOfEntries++;
		return true;
	}

	/**
	 * Copies up to maxToAdd entries starting at startIndex into the given arrays.
	 * @return the number of copied entries and the index to continue with
	 */
	private IntPair getFromBigNonArrayClassMap(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices, long[] nrOfObjects, long[] nrOfBytes) {		
		int leftToAdd = maxToAdd;
		int currOffset = offset;
		int maxIndex = bigNonArrayMapNextIndex;
		ClassObjectManager classManager = session.getClassObjectManager();

		for(int i=startIndex; i<maxIndex; i++) {
			int classIndex = bigNonArrayMapClassIndex.get(i);
			assert classIndex != 0; // entries of the big map are never removed
			NonArrayClassObject clazz = (NonArrayClassObject)classManager.getClassObject(classIndex);
			int stackIndex = bigNonArrayMapStackIndex.get(i);
			long currNrOfObjects = bigNonArrayMapNrOfObjects.get(i);
			nrOfObjects[currOffset] = currNrOfObjects;
			nrOfBytes[currOffset] = clazz.getInstanceSize() * currNrOfObjects;
			classIndices[currOffset] = classIndex;
			stackIndices[currOffset] = stackIndex;
			leftToAdd--;
			currOffset++;
			if(leftToAdd == 0) {
				return new IntPair(maxToAdd, i+1);
			}
		}
		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}
	
	/**
	 * Adds the tuple to the big array hash map.
	 * @return false only if the tuple is absent while addOnlyIfPresent is set
	 */
	private final boolean addToBigArrayHashMap(ArrayClassObject clazz, int stackIndex, long nrOfObjects, long nrOfBytes, boolean addOnlyIfPresent) {
		int classIndex = clazz.getIndex();
		
		int bucket = (stackIndex ^ classIndex) & bigArrayMapMask;
		for(int index = bigArrayMapBuckets.get(bucket); index != 0; index = bigArrayMapNext.get(index)) {
			int currClassIndex = bigArrayMapClassIndex.get(index);
			if(currClassIndex == classIndex) {
				int currStackIndex = bigArrayMapStackIndex.get(index);
				if(currStackIndex == stackIndex) {
					long oldNrOfObjects = bigArrayMapNrOfObjects.get(index);
					long newNrOfObjects = oldNrOfObjects + nrOfObjects;
					long oldNrOfBytes = bigArrayMapNrOfBytes.get(index);
					long newNrOfBytes = oldNrOfBytes + nrOfBytes;
					bigArrayMapNrOfObjects.set(index, newNrOfObjects);
					bigArrayMapNrOfBytes.set(index, newNrOfBytes);
					return true;
				}
			}
		}

		if(addOnlyIfPresent) {
			return false;
		}
		
		if(bigArrayMapNextIndex >= bigArrayMapLimit) {
			int nrOfBuckets = (int)bigArrayMapBuckets.size() * 2;
			bigArrayMapBuckets.resizeAndClear(nrOfBuckets);
			bigArrayMapLimit = (int)(nrOfBuckets * LOAD_FACTOR);
			bigArrayMapMask = nrOfBuckets - 1;
			// add back the old entries
			for(int i=1; i<bigArrayMapNextIndex; i++) {
				int currClassIndex = bigArrayMapClassIndex.get(i);
				assert currClassIndex != 0; // entries of the big map are never removed
				int currStackIndex = bigArrayMapStackIndex.get(i);
				bucket = (currClassIndex ^ currStackIndex) & bigArrayMapMask;
				int oldNext = bigArrayMapBuckets.get(bucket);
				bigArrayMapNext.set(i, oldNext);
				bigArrayMapBuckets.set(bucket, i);
			}
			// The bucket of the new entry was computed with the old mask and must be recomputed.
			bucket = (stackIndex ^ classIndex) & bigArrayMapMask;
		}

		bigArrayMapStackIndex.resize(bigArrayMapNextIndex + 1);
		bigArrayMapClassIndex.resize(bigArrayMapNextIndex + 1);
		bigArrayMapNrOfObjects.resize(bigArrayMapNextIndex + 1);
		bigArrayMapNrOfBytes.resize(bigArrayMapNextIndex + 1);
		bigArrayMapNext.resize(bigArrayMapNextIndex + 1);
		
		bigArrayMapStackIndex.set(bigArrayMapNextIndex, stackIndex);
		bigArrayMapClassIndex.set(bigArrayMapNextIndex, classIndex);
		bigArrayMapNrOfObjects.set(bigArrayMapNextIndex, nrOfObjects);
		bigArrayMapNrOfBytes.set(bigArrayMapNextIndex, nrOfBytes);
		
		int oldNext = bigArrayMapBuckets.get(bucket);
		bigArrayMapNext.set(bigArrayMapNextIndex, oldNext);
		bigArrayMapBuckets.set(bucket, bigArrayMapNextIndex);
		
		bigArrayMapNextIndex++;
		nrOfEntries++;
		return true;
	}
	
	/**
	 * Copies up to maxToAdd entries starting at startIndex into the given arrays.
	 * @return the number of copied entries and the index to continue with
	 */
	private IntPair getFromBigArrayClassMap(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices, long[] nrOfObjects, long[] nrOfBytes) {		
		int leftToAdd = maxToAdd;
		int currOffset = offset;
		int maxIndex = bigArrayMapNextIndex;
		ClassObjectManager classManager = session.getClassObjectManager();

		for(int i=startIndex; i<maxIndex; i++) {
			int classIndex = bigArrayMapClassIndex.get(i);
			assert classIndex != 0; // entries of the big map are never removed
			ArrayClassObject clazz = (ArrayClassObject)classManager.getClassObject(classIndex);
			int stackIndex = bigArrayMapStackIndex.get(i);
			long currNrOfObjects = bigArrayMapNrOfObjects.get(i);
			long currNrOfBytes = bigArrayMapNrOfBytes.get(i);
			nrOfObjects[currOffset] = currNrOfObjects;
			nrOfBytes[currOffset] = (clazz.getInstanceSize(0) * currNrOfObjects) + (currNrOfBytes * clazz.getWordSize());
			classIndices[currOffset] = classIndex;
			stackIndices[currOffset] = stackIndex;
			leftToAdd--;
			currOffset++;
			if(leftToAdd == 0) {
				return new IntPair(maxToAdd, i+1);
			}
		}
		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}
	
	/**
	 * A class and stack iterator.
	 */
	public static final class ClassAndStackIteratorImpl implements ClassAndStackIterator {
		
		/**
		 * The buffer size for reading at once from the arrays.
		 */
		private static final int STORE_SIZE = 8192;
		
		/**
		 * Iteration is in the array class array.
		 */
		private static final int ITERATE_ARRAY_CLASS_ARRAY = 0;
		
		/**
		 * Iteration is in the non-array class array.
		 */
		private static final int ITERATE_NON_ARRAY_CLASS_ARRAY = 1;
		
		/**
		 * Iteration is in the small non-array class hash map.
		 */
		private static final int ITERATE_SMALL_NON_ARRAY_CLASS_MAP = 2;
		
		/**
		 * Iteration is in the small array class hash map.
		 */
		private static final int ITERATE_SMALL_ARRAY_CLASS_MAP = 3;
		
		/**
		 * Iteration is in the big non-array class hash map.
		 */
		private static final int ITERATE_BIG_NON_ARRAY_CLASS_MAP = 4;
		
		/**
		 * Iteration is in the big array class hash map.
		 */
		private static final int ITERATE_BIG_ARRAY_CLASS_MAP = 5;
		
		/**
		 * The underlying statistic.
		 */
		private final ClassAndStackStatisticImpl statistic;
		
		/**
		 * The current type the iteration is in.
		 */
		private int type;

		/**
		 * The index in the array class array, which will be accessed next.
		 */
		private int arrayClassArrayIndex;
		
		/**
		 * The index in the non-array class array, which will be accessed next.
		 */
		private int nonArrayClassArrayIndex;
		
		/**
		 * The index in the small non-array class map, which will be accessed next.
		 */
		private int smallNonArrayClassMapIndex;
		
		/**
		 * The index in the small array class map, which will be accessed next.
		 */
		private int smallArrayClassMapIndex;
		
		/**
		 * The index in the big non-array class map, which will be accessed next.
		 */
		private int bigNonArrayClassMapIndex;
		
		/**
		 * The index in the big array class map, which will be accessed next.
		 */
		private int bigArrayClassMapIndex;
		
		/**
		 * For progress reporting.
		 */
		private long nrOfEntries;

		/**
		 * In case this iterator is a clone of another this field points to the main iterator.
		 */
		private final ClassAndStackIteratorImpl baseIterator;
		
		/**
		 * A store for class indices.
		 */
		private final int[] classStore;
		
		/**
		 * A store for stack indices.
		 */
		private final int[] stackStore;
		
		/**
		 * A store for number of objects.
		 */
		private final long[] nrOfObjectsStore;
		
		/**
		 * A store for number of bytes.
		 */
		private final long[] nrOfBytesStore;
		
		/**
		 * The current index in the stores.
		 */
		private int storeIndex;
		
		/**
		 * The maximum index in the stores.
		 */
		private int maxStoreIndex;
		
		/**
		 * Is the current element from the iterator valid?
		 */
		private boolean isValid;
		
		/**
		 * The class object manager.
		 */
		private final ClassObjectManager classManager;

		/**
		 * Internal constructor.
		 * 
		 * @param statistic - the underlying statistic
		 * @param baseIterator - null means that this is the primary iterator, otherwise the primary iterator
		 */
		public ClassAndStackIteratorImpl(ClassAndStackStatisticImpl statistic, ClassAndStackIteratorImpl baseIterator) {
			this.statistic = statistic;
			
			classStore = new int[STORE_SIZE];
			stackStore = new int[STORE_SIZE];
			nrOfObjectsStore = new long[STORE_SIZE];
			nrOfBytesStore = new long[STORE_SIZE];
			classManager = statistic.session.getClassObjectManager();
			
			// Index 0 of every map is never an entry, so the map cursors start at 1.
			smallNonArrayClassMapIndex = 1;
			smallArrayClassMapIndex = 1;
			bigNonArrayClassMapIndex = 1;
			bigArrayClassMapIndex = 1;
			
			if(baseIterator == null) {
				this.baseIterator = this;
			} else {
				this.baseIterator = baseIterator;
			}

			type = ITERATE_ARRAY_CLASS_ARRAY;
			maxStoreIndex = 0;
			isValid = true;
		}
		
		@Override
		public ClassObject getClassObject() {
			assert isValid;
			return classManager.getClassObject(getClassIndex());
		}

		@Override
		public int getClassIndex() {
			assert isValid;
			return classStore[storeIndex];
		}
		
		private long getBytes() {
			assert isValid;
			return nrOfBytesStore[storeIndex];
		}

		private long getObjects() {
			assert isValid;
			return nrOfObjectsStore[storeIndex];
		}

		@Override
		public long getHeapBytes() {
			if(!statistic.isHeapOnly) {
				return 0;
			}
			return getBytes();
		}

		@Override
		public long getHeapObjects() {
			if(!statistic.isHeapOnly) {
				return 0;
			}
			return getObjects();
		}

		@Override
		public long getStackBytes() {
			if(statistic.isHeapOnly) {
				return 0;
			}
			return getBytes();
		}

		@Override
		public long getStackObjects() {
			if(statistic.isHeapOnly) {
				return 0;
			}
			return getObjects();
		}

		@Override
		public int getStackIndex() {
			assert isValid;
			return stackStore[storeIndex];
		}

		@Override
		public boolean isStackAllocation() {
			return !isHeapAllocation();
		}

		@Override
		public boolean isHeapAllocation() {
			return statistic.isHeapOnly;
		}

		@Override
		public boolean next() {
			// storeIndex is incremented before it is checked. The constructor's maxStoreIndex of 0
			// therefore makes the first call fetch a batch. After each fetch, storeIndex is 0 and
			// points at the first copied entry.
			storeIndex++;
			
			if(storeIndex < maxStoreIndex) {
				return true;
			}

			// The read positions live in the base iterator and are only advanced under its lock.
			// Iterators that share a base therefore never hand out the same entry twice. Each
			// iterator keeps its own type, buffers and store indices.
			synchronized (baseIterator) {
				// we look for the next element to read
				
				// iterate in the array class array
				if(type == ITERATE_ARRAY_CLASS_ARRAY) {
					// null once finish has moved the entries into the small map.
					if(statistic.arrayClassArray != null) {
						storeIndex = 0;
						IntPair result = statistic.getFromArrayClassArray(baseIterator.arrayClassArrayIndex, STORE_SIZE, 0, classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);
						maxStoreIndex = result.getFirst();
						baseIterator.arrayClassArrayIndex = result.getSecond();
						baseIterator.nrOfEntries += maxStoreIndex;
						if(maxStoreIndex > 0) { // found someone
							return true;
						}
					}
					// When a structure is exhausted, the same call falls through to the next one.
					// The order is array class array, non-array class array, small non-array map,
					// small array map, big non-array map, big array map.
					type = ITERATE_NON_ARRAY_CLASS_ARRAY;
				}

				// iterate in the non-array class array
				if(type == ITERATE_NON_ARRAY_CLASS_ARRAY) {
					if(statistic.nonArrayClassArray != null) {
						storeIndex = 0;
						IntPair result = statistic.getFromNonArrayClassArray(baseIterator.nonArrayClassArrayIndex, STORE_SIZE, 0, classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);
						maxStoreIndex = result.getFirst();
						baseIterator.nonArrayClassArrayIndex = result.getSecond();
						baseIterator.nrOfEntries += maxStoreIndex;
						if(maxStoreIndex > 0) { // found someone
							return true;
						}
					}
					type = ITERATE_SMALL_NON_ARRAY_CLASS_MAP;
				}
				
				// iterate in the small non-array class map 
				if(type == ITERATE_SMALL_NON_ARRAY_CLASS_MAP) {
					storeIndex = 0;
					IntPair result = statistic.getFromSmallNonArrayClassMap(baseIterator.smallNonArrayClassMapIndex, STORE_SIZE, 0, classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);
					maxStoreIndex = result.getFirst();
					baseIterator.smallNonArrayClassMapIndex = result.getSecond();
					baseIterator.nrOfEntries += maxStoreIndex;
					if(maxStoreIndex > 0) { // found someone
						return true;
					}
					type = ITERATE_SMALL_ARRAY_CLASS_MAP;
				}
				
				// iterate in the small array class map
				if(type == ITERATE_SMALL_ARRAY_CLASS_MAP) {
					storeIndex = 0;
					IntPair result = statistic.getFromSmallArrayClassMap(baseIterator.smallArrayClassMapIndex, STORE_SIZE, 0, classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);
					maxStoreIndex = result.getFirst();
					baseIterator.smallArrayClassMapIndex = result.getSecond();
					baseIterator.nrOfEntries += maxStoreIndex;
					if(maxStoreIndex > 0) { // found someone
						return true;
					}
					type = ITERATE_BIG_NON_ARRAY_CLASS_MAP;
				}
				
				// iterate in the big non-array class map
				if(type == ITERATE_BIG_NON_ARRAY_CLASS_MAP) {
					storeIndex = 0;
					IntPair result = statistic.getFromBigNonArrayClassMap(baseIterator.bigNonArrayClassMapIndex, STORE_SIZE, 0, classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);
					maxStoreIndex = result.getFirst();
					baseIterator.bigNonArrayClassMapIndex = result.getSecond();
					baseIterator.nrOfEntries += maxStoreIndex;
					if(maxStoreIndex > 0) { // found someone
						return true;
					}
					type = ITERATE_BIG_ARRAY_CLASS_MAP;
				}
				
				// iterate in the big array class map
				if(type == ITERATE_BIG_ARRAY_CLASS_MAP) {
					storeIndex = 0;
					IntPair result = statistic.getFromBigArrayClassMap(baseIterator.bigArrayClassMapIndex, STORE_SIZE, 0, classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);
					maxStoreIndex = result.getFirst();
					baseIterator.bigArrayClassMapIndex = result.getSecond();
					baseIterator.nrOfEntries += maxStoreIndex;
					if(maxStoreIndex > 0) { // found someone
						return true;
					}

					// Once invalid, the getter assertions reject further reads.
					isValid = false;
					return false;
				}
				
				// nobody should get here
				return false;
			}
		}

		@Override
		public long getProgress() {
			// Counts the entries fetched by all iterators sharing the base, measured against the
			// statistic's total entries.
			return baseIterator.nrOfEntries;
		}

		@Override
		public long getMaxProgress() {
			return statistic.nrOfEntries;
		}
	}
}
