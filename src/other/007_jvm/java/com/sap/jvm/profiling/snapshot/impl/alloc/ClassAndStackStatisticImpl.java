/*
 * Sums allocation counts and byte totals for each pair of allocated class and allocation stack
 * index, then hands them back through batched iterators. Each pair lives in one of six stores: two
 * bit-packed slot arrays, two small chained hash maps with packed 64-bit entries, and two big hash
 * maps with full-width columns, one of each kind for array classes and one for the others. The add
 * methods try the stores from narrowest to widest and move an entry to a wider store once a
 * counter outgrows its bit field. Data comes from allocation events in create or from a stream in
 * the reading constructor, and both end with finish, which may move compact-array entries into the
 * small maps and then drops every lookup structure. Iterators walk the six stores in a fixed
 * order, and extra iterators share the first one's cursors so several threads can split the work.
 */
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
import com.sap.jvm.util.pair.IntPair;
import com.sap.jvm.profiling.util.sets.PositiveLongSet;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArray48;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;

import java.io.IOException;

/**
 * Immutable implementation of a class-and-stack allocation derivation.
 * 
 */

public final class ClassAndStackStatisticImpl extends AbstractResource implements ClassAndStackStatistic {

	/**
	 * Format version that write emits; the reading constructor passes it as both arguments of
	 * readVersion.
	 */
	private static final int VERSION = 0;

	// size of initial hashmap

	private static final int INITIAL_BUCKET_SIZE = 1024;

	// maximum load factor of hashmap

	private static final double LOAD_FACTOR = 5.0d;

	/**
	 * Compact store for array classes with 16 slots of 48 bits for each block of 32 consecutive
	 * stack indices. A slot holds class index at (0, 18), object count at (18, 9), stack offset
	 * within the block at (27, 5) and payload size in words at (32, 16). Class index 0 marks an
	 * empty slot. The field becomes null when finish moves its entries to the small map.
	 */
	private SplitArray48 arrayClassArray;
	/**
	 * Occupied slots in arrayClassArray; finish weighs it against the array size to decide on
	 * migration.
	 */
	private int nrOfArrayClassArrayEntries;

	/**
	 * Same block scheme as arrayClassArray in 32-bit slots without a word field: class index at
	 * (0, 18), count at (18, 9), stack offset at (27, 5).
	 */
	private SplitArray32 nonArrayClassArray;
	/**
	 * Occupied slots in nonArrayClassArray; reset to 0 when finish migrates them.
	 */
	private int nrOfNonArrayClassArrayEntries;

	/*
	 * data of small hash map for non-array classes. entries are encoded in 64 bits. 26 bits for stack index 18 bits for
	 * class index 20 bits for nr of allocations
	 */

	private SplitArray32 smallNonArrayMapBuckets;

	/**
	 * Entries are indexed from 1 because index 0 ends a chain; an entry moved to the big map is
	 * zeroed in place and keeps its index.
	 */
	private final SplitArray64 smallNonArrayMapEntries;

	/**
	 * Chain link for each entry index: the next entry index in the same bucket, or 0 at the end of
	 * the chain.
	 */
	private SplitArray32 smallNonArrayMapNext;

	/**
	 * Entry index that triggers doubling: bucket count times LOAD_FACTOR, e.g. 1024 * 5.0 = 5120
	 * at the start.
	 */
	private int smallNonArrayMapLimit;

	/**
	 * Bucket count minus one; the bucket count stays a power of two, so masking stands in for a
	 * modulo.
	 */
	private int smallNonArrayMapMask;

	/**
	 * Next free entry index, starting at 1; it includes zeroed entries, so it drives both growth
	 * and the end of iteration.
	 */
	private int smallNonArrayMapNextIndex;

	/**
	 * Entries zeroed after moving to the big map; getSize subtracts them.
	 */
	private int smallNonArrayMapRemoved;

	/*
	 * same for small hash map for array classes. entries are encoded in 64 bits: 26 bits for stack index 18 bits for
	 * class index 20 bits for nr of arrays; the nr of words in arrays is stored separately in 32 bits
	 */

	private SplitArray32 smallArrayMapBuckets;

	/**
	 * Packed entries for array classes with the same key layout; the 20-bit count field counts
	 * arrays.
	 */
	private final SplitArray64 smallArrayMapEntries;

	/**
	 * Payload size in words for each entry index, kept outside the packed word because it may use
	 * up to 31 bits.
	 */
	private final SplitArray32 smallArrayMapNrOfBytes;

	/**
	 * Chain links for the array small map, 0 ending a chain.
	 */
	private SplitArray32 smallArrayMapNext;

	private int smallArrayMapLimit;

	private int smallArrayMapMask;

	/**
	 * Next free entry index for the array small map, starting at 1 and including zeroed entries.
	 */
	private int smallArrayMapNextIndex;

	/**
	 * Array entries zeroed after moving to the big map.
	 */
	private int smallArrayMapRemoved;

	/*
	 * data of big hash map for non array classes. entries are stored unencoded: 32 bits for stack index 32 bits class
	 * index 64 bits nr of objects 32 bits next index
	 */

	private SplitArray32 bigNonArrayMapBuckets;

	/**
	 * Columns of the big non-array map, one slot per entry index from 1; nothing is ever removed
	 * here, so every index below bigNonArrayMapNextIndex is live.
	 */
	private final SplitArray32 bigNonArrayMapStackIndex;

	private final SplitArray32 bigNonArrayMapClassIndex;

	/**
	 * Object counts as full longs, which makes this map the store that accepts any count.
	 */
	private final SplitArray64 bigNonArrayMapNrOfObjects;

	/**
	 * Chain links for the big non-array map, 0 ending a chain.
	 */
	private SplitArray32 bigNonArrayMapNext;

	private int bigNonArrayMapLimit;

	private int bigNonArrayMapMask;

	/**
	 * Next free entry index, starting at 1.
	 */
	private int bigNonArrayMapNextIndex;

	// same for big hashmap for array classes
	// unencoded for:
	// 32 bits stack index
	// 32 bits class index
	// 64 bits nr of arrays
	// 64 bits nr of bytes
	// 32 bits next index

	private SplitArray32 bigArrayMapBuckets;

	private final SplitArray32 bigArrayMapStackIndex;

	private final SplitArray32 bigArrayMapClassIndex;

	private final SplitArray64 bigArrayMapNrOfObjects;

	/**
	 * Payload size in words as a long; readers rebuild bytes as header size times count plus words
	 * times word size.
	 */
	private final SplitArray64 bigArrayMapNrOfBytes;

	private SplitArray32 bigArrayMapNext;

	/**
	 * Entry index that triggers doubling of the big array map's buckets.
	 */
	private int bigArrayMapLimit;

	private int bigArrayMapMask;

	/**
	 * Next free entry index of the big array map, starting at 1.
	 */
	private int bigArrayMapNextIndex;

	/**
	 * Supplies the class object manager that turns stored class indices back into class objects
	 * whenever bytes are computed.
	 */
	private final ProfilingSession session;

	/**
	 * Running totals for all added samples, updated before a store is chosen, so moving an entry
	 * between stores never counts it twice.
	 */
	private long totalObjects;

	private long totalBytes;

	/**
	 * Number of live entries across all stores. Each new entry adds one, and each move between
	 * stores subtracts one first because the re-insert adds it back.
	 */
	private long nrOfEntries;

