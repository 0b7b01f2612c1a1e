/*
 * Interns profiler stack traces as compact 64-bit entries in a SplitArray64. Each entry describes
 * a trace as a prefix of an earlier trace (the shared part) plus a short list of its own frames.
 * Frames are indices of interned method/line locations, and runs of two or three frames are
 * interned again as pairs and triples. The low three bits of an entry pick one of eight encodings,
 * chosen by how many own frames there are and whether the indices fit. addStackTrace maps external
 * trace ids to indices, rebuilds the full frame list, dedupes it through a chained hash set and
 * stores only new traces; readers walk the shared-trace chain with copyToArray.
 */
package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodLocationManager;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MethodObjectManager;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.core.type.StackTraceManager;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.util.BitUtil;
import com.sap.jvm.profiling.util.splitarray.SplitArray24;
import com.sap.jvm.profiling.util.splitarray.SplitArray32;
import com.sap.jvm.profiling.util.splitarray.SplitArray48;
import com.sap.jvm.profiling.util.splitarray.SplitArray64;
import com.sap.jvm.profiling.util.splitarray.SplitArray8;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;
import com.sap.jvm.tracing.Trace;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;

public final class StackTraceManagerImpl implements StackTraceManager, MethodLocationManager
{
	/**
	 * Name parts for the temporary file that holds older id-to-index entries when the session has
	 * no ResourceManager to supply one.
	 */
	private static final String STACK_TRACE_ID_2_INDEX_FILENAME_PREFIX = "id2index";
	private static final String STACK_TRACE_ID_2_INDEX_FILENAME_SUFFIX = "map";
	
	/**
	 * Read once at class load: present-location reuse in copyToArray is on unless the system
	 * property is exactly "false", while the checkLocations assertion runs only when its property
	 * is exactly "true".
	 */
	private final static boolean usePresentLocationsInCopy = shouldUsePresentLocations();
	private final static boolean shouldCheckLocations = shouldCheckLocations();
	
	/**
	 * Type tags kept in the low bits of each stacks entry; tags 0 to 5 equal the number of own
	 * frames minus one, which getNrOfNonSharedFrames relies on.
	 */
	private static final int ONE_FRAME_STACK_TRACE = 0;
	private static final int TWO_FRAME_STACK_TRACE = 1;
	private static final int THREE_FRAME_STACK_TRACE = 2;
	private static final int FOUR_FRAME_STACK_TRACE = 3;
	private static final int FIVE_FRAME_STACK_TRACE = 4;
	private static final int SIX_FRAME_STACK_TRACE = 5;
	private static final int N_FRAME_STACK_TRACE = 6;
	private static final int BIG_STACK_TRACE = 7;
	
	/**
	 * Load factor for the chained hash sets: a set doubles its buckets once its entry count
	 * reaches about five times the bucket count, e.g. around 5120 entries for the initial 1024
	 * buckets.
	 */
	private static final double RESIZE_LIMIT = 5.0;
	
	/**
	 * The id map is a ring of 2^20 = 1,048,576 slots addressed by id & (size - 1); a quarter of
	 * it, 262,144 ids, is written to the backup file at a time.
	 */
	private static final int LOG_ID_TO_INDEX_SIZE = 20;
	private static final int ID_TO_INDEX_SIZE = 1 << LOG_ID_TO_INDEX_SIZE;
	private static final int ID_TO_INDEX_SAVE_SIZE = ID_TO_INDEX_SIZE >> 2;
	private static final int INITIAL_BUCKET_SIZE = 1024;
	/**
	 * Largest int, returned by the pair and triple sets when their 24-bit index space is full; it
	 * fits no 24-bit field, so the callers' width checks then fall back to big storage.
	 */
	private static final int MAX_INDEX = 0x7FFFFFFF;
	
	/*
	 * the layout of stack traces:
	 * 
	 * bits 0-3: type -- see above
	 * remaining bits: depending on the type
	 * 
	 * one frame:
	 * 
	 *   bits  4-13: nr of shared frames 
	 *   bits 14-39: shared stack (26 bits)
	 *   bits 40-63: frame (24 bits)
	 *   
	 * two frames:
	 * 
	 *   bits  4-13: nr of shared frames 
	 *   bits 14-39: shared stack (26 bits)
	 *   bits 40-63: pair index (24 bits)
	 *   
	 * three frames:
	 * 
	 *   bits  4-13: nr of shared frames 
	 *   bits 14-39: shared stack (26 bits)
	 *   bits 40-63: triple index (24 bits)
	 *   
	 * four frames:
	 * 
	 *   bits  4-34: stack index (31 bits)
	 *   bits 35-36: nr of shared frames (2 bits)
	 *   bits 37-63: shared stack (26 bits)
	 *   
	 * five frames:
	 * 
	 *   bits  4-34: stack index (31 bits)
	 *   bits 35-36: nr of shared frames (2 bits)
	 *   bits 37-63: shared stack (26 bits)
	 *   
	 * six frames:
	 * 
	 *   bits  4-34: stack index (31 bits)
	 *   bits 35-36: nr of shared frames (2 bits)
	 *   bits 37-63: shared stack (26 bits)
	 *   
	 * n frames:
	 * 
	 *   bits  4-34: index into frames
	 *   bits 35-36: nr of shared frames (lower 2 bits)
	 *   bits 37-63: shared stack (26 bits)
	 *   
	 * big stacks:
	 * 
	 *   bits 4-63: index into bigFrames
	 *   	offset 0: shared stack (32 bits)
	 *   	offset 1: nr of shared frames (32 bits)
	 *   	offset 2: nr of non shared frames
	 *   	offset 3..i: frame indices (32 bits)
	 */
	
	private final SplitArray64 stacks;
	/**
	 * Next free slot in the stacks array, which holds one encoded long per trace; also the number
	 * of traces stored so far.
	 */
	private int nextStackIndex;
	/**
	 * Chained hash set over full frame lists, used by addStackTrace to find an identical trace;
	 * index 0 ends a chain. It is created only when ids are needed.
	 */
	private SplitArray32 stackNext;
	private SplitArray32 stackBuckets;
	private int stackResizeLimit;
	private int stackMask;
	/**
	 * Ring map from external stack trace id to stack index. idToIndexOffset is the lowest id still
	 * held in the ring, and ids below idToIndexSavePoint have been written to idBackupFile at byte
	 * 4 * id.
	 */
	private int[] idToIndex;
	private int idToIndexOffset;
	private int idToIndexSavePoint;
	private RandomAccessFile idBackupFile;
	private File idTempFile;
	/**
	 * Side tables for four-, five- and six-frame traces: each 48-bit entry holds two 24-bit pair
	 * or triple indices, and the SplitArray8 holds the shared-frame count shifted right by two.
	 */
	private final SplitArray48 fourFramesLoc;
	private final SplitArray8 fourFramesNrShared;
	private int nextFourFrameIndex;
	private final SplitArray48 fiveFramesLoc;
	private final SplitArray8 fiveFramesNrShared;
	private int nextFiveFrameIndex;
	private final SplitArray48 sixFramesLoc;
	private final SplitArray8 sixFramesNrShared;
	private int nextSixFrameIndex;
	/**
	 * Header words plus raw location indices of n-frame traces, packed one trace after another;
	 * nextNFrameIndex is where the next header goes.
	 */
	private final SplitArray24 nFrames;
	private int nextNFrameIndex;
	private int nrOfNFrames;
	/**
	 * Fallback storage with 32-bit words and a long index, used whenever a trace's values overflow
	 * the compact fields.
	 */
	private SplitArray32 bigFrames;
	private long nextBigFrameIndex;
	private int nrOfBigFrames;
	
	/**
	 * Interned method locations by index, starting at 1 so that 0 can mean "not found" and end a
	 * bucket chain.
	 */
	private final SplitArrayObject<MethodLocationImpl> locationMethodLocations;
	private final MethodObjectManager methodManager;
	private SplitArray24 locationNext;
	private SplitArray24 locationBuckets;
	private int nextLocationIndex;
	private int locationResizeLimit;
	private int locationMask;
	
	/**
	 * Interned ordered pairs of location indices, numbered from 1; triples below store a pair
	 * index plus a third location index.
	 */
	private final SplitArray24 pairFirst;
	private final SplitArray24 pairSecond;
	private SplitArray24 pairNext;
	private SplitArray24 pairBuckets;
	private int nextPairIndex;
	private int pairResizeLimit;
	private int pairMask;
	
	private final SplitArray24 tripleFirst;
	private final SplitArray24 tripleThird;
	private ProfilingSession session;
	
	
	private SplitArray24 tripleNext;
	private SplitArray24 tripleBuckets;
	private int nextTripleIndex;
	private int tripleResizeLimit;
	private int tripleMask;
	
	/**
	 * Index of the trace whose full frames currently sit in lastLocations; copyToArray uses it to
	 * skip rewriting a common prefix.
	 */
	private int lastStackIndex;
	
	/**
	 * Scratch frame buffer for addStackTrace, 512 entries at first and grown to the deepest trace
	 * seen; between calls it holds the frames of lastStackIndex.
	 */
	private int[] lastLocations;
	
	/**
	 * The method location to be used in case the stack trace is
	 * missing.
	 */
	private MethodLocation noStackMethodLocation;
	
	/**
	 * The method location to be used in case the stack trace is
	 * inlined away.
	 */
	private MethodLocation inlinedAwayMethodLocation;