	/**
	 * Creates an empty statistic: every hash map starts with 1024 buckets and next index 1, and
	 * the compact arrays start empty. Callers fill it through add and must then call finish.
	 */
	public ClassAndStackStatisticImpl(ResourceName name) {
		super(name);

		// Kept so that finish, the get methods and iterators can resolve class indices.
		session = name.getSession();

		// array classes

		arrayClassArray = new SplitArray48();
		nonArrayClassArray = new SplitArray32();

		// small non-array classes

		smallNonArrayMapBuckets = new SplitArray32(INITIAL_BUCKET_SIZE);
		smallNonArrayMapEntries = new SplitArray64();
		smallNonArrayMapNext = new SplitArray32();

		smallNonArrayMapLimit = (int) (INITIAL_BUCKET_SIZE * LOAD_FACTOR);
		smallNonArrayMapMask = INITIAL_BUCKET_SIZE - 1;
		// Index 0 is kept free as the chain terminator, so the first entry goes to index 1.
		smallNonArrayMapNextIndex = 1;

		// small array classes

		smallArrayMapBuckets = new SplitArray32(INITIAL_BUCKET_SIZE);
		smallArrayMapEntries = new SplitArray64();
		smallArrayMapNrOfBytes = new SplitArray32();
		smallArrayMapNext = new SplitArray32();

		smallArrayMapLimit = (int) (INITIAL_BUCKET_SIZE * LOAD_FACTOR);
		smallArrayMapMask = INITIAL_BUCKET_SIZE - 1;
		smallArrayMapNextIndex = 1;

		// big non-array classes

		bigNonArrayMapBuckets = new SplitArray32(INITIAL_BUCKET_SIZE);
		bigNonArrayMapStackIndex = new SplitArray32();
		bigNonArrayMapClassIndex = new SplitArray32();
		bigNonArrayMapNrOfObjects = new SplitArray64();
		bigNonArrayMapNext = new SplitArray32();

		bigNonArrayMapLimit = (int) (INITIAL_BUCKET_SIZE * LOAD_FACTOR);
		bigNonArrayMapMask = INITIAL_BUCKET_SIZE - 1;
		bigNonArrayMapNextIndex = 1;

		// big array classes

		bigArrayMapBuckets = new SplitArray32(INITIAL_BUCKET_SIZE);
		bigArrayMapStackIndex = new SplitArray32();
		bigArrayMapClassIndex = new SplitArray32();
		bigArrayMapNrOfObjects = new SplitArray64();
		bigArrayMapNrOfBytes = new SplitArray64();
		bigArrayMapNext = new SplitArray32();

		bigArrayMapLimit = (int) (INITIAL_BUCKET_SIZE * LOAD_FACTOR);
		bigArrayMapMask = INITIAL_BUCKET_SIZE - 1;
		bigArrayMapNextIndex = 1;
	}

	/**
	 * Rebuilds a statistic from write's format: a record count, then class index, stack index,
	 * object count and total bytes per record. Each record goes to the array or non-array add
	 * based on its class.
	 */
	public ClassAndStackStatisticImpl(ResourceReader reader, ResourceName name, ProgressReporter reporter) throws IOException {

		this(name);

		// Rejects any stream version other than VERSION.
		reader.readVersion(VERSION, VERSION);

		// Number of records that follow, also used as the amount of work to report.
		final long toRead = reader.readInt64();

		final ClassObjectManager classManager = name.getSession().getClassObjectManager();

		reporter.setWork(I18n.___2("Reading the allocation analysis ... (<%> %)"), toRead);

		for (long i = 0; i < toRead; i += 1) {
			// One unit of progress per record.
			reporter.reportNextOrThrow();

			// Field order matches write: class index first, then stack index.
			final int classIndex = reader.readInt32();
			final int stackIndex = reader.readInt32();

			final long nrOfObjects = reader.readInt64();
			// These are total bytes; the array add turns them back into payload words, and the
			// non-array add recomputes bytes from the instance size.
			final long nrOfBytes = reader.readInt64();

			// Class kind decides the store family, so the class index must resolve in this
			// session's manager.
			final ClassObject clazz = classManager.getClassObject(classIndex);

			if (clazz.isArrayClass()) {

				add((ArrayClassObject) clazz, stackIndex, nrOfObjects, nrOfBytes);
			} else {

				add((NonArrayClassObject) clazz, stackIndex, nrOfObjects);
			}
		}

		// Must follow the last add; it may move compact entries and releases the hash indexes.
		finish();
	}

	/**
	 * Constructs a new Class and Stack statistic.
	 * 
	 * @param name The name of the derived result.
	 * @param reporter The progress reporter.
	 * @return a new Class and Stack statistics result.
	 * @throws OperationCanceledException
	 * @throws IOException
	 */

	public static Resource create(ResourceName name, ProgressReporter reporter) throws OperationCanceledException, IOException {

		// get iterator

		final AllocationValueIterator it = AllocationValueIterator.getEventIterator(name, reporter, I18n
				.___2("Analyzing the allocations ... (<%> %)"));

		// construct result

		final ClassAndStackStatisticImpl result = new ClassAndStackStatisticImpl(name);

		// fill it

		while (it.next()) {
			// Every event adds its count to the entry for its class and stack index, merging
			// repeats.
			final AllocationEvent event = it.getAllocEvent();

			final ClassObject clazz = event.getClassObject();
			final long nrOfObjects = event.getNrOfAllocations();

			if (clazz.isArrayClass()) {

				// An array event reports the size of one array, so total bytes are count times
				// that size, e.g. 3 arrays of 40 bytes give 120. Non-array bytes are derived from
				// the instance size inside add.
				final long nrOfBytes = nrOfObjects * event.getSize();

				result.add((ArrayClassObject) clazz, event.getStackTraceIndex(), nrOfObjects, nrOfBytes);
			} else {

				result.add((NonArrayClassObject) clazz, event.getStackTraceIndex(), nrOfObjects);
			}
		}
		// Freezes the result before it is returned.
		result.finish();

		return result;
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// Pairs with readVersion in the reading constructor.
		writer.writeVersion(VERSION);

		// Record count goes first so the reader knows how many records follow; finish asserts that
		// it equals the number of records the iterator yields.
		writer.writeInt64(nrOfEntries);

		// A single iterator visits every store in phase order.
		final ClassAndStackIteratorImpl it = getIterators(1)[0];

		reporter.setWork(I18n.___2("Writing the allocation analysis ... (<%> %)"), nrOfEntries);

		long count = 0;
		while (it.next()) {
			reporter.reportNextOrThrow();

			writer.writeInt32(it.getClassIndex());

			writer.writeInt32(it.getStackIndex());

			// Object count and byte count are written as full longs, so the stream does not depend
			// on the packed encodings.
			writer.writeInt64(it.getObjects());

			writer.writeInt64(it.getBytes());

			++count;
		}
		// Checks that the iterator produced exactly the counted entries.
		assert count == nrOfEntries;
	}

	@Override
	public long calculateWriteWork() {
		// One unit per record, matching the reportNextOrThrow calls in write.
		return nrOfEntries;
	}

	/**
	 * Routes one non-array sample to the store that already holds its key, or else to the
	 * narrowest store that can take it.
	 */
	private void add(NonArrayClassObject clazz, int stackIndex, long nrOfObjects) {

		// update stats

		totalObjects += nrOfObjects;
		// Bytes come from the instance size here, so the stores keep only counts.
		totalBytes += nrOfObjects * clazz.getInstanceSize();

		// add to big hash map

		if (addToBigNonArrayHashMap(clazz, stackIndex, nrOfObjects, true)) { return; }

		// add to small hash map

		if (!BitUtil.usesMoreBits(nrOfObjects, 31)) {
			// nr of allocations too large for the fixed array
			// array field is too small
			// small map is too full

			if (addToSmallNonArrayHashMap(clazz, stackIndex, (int) nrOfObjects, true)) { return; }
			// Order matters: the big map and then the small map are searched for an existing key
			// before the compact array, so a key that has already moved keeps growing where it is.
			// The compact array merges if the key is in its block, otherwise takes a free slot; it
			// returns false for class indices over 18 bits, new counts over 9 bits or a full
			// block.
			if (addToNonArrayClassArray(clazz, stackIndex, (int) nrOfObjects)) { return; }
			// Inserts into the small map; this fails for stack indices over 26 bits, class indices
			// over 18 bits or counts over 20 bits.
			if (addToSmallNonArrayHashMap(clazz, stackIndex, (int) nrOfObjects, false)) { return; }
		}

		// add to big hash map

		boolean result = addToBigNonArrayHashMap(clazz, stackIndex, nrOfObjects, false);
		// The big map takes any key and count, so this insert succeeds.
		assert result;
	}

	/**
	 * Routes one array sample just like the non-array add, but it also carries a second counter,
	 * the payload size in words.
	 */
	private void add(ArrayClassObject clazz, int stackIndex, long nrOfObjects, long nrOfBytes) {

		// update stats

		totalObjects += nrOfObjects;
		// Totals keep full bytes; the stores keep words.
		totalBytes += nrOfBytes;

		// compute nr of bytes in words

		long reducedNrOfBytes = nrOfBytes - nrOfObjects * clazz.getInstanceSize(0);

		// Removing the array headers leaves the element bytes, which must be whole words. Example:
		// 3 arrays totaling 120 bytes with getInstanceSize(0) = 16 and 8-byte words give (120 -
		// 48) / 8 = 9 words.
		assert (reducedNrOfBytes & clazz.getWordSize() - 1) == 0;
		reducedNrOfBytes /= clazz.getWordSize();

		// add to big hash map

		if (addToBigArrayHashMap(clazz, stackIndex, nrOfObjects, reducedNrOfBytes, true)) { return; }

		// add to small hash map

		if (!BitUtil.usesMoreBits(nrOfObjects, 31) && !BitUtil.usesMoreBits(nrOfBytes, 31)) {

			// nr of objects or nr of bytes too large for the encoding in the array array
			// array field is too small
			// small map is too full

			if (addToSmallArrayHashMap(clazz, stackIndex, (int) nrOfObjects, (int) reducedNrOfBytes, true)) { return; }
			// A compact slot holds at most 9 bits of count and 16 bits of words; if it refuses,
			// the small map insert below is tried.
			if (addToArrayClassArray(clazz, stackIndex, (int) nrOfObjects, (int) reducedNrOfBytes)) { return; }
			if (addToSmallArrayHashMap(clazz, stackIndex, (int) nrOfObjects, (int) reducedNrOfBytes, false)) { return; }
		}

		// add to big hash map

		boolean result = addToBigArrayHashMap(clazz, stackIndex, nrOfObjects, reducedNrOfBytes, false);
		// The big array map takes any key and counters.
		assert result;
	}

	/**
	 * Freezes the statistic. Each compact array is moved into its small map when that map would
	 * use less memory, then every bucket and chain array is dropped. Lookups rely on those arrays,
	 * so no add may follow.
	 */
	private void finish() {
		{
			// A 48-bit slot costs 6 bytes, and every allocated slot counts whether it is occupied
			// or not.
			final long memUsedForArrayClassArray = arrayClassArray.size() * 6;

			// Estimated at 12 bytes per small-map entry. Migration happens when 90% of the array's
			// memory still exceeds that, e.g. 1600 slots = 9600 bytes, 0.9 * 9600 = 8640 > 700
			// entries * 12 = 8400.
			final long memUsedInSmallArrayMap = 3L * 4 * nrOfArrayClassArrayEntries;

			// move the entries to the small map if the compact array uses more memory

			if (memUsedForArrayClassArray * 0.9 > memUsedInSmallArrayMap) {

				// copy all data into the small map

				final int maxIndex = (int) arrayClassArray.size();

				final ClassObjectManager classManager = session.getClassObjectManager();

				for (int i = 0; i < maxIndex; i++) {

					final int classIndex = (int) arrayClassArray.get(i, 0, 18);

					if (classIndex != 0) {
						final ArrayClassObject clazz = (ArrayClassObject) classManager.getClassObject(classIndex);

						// Inverts the block mapping: slot 40 belongs to the block starting at slot
						// 32, so the stack base is 64, and offset 6 gives stack 70.
						final int stackBaseIndex = 2 * (i & ~0x0f);

						final int stackIndex = stackBaseIndex + (int) arrayClassArray.get(i, 27, 5);

						final int currNrOfObjects = (int) arrayClassArray.get(i, 18, 9);

						final int currNrOfBytes = (int) arrayClassArray.get(i, 32, 16);

						// Cancels the increment that the small-map insert makes, since the entry
						// only moves.
						nrOfEntries -= 1;

						// Keys are unique across stores, so this never merges; the insert is
						// asserted to succeed.
						final boolean result = addToSmallArrayHashMap(clazz, stackIndex, currNrOfObjects, currNrOfBytes, false);
						assert result;
					}
				}

				// Null tells iterators to skip this store.
				arrayClassArray = null;

				// Keeps getSize from counting the moved slots twice.
				nrOfArrayClassArrayEntries = 0;
			}
		}
		{
			// A 32-bit slot costs 4 bytes, against an estimated 8 bytes per small-map entry; e.g.
			// 2000 slots give 0.9 * 8000 = 7200 > 800 entries * 8 = 6400, so they move.
			final long memUsedForNonArrayClassArray = nonArrayClassArray.size() * 4;

			final long memUsedInSmallNonArrayMap = 4L * 2 * nrOfNonArrayClassArrayEntries;

			// move the entries to the small map if the compact array uses more memory

			if (memUsedForNonArrayClassArray * 0.9 > memUsedInSmallNonArrayMap) {

				// copy all data into the small map

				final int maxIndex = (int) nonArrayClassArray.size();

				final ClassObjectManager classManager = session.getClassObjectManager();

				for (int i = 0; i < maxIndex; i++) {

					final int classIndex = nonArrayClassArray.get(i, 0, 18);

					if (classIndex != 0) {
						final NonArrayClassObject clazz = (NonArrayClassObject) classManager.getClassObject(classIndex);

						final int stackBaseIndex = 2 * (i & ~0x0f);

						// Same block decoding as for array slots: base 2 * (i & ~0x0f) plus the
						// 5-bit offset.
						final int stackIndex = stackBaseIndex + nonArrayClassArray.get(i, 27, 5);

						final int currNrOfObjects = nonArrayClassArray.get(i, 18, 9);

						// Offsets the increment from the insert below.
						nrOfEntries -= 1;

						final boolean result = addToSmallNonArrayHashMap(clazz, stackIndex, currNrOfObjects, false);
						assert result;
					}
				}

				// Null tells iterators to skip this store.
				nonArrayClassArray = null;

				nrOfNonArrayClassArrayEntries = 0;
			}
		}

		// Iteration walks entries by index only, so the bucket and chain arrays are released; any
		// later add would dereference these nulls.
		smallArrayMapBuckets = null;
		smallArrayMapNext = null;
		smallNonArrayMapBuckets = null;
		smallNonArrayMapNext = null;

		bigArrayMapBuckets = null;
		bigArrayMapNext = null;
		bigNonArrayMapBuckets = null;
		bigNonArrayMapNext = null;

		// check stats

		if (getClass().desiredAssertionStatus()) {
			final PositiveLongSet seen = new PositiveLongSet();

			final ClassAndStackIteratorImpl it = getIterators(1)[0];

			long itBytes = 0;
			long itObjects = 0;
			long itCount = 0;

			while (it.next()) {

				// Stack index in the high 32 bits and class index in the low ones form one key per
				// pair.
				final long stackAndClassIndex = (long) it.getStackIndex() << 32 | it.getClassIndex();

				assert !seen.contains(stackAndClassIndex);

				seen.add(stackAndClassIndex);

				itBytes += it.getBytes();
				itObjects += it.getObjects();
				itCount += 1;
			}

			assert itBytes == totalBytes;
			assert itObjects == totalObjects;
			assert itCount == nrOfEntries;
		}
	}

	public long getBytes() {
		// Total bytes of every sample added, including full array sizes.
		return totalBytes;
	}

	public long getObjects() {
		return totalObjects;
	}

	public long getNrOfEntries() {
		// Same count that write emits and that iterators report as maximum progress.
		return nrOfEntries;
	}

	/**
	 * Returns iterators that together visit each entry once. The first owns the shared resume
	 * positions; the others fetch batches from those positions under its lock, so each may run on
	 * its own thread.
	 */
	public ClassAndStackIteratorImpl[] getIterators(int nrOfIterators) {

		assert nrOfIterators > 0;

		final ClassAndStackIteratorImpl[] result = new ClassAndStackIteratorImpl[nrOfIterators];

		final ClassAndStackIteratorImpl baseIterator = new ClassAndStackIteratorImpl(this, null);
		result[0] = baseIterator;

		for (int i = 1; i < nrOfIterators; i++) {

			result[i] = new ClassAndStackIteratorImpl(this, baseIterator);
		}
		return result;
	}