	private int nrOfOneFrames;
	private int nrOfTwoFrames;
	private int nrOfThreeFrames;
	private int nrOfFourFrames;
	private int nrOfFiveFrames;
	private int nrOfSixFrames;
	private WeakReference<StackFrameCache> cacheRef;
	
	/**
	 * Without needsIds, the id map and the stack hash set stay null, so addStackTrace cannot be
	 * used and traces must come in through addIndexedStackTrace.
	 */
	public StackTraceManagerImpl(MethodObjectManager methodManager, boolean needsIds, ProfilingSession session)
	{
		this(methodManager, 1, session);
		if (needsIds)
		{
			idToIndex = new int[ID_TO_INDEX_SIZE];
			idToIndexOffset = 0;
			idToIndexSavePoint = 0;
			stackNext = new SplitArray32();
			stackBuckets = new SplitArray32(INITIAL_BUCKET_SIZE);
			stackResizeLimit = (int) (RESIZE_LIMIT * INITIAL_BUCKET_SIZE);
			stackMask = INITIAL_BUCKET_SIZE - 1;
		}
	}

	/**
	 * Sets up empty stores; location, pair and triple numbering begins at 1, and each of their
	 * hash sets starts with 1024 buckets.
	 */
	public StackTraceManagerImpl(MethodObjectManager methodManager, int nrOfStackTraces, ProfilingSession session)
	{
		this.methodManager = methodManager;
		this.session = session;
		stacks = new SplitArray64(nrOfStackTraces);
		fourFramesLoc = new SplitArray48();
		fourFramesNrShared = new SplitArray8();
		nextFourFrameIndex = 0;
		fiveFramesLoc = new SplitArray48();
		fiveFramesNrShared = new SplitArray8();
		nextFiveFrameIndex = 0;
		sixFramesLoc = new SplitArray48();
		sixFramesNrShared = new SplitArray8();
		nextSixFrameIndex = 0;
		nFrames = new SplitArray24();
		nextNFrameIndex = 0;
		bigFrames = new SplitArray32();
		nextBigFrameIndex = 0;
		nrOfBigFrames = 0;

		locationMethodLocations = new SplitArrayObject<MethodLocationImpl>();
		nextLocationIndex = 1;
		locationNext = new SplitArray24();
		locationBuckets = new SplitArray24(INITIAL_BUCKET_SIZE);
		locationResizeLimit = (int) (INITIAL_BUCKET_SIZE * RESIZE_LIMIT);
		locationMask = INITIAL_BUCKET_SIZE - 1;
		
		pairFirst = new SplitArray24();
		pairSecond = new SplitArray24();
		nextPairIndex = 1;
		pairNext = new SplitArray24();
		pairBuckets = new SplitArray24(INITIAL_BUCKET_SIZE);
		pairResizeLimit = (int) (INITIAL_BUCKET_SIZE * RESIZE_LIMIT);
		pairMask = INITIAL_BUCKET_SIZE - 1;
		
		tripleFirst = new SplitArray24();
		tripleThird = new SplitArray24();
		nextTripleIndex = 1;
		tripleNext = new SplitArray24();
		tripleBuckets = new SplitArray24(INITIAL_BUCKET_SIZE);
		tripleResizeLimit = (int) (INITIAL_BUCKET_SIZE * RESIZE_LIMIT);
		tripleMask = INITIAL_BUCKET_SIZE - 1;
		
		lastLocations = new int[8 * 64];
	}