	@Override
	public long getSize() {
		// Counts live entries: occupied compact slots, small-map indices in use minus zeroed ones,
		// and big-map indices in use, each map less its unused index 0.
		return (long) nrOfArrayClassArrayEntries + nrOfNonArrayClassArrayEntries + smallArrayMapNextIndex - 1 - smallArrayMapRemoved
				+ (smallNonArrayMapNextIndex - 1) - smallNonArrayMapRemoved + bigArrayMapNextIndex - 1 + bigNonArrayMapNextIndex - 1;
	}

	@Override
	public ResourceName[] getDependents() {
		// No other resource names are listed as dependents.
		return null;
	}

	/**
	 * Merges into or inserts into the 16-slot block for the stack's group of 32. Returns false
	 * when the class index needs more than 18 bits, a new count needs more than 9 bits, or the
	 * block has no free slot; returns true after merging, inserting or moving an overflowing entry
	 * elsewhere.
	 */
	private boolean addToNonArrayClassArray(NonArrayClassObject clazz, int stackIndex, int nrOfObjects) {

		int classIndex = clazz.getIndex();

		assert classIndex != 0;

		if (BitUtil.usesMoreBits(classIndex, 18)) { return false; }

		// e.g. stack 70 gives base 64 and slot base 32, so slots 32 to 47 hold stacks 64 to 95
		// with offsets 0 to 31.
		final int stackIndexBase = stackIndex & ~0x1f;

		final int arrayIndexBase = stackIndexBase / 2;

		int emptySlot = -1;

		// Grows to cover the whole block; lower blocks nobody uses stay zero and count as empty.
		if (nonArrayClassArray.size() < arrayIndexBase + 16) {
			nonArrayClassArray.resize(arrayIndexBase + 16);
		}

		for (int i = arrayIndexBase; i < arrayIndexBase + 16; i++) {

			final int currClassIndex = nonArrayClassArray.get(i, 0, 18);

			// Remembers a free slot but keeps scanning, since the key may sit later in the block.
			if (currClassIndex == 0) {
				emptySlot = i;
			} else if (currClassIndex == classIndex) {

				final int currStackIndex = stackIndexBase + nonArrayClassArray.get(i, 27, 5);

				if (currStackIndex == stackIndex) {

					final int oldNrOfObjects = nonArrayClassArray.get(i, 18, 9);

					final int newNrOfObjects = oldNrOfObjects + nrOfObjects;

					// If the merged count leaves the 9-bit field, e.g. 500 + 20 = 520 over the
					// maximum 511, the slot is cleared and the full count goes to the small map
					// or, failing that, the big map.
					if (BitUtil.usesMoreBits(newNrOfObjects, 9)) {

						// remove from compressed map

						nonArrayClassArray.set(i, 0);

						// add to smallNonArrayClassMap

						nrOfNonArrayClassArrayEntries -= 1;

						// The re-insert below counts the entry again.
						nrOfEntries -= 1;

						final boolean result = addToSmallNonArrayHashMap(clazz, stackIndex, newNrOfObjects, false)
								|| addToBigNonArrayHashMap(clazz, stackIndex, (long) oldNrOfObjects + nrOfObjects, false);
						assert result;

						return true;
					}
					nonArrayClassArray.set(i, newNrOfObjects, 18, 9);

					return true;
				}
			}
		}

		// Checked only after the scan, so an existing key still merges even when this call's count
		// alone would not fit.
		if (BitUtil.usesMoreBits(nrOfObjects, 9)) { return false; }

		if (emptySlot >= 0) {

			nonArrayClassArray.set(emptySlot, classIndex, 0, 18);
			nonArrayClassArray.set(emptySlot, nrOfObjects, 18, 9);

			// Only the offset within the block is stored; the block position implies the base.
			nonArrayClassArray.set(emptySlot, stackIndex - stackIndexBase, 27, 5);

			nrOfNonArrayClassArrayEntries += 1;

			nrOfEntries += 1;

			return true;
		}

		return false;
	}

	/**
	 * Copies up to maxToAdd occupied slots, starting at startIndex, into the parallel arrays from
	 * offset on. Returns how many it copied and the slot index to resume from, which is the array
	 * size once the scan reaches the end.
	 */
	private IntPair getFromNonArrayClassArray(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices,
			long[] nrOfObjects, long[] nrOfBytes) {

		int leftToAdd = maxToAdd;

		int currOffset = offset;

		final int maxIndex = (int) nonArrayClassArray.size();

		final ClassObjectManager classManager = session.getClassObjectManager();

		for (int i = startIndex; i < maxIndex; i++) {

			final int classIndex = nonArrayClassArray.get(i, 0, 18);

			if (classIndex == 0) {

				// An empty slot must be entirely zero, not only in its class field.
				assert nonArrayClassArray.get(i) == 0;
			} else {

				final NonArrayClassObject clazz = (NonArrayClassObject) classManager.getClassObject(classIndex);

				final int stackBaseIndex = 2 * (i & ~0x0f);

				final int stackIndex = stackBaseIndex + nonArrayClassArray.get(i, 27, 5);

				final int currNrOfObjects = nonArrayClassArray.get(i, 18, 9);

				nrOfObjects[currOffset] = currNrOfObjects;
				// Non-array bytes are instance size times count, computed in long.
				nrOfBytes[currOffset] = (long) clazz.getInstanceSize() * currNrOfObjects;
				classIndices[currOffset] = classIndex;
				stackIndices[currOffset] = stackIndex;

				leftToAdd -= 1;
				currOffset += 1;

				if (leftToAdd == 0) { return new IntPair(maxToAdd, i + 1); }
			}
		}

		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}

	/**
	 * Merges into or inserts into the array-class block for the stack, carrying count and payload
	 * words. Returns false when the class index exceeds 18 bits, a new count exceeds 9 bits, new
	 * words exceed 16 bits, or the block has no free slot.
	 */
	private boolean addToArrayClassArray(ArrayClassObject clazz, int stackIndex, int nrOfObjects, int nrOfBytes) {

		int classIndex = clazz.getIndex();

		assert classIndex != 0;

		if (BitUtil.usesMoreBits(classIndex, 18)) { return false; }

		final int stackIndexBase = stackIndex & ~0x1f;

		final int arrayIndexBase = stackIndexBase / 2;

		int emptySlot = -1;

		if (arrayClassArray.size() < arrayIndexBase + 16) {
			arrayClassArray.resize(arrayIndexBase + 16);
		}

		for (int i = arrayIndexBase; i < arrayIndexBase + 16; i++) {

			final int currClassIndex = (int) arrayClassArray.get(i, 0, 18);

			if (currClassIndex == 0) {
				emptySlot = i;
			} else if (currClassIndex == classIndex) {

				final int currStackIndex = stackIndexBase + (int) arrayClassArray.get(i, 27, 5);

				if (currStackIndex == stackIndex) {

					final int oldNrOfObjects = (int) arrayClassArray.get(i, 18, 9);

					final int newNrOfObjects = oldNrOfObjects + nrOfObjects;

					final int oldNrOfBytes = (int) arrayClassArray.get(i, 32, 16);

					final int newNrOfBytes = oldNrOfBytes + nrOfBytes;

					// Either field overflowing moves the entry, e.g. 60000 + 6000 words exceeds
					// the 16-bit maximum of 65535.
					if (BitUtil.usesMoreBits(newNrOfObjects, 9) || BitUtil.usesMoreBits(newNrOfBytes, 16)) {

						// remove from compressed map

						arrayClassArray.set(i, 0);

						// add to smallArrayClassMap

						nrOfArrayClassArrayEntries -= 1;

						nrOfEntries -= 1;

						// Moves the entry with both merged counters; currStackIndex equals
						// stackIndex here.
						final boolean result = addToSmallArrayHashMap(clazz, currStackIndex, newNrOfObjects, newNrOfBytes, false)
								|| addToBigArrayHashMap(clazz, currStackIndex, (long) oldNrOfObjects + nrOfObjects, (long) oldNrOfBytes + nrOfBytes, false);

						assert result;

						return true;
					}
					arrayClassArray.set(i, newNrOfObjects, 18, 9);
					arrayClassArray.set(i, newNrOfBytes, 32, 16);

					return true;
				}
			}
		}

		// Checked after the scan so that existing keys still merge first.
		if (BitUtil.usesMoreBits(nrOfObjects, 9)) { return false; }
		if (BitUtil.usesMoreBits(nrOfBytes, 16)) { return false; }

		if (emptySlot >= 0) {

			arrayClassArray.set(emptySlot, classIndex, 0, 18);
			arrayClassArray.set(emptySlot, nrOfObjects, 18, 9);

			arrayClassArray.set(emptySlot, stackIndex - stackIndexBase, 27, 5);

			arrayClassArray.set(emptySlot, nrOfBytes, 32, 16);

			nrOfArrayClassArrayEntries += 1;

			nrOfEntries += 1;

			return true;
		}

		return false;
	}

	/**
	 * Same batching contract as getFromNonArrayClassArray, for array-class slots.
	 */
	private IntPair getFromArrayClassArray(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices,
			long[] nrOfObjects, long[] nrOfBytes) {

		int leftToAdd = maxToAdd;

		int currOffset = offset;

		final int maxIndex = (int) arrayClassArray.size();

		final ClassObjectManager classManager = session.getClassObjectManager();

		for (int i = startIndex; i < maxIndex; i++) {

			final int classIndex = (int) arrayClassArray.get(i, 0, 18);

			if (classIndex != 0) {

				final ArrayClassObject clazz = (ArrayClassObject) classManager.getClassObject(classIndex);

				final int stackBaseIndex = 2 * (i & ~0x0f);

				final int stackIndex = stackBaseIndex + (int) arrayClassArray.get(i, 27, 5);

				final int currNrOfObjects = (int) arrayClassArray.get(i, 18, 9);

				final int currNrOfBytes = (int) arrayClassArray.get(i, 32, 16);

				nrOfObjects[currOffset] = currNrOfObjects;
				// Bytes are rebuilt as header bytes per array plus words times word size, e.g. 3 *
				// 16 + 9 * 8 = 120.
				nrOfBytes[currOffset] = currNrOfObjects * clazz.getInstanceSize(0) + currNrOfBytes * clazz.getWordSize();
				classIndices[currOffset] = classIndex;
				stackIndices[currOffset] = stackIndex;

				leftToAdd -= 1;
				currOffset += 1;

				if (leftToAdd == 0) {
					return new IntPair(maxToAdd, i + 1);
				}
			}
		}
		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}

	/**
	 * Chained hash map keyed by stack and class index. With addOnlyIfPresent it only merges into
	 * an existing entry. Returns false when the stack index exceeds 26 bits, the class index
	 * exceeds 18 bits, the key is absent while only a merge is allowed, or a new count exceeds 20
	 * bits.
	 */
	private final boolean addToSmallNonArrayHashMap(NonArrayClassObject clazz, int stackIndex, int nrOfObjects,
			boolean addOnlyIfPresent) {

		if (BitUtil.usesMoreBits(stackIndex, 26)) { return false; }

		final int classIndex = clazz.getIndex();

		if (BitUtil.usesMoreBits(classIndex, 18)) { return false; }

		// e.g. stack 70 and class 5 with 1024 buckets: 70 ^ 5 = 67, so bucket 67.
		int bucket = (stackIndex ^ classIndex) & smallNonArrayMapMask;

		for (int index = smallNonArrayMapBuckets.get(bucket); index != 0; index = smallNonArrayMapNext.get(index)) {

			// Zeroed entries stay linked in their chain and are skipped, because their class index
			// 0 never equals a nonzero class index.
			final int currClassIndex = (int) smallNonArrayMapEntries.get(index, 26, 18);

			if (currClassIndex == classIndex) {
				final int currStackIndex = (int) smallNonArrayMapEntries.get(index, 0, 26);
				if (currStackIndex == stackIndex) {
					// found element

					final int oldNrOfObjects = (int) smallNonArrayMapEntries.get(index, 44, 20);

					final long newNrOfObjects = (long) oldNrOfObjects + nrOfObjects;

					// e.g. 1,000,000 + 100,000 = 1,100,000 exceeds the 20-bit maximum of
					// 1,048,575, so the entry is zeroed and its full count goes to the big map.
					if (BitUtil.usesMoreBits(newNrOfObjects, 20)) {

						// remove from small map

						smallNonArrayMapEntries.set(index, 0);
						smallNonArrayMapRemoved += 1;
						nrOfEntries -= 1;

						// add to big map

						final boolean result = addToBigNonArrayHashMap(clazz, stackIndex, newNrOfObjects, false);
						assert result;

						return true;
					}
					smallNonArrayMapEntries.set(index, newNrOfObjects, 44, 20);
					return true;
				}
			}
		}

		// Only a merge was requested and the key is absent.
		if (addOnlyIfPresent) { return false; }
		if (BitUtil.usesMoreBits(nrOfObjects, 20)) { return false; }

		// need to insert a new element

		if (smallNonArrayMapNextIndex >= smallNonArrayMapLimit) {
			// grow and re-hash map

			final int nrOfBuckets = (int) smallNonArrayMapBuckets.size() * 2;

			// Doubles the buckets, e.g. 1024 to 2048 with limit 10240 and mask 2047, and clears
			// them. The chains are rebuilt from the entries because old bucket positions are
			// invalid under the new mask.
			smallNonArrayMapBuckets.resizeAndClear(nrOfBuckets);

			smallNonArrayMapLimit = (int) (nrOfBuckets * LOAD_FACTOR);

			smallNonArrayMapMask = nrOfBuckets - 1;

			// rehash old entries

			for (int i = 1; i < smallNonArrayMapNextIndex; i++) {

				final int currClassIndex = (int) smallNonArrayMapEntries.get(i, 26, 18);

				// Zeroed entries are left out of every rebuilt chain but keep their index.
				if (currClassIndex != 0) {
					final int currStackIndex = (int) smallNonArrayMapEntries.get(i, 0, 26);

					bucket = (currClassIndex ^ currStackIndex) & smallNonArrayMapMask;

					final int oldNext = smallNonArrayMapBuckets.get(bucket);

					smallNonArrayMapNext.set(i, oldNext);
					smallNonArrayMapBuckets.set(bucket, i);
				}
			}
			// The new key's bucket must be recomputed with the new mask.
			bucket = (stackIndex ^ classIndex) & smallNonArrayMapMask;
		}
		// Extends the columns by one slot for the new index.
		smallNonArrayMapEntries.resize(smallNonArrayMapNextIndex + 1);
		smallNonArrayMapNext.resize(smallNonArrayMapNextIndex + 1);

		smallNonArrayMapEntries.set(smallNonArrayMapNextIndex, stackIndex, 0, 26);
		smallNonArrayMapEntries.set(smallNonArrayMapNextIndex, classIndex, 26, 18);
		smallNonArrayMapEntries.set(smallNonArrayMapNextIndex, nrOfObjects, 44, 20);

		final int oldNext = smallNonArrayMapBuckets.get(bucket);

		// New entries are pushed onto the head of their chain.
		smallNonArrayMapNext.set(smallNonArrayMapNextIndex, oldNext);
		smallNonArrayMapBuckets.set(bucket, smallNonArrayMapNextIndex);

		smallNonArrayMapNextIndex += 1;

		nrOfEntries += 1;

		return true;
	}