	/**
	 * Interns one trace, given as the first nrOfSharedFrames frames of the trace with id
	 * sharedTraceId plus its own frames, and returns its stack index; an identical stored trace is
	 * reused. Each new id must lie at most one past the ring window, as the asserts check.
	 */
	public synchronized int addStackTrace(int sharedTraceId, int stackTraceId, int nrOfSharedFrames, MethodObject[] nonSharedMethods, int[] nonSharedLineNrs)
	{
		// Shared id 0 maps to index 0, which copyToArray treats as an empty trace.
		int sharedTraceIndex = getIndexForId(sharedTraceId);
		stacks.resize(nextStackIndex+1);
		
		assert nonSharedMethods.length == nonSharedLineNrs.length;
		int[] nonSharedFrames = new int[nonSharedMethods.length];
		for (int i = 0; i < nonSharedFrames.length; ++i)
		{
			// Each frame becomes an interned location index, adding the location if it is new;
			// this happens even when the trace itself turns out to be a duplicate.
			nonSharedFrames[i] = locationAddToHashSet(nonSharedMethods[i].getIndex(), nonSharedLineNrs[i]);
		}
		// Example: the first id of 1,048,576, with offset 0 and save point 0, writes ids
		// 0..262,143 to the file, moves the save point to 262,144 and the offset to 1, so ring
		// slot 0 can be reused without losing id 0.
		if (stackTraceId - idToIndexOffset >= ID_TO_INDEX_SIZE)
		{
			if (idToIndexOffset == idToIndexSavePoint)
			{
				saveIdToIndexMapping();
			}
			assert idToIndexOffset < idToIndexSavePoint;
			idToIndexOffset++;
			assert stackTraceId - idToIndexOffset < ID_TO_INDEX_SIZE;
		}
		
		int nrOfFrames = nrOfSharedFrames + nonSharedFrames.length;
		
		if (lastLocations.length < nrOfFrames)
		{
			int[] newLastLocations = new int[nrOfFrames];
			System.arraycopy(lastLocations, 0, newLastLocations, 0, lastLocations.length);
			lastLocations = newLastLocations;
		}
		
		// set the last frames to the shared frames to compute stack trace hash code
		copyToArray(sharedTraceIndex, lastStackIndex, lastLocations);
		for (int i = 0; i < nonSharedFrames.length; i++)
			lastLocations[nrOfSharedFrames + i] = nonSharedFrames[i];
		// Example: frames [3, 7] hash to 31 * 3 + 7 = 100, which is bucket 100 with the initial
		// mask 1023.
		int hashCode = getStackTraceHashCode(lastLocations, nrOfFrames);
		int bucket = hashCode & stackMask;
		for (int index = stackBuckets.get(bucket); index != 0; index = stackNext.get(index))
		{
			// On a match the id is still mapped to the existing index, and lastStackIndex moves
			// because lastLocations now equals that trace's frames.
			if (equals(index, lastLocations, nrOfFrames))
			{
				idToIndex[stackTraceId & (ID_TO_INDEX_SIZE - 1)] = index;
				lastStackIndex = index;
				return index;
			}
		}

		// Writes the encoded entry at nextStackIndex; stacks was already resized above.
		addStackTraceInternal(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
		
		// Rehash before linking, because the bucket must be computed with the mask in force
		// afterwards.
		if (stackResizeLimit <= nextStackIndex)
		{
			stackDoubleHashSet();
			assert stackResizeLimit > nextStackIndex;
		}
		// Prepends the new index to its bucket chain.
		stackNext.resize(nextStackIndex + 1);
		bucket = hashCode & stackMask;
		int next = stackBuckets.get(bucket);
		stackNext.set(nextStackIndex, next);
		stackBuckets.set(bucket, nextStackIndex);
		
		lastStackIndex = nextStackIndex;
		idToIndex[stackTraceId & (ID_TO_INDEX_SIZE - 1)] = nextStackIndex;
		// Returns the new index, then advances the counter.
		return nextStackIndex++;
	}
	
	/**
	 * Appends a trace whose frames are already location indices at the next free slot, bypassing
	 * the id map and the duplicate check; unlike addStackTrace it does not resize stacks.
	 */
	public synchronized void addIndexedStackTrace(int sharedTraceIndex, int stackTraceIndex, int nrOfSharedFrames, int[] locations)
	{
		addStackTraceInternal(sharedTraceIndex, nrOfSharedFrames, locations);
		nextStackIndex++;
	}

	/**
	 * Traces whose shared index needs more than 24 bits, whose shared count needs more than 9 bits
	 * or whose own-frame count needs more than 16 bits go straight to big storage. Otherwise the
	 * own-frame count picks the format, and each format may still fall back to big storage. A
	 * count of zero takes the default branch and becomes an n-frame entry with only a header word.
	 */
	private int[] addStackTraceInternal(int sharedTraceIndex, int nrOfSharedFrames, int[] nonSharedFrames) {
		if (BitUtil.usesMoreBits(sharedTraceIndex, 24) || BitUtil.usesMoreBits(nrOfSharedFrames, 9)
				|| BitUtil.usesMoreBits(nonSharedFrames.length, 16)) {
			bigStackAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
		} else {
			switch (nonSharedFrames.length) {
			case 1:
				oneFrameAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
				break;

			case 2:
				twoFrameAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
				break;

			case 3:
				threeFrameAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
				break;

			case 4:
				fourFrameAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
				break;

			case 5:
				fiveFrameAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
				break;

			case 6:
				sixFrameAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
				break;

			default:
				nFrameAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
				break;
			}
		}
		return nonSharedFrames;
	}

	/**
	 * Id 0 maps to index 0 without locking. Ids at or above idToIndexOffset come from the ring;
	 * older ids are read from the backup file, opened lazily, as big-endian ints at byte 4 * id,
	 * which matches the byte order saveIdToIndexMapping writes. I/O failures become
	 * RuntimeException.
	 */
	public int getIndexForId(int stackTraceId)
	{
		if (stackTraceId == 0) {
			return 0;
		}
		synchronized (this) {
			if (stackTraceId >= idToIndexOffset) {
				int result = idToIndex[stackTraceId & (ID_TO_INDEX_SIZE - 1)];
				assert result != 0;
				return result;
			}
			try {
				if (idBackupFile == null) {
					ResourceManager resourceManager = session.getResourceManager();
				    idBackupFile = resourceManager == null ? getStackTraceIdFile() : resourceManager.getStackTraceIdFile();
				}
				idBackupFile.seek(4L*stackTraceId);
				return idBackupFile.readInt();
			} catch (IOException e) {
				throw new RuntimeException("Cannot read the backup file for the id to index mapping", e);
			}
		}
	}
	
	/**
	 * With useCache, one StackFrameCache is shared across calls but held only through a
	 * WeakReference, so a new one is made once it has been collected; without useCache a null
	 * cache is passed.
	 */
	public synchronized StackFrames getStackFramesObject(boolean useCache)
	{
		StackFrameCache cache = null;
		
		if(useCache)
		{
			if(cacheRef != null)
			{
				cache = cacheRef.get();
			}

			if (cache == null)
			{
				cache = new StackFrameCache(this);
				cacheRef = new WeakReference<StackFrameCache>(cache);
			}
		}
		
		return new StackFramesImpl(this, cache);
	}
	
	/**
	 * Writes the full trace at index into locations[0 .. frames). It fills from the top: own
	 * frames go just below frameTop, then it moves to the shared trace and copies only that
	 * trace's first frameTop - sharedFrames own frames, since only a prefix is shared. Example: A
	 * = [a, b, c] with nothing shared; B shares 2 frames of A and adds d; copying B writes d to
	 * slot 2, then a and b from A to slots 0 and 1.
	 */
	void copyToArray(int index, int[] locations)
	{
		if (index == 0)
			return;

		int currStackIndex = index;
		int type = getType(currStackIndex);
		int nonSharedFrames = getNrOfNonSharedFrames(currStackIndex, type);
		int sharedFrames = getNrOfSharedFrames(currStackIndex, type);
		int frameTop = nonSharedFrames + sharedFrames;

		assert frameTop > 0;

		// When toCopy is zero or negative, the current trace adds nothing below frameTop and the
		// walk goes straight on to its shared trace.
		for(;;)
		{
			int toCopy = frameTop - sharedFrames;
			if (toCopy > 0)
			{
				copyNonSharedLocations(currStackIndex, type, locations, frameTop - toCopy, toCopy);
				frameTop -= toCopy;
				if (frameTop <= 0)
					break;
			}

			currStackIndex = getSharedStackTrace(currStackIndex, type);
			type = getType(currStackIndex);
			nonSharedFrames = getNrOfNonSharedFrames(currStackIndex, type);
			sharedFrames  = getNrOfSharedFrames(currStackIndex, type);
		}

		assert frameTop == 0;
	}

	/**
	 * Works like copyToArray(index, locations) but assumes locations already holds the frames of
	 * presentIndex. It walks both shared chains and stops when the two reach the same trace at the
	 * same depth. It returns how many leading entries it left as they were, or 0 when it copied
	 * everything; index 0 writes nothing.
	 */
	int copyToArray(int index, int presentIndex, int[] locations)
	{
		if (index == 0)
			return 0;
		if(usePresentLocationsInCopy && presentIndex != 0)
		{
			int currStackIndex = index;
			int type = getType(currStackIndex);
			int nonSharedFrames = getNrOfNonSharedFrames(currStackIndex, type);
			int sharedFrames = getNrOfSharedFrames(currStackIndex, type);
			int frameTop = nonSharedFrames + sharedFrames;


			int otherIndex = presentIndex;
			int lastOtherIndex = -1;
			int otherType = getType(otherIndex);
			int otherShared = getNrOfSharedFrames(otherIndex, otherType);
			int otherNonShared = getNrOfNonSharedFrames(otherIndex, otherType);
			int otherTop = otherNonShared + otherShared;

			assert frameTop > 0;
			
			// Steps the present trace's chain down until its remaining depth falls below frameTop;
			// lastOtherIndex remembers the node just left.
			for(;;)
			{
				if (otherTop >= frameTop)
				{
					lastOtherIndex = otherIndex;
					otherIndex = getSharedStackTrace(otherIndex, otherType);
					otherType = getType(otherIndex);
					otherTop = otherShared;
					otherShared = getNrOfSharedFrames(otherIndex, otherType);
					continue;
				}

				int toCopy = frameTop - sharedFrames;
				if (toCopy > 0)
				{
					copyNonSharedLocations(currStackIndex, type, locations, frameTop - toCopy, toCopy);
					frameTop -= toCopy;
					if (frameTop <= 0)
						break;
				}

				// Both chains pass through the same trace at the same depth, so the entries below
				// frameTop already hold that trace's prefix.
				if(lastOtherIndex == currStackIndex && toCopy > 0 && frameTop == otherTop)
				{
					/*
					 * We can stop here the copy process, the present
					 * locations from now on contain the stack trace
					 */
					assert (!shouldCheckLocations) || checkLocations(index, locations);
					return frameTop;
				}
				
				currStackIndex = getSharedStackTrace(currStackIndex, type);
				type = getType(currStackIndex);
				nonSharedFrames = getNrOfNonSharedFrames(currStackIndex, type);
				sharedFrames  = getNrOfSharedFrames(currStackIndex, type);
			}

			assert frameTop == 0;
			return 0;
		}

		copyToArray(index, locations);
		return 0;
	}
	
	/**
	 * Location indices come from locationAddToHashSet, which never assigns 0.
	 */
	public MethodLocationImpl getLocation(int locationIndex)
	{
		return locationGetMethodLocation(locationIndex);
	}
	
	public MethodLocation getNoStackMethodLocation()
	{
		return noStackMethodLocation;
	}
	
	public void setNoStackMethodLocation(MethodLocation noStackMethodLocation)
	{
		this.noStackMethodLocation = noStackMethodLocation;
	}
	
	public MethodLocation getInlinedAwayMethodLocation()
	{
		return inlinedAwayMethodLocation;
	}
	
	public void setInlinedAwayMethodLocation(MethodLocation inlinedAwayMethodLocation)
	{
		this.inlinedAwayMethodLocation = inlinedAwayMethodLocation;
	}

	private static boolean shouldUsePresentLocations()
	{
		return !"false".equals(System.getProperty("sapjvm.shouldUsePresentLocations"));
	}
	
	private static boolean shouldCheckLocations()
	{
		return "true".equals(System.getProperty("sapjvm.shouldCheckLocations"));
	}
	
	/**
	 * Checks, if the locations are set correctly
	 */
	private boolean checkLocations(int index, int[] locations)
	{
		// Rebuilds the whole trace into a fresh array and compares; it is called only inside an
		// assert, so it runs only with assertions enabled and the property set.
		int[] realIndices = new int[getNrOfFrames(index)];
		copyToArray(index, realIndices);
		for(int i = 0; i < realIndices.length;++i)
		{
			if(realIndices[i] != locations[i])
			{
				assert(false);
				return false;
			}
		}
		return true;
	}

	/**
	 * Doubles the stack buckets and relinks traces 1 .. nextStackIndex - 1. Each trace's frames
	 * are rebuilt from the previous trace's frames through copyToArray, so common prefixes are not
	 * copied again.
	 */
	private void stackDoubleHashSet()
	{
		int nrOfBuckets = ((int) stackBuckets.size()) * 2;
		stackBuckets.resizeAndClear(nrOfBuckets);
		stackResizeLimit = (int) (nrOfBuckets * RESIZE_LIMIT);
		stackMask = nrOfBuckets - 1;
		int[] locations = new int[8 * 64];
		int lastIndex = 0;
		for (int i = 1; i < nextStackIndex; ++i)
		{
			int nrOfFrames = getNrOfFrames(i);
			if (nrOfFrames > locations.length)
			{
				int[] newLocations = new int[nrOfFrames];
				System.arraycopy(locations, 0, newLocations, 0, locations.length);
				locations = newLocations;
			}
			copyToArray(i, lastIndex, locations);
			int hash = getStackTraceHashCode(locations, nrOfFrames);
			int bucket = hash & stackMask;
			int newNext = stackBuckets.get(bucket);
			stackNext.set(i, newNext);
			stackBuckets.set(bucket, i);
			lastIndex = i;
		}
	}
	
	// writes the oldest part of the id to index mapping to the backup file
	private void saveIdToIndexMapping()
	{
		// Entries are packed big-endian into a 64 KiB buffer that is flushed whenever it is full,
		// so 262,144 ids take 16 writes of 65,536 bytes.
		byte[] buffer = new byte[65536];
		int off = 0;
		try {
			if (idBackupFile == null) {
				ResourceManager resourceManager = session.getResourceManager();
			    idBackupFile = resourceManager == null ? getStackTraceIdFile() : resourceManager.getStackTraceIdFile();
			}
			// The file is addressed by id, so the entry for id n lands at byte 4n, while the ring
			// slot is found by masking.
			idBackupFile.seek(idToIndexOffset * 4L);
			for (int i = 0; i < ID_TO_INDEX_SAVE_SIZE; ++i) {
				int val = idToIndex[(i + idToIndexOffset) & (ID_TO_INDEX_SIZE - 1)];
				buffer[off] = (byte)((val >>> 24) & 0xFF);
				buffer[off + 1] = (byte)((val >>> 16) & 0xFF);
				buffer[off + 2] = (byte)((val >>>  8) & 0xFF);
				buffer[off + 3] = (byte)((val >>>  0) & 0xFF);
				off += 4;
				if (off + 4 > buffer.length) {
					idBackupFile.write(buffer, 0, off);
					off = 0;
				}
			}
			idBackupFile.write(buffer, 0, off);
		} catch (IOException e) {
			throw new RuntimeException("Could not dump ids to file", e);
		}
		// The save point advances only after a complete write; an IOException leaves it unchanged
		// and is rethrown unchecked.
		idToIndexSavePoint += ID_TO_INDEX_SAVE_SIZE;
	}
	
	// easy and not necessarily complete collision free hash function
	// apart from this we do not care for collisions
	private int getStackTraceHashCode(int[] locations, int length)
	{
		int result = 0;
		for (int i = 0; i < length; ++i)
		{
			result = 31 * result + locations[i];
		}
		return result;
	}

	/**
	 * Compares the stored trace at index with locations[0 .. nrOfFrames) by walking its chain and
	 * checking each own-frame slice against the matching slots from the top down; the frame-count
	 * check rejects most mismatches first.
	 */
	private boolean equals(int index, int[] locations, int nrOfFrames)
	{
		if (getNrOfFrames(index) != nrOfFrames)
			return false;

		// TODO this can be optimized using the sharing of stack traces
		int[] otherLocations = new int[10];
		int currStackIndex = index;
		int type = getType(currStackIndex);
		int nonSharedFrames = getNrOfNonSharedFrames(currStackIndex, type);
		int sharedFrames = getNrOfSharedFrames(currStackIndex, type);
		int frameTop = nonSharedFrames + sharedFrames;
		
		for(;;)
		{
			int toCopy = frameTop - sharedFrames;
			if (toCopy > 0)
			{
				if (otherLocations.length < toCopy)
					otherLocations = new int[toCopy];
					
				copyNonSharedLocations(currStackIndex, type, otherLocations, 0, toCopy);
				frameTop -= toCopy;
				for (int i = 0; i < toCopy; ++i)
				{
					if (otherLocations[i] != locations[i+frameTop])
						return false;
				}
			}
			
			if (frameTop == 0)
				break;

			assert frameTop > 0;

			currStackIndex = getSharedStackTrace(currStackIndex, type);
			type = getType(currStackIndex);
			nonSharedFrames = getNrOfNonSharedFrames(currStackIndex, type);
			sharedFrames  = getNrOfSharedFrames(currStackIndex, type);
		}
		
		return true;
	}

	/**
	 * Only the low three bits are read, giving tags 0 to 7.
	 */
	private int getType(int index)
	{
		return (int) stacks.get(index) & 0x7;
	}

	/**
	 * Copies the first len own frames of the trace at index, in stored order, to locations
	 * starting at off; a len below 1 copies nothing.
	 */
	private void copyNonSharedLocations(int index, int type, int[] locations, int off, int len)
	{
		assert getNrOfNonSharedFrames(index, type) >= len;
		assert off + len <= locations.length;
		if (len < 1)
			return;
		switch (type)
		{
		case ONE_FRAME_STACK_TRACE:
			oneFrameCopyNonSharedLocations(index, locations, off, len); 
			break;
		case TWO_FRAME_STACK_TRACE:
			twoFrameCopyNonSharedLocations(index, locations, off, len);
			break;
		case THREE_FRAME_STACK_TRACE:
			threeFrameCopyNonSharedLocations(index, locations, off, len);
			break;
		case FOUR_FRAME_STACK_TRACE:
			fourFrameCopyNonSharedLocations(index, locations, off, len);
			break;
		case FIVE_FRAME_STACK_TRACE:
			fiveFrameCopyNonSharedLocations(index, locations, off, len); 
			break;
		case SIX_FRAME_STACK_TRACE:
			sixFrameCopyNonSharedLocations(index, locations, off, len);
			break;
		case N_FRAME_STACK_TRACE:
			nFrameCopyNonSharedLocations(index, locations, off, len);
			break;
		case BIG_STACK_TRACE:
			bigStackCopyNonSharedLocations(index, locations, off, len);
			break;
		default:
			assert false;
			break;
		}
	}
	
	/**
	 * Returns the index of the trace whose leading frames this one reuses, read from wherever its
	 * encoding keeps it.
	 */
	private int getSharedStackTrace(int index, int type)
	{
		assert type == getType(index);
		switch (type)
		{
		case ONE_FRAME_STACK_TRACE:
			return oneFrameGetSharedStackTrace(index);
		case TWO_FRAME_STACK_TRACE:
			return twoFrameGetSharedStackTrace(index);
		case THREE_FRAME_STACK_TRACE:
			return threeFrameGetSharedStackTrace(index);
		case FOUR_FRAME_STACK_TRACE:
			return fourFrameGetSharedStackTrace(index);
		case FIVE_FRAME_STACK_TRACE:
			return fiveFrameGetSharedStackTrace(index);
		case SIX_FRAME_STACK_TRACE:
			return sixFrameGetSharedStackTrace(index);
		case N_FRAME_STACK_TRACE:
			return nFrameGetSharedStackTrace(index);
		case BIG_STACK_TRACE:
			return bigStackGetSharedStackTrace(index);
		default:
			assert false;
			return 0;
		}
	}

	private int getNrOfSharedFrames(int index, int type)
	{
		assert getType(index) == type;
		switch (type)
		{
		case ONE_FRAME_STACK_TRACE:
			return oneFrameGetNrOfSharedFrames(index);
		case TWO_FRAME_STACK_TRACE:
			return twoFrameGetNrOfSharedFrames(index);
		case THREE_FRAME_STACK_TRACE:
			return threeFrameGetNrOfSharedFrames(index);
		case FOUR_FRAME_STACK_TRACE:
			return fourFrameGetNrOfSharedFrames(index);
		case FIVE_FRAME_STACK_TRACE:
			return fiveFrameGetNrOfSharedFrames(index);
		case SIX_FRAME_STACK_TRACE:
			return sixFrameGetNrOfSharedFrames(index);
		case N_FRAME_STACK_TRACE:
			return nFrameGetNrOfSharedFrames(index);
		case BIG_STACK_TRACE:
			return bigStackGetNrOfSharedFrames(index);
		default:
			assert false;
			return 0;
		}
	}

	/**
	 * Types 0 to 5 hold exactly type + 1 own frames, e.g. FOUR_FRAME_STACK_TRACE (3) gives 4; only
	 * n-frame and big entries store the count.
	 */
	private int getNrOfNonSharedFrames(int index, int type)
	{
		assert getType(index) == type;
		if (type <= SIX_FRAME_STACK_TRACE)
			return type + 1;
		switch (type)
		{
		case N_FRAME_STACK_TRACE:
			return nFrameGetNrOfNonSharedFrames(index);
		case BIG_STACK_TRACE:
			return bigStackGetNrOfNonSharedFrames(index);
		default:
			assert false;
			return 0;
		}
	}

	/**
	 * Numbering starts at 1, so the last assigned index is one below the next free one.
	 */
	public int getMaxLocationIndex()
	{
		return nextLocationIndex - 1;
	}

	public int getMaxStackIndex()
	{
		return nextStackIndex - 1;
	}
	
	public int getNrOfStackTraces()
	{
		return nextStackIndex;
	}

	public int getNrOfFrames(int index)
	{
		return getNrOfFrames(index, getType(index));
	}
	
	private int getNrOfFrames(int index, int type)
	{
		return getNrOfSharedFrames(index, type) + getNrOfNonSharedFrames(index, type);
	}

	/*
	 * one frame stack traces are stack traces which contain only one new frame
	 * in addition to the shared stack trace
	 * 
	 * one frame data layout
	 * bits  4 - 13: nr of shared frames
	 * bits 14 - 39: shared stack index
	 * bits 40 - 63: (non shared) frame index
	 * 
	 * So up to 1024 shared frames, up to 67M shared stack traces
	 * and up to 16M non-shared method locations are supported.
	 */

	private void oneFrameAddStackTrace(int sharedTraceIndex, int nrOfSharedFrames, int[] nonSharedFrames)
	{
		// A location index wider than 24 bits does not fit bits 40-63, so such a trace goes to big
		// storage. Example: 2 shared frames, shared index 5 and frame 9 pack as 0 | 2 << 4 | 5 <<
		// 14 | 9 << 40.
		assert nonSharedFrames.length == 1;
		if (BitUtil.usesMoreBits(nonSharedFrames[0], 24)) {
			bigStackAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
		} else {
			stacks.set(nextStackIndex, ONE_FRAME_STACK_TRACE | (((long) nrOfSharedFrames) << 4) | (((long) sharedTraceIndex) << 14) | (((long) nonSharedFrames[0]) << 40));
			nrOfOneFrames++;
		}
	}
	
	private int oneFrameGetNrOfSharedFrames(int index)
	{
		assert getType(index) == ONE_FRAME_STACK_TRACE;
		// The 10-bit mask allows counts 0 to 1023.
		return (int) ((stacks.get(index) >>> 4) & 0x3FF);
	}
	
	private int oneFrameGetSharedStackTrace(int index)
	{
		assert getType(index) == ONE_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >>> 14) & 0x3FFFFFF);
	}

	private void oneFrameCopyNonSharedLocations(int index, int[] locations, int off, int len)
	{
		assert getType(index) == ONE_FRAME_STACK_TRACE;
		assert len == 1;
		locations[off]     = (int) ((stacks.get(index) >>> 40) & 0xFFFFFF);
	}
	
	/*
	 * two frame stack traces are stack traces which contain only two new frames
	 * in addition to the shared stack trace
	 * 
	 * two frame data layout
	 * bits  4 - 13: nr of shared frames
	 * bits 14 - 39: shared stack index
	 * bits 40 - 63: pair frame index
	 * 
	 * So up to 1024 shared frames, up to 67M shared stack traces
	 * and up to 16M non-shared pair frames are supported.
	 */
	private void twoFrameAddStackTrace(int sharedTraceIndex, int nrOfSharedFrames, int[] nonSharedFrames)
	{
		// The pair set returns MAX_INDEX when full, which fails the 24-bit check and sends the
		// trace to big storage; a new pair is interned before the check.
		assert nonSharedFrames.length == 2;
		int pairIndex = pairAddToHashSet(nonSharedFrames[0], nonSharedFrames[1]);
		if (BitUtil.usesMoreBits(pairIndex, 24)) {
			bigStackAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
		} else {
			stacks.set(nextStackIndex, TWO_FRAME_STACK_TRACE | (((long) nrOfSharedFrames) << 4) | (((long) sharedTraceIndex) << 14) | (((long) pairIndex) << 40));
			nrOfTwoFrames++;
		}
	}

	private int twoFrameGetNrOfSharedFrames(int index)
	{
		assert getType(index) == TWO_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >>> 4) & 0x3FF);
	}
	
	private int twoFrameGetSharedStackTrace(int index)
	{
		assert getType(index) == TWO_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >>> 14) & 0x3FFFFFF);
	}

	private void twoFrameCopyNonSharedLocations(int index, int[] locations, int off, int len)
	{
		assert getType(index) == TWO_FRAME_STACK_TRACE;
		assert len == 1 || len == 2;
		// Copies the pair's first location, and its second only when len is 2.
		int pairIndex     = (int) ((stacks.get(index) >>> 40) & 0xFFFFFF);
		locations[off]     = pairGetFirstLocation(pairIndex);
		if (len == 2)
			locations[off + 1] = pairGetSecondLocation(pairIndex);
	}

	/*
	 * three frame stack traces are stack traces which contain only three new frame
	 * in addition to the shared stack trace.
	 * 
	 * three frame data layout
	 * bits  4 - 13: nr of shared frames
	 * bits 14 - 39: shared stack index
	 * bits 40 - 63: triple frame index
	 * 
	 * So up to 1024 shared frames, up to 67M shared stack traces
	 * and up to 16M non-shared triple frames are supported.
	 */
	private void threeFrameAddStackTrace(int sharedTraceIndex, int nrOfSharedFrames, int[] nonSharedFrames)
	{
		// The first two frames become a pair, and the pair plus the third frame a triple, so only
		// the triple index is stored; reading reverses this.
		assert nonSharedFrames.length == 3;
		int pairIndex = pairAddToHashSet(nonSharedFrames[0], nonSharedFrames[1]);
		int tripleIndex = tripleAddToHashSet(pairIndex, nonSharedFrames[2]);
		if (BitUtil.usesMoreBits(tripleIndex, 24)) {
			bigStackAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
		} else {
			stacks.set(nextStackIndex, THREE_FRAME_STACK_TRACE | (((long) nrOfSharedFrames) << 4) | (((long) sharedTraceIndex) << 14) | (((long) tripleIndex) << 40));
			nrOfThreeFrames++;
		}
	}

	private int threeFrameGetNrOfSharedFrames(int index)
	{
		assert getType(index) == THREE_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >>> 4) & 0x3FF);
	}
	
	private int threeFrameGetSharedStackTrace(int index)
	{
		assert getType(index) == THREE_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >>> 14) & 0x3FFFFFF);
	}

	private void threeFrameCopyNonSharedLocations(int index, int[] locations, int off, int len)
	{
		assert getType(index) == THREE_FRAME_STACK_TRACE;
		assert len >= 1 && len <= 3;
		// Expands the triple into its pair and third location, stopping after len frames.
		int tripleIndex  = (int) ((stacks.get(index) >>> 40) & 0xFFFFFF);
		int pairIndex     = tripleGetPairIndex(tripleIndex);
		locations[off]     = pairGetFirstLocation(pairIndex);
		if (len >= 2) {
			locations[off + 1] = pairGetSecondLocation(pairIndex);
			if (len == 3) {
				locations[off + 2] = tripleGetLocationIndex(tripleIndex);
			}
		}
	}

	/*
	 * four frame stack traces are stack traces which contain only four new frame
	 * in addition to the shared stack trace.
	 * 
	 * four frame data layout
	 * bits  4 - 34: four frame stack index
	 * bits 35 - 36: nr of shared frames (lower two bits)
	 * bits 37 - 63: shared stack index (64M shared stack traces supported)
	 * 
	 * In the four frames array the pair locations are saved, limited to 24 bits each.
	 * The remaining bits of the number of shared frames are saved in fourFramesNrShared.
	 */
	private void fourFrameAddStackTrace(int sharedTraceIndex, int nrOfSharedFrames, int[] nonSharedFrames)
	{
		// Example with 9 shared frames: 9 & 3 = 1 goes into bits 35-36 and 9 >> 2 = 2 into
		// fourFramesNrShared; fourFrameGetNrOfSharedFrames rebuilds (2 << 2) | 1 = 9.
		assert nonSharedFrames.length == 4;
		int pairIndex1 = pairAddToHashSet(nonSharedFrames[0], nonSharedFrames[1]);
		int pairIndex2 = pairAddToHashSet(nonSharedFrames[2], nonSharedFrames[3]);
		if (BitUtil.usesMoreBits(pairIndex1, 24) || BitUtil.usesMoreBits(pairIndex2, 24)) {
			bigStackAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
		} else {
			// The side arrays grow by one before the new slot is written.
			fourFramesLoc.resize(nextFourFrameIndex + 1);
			fourFramesNrShared.resize(nextFourFrameIndex + 1);
			stacks.set(nextStackIndex, FOUR_FRAME_STACK_TRACE | (((long) nextFourFrameIndex) << 4) | (((long) (nrOfSharedFrames & 3)) << 35) | (((long) sharedTraceIndex) << 37));
			fourFramesLoc.set(nextFourFrameIndex, pairIndex1, 0, 24);
			fourFramesLoc.set(nextFourFrameIndex, pairIndex2, 24, 24);
			fourFramesNrShared.set(nextFourFrameIndex, nrOfSharedFrames >> 2);
			nextFourFrameIndex++;
			nrOfFourFrames++;
		}
	}

	private int fourFrameGetIndexForArray(int index)
	{
		assert getType(index) == FOUR_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >>> 4) & 0x7FFFFFFF);
	}

	private int fourFrameGetNrOfSharedFrames(int index)
	{
		assert getType(index) == FOUR_FRAME_STACK_TRACE;
		int arrayIndex = fourFrameGetIndexForArray(index);
		return (fourFramesNrShared.get(arrayIndex) << 2) | ((int) ((stacks.get(index) >>> 35) & 3));
	}
	
	private int fourFrameGetSharedStackTrace(int index)
	{
		assert getType(index) == FOUR_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >>> 37) & 0x3FFFFFF);
	}

	private void fourFrameCopyNonSharedLocations(int index, int[] locations, int off, int len)
	{
		assert getType(index) == FOUR_FRAME_STACK_TRACE;
		assert len >= 1 && len <= 4;
		// The nesting stops after len frames, so a caller that wants a prefix reads only the pairs
		// it needs.
		int arrayIndex = fourFrameGetIndexForArray(index);
		int pairIndex1    = (int) fourFramesLoc.get(arrayIndex, 0, 24);
		locations[off]     = pairGetFirstLocation(pairIndex1);
		if (len >= 2) {
			locations[off + 1] = pairGetSecondLocation(pairIndex1);
			if (len >= 3) {
				int pairIndex2   = (int) fourFramesLoc.get(arrayIndex, 24, 24);
				locations[off + 2] = pairGetFirstLocation(pairIndex2);
				if (len >= 4) {
					locations[off + 3] = pairGetSecondLocation(pairIndex2);
				}
			}
		}
	}

	/*
	 * five frame stack traces are stack traces which contain only five new frames
	 * in addition to the shared stack trace.
	 * 
	 * five frame data layout
	 * bits  4 - 34: five frame stack index
	 * bits 35 - 36: nr of shared frames (lower two bits)
	 * bits 37 - 63: shared stack index (64M shared stack traces supported)
	 */
	private void fiveFrameAddStackTrace(int sharedTraceIndex, int nrOfSharedFrames, int[] nonSharedFrames)
	{
		// Frames 0-1 form a pair, and frames 2-4 form a triple of a second pair plus frame 4; a
		// full pair set or triple set makes the trace big.
		assert nonSharedFrames.length == 5;
		int pairIndex1 = pairAddToHashSet(nonSharedFrames[0], nonSharedFrames[1]);
		int pairIndex2 = pairAddToHashSet(nonSharedFrames[2], nonSharedFrames[3]);
		int tripleIndex = tripleAddToHashSet(pairIndex2, nonSharedFrames[4]);
		if (BitUtil.usesMoreBits(pairIndex1, 24) || BitUtil.usesMoreBits(tripleIndex, 24)) {
			bigStackAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
		} else {
			fiveFramesLoc.resize(nextFiveFrameIndex + 1);
			fiveFramesNrShared.resize(nextFiveFrameIndex + 1);
			stacks.set(nextStackIndex, FIVE_FRAME_STACK_TRACE | (((long) nextFiveFrameIndex) << 4) | (((long) (nrOfSharedFrames & 3)) << 35) | (((long) sharedTraceIndex) << 37));
			fiveFramesLoc.set(nextFiveFrameIndex, pairIndex1, 0, 24);
			fiveFramesLoc.set(nextFiveFrameIndex, tripleIndex, 24, 24);
			fiveFramesNrShared.set(nextFiveFrameIndex, nrOfSharedFrames >> 2);
			nextFiveFrameIndex++;
			nrOfFiveFrames++;
		}
	}

	private int fiveFrameGetIndexForArray(int index)
	{
		assert getType(index) == FIVE_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >>> 4) & 0x7FFFFFFF);
	}

	private int fiveFrameGetNrOfSharedFrames(int index)
	{
		assert getType(index) == FIVE_FRAME_STACK_TRACE;
		int arrayIndex = fiveFrameGetIndexForArray(index);
		return (fiveFramesNrShared.get(arrayIndex) << 2) | ((int) ((stacks.get(index) >>> 35) & 3));
	}
	
	private int fiveFrameGetSharedStackTrace(int index)
	{
		assert getType(index) == FIVE_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >>> 37) & 0x3FFFFFF);
	}

	private void fiveFrameCopyNonSharedLocations(int index, int[] locations, int off, int len)
	{
		assert getType(index) == FIVE_FRAME_STACK_TRACE;
		assert len >= 1 && len <= 5;
		// The second 24-bit field is a triple, expanded into its pair and its third location.
		int arrayIndex = fiveFrameGetIndexForArray(index);
		int pairIndex1    = (int) fiveFramesLoc.get(arrayIndex, 0, 24);
		locations[off]     = pairGetFirstLocation(pairIndex1);
		if (len >= 2) {
			locations[off + 1] = pairGetSecondLocation(pairIndex1);
			if (len >= 3) {
				int tripleIndex1   = (int) fiveFramesLoc.get(arrayIndex, 24, 24);
				int pairIndex2     = tripleGetPairIndex(tripleIndex1);
				locations[off + 2] = pairGetFirstLocation(pairIndex2);
				if (len >= 4) {
					locations[off + 3] = pairGetSecondLocation(pairIndex2);
					if (len >= 5) {
						locations[off + 4] = tripleGetLocationIndex(tripleIndex1);
					}
				}
			}
		}
	}

	/*
	 * six frame stack traces are stack traces which contain only six new frames in
	 * addition to the shared stack trace.
	 * 
	 * six frame data layout
	 * bits  4 - 34: six frame stack index
	 * bits 35 - 36: nr of shared frames (lower two bits)
	 * bits 37 - 63: shared stack index (64M shared stack traces supported)
	 */
	private void sixFrameAddStackTrace(int sharedTraceIndex, int nrOfSharedFrames, int[] nonSharedFrames)
	{
		// Frames 0-2 and 3-5 each become a triple, and the two triple indices fill the 48-bit side
		// entry.
		assert nonSharedFrames.length == 6;
		int pairIndex1 = pairAddToHashSet(nonSharedFrames[0], nonSharedFrames[1]);
		int tripleIndex1 = tripleAddToHashSet(pairIndex1, nonSharedFrames[2]);
		int pairIndex2 = pairAddToHashSet(nonSharedFrames[3], nonSharedFrames[4]);
		int tripleIndex2 = tripleAddToHashSet(pairIndex2, nonSharedFrames[5]);
		if (BitUtil.usesMoreBits(tripleIndex1, 24) || BitUtil.usesMoreBits(tripleIndex2, 24)) {
			bigStackAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
		} else {
			sixFramesLoc.resize(nextSixFrameIndex + 1);
			sixFramesNrShared.resize(nextSixFrameIndex + 1);
			stacks.set(nextStackIndex, SIX_FRAME_STACK_TRACE | (((long) nextSixFrameIndex) << 4) | (((long) (nrOfSharedFrames & 3)) << 35) | (((long) sharedTraceIndex) << 37));
			sixFramesLoc.set(nextSixFrameIndex, tripleIndex1, 0, 24);
			sixFramesLoc.set(nextSixFrameIndex, tripleIndex2, 24, 24);
			sixFramesNrShared.set(nextSixFrameIndex, nrOfSharedFrames >> 2);
			nextSixFrameIndex++;
			nrOfSixFrames++;
		}
	}

	private int sixFrameGetIndexForArray(int index)
	{
		assert getType(index) == SIX_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >>> 4) & 0x7FFFFFFF);
	}

	private int sixFrameGetNrOfSharedFrames(int index)
	{
		assert getType(index) == SIX_FRAME_STACK_TRACE;
		int arrayIndex = sixFrameGetIndexForArray(index);
		return (sixFramesNrShared.get(arrayIndex) << 2) | ((int) ((stacks.get(index) >>> 35) & 3));
	}
	
	private int sixFrameGetSharedStackTrace(int index)
	{
		assert getType(index) == SIX_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >>> 37) & 0x3FFFFFF);
	}

	private void sixFrameCopyNonSharedLocations(int index, int[] locations, int off, int len)
	{
		assert getType(index) == SIX_FRAME_STACK_TRACE;
		assert len >= 1 && len <= 6;
		// Both 24-bit fields are triples; the second is read only when more than three frames are
		// asked for.
		int arrayIndex = sixFrameGetIndexForArray(index);
		int tripleIndex1   = (int) sixFramesLoc.get(arrayIndex, 0, 24);
		int pairIndex1     = tripleGetPairIndex(tripleIndex1);
		locations[off]     = pairGetFirstLocation(pairIndex1);
		if (len >= 2) {
			locations[off + 1] = pairGetSecondLocation(pairIndex1);
			if (len >= 3) {
				locations[off + 2] = tripleGetLocationIndex(tripleIndex1);
				if (len >= 4) {
					int tripleIndex2 = (int) sixFramesLoc.get(arrayIndex, 24, 24);
					int pairIndex2   = tripleGetPairIndex(tripleIndex2);
					locations[off + 3] = pairGetFirstLocation(pairIndex2);
					if (len >= 5) {
						locations[off + 4] = pairGetSecondLocation(pairIndex2);
						if (len >= 6) {
							locations[off + 5] = tripleGetLocationIndex(tripleIndex2);
						}
					}
				}
			}
		}
	}

	/*
	 * n frame stack traces are stack traces which contain more then six frames
	 * in addition to the shared stack trace.
	 * 
	 * n frame data layout
	 * bits  4 - 34: n frame stack index
	 * bits 35 - 36: nr of shared frames (lower two bits)
	 * bits 37 - 63: shared stack index (64M shared stack traces supported)
	 * 
	 * n frame layout
	 * bits 0-9: nr of shared frames (bits 2-11)
	 * bits 10 -23: nr of non shared frames
	 * then follow int(nonShared frames) for every nonSharedFrame
	 */
	private void nFrameAddStackTrace(int sharedTraceIndex, int nrOfSharedFrames, int[] nonSharedFrames)
	{
		// check if all locations fit into 24 bits
		for (int i = 0; i < nonSharedFrames.length; ++i)
		{
			// Raw frames are stored in 24-bit slots, so any wider location index forces big
			// storage.
			if (BitUtil.usesMoreBits(nonSharedFrames[i], 24))
			{
				bigStackAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
				return;
			}
		}
		// The header gives 10 bits to the shared count above its low two bits, so the count must
		// fit 12 bits, and 14 bits to the own-frame count.
		if (BitUtil.usesMoreBits(nrOfSharedFrames, 12) || BitUtil.usesMoreBits(nonSharedFrames.length, 14))
		{
			bigStackAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
			return;
		}
		// Takes one header word plus one word per frame; a sum past Integer.MAX_VALUE wraps
		// negative, which the check also catches.
		int nextIndex = nextNFrameIndex + nonSharedFrames.length + 1;
		if (nextIndex > MAX_INDEX || nextIndex < 0)
		{
			// There is not enough space for this stack trace.
			bigStackAddStackTrace(sharedTraceIndex, nrOfSharedFrames, nonSharedFrames);
			return;
		}
		nFrames.resize(nextIndex);
		// Example: 13 shared frames and 8 own frames store 13 & 3 = 1 in the entry and a header of
		// (13 >>> 2) | (8 << 10) = 3 + 8192 = 8195; reading gives 1 | (3 << 2) = 13 shared and 8
		// own frames.
		stacks.set(nextStackIndex, N_FRAME_STACK_TRACE | (((long) nextNFrameIndex) << 4) | (((long) (nrOfSharedFrames & 3)) << 35) | (((long) sharedTraceIndex) << 37));
		nFrames.set(nextNFrameIndex, (nrOfSharedFrames >>> 2) | ((nonSharedFrames.length) << 10));
		for (int i = 0; i < nonSharedFrames.length; ++i)
		{
			nFrames.set(nextNFrameIndex + i + 1, nonSharedFrames[i]);
		}
		nextNFrameIndex += nonSharedFrames.length + 1;
		nrOfNFrames++;
	}

	private int nFrameGetIndexForArray(int index)
	{
		assert getType(index) == N_FRAME_STACK_TRACE;
		return (int) ((stacks.get(index) >> 4) & 0x7FFFFFFF);
	}

	private int nFrameGetNrOfSharedFrames(int index)
	{
		assert getType(index) == N_FRAME_STACK_TRACE;
		int arrayIndex = nFrameGetIndexForArray(index);
		return (int) (((stacks.get(index) >>> 35) & 3) | (nFrames.get(arrayIndex, 0, 10) << 2));
	}
	
	private int nFrameGetNrOfNonSharedFrames(int index)
	{
		int arrayIndex = nFrameGetIndexForArray(index);
		// The own-frame count sits in bits 10-23 of the header word.
		return nFrames.get(arrayIndex, 10, 14);
	}
	
	private int nFrameGetSharedStackTrace(int index)
	{
		assert getType(index) == N_FRAME_STACK_TRACE;
		// No mask is needed, since the shared index takes every bit from 37 up.
		return (int) (stacks.get(index) >>> 37);
	}

	private void nFrameCopyNonSharedLocations(int index, int[] locations, int off, int len)
	{
		assert getType(index) == N_FRAME_STACK_TRACE;
		int arrayIndex = nFrameGetIndexForArray(index);
		for (int i = 0; i < len; ++i)
		{
			// Own frames follow the header word, so own frame i is at arrayIndex + 1 + i.
			locations[off+i] = nFrames.get(arrayIndex + i + 1);
		}
	}

	/*
	 * big stack traces are stack traces which are to big to follow some of the format above
	 * 
	 * big stack trace data layout
	 * bits  4 - 63: big frame stack index
	 * 
	 * big stacks read:    0: shared frame index (32 bits)
	 *                     1: nr of shared frames (32 bits)
	 *                     2: nr of non shared frames (32 bits)
	 *                     3 ... n: non shared frame indices
	 */
	private void bigStackAddStackTrace(int sharedTraceIndex, int nrOfSharedFrames, int[] nonSharedFrames)
	{
		// Three header words, then the frames; a trace with 40 own frames takes 43 words. The long
		// offset fills bits 4-63 of the entry.
		bigFrames.resize(nextBigFrameIndex + 3 + nonSharedFrames.length);
		stacks.set(nextStackIndex, BIG_STACK_TRACE | (nextBigFrameIndex << 4));
		bigFrames.set(nextBigFrameIndex, sharedTraceIndex);
		bigFrames.set(nextBigFrameIndex + 1, nrOfSharedFrames);
		bigFrames.set(nextBigFrameIndex + 2, nonSharedFrames.length);
		for (int i = 0; i < nonSharedFrames.length; ++i)
		{
			bigFrames.set(nextBigFrameIndex + 3 + i, nonSharedFrames[i]);
		}
		nextBigFrameIndex += 3 + nonSharedFrames.length;
		nrOfBigFrames++;
	}

	private long bigStackGetIndexForArray(int index)
	{
		assert getType(index) == BIG_STACK_TRACE;
		return stacks.get(index) >>> 4;
	}

	private int bigStackGetNrOfSharedFrames(int index)
	{
		assert getType(index) == BIG_STACK_TRACE;
		long arrayIndex = bigStackGetIndexForArray(index);
		return bigFrames.get(arrayIndex + 1);
	}
	
	private int bigStackGetNrOfNonSharedFrames(int index)
	{
		assert getType(index) == BIG_STACK_TRACE;
		long arrayIndex = bigStackGetIndexForArray(index);
		return bigFrames.get(arrayIndex + 2);
	}
	
	private int bigStackGetSharedStackTrace(int index)
	{
		assert getType(index) == BIG_STACK_TRACE;
		long arrayIndex = bigStackGetIndexForArray(index);
		return bigFrames.get(arrayIndex);
	}

	private void bigStackCopyNonSharedLocations(int index, int[] locations, int off, int len)
	{
		assert getType(index) == BIG_STACK_TRACE;
		long arrayIndex = bigStackGetIndexForArray(index);
		for (int i = 0; i < len; ++i)
		{
			// Own frames start three words after the entry's offset, past the shared index and the
			// two counts.
			locations[off+i] = bigFrames.get(arrayIndex + 3 + i);
		}
	}

	/**
	 * Frees the lookup structures that only adding needs and removes the id backup file, through
	 * the ResourceManager when the session has one. After this, addStackTrace, getIndexForId and
	 * adding locations must not be called, while stored traces and locations can still be read and
	 * written.
	 */
	public void notifyStackTracesFinished()
	{
		stackNext = null;
		stackBuckets = null;
		idToIndex = null;
		ResourceManager resourceManager = session.getResourceManager();
		if (resourceManager == null)
			removeStackTraceIdFile();
		else
			resourceManager.removeStackTraceIdFile();
		locationNext = null;
		locationBuckets = null;
		pairNext = null;
		pairBuckets = null;
		tripleNext = null;
		tripleBuckets = null;
	}

	/**
	 * Writes packet 411 with the location count and, for each location from 1, its method index
	 * and its line number cast to 16 bits. It then writes one packet 409 per stack index from 0:
	 * the index, total frames, shared count, the shared index only when that count is positive,
	 * and the own frames last first. A reporter whose reportNext returns false stops writing at
	 * once, before the current packet is finalized.
	 */
	public void write(PacketResourceWriter writer, ProgressReporter reporter) throws IOException
	{
		writer.initializePacket((short) 411);
		writer.writeInt32(nextLocationIndex-1);
		for (int i = 1; i < nextLocationIndex; ++i)
		{
			MethodLocationImpl location = locationGetMethodLocation(i);
			writer.writeInt32(location.getMethod().getIndex());
			writer.writeInt16((short) location.getLineNumber());
			if (reporter != null && !reporter.reportNext()) {
				return;
			}
		}
		writer.finalizePacket();

		for (int i = 0; i <= getMaxStackIndex(); ++i)
		{
			writer.initializePacket((short) 409);
			writer.writeInt32(i);
			int type = getType(i);
			int nrOfFrames = getNrOfFrames(i, type);
			writer.writeInt32(nrOfFrames);
			int nrOfSharedFrames = getNrOfSharedFrames(i, type);
			writer.writeInt32(nrOfSharedFrames);
			if (nrOfSharedFrames > 0)
			{
				writer.writeInt32(getSharedStackTrace(i, type));
			}
			int nrOfNonSharedFrames = nrOfFrames - nrOfSharedFrames;
			if (nrOfNonSharedFrames > 0)
			{
				int[] locations = new int[nrOfNonSharedFrames];
				copyNonSharedLocations(i, type, locations, 0, nrOfNonSharedFrames);
				for (int j = locations.length - 1; j >= 0; --j)
				{
					writer.writeInt32(locations[j]);
				}
			}
			writer.finalizePacket();
			if (reporter != null && !reporter.reportNext()) {
				return;
			}
		}
	}
	
	/**
	 * Creates a temporary file marked for deletion at exit and opens it read-write; a failure is
	 * logged and rethrown unchecked.
	 */
	private RandomAccessFile getStackTraceIdFile() {
		try {
			idTempFile = File.createTempFile(STACK_TRACE_ID_2_INDEX_FILENAME_PREFIX,
				    STACK_TRACE_ID_2_INDEX_FILENAME_SUFFIX);
			idTempFile.deleteOnExit();
			return new RandomAccessFile(idTempFile.getAbsolutePath(), "rw");
		}
		catch (IOException ex)
		{
			Trace.error(ex, "Cannot create the stack trace id2index file.");
			throw new RuntimeException("Cannot create the stack trace id2index file");
		}
	}
	
	/**
	 * Closes the file, logging rather than throwing on error, then deletes the temporary file if
	 * this class created one.
	 */
	private void removeStackTraceIdFile() {
		if (idBackupFile != null) {
			try {
				idBackupFile.close();
			}
			catch (IOException ex) {
				Trace.warn(ex, "Error during closing stack trace id2index file.");
			}
		}
		if (idTempFile != null)
			idTempFile.delete();
	}
	
	private MethodLocationImpl locationGetMethodLocation(int index)
	{
		return locationMethodLocations.get(index);
	}
	
	private int locationGetFromHashSet(int methodIndex, int lineNr)
	{
		// Returns the index of the location with this method and line, or 0 when the chain holds
		// none.
		int hash = locationGetHash(methodIndex, lineNr);
		int index = locationBuckets.get(hash);

		while (index != 0)
		{
			MethodLocationImpl location = locationGetMethodLocation(index); 
			if (location.getMethod().getIndex() == methodIndex && location.getLineNumber() == lineNr)
				return index;
			index = locationNext.get(index);
		}
		return index;
	}

	public int locationAddToHashSet(int methodIndex, int lineNr)
	{
		assert !BitUtil.usesMoreBits(methodIndex, 24);
		assert !BitUtil.usesMoreBits(lineNr, 16);
		int index = locationGetFromHashSet(methodIndex, lineNr);
		if (index != 0)
			return index;
		MethodLocationImpl baseLocation = null;
		if (lineNr > 0) {
			int noLineNrLoc = locationAddToHashSet(methodIndex, 0);
			assert noLineNrLoc > 0;
			baseLocation = locationGetMethodLocation(noLineNrLoc);
		}

		if (locationResizeLimit < nextLocationIndex)
		{
			locationDoubleHashSet();
			assert locationResizeLimit > nextLocationIndex;
		}
		
		locationNext.resize(nextLocationIndex + 1);
		locationMethodLocations.resize(nextLocationIndex + 1);
		// Computed only after the recursive insert and any resize, since either may have changed
		// the mask.
		int hash = locationGetHash(methodIndex, lineNr);
		int next = locationBuckets.get(hash);
		if (lineNr > 0) {
			MethodLocationImpl newLoc = new MethodLocationImpl(baseLocation, lineNr, nextLocationIndex);
			locationMethodLocations.set(nextLocationIndex, newLoc);
		} else {
			MethodLocationImpl newLoc = new MethodLocationImpl(methodManager.getMethodObject(methodIndex), nextLocationIndex);
			locationMethodLocations.set(nextLocationIndex, newLoc);
		}
		locationNext.set(nextLocationIndex, next);
		locationBuckets.set(hash, nextLocationIndex);
		return nextLocationIndex++;
	}
	
	private void locationDoubleHashSet()
	{
		// Doubles the buckets and relinks every location from 1, recomputing each hash from the
		// stored method index and line.
		int nrOfBuckets = ((int) locationBuckets.size()) * 2;
		locationBuckets.resizeAndClear(nrOfBuckets);
		locationResizeLimit = (int) (nrOfBuckets * RESIZE_LIMIT);
		locationMask = nrOfBuckets - 1;
		for (int i = 1; i < nextLocationIndex; ++i)
		{
			int hash = locationGetHash(i);
			int newNext = locationBuckets.get(hash);
			locationNext.set(i, newNext);
			locationBuckets.set(hash, i);
		}
	}

	private int locationGetHash(int methodIndex, int lineNr)
	{
		assert lineNr >= 0 && lineNr <= 0xffff;
		return (methodIndex ^ lineNr) & locationMask;
	}
	
	private int locationGetHash(int index)
	{
		MethodLocationImpl location = locationMethodLocations.get(index);
		int methodIndex = location.getMethod().getIndex();
		int lineNr = location.getLineNumber();
		return locationGetHash(methodIndex, lineNr);
	}
	
	private int pairGetFirstLocation(int index)
	{
		return pairFirst.get(index);
	}

	private int pairGetSecondLocation(int index)
	{
		return pairSecond.get(index);
	}
	
	private int pairGetFromHashSet(int first, int second)
	{
		// Returns the pair's index, or 0 when it is absent.
		int hash = pairGetHash(first, second);
		int index = pairBuckets.get(hash);

		while (index != 0)
		{
			if (pairGetFirstLocation(index) == first && pairGetSecondLocation(index) == second)
				return index;
			index = pairNext.get(index);
		}
		return index;
	}

	/**
	 * Interns an ordered pair of location indices; when the next index would no longer fit 24
	 * bits, it returns MAX_INDEX without storing anything.
	 */
	private int pairAddToHashSet(int first, int second)
	{
		assert !BitUtil.usesMoreBits(first, 24);
		assert !BitUtil.usesMoreBits(second, 24);
		int index = pairGetFromHashSet(first, second);
		if (index != 0)
			return index;

		if (BitUtil.usesMoreBits(nextPairIndex, 24))
		{
			return MAX_INDEX;
		}
		
		if (pairResizeLimit < nextPairIndex)
		{
			pairDoubleHashSet();
			assert pairResizeLimit > nextPairIndex;
		}
		
		pairNext.resize(nextPairIndex + 1);
		pairFirst.resize(nextPairIndex + 1);
		pairSecond.resize(nextPairIndex + 1);

		int hash = pairGetHash(first, second);
		int next = pairBuckets.get(hash);
		pairNext.set(nextPairIndex, next);
		pairFirst.set(nextPairIndex, first);
		pairSecond.set(nextPairIndex, second);
		
		pairBuckets.set(hash, nextPairIndex);
		
		return nextPairIndex++;
	}
	
	private void pairDoubleHashSet()
	{
		int nrOfBuckets = ((int) pairBuckets.size()) * 2;
		pairBuckets.resizeAndClear(nrOfBuckets);
		pairResizeLimit = (int) (nrOfBuckets * RESIZE_LIMIT);
		pairMask = nrOfBuckets - 1;
		for (int i = 0; i < nextPairIndex; ++i)
		{
			int hash = pairGetHash(i);
			int newNext = pairBuckets.get(hash); 
			pairNext.set(i, newNext);
			pairBuckets.set(hash, i);
		}
	}

	/**
	 * Example: first 5 and second 2 give 5 ^ 62 = 59, which is bucket 59 under mask 1023.
	 */
	private int pairGetHash(int first, int second)
	{
		return (first ^ 31 * second) & pairMask;
	}
	
	private int pairGetHash(int index)
	{
		int first = pairFirst.get(index);
		int second = pairSecond.get(index);
		return pairGetHash(first, second);
	}

	private int tripleGetPairIndex(int index)
	{
		return tripleFirst.get(index);
	}

	private int tripleGetLocationIndex(int index)
	{
		return tripleThird.get(index);
	}
	
	private int tripleGetFromHashSet(int first, int third)
	{
		int hash = tripleGetHash(first, third);
		int index = tripleBuckets.get(hash);

		while (index != 0)
		{
			if (tripleGetPairIndex(index) == first && tripleGetLocationIndex(index) == third)
				return index;
			index = tripleNext.get(index);
		}
		return index;
	}
	
	/**
	 * Uses the same scheme for (pair index, location index) triples, returning MAX_INDEX once 24
	 * bits are used up.
	 */
	private int tripleAddToHashSet(int first, int third)
	{
		assert !BitUtil.usesMoreBits(first, 24);
		assert !BitUtil.usesMoreBits(third, 24);
		int index = tripleGetFromHashSet(first, third);
		if (index != 0)
			return index;

		if (BitUtil.usesMoreBits(nextTripleIndex, 24))
		{
			return MAX_INDEX;
		}
		
		if (tripleResizeLimit < nextTripleIndex)
		{
			tripleDoubleHashSet();
			assert tripleResizeLimit > nextTripleIndex;
		}
		
		tripleNext.resize(nextTripleIndex + 1);
		tripleFirst.resize(nextTripleIndex + 1);
		tripleThird.resize(nextTripleIndex + 1);

		int hash = tripleGetHash(first, third);
		int next = tripleBuckets.get(hash);
		tripleNext.set(nextTripleIndex, next);
		tripleFirst.set(nextTripleIndex, first);
		tripleThird.set(nextTripleIndex, third);
		
		tripleBuckets.set(hash, nextTripleIndex);
		
		return nextTripleIndex++;
	}
	
	private void tripleDoubleHashSet()
	{
		int nrOfBuckets = ((int) tripleBuckets.size()) * 2;
		tripleBuckets.resizeAndClear(nrOfBuckets);
		tripleResizeLimit = (int) (nrOfBuckets * RESIZE_LIMIT);
		tripleMask = nrOfBuckets - 1;
		for (int i = 0; i < nextTripleIndex; ++i)
		{
			int hash = tripleGetHash(i);
			int newNext = tripleBuckets.get(hash); 
			tripleNext.set(i, newNext);
			tripleBuckets.set(hash, i);
		}
	}

	private int tripleGetHash(int first, int third)
	{
		// Plain XOR: pair 4 with location 6 lands in bucket 2.
		return (first ^ third) & tripleMask;
	}
	
	private int tripleGetHash(int index)
	{
		int first = tripleFirst.get(index);
		int third = tripleThird.get(index);
		return tripleGetHash(first, third);
	}

	/**
	 * Integer average of total frames per trace, truncated; with no traces, the long division
	 * throws ArithmeticException.
	 */
	public synchronized int getAverageStackHeight() {
		long sum = 0;
		for (int i = 0; i < nextStackIndex; ++i) {
			sum += getNrOfFrames(i);
		}
		return (int)(sum / (long) nextStackIndex); 
	}
	
	/**
	 * Averages own frames per trace, cut to two decimals: 7 own frames over 3 traces give 700 / 3
	 * = 233, so 2.33. It also throws when there are no traces.
	 */
	public synchronized double getAverageUnsharedFrames() {
		long sum = 0;
		for (int i = 0; i < nextStackIndex; ++i) {
			sum += getNrOfNonSharedFrames(i, getType(i));
		}
		return ((100 * sum) / ((long) nextStackIndex)) * 0.01; 
	}

	public synchronized int getMaxStackHeight() {
		int max = 0;
		for (int i = 0; i < nextStackIndex; ++i) {
			max = Math.max(max, getNrOfFrames(i));
		}
		return max; 
	}

	public int getNrOfBigStackTraces() {
		return nrOfBigFrames;
	}

	public int getNrOfFiveFrameStackTraces() {
		return nrOfFiveFrames;
	}

	public int getNrOfFourFrameStackTraces() {
		return nrOfFourFrames;
	}

	public int getNrOfNFrameStackTraces() {
		return nrOfNFrames;
	}

	public int getNrOfOneFrameStackTraces() {
		return nrOfOneFrames;
	}

	public int getNrOfSixFrameStackTraces() {
		return nrOfSixFrames;
	}

	public int getNrOfThreeFrameStackTraces() {
		return nrOfThreeFrames;
	}

	public int getNrOfTwoFrameStackTraces() {
		return nrOfTwoFrames;
	}

	/**
	 * Next free pair index, one past the last assigned index since numbering starts at 1; the
	 * triple and location counts below work the same way.
	 */
	public int getNrOfLocationPairs() {
		return nextPairIndex;
	}

	public int getNrOfLocationTriples() {
		return nextTripleIndex;
	}

	public int getNrOfLocations() {
		return nextLocationIndex;
	}
 }