	/**
	 * Scans entry indices from startIndex (1 on the first call) up to the next free index,
	 * skipping zeroed entries, and returns the copied count and the index to resume from.
	 */
	private IntPair getFromSmallNonArrayClassMap(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices,
			long[] nrOfObjects, long[] nrOfBytes) {

		int leftToAdd = maxToAdd;

		int currOffset = offset;

		final int maxIndex = smallNonArrayMapNextIndex;

		final ClassObjectManager classManager = session.getClassObjectManager();

		for (int i = startIndex; i < maxIndex; i++) {

			final int classIndex = (int) smallNonArrayMapEntries.get(i, 26, 18);

			if (classIndex != 0) {

				final NonArrayClassObject clazz = (NonArrayClassObject) classManager.getClassObject(classIndex);

				final int stackIndex = (int) smallNonArrayMapEntries.get(i, 0, 26);

				final int currNrOfObjects = (int) smallNonArrayMapEntries.get(i, 44, 20);

				nrOfObjects[currOffset] = currNrOfObjects;
				// Bytes come from the instance size because the map stores only counts.
				nrOfBytes[currOffset] = (long) clazz.getInstanceSize() * currNrOfObjects;
				classIndices[currOffset] = classIndex;
				stackIndices[currOffset] = stackIndex;

				leftToAdd -= 1;
				currOffset += 1;

				if (leftToAdd == 0) { return new IntPair(maxToAdd, i + 1); }
			}
		}

		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}

	/**
	 * Array-class version of the small map: the packed word holds key and array count, and a
	 * separate column holds the payload words. Return rules match the non-array version.
	 */
	private final boolean addToSmallArrayHashMap(ArrayClassObject clazz, int stackIndex, int nrOfObjects, int nrOfBytes,
			boolean addOnlyIfPresent) {

		if (BitUtil.usesMoreBits(stackIndex, 26)) { return false; }

		final int classIndex = clazz.getIndex();

		if (BitUtil.usesMoreBits(classIndex, 18)) { return false; }

		int bucket = (stackIndex ^ classIndex) & smallArrayMapMask;

		for (int index = smallArrayMapBuckets.get(bucket); index != 0; index = smallArrayMapNext.get(index)) {

			final int currClassIndex = (int) smallArrayMapEntries.get(index, 26, 18);

			if (currClassIndex == classIndex) {
				final int currStackIndex = (int) smallArrayMapEntries.get(index, 0, 26);

				if (currStackIndex == stackIndex) {
					// found element

					final int oldNrOfObjects = (int) smallArrayMapEntries.get(index, 44, 20);

					final long newNrOfObjects = (long) oldNrOfObjects + nrOfObjects;

					final int oldNrOfBytes = smallArrayMapNrOfBytes.get(index);

					final long newNrOfBytes = (long) oldNrOfBytes + nrOfBytes;

					// Moves the entry when arrays exceed 20 bits or words exceed 31 bits.
					if (BitUtil.usesMoreBits(newNrOfObjects, 20) || BitUtil.usesMoreBits(newNrOfBytes, 31)) {

						// remove from small map

						smallArrayMapEntries.set(index, 0);
						smallArrayMapRemoved += 1;
						nrOfEntries -= 1;

						// add to big map

						final boolean result = addToBigArrayHashMap(clazz, currStackIndex, newNrOfObjects, newNrOfBytes, false);
						assert result;

						return true;
					}

					smallArrayMapEntries.set(index, newNrOfObjects, 44, 20);

					// Narrowing is lossless because the check above kept the sum within 31 bits.
					smallArrayMapNrOfBytes.set(index, (int) newNrOfBytes);

					return true;
				}
			}
		}

		if (addOnlyIfPresent) { return false; }
		if (BitUtil.usesMoreBits(nrOfObjects, 20)) { return false; }

		// need to insert a new element

		if (smallArrayMapNextIndex >= smallArrayMapLimit) {
			// grow and re-hash map

			final int nrOfBuckets = (int) smallArrayMapBuckets.size() * 2;

			smallArrayMapBuckets.resizeAndClear(nrOfBuckets);

			smallArrayMapLimit = (int) (nrOfBuckets * LOAD_FACTOR);

			smallArrayMapMask = nrOfBuckets - 1;

			// rehash old entries

			for (int i = 1; i < smallArrayMapNextIndex; i++) {

				final int currClassIndex = (int) smallArrayMapEntries.get(i, 26, 18);

				if (currClassIndex != 0) {
					final int currStackIndex = (int) smallArrayMapEntries.get(i, 0, 26);

					bucket = (currClassIndex ^ currStackIndex) & smallArrayMapMask;

					final int oldNext = smallArrayMapBuckets.get(bucket);

					smallArrayMapNext.set(i, oldNext);
					smallArrayMapBuckets.set(bucket, i);
				}
			}
			// Recomputed with the doubled mask before the new entry is linked.
			bucket = (stackIndex ^ classIndex) & smallArrayMapMask;
		}
		smallArrayMapEntries.resize(smallArrayMapNextIndex + 1);
		smallArrayMapNrOfBytes.resize(smallArrayMapNextIndex + 1);
		smallArrayMapNext.resize(smallArrayMapNextIndex + 1);

		smallArrayMapEntries.set(smallArrayMapNextIndex, stackIndex, 0, 26);
		smallArrayMapEntries.set(smallArrayMapNextIndex, classIndex, 26, 18);
		smallArrayMapEntries.set(smallArrayMapNextIndex, nrOfObjects, 44, 20);

		smallArrayMapNrOfBytes.set(smallArrayMapNextIndex, nrOfBytes);

		final int oldNext = smallArrayMapBuckets.get(bucket);

		smallArrayMapNext.set(smallArrayMapNextIndex, oldNext);
		smallArrayMapBuckets.set(bucket, smallArrayMapNextIndex);

		smallArrayMapNextIndex += 1;

		nrOfEntries += 1;

		return true;
	}

	/**
	 * Same batching contract as the non-array small map, with bytes rebuilt from header size and
	 * words.
	 */
	private IntPair getFromSmallArrayClassMap(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices,
			long[] nrOfObjects, long[] nrOfBytes) {

		int leftToAdd = maxToAdd;

		int currOffset = offset;

		final int maxIndex = smallArrayMapNextIndex;

		final ClassObjectManager classManager = session.getClassObjectManager();

		for (int i = startIndex; i < maxIndex; i++) {

			final int classIndex = (int) smallArrayMapEntries.get(i, 26, 18);

			if (classIndex != 0) {

				final ArrayClassObject clazz = (ArrayClassObject) classManager.getClassObject(classIndex);

				final int stackIndex = (int) smallArrayMapEntries.get(i, 0, 26);

				final int currNrOfObjects = (int) smallArrayMapEntries.get(i, 44, 20);

				final long currNrOfBytes = smallArrayMapNrOfBytes.get(i);

				nrOfObjects[currOffset] = currNrOfObjects;
				// Header bytes per array plus words times word size.
				nrOfBytes[currOffset] = clazz.getInstanceSize(0) * currNrOfObjects + currNrOfBytes * clazz.getWordSize();
				classIndices[currOffset] = classIndex;
				stackIndices[currOffset] = stackIndex;

				leftToAdd -= 1;
				currOffset += 1;

				if (leftToAdd == 0) { return new IntPair(maxToAdd, i + 1); }
			}
		}

		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}

	/**
	 * Last-resort map with full-width keys and long counts. It merges into an existing entry or
	 * appends a new one, and returns false only when the key is absent and addOnlyIfPresent is
	 * set.
	 */
	private final boolean addToBigNonArrayHashMap(NonArrayClassObject clazz, int stackIndex, long nrOfObjects,
			boolean addOnlyIfPresent) {

		final int classIndex = clazz.getIndex();

		int bucket = (stackIndex ^ classIndex) & bigNonArrayMapMask;

		for (int index = bigNonArrayMapBuckets.get(bucket); index != 0; index = bigNonArrayMapNext.get(index)) {

			final int currClassIndex = bigNonArrayMapClassIndex.get(index);

			if (currClassIndex == classIndex) {
				final int currStackIndex = bigNonArrayMapStackIndex.get(index);
				if (currStackIndex == stackIndex) {
					// found element

					final long oldNrOfObjects = bigNonArrayMapNrOfObjects.get(index);

					// No width check is needed because the count column holds longs.
					final long newNrOfObjects = oldNrOfObjects + nrOfObjects;

					bigNonArrayMapNrOfObjects.set(index, newNrOfObjects);

					return true;
				}
			}
		}

		if (addOnlyIfPresent) { return false; }

		// need to insert a new element

		if (bigNonArrayMapNextIndex >= bigNonArrayMapLimit) {
			// grow and re-hash map

			final int nrOfBuckets = (int) bigNonArrayMapBuckets.size() * 2;

			bigNonArrayMapBuckets.resizeAndClear(nrOfBuckets);

			bigNonArrayMapLimit = (int) (nrOfBuckets * LOAD_FACTOR);

			bigNonArrayMapMask = nrOfBuckets - 1;

			// rehash old entries

			for (int i = 1; i < bigNonArrayMapNextIndex; i++) {

				final int currClassIndex = bigNonArrayMapClassIndex.get(i);

				// Nothing is ever zeroed in the big maps, so every index below the next index is
				// live and gets rehashed.
				assert currClassIndex != 0;

				final int currStackIndex = bigNonArrayMapStackIndex.get(i);

				bucket = (currClassIndex ^ currStackIndex) & bigNonArrayMapMask;

				final int oldNext = bigNonArrayMapBuckets.get(bucket);

				bigNonArrayMapNext.set(i, oldNext);
				bigNonArrayMapBuckets.set(bucket, i);
			}
			// The new key's bucket must use the doubled mask.
			bucket = (stackIndex ^ classIndex) & bigNonArrayMapMask;
		}
		bigNonArrayMapStackIndex.resize(bigNonArrayMapNextIndex + 1);
		bigNonArrayMapClassIndex.resize(bigNonArrayMapNextIndex + 1);
		bigNonArrayMapNrOfObjects.resize(bigNonArrayMapNextIndex + 1);
		bigNonArrayMapNext.resize(bigNonArrayMapNextIndex + 1);

		bigNonArrayMapStackIndex.set(bigNonArrayMapNextIndex, stackIndex);
		bigNonArrayMapClassIndex.set(bigNonArrayMapNextIndex, classIndex);
		bigNonArrayMapNrOfObjects.set(bigNonArrayMapNextIndex, nrOfObjects);

		final int oldNext = bigNonArrayMapBuckets.get(bucket);

		bigNonArrayMapNext.set(bigNonArrayMapNextIndex, oldNext);
		bigNonArrayMapBuckets.set(bucket, bigNonArrayMapNextIndex);

		bigNonArrayMapNextIndex += 1;

		nrOfEntries += 1;

		return true;
	}

	/**
	 * Copies big-map entries from startIndex in index order; all indices are live, so no slots are
	 * skipped.
	 */
	private IntPair getFromBigNonArrayClassMap(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices,
			long[] nrOfObjects, long[] nrOfBytes) {

		int leftToAdd = maxToAdd;

		int currOffset = offset;

		final int maxIndex = bigNonArrayMapNextIndex;

		final ClassObjectManager classManager = session.getClassObjectManager();

		for (int i = startIndex; i < maxIndex; i++) {

			final int classIndex = bigNonArrayMapClassIndex.get(i);

			assert classIndex != 0;

			final NonArrayClassObject clazz = (NonArrayClassObject) classManager.getClassObject(classIndex);

			final int stackIndex = bigNonArrayMapStackIndex.get(i);

			final long currNrOfObjects = bigNonArrayMapNrOfObjects.get(i);

			nrOfObjects[currOffset] = currNrOfObjects;
			// Bytes as instance size times count.
			nrOfBytes[currOffset] = clazz.getInstanceSize() * currNrOfObjects;
			classIndices[currOffset] = classIndex;
			stackIndices[currOffset] = stackIndex;

			leftToAdd -= 1;
			currOffset += 1;

			if (leftToAdd == 0) { return new IntPair(maxToAdd, i + 1); }
		}

		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}

	/**
	 * Array-class last-resort map with long counters for arrays and payload words; the same
	 * merge-or-append rules as the big non-array map apply.
	 */
	private final boolean addToBigArrayHashMap(ArrayClassObject clazz, int stackIndex, long nrOfObjects, long nrOfBytes,
			boolean addOnlyIfPresent) {

		final int classIndex = clazz.getIndex();

		int bucket = (stackIndex ^ classIndex) & bigArrayMapMask;

		for (int index = bigArrayMapBuckets.get(bucket); index != 0; index = bigArrayMapNext.get(index)) {

			final int currClassIndex = bigArrayMapClassIndex.get(index);

			if (currClassIndex == classIndex) {
				final int currStackIndex = bigArrayMapStackIndex.get(index);
				if (currStackIndex == stackIndex) {
					// found element

					final long oldNrOfObjects = bigArrayMapNrOfObjects.get(index);
					final long newNrOfObjects = oldNrOfObjects + nrOfObjects;

					final long oldNrOfBytes = bigArrayMapNrOfBytes.get(index);
					final long newNrOfBytes = oldNrOfBytes + nrOfBytes;

					bigArrayMapNrOfObjects.set(index, newNrOfObjects);
					bigArrayMapNrOfBytes.set(index, newNrOfBytes);

					return true;
				}
			}
		}

		if (addOnlyIfPresent) { return false; }

		// need to insert a new element

		if (bigArrayMapNextIndex >= bigArrayMapLimit) {
			// grow and re-hash map

			final int nrOfBuckets = (int) bigArrayMapBuckets.size() * 2;

			bigArrayMapBuckets.resizeAndClear(nrOfBuckets);

			bigArrayMapLimit = (int) (nrOfBuckets * LOAD_FACTOR);

			bigArrayMapMask = nrOfBuckets - 1;

			// rehash old entries

			for (int i = 1; i < bigArrayMapNextIndex; i++) {

				final int currClassIndex = bigArrayMapClassIndex.get(i);

				// Entries are never zeroed here, so every index is rehashed.
				assert currClassIndex != 0;

				final int currStackIndex = bigArrayMapStackIndex.get(i);

				bucket = (currClassIndex ^ currStackIndex) & bigArrayMapMask;

				final int oldNext = bigArrayMapBuckets.get(bucket);

				bigArrayMapNext.set(i, oldNext);
				bigArrayMapBuckets.set(bucket, i);
			}
			// Recomputed with the doubled mask.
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

		final int oldNext = bigArrayMapBuckets.get(bucket);

		bigArrayMapNext.set(bigArrayMapNextIndex, oldNext);
		bigArrayMapBuckets.set(bucket, bigArrayMapNextIndex);

		bigArrayMapNextIndex += 1;

		nrOfEntries += 1;

		return true;
	}

	/**
	 * Copies big array-map entries, rebuilding bytes from header size and words.
	 */
	private IntPair getFromBigArrayClassMap(int startIndex, int maxToAdd, int offset, int[] classIndices, int[] stackIndices,
			long[] nrOfObjects, long[] nrOfBytes) {

		int leftToAdd = maxToAdd;

		int currOffset = offset;

		final int maxIndex = bigArrayMapNextIndex;

		final ClassObjectManager classManager = session.getClassObjectManager();

		for (int i = startIndex; i < maxIndex; i++) {

			final int classIndex = bigArrayMapClassIndex.get(i);

			assert classIndex != 0;

			final ArrayClassObject clazz = (ArrayClassObject) classManager.getClassObject(classIndex);

			final int stackIndex = bigArrayMapStackIndex.get(i);

			final long currNrOfObjects = bigArrayMapNrOfObjects.get(i);

			final long currNrOfBytes = bigArrayMapNrOfBytes.get(i);

			nrOfObjects[currOffset] = currNrOfObjects;
			// Header bytes per array plus words times word size.
			nrOfBytes[currOffset] = clazz.getInstanceSize(0) * currNrOfObjects + currNrOfBytes * clazz.getWordSize();
			classIndices[currOffset] = classIndex;
			stackIndices[currOffset] = stackIndex;

			leftToAdd -= 1;
			currOffset += 1;

			if (leftToAdd == 0) { return new IntPair(maxToAdd, i + 1); }
		}

		return new IntPair(maxToAdd - leftToAdd, maxIndex);
	}

	@Override
	public boolean isModifiable() {
		// Samples can only be added while building; after finish the lookup arrays are gone.
		return false;
	}

	/**
	 * Batched cursor over all six stores. Each next call consumes one record from the iterator's
	 * own buffers and refills them from the statistic once drained.
	 */
	public static final class ClassAndStackIteratorImpl implements ClassAndStackIterator {

		/**
		 * Records fetched per refill; each iterator allocates four arrays of this length.
		 */
		private static final int STORE_SIZE = 8192;

		/**
		 * Phase order: compact arrays, then small maps, then big maps. Each phase is left once a
		 * fetch for it returns nothing.
		 */
		private static final int ITERATE_ARRAY_CLASS_ARRAY = 0;
		private static final int ITERATE_NON_ARRAY_CLASS_ARRAY = 1;
		private static final int ITERATE_SMALL_NON_ARRAY_CLASS_MAP = 2;
		private static final int ITERATE_SMALL_ARRAY_CLASS_MAP = 3;
		private static final int ITERATE_BIG_NON_ARRAY_CLASS_MAP = 4;
		private static final int ITERATE_BIG_ARRAY_CLASS_MAP = 5;

		private final ClassAndStackStatisticImpl statistic;

		/**
		 * Current phase of this iterator; each iterator keeps its own, while the resume positions
		 * are shared.
		 */
		private int type;

		/**
		 * Resume positions for each store; only the base iterator's copies are read and written,
		 * so iterators sharing a base split the entries.
		 */
		private int arrayClassArrayIndex;
		private int nonArrayClassArrayIndex;
		private int smallNonArrayClassMapIndex;
		private int smallArrayClassMapIndex;
		private int bigNonArrayClassMapIndex;
		private int bigArrayClassMapIndex;

		/**
		 * Records fetched so far by all iterators sharing this base, used as progress.
		 */
		private long nrOfEntries;

		private final ClassAndStackIteratorImpl baseIterator;

		private final int[] classStore;
		private final int[] stackStore;
		private final long[] nrOfObjectsStore;
		private final long[] nrOfBytesStore;

		/**
		 * Starts equal to maxStoreIndex 0, so the first next call goes straight to a fetch.
		 */
		private int storeIndex;
		private int maxStoreIndex;

		/**
		 * Cleared once every phase is drained.
		 */
		private boolean isValid;

		private final ClassObjectManager classManager;

		public ClassAndStackIteratorImpl(ClassAndStackStatisticImpl statistic, ClassAndStackIteratorImpl baseIterator) {
			this.statistic = statistic;

			this.classStore = new int[STORE_SIZE];
			this.stackStore = new int[STORE_SIZE];
			this.nrOfObjectsStore = new long[STORE_SIZE];
			this.nrOfBytesStore = new long[STORE_SIZE];

			this.classManager = statistic.session.getClassObjectManager();

			// Map indices start at 1 because index 0 is unused; compact arrays start at 0.
			smallNonArrayClassMapIndex = 1;
			smallArrayClassMapIndex = 1;
			bigNonArrayClassMapIndex = 1;
			bigArrayClassMapIndex = 1;

			if (baseIterator == null) {
				// The first iterator is its own base and holds the shared state.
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
			// Valid only after next has returned true.
			assert isValid;

			return classManager.getClassObject(getClassIndex());
		}

		@Override
		public int getClassIndex() {
			assert isValid;

			// Reads the current buffer slot selected by storeIndex.
			return classStore[storeIndex];
		}

		@Override
		public long getBytes() {
			assert isValid;

			return nrOfBytesStore[storeIndex];
		}

		@Override
		public long getObjects() {
			assert isValid;

			return nrOfObjectsStore[storeIndex];
		}

		@Override
		public int getStackIndex() {
			assert isValid;

			return stackStore[storeIndex];
		}

		@Override
		public boolean next() {

			// Serves the buffer without taking the lock.
			storeIndex += 1;

			if (storeIndex < maxStoreIndex) { return true; }

			// Fetches under the base's lock so the shared positions advance atomically. Each phase
			// resets storeIndex to 0 and returns true if it copied anything; otherwise it falls
			// through to the next phase.
			synchronized (baseIterator) {

				if (type == ITERATE_ARRAY_CLASS_ARRAY) {

					// Null once finish has moved these entries into the small map.
					if (statistic.arrayClassArray != null) {

						storeIndex = 0;

						final IntPair result = statistic.getFromArrayClassArray(baseIterator.arrayClassArrayIndex, STORE_SIZE, 0,
								classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);

						maxStoreIndex = result.getFirst();
						baseIterator.arrayClassArrayIndex = result.getSecond();

						// Adds the batch to the shared progress count.
						baseIterator.nrOfEntries += maxStoreIndex;

						if (maxStoreIndex > 0) { return true; }
					}

					type = ITERATE_NON_ARRAY_CLASS_ARRAY;
				}

				if (type == ITERATE_NON_ARRAY_CLASS_ARRAY) {

					if (statistic.nonArrayClassArray != null) {

						storeIndex = 0;

						final IntPair result = statistic.getFromNonArrayClassArray(baseIterator.nonArrayClassArrayIndex, STORE_SIZE,
								0, classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);

						maxStoreIndex = result.getFirst();
						baseIterator.nonArrayClassArrayIndex = result.getSecond();

						baseIterator.nrOfEntries += maxStoreIndex;

						if (maxStoreIndex > 0) { return true; }
					}

					type = ITERATE_SMALL_NON_ARRAY_CLASS_MAP;
				}

				if (type == ITERATE_SMALL_NON_ARRAY_CLASS_MAP) {
					storeIndex = 0;

					final IntPair result = statistic.getFromSmallNonArrayClassMap(baseIterator.smallNonArrayClassMapIndex,
							STORE_SIZE, 0, classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);

					maxStoreIndex = result.getFirst();
					baseIterator.smallNonArrayClassMapIndex = result.getSecond();

					baseIterator.nrOfEntries += maxStoreIndex;

					if (maxStoreIndex > 0) { return true; }

					type = ITERATE_SMALL_ARRAY_CLASS_MAP;
				}

				if (type == ITERATE_SMALL_ARRAY_CLASS_MAP) {
					storeIndex = 0;

					final IntPair result = statistic.getFromSmallArrayClassMap(baseIterator.smallArrayClassMapIndex, STORE_SIZE, 0,
							classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);

					maxStoreIndex = result.getFirst();
					baseIterator.smallArrayClassMapIndex = result.getSecond();

					baseIterator.nrOfEntries += maxStoreIndex;

					if (maxStoreIndex > 0) { return true; }

					type = ITERATE_BIG_NON_ARRAY_CLASS_MAP;
				}

				if (type == ITERATE_BIG_NON_ARRAY_CLASS_MAP) {
					storeIndex = 0;

					final IntPair result = statistic.getFromBigNonArrayClassMap(baseIterator.bigNonArrayClassMapIndex, STORE_SIZE,
							0, classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);

					maxStoreIndex = result.getFirst();
					baseIterator.bigNonArrayClassMapIndex = result.getSecond();

					baseIterator.nrOfEntries += maxStoreIndex;

					if (maxStoreIndex > 0) { return true; }

					type = ITERATE_BIG_ARRAY_CLASS_MAP;
				}

				if (type == ITERATE_BIG_ARRAY_CLASS_MAP) {
					storeIndex = 0;

					final IntPair result = statistic.getFromBigArrayClassMap(baseIterator.bigArrayClassMapIndex, STORE_SIZE, 0,
							classStore, stackStore, nrOfObjectsStore, nrOfBytesStore);

					maxStoreIndex = result.getFirst();
					baseIterator.bigArrayClassMapIndex = result.getSecond();

					baseIterator.nrOfEntries += maxStoreIndex;

					if (maxStoreIndex > 0) { return true; }

					// All phases are drained; the getters must not be used after this.
					isValid = false;
				}
				return false;
			}
		}

		@Override
		public long getProgress() {
			// Shared count of fetched records, so every iterator of one base reports the same
			// progress.
			return baseIterator.nrOfEntries;
		}

		@Override
		public long getMaxProgress() {
			// Total live entries, which the shared progress reaches once all iterators are done.
			return statistic.nrOfEntries;
		}
	}
}
