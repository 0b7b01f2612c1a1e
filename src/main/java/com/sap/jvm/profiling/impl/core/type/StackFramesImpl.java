/*
 * Holds one stack trace at a time, with the top frame at the highest index, for callers that walk
 * frames by index. fillIn(int) only records a trace index, and getNrOfFrames then loads it. It
 * loads either a shared array from the StackFrameCache or raw location indices copied from the
 * StackTraceManagerImpl, whose MethodLocation objects are resolved per slot on first access.
 * fillIn with an array, and fillAndAddNoLocation for index 0, set the frames directly instead.
 * Accessors, path matching and printing expect getNrOfFrames to have run since the last fill, and
 * the next fill overwrites the arrays.
 */
package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * 
 * Top of the stack is located at the end of the array.
 * 
 * Stackframes must not be retained, as the internal arrays are reused. Make
 * a copy if you need it later on.
 */
public final class StackFramesImpl implements StackFrames {
	private final static int INITIAL_CAPACITY = 512;

	private final StackTraceManagerImpl stackManager;
	private StackFrameCache cache;
	/**
	 * Per-slot resolved locations matching indices; a null slot is looked up from stackManager on
	 * its first getMethodLocation.
	 */
	private MethodLocation[] locations;
	/**
	 * When non-null, frames come from this array alone and locations and indices are not
	 * consulted.
	 */
	private MethodLocation[] cachedLocations;
	/**
	 * Reusable buffer behind fillIn(MethodLocation[], int); its length can exceed nrOfFrames.
	 */
	private MethodLocation[] ownLocations;
	private int[] indices;
	private int nrOfFrames;
	/**
	 * Trace index still to be loaded by getNrOfFrames; -1 means the frames are already in place.
	 */
	private int deferredStackTraceIndex;
	/**
	 * Trace last copied into indices, passed to copyToArray as the previous trace.
	 */
	private int currStackTraceIndex;

	public StackFramesImpl(final StackTraceManagerImpl stackManager,
			StackFrameCache cache) {
		assert cache == null || cache.manager == stackManager;

		this.stackManager = stackManager;
		this.cache = cache;
		locations = new MethodLocation[INITIAL_CAPACITY];
		indices = new int[INITIAL_CAPACITY];
		nrOfFrames = 0;
	}

	public void fillIn(int stackTraceIndex) {
		deferredStackTraceIndex = stackTraceIndex;
	}

	/**
	 * Copies the first newNrOfFrames entries, so the caller's array may change afterwards. The
	 * buffer grows to at least double its length, e.g. from 8 to 16 when 10 frames arrive.
	 */
	public void fillIn(MethodLocation[] newLocations, int newNrOfFrames) {
		if (ownLocations == null) {
			ownLocations = new MethodLocationImpl[newNrOfFrames];
		}
		if (ownLocations.length < newNrOfFrames) {
			ownLocations = new MethodLocationImpl[Math.max(newNrOfFrames,
					2 * ownLocations.length)];
		}
		System.arraycopy(newLocations, 0, ownLocations, 0, newNrOfFrames);
		cachedLocations = ownLocations;
		this.nrOfFrames = newNrOfFrames;
		deferredStackTraceIndex = -1;
	}
	
	/**
	 * Index 0 is filled at once with the single no-stack location; any other index is left
	 * pending, as with fillIn(int).
	 */
	public void fillAndAddNoLocation(int stackTraceIndex) {
	    deferredStackTraceIndex = stackTraceIndex;
	    if (stackTraceIndex == 0) {
	        locations[0] = stackManager.getNoStackMethodLocation();
	        indices[0] = locations[0].getIndex();
	        nrOfFrames = 1;
	        cachedLocations = null;
	        currStackTraceIndex = 0;
	        deferredStackTraceIndex = -1;
	    }
	}

	/**
	 * Prefers a cached array for the trace. Otherwise it copies the trace's location indices and
	 * nulls locations from the start returned by copyToArray up to nrOfFrames, so lower slots keep
	 * what was resolved after the previous fill.
	 */
	private void fillInImpl(int stackTraceIndex) {
		if (cache != null) {
			cachedLocations = getCachedLocations(stackTraceIndex);
			if (cachedLocations != null) {
				nrOfFrames = cachedLocations.length;
				return;
			}
		}

		cachedLocations = null;
		nrOfFrames = stackManager.getNrOfFrames(stackTraceIndex);
		if (locations.length < nrOfFrames) {
			this.resize(nrOfFrames);
		}
		final int newLocationStart = stackManager.copyToArray(stackTraceIndex,
				currStackTraceIndex, indices);
		Arrays.fill(locations, newLocationStart, nrOfFrames, null);
		currStackTraceIndex = stackTraceIndex;
	}

	/**
	 * Copies both arrays whole so slots already resolved survive the growth.
	 */
	private void resize(int size) {

		final MethodLocation[] newLocations = new MethodLocation[size];
		final int[] newIndices = new int[size];

		System.arraycopy(locations, 0, newLocations, 0, locations.length);
		System.arraycopy(indices, 0, newIndices, 0, indices.length);

		locations = newLocations;
		indices = newIndices;
	}

	/**
	 * Returns the cached array if present. Otherwise it counts one more hit for the trace and
	 * returns null until the count equals cache.hitCountToInclude. On that hit it loads indices as
	 * fillInImpl does, resolves every frame and stores the new array.
	 */
	private MethodLocation[] getCachedLocations(int stackTraceIndex) {
		final AtomicReferenceArray<MethodLocation[]> locationsCache = cache.locations;
		if (stackTraceIndex >= locationsCache.length()) {
			return null;
		}
		MethodLocation[] result = locationsCache.get(stackTraceIndex);
		if (result != null) {
			return result;
		}

		final byte[] hitCounts = cache.hitCounts;
		byte newHitCount = (byte) (hitCounts[stackTraceIndex] + 1);
		hitCounts[stackTraceIndex] = newHitCount;
		if (newHitCount != cache.hitCountToInclude) {
			return null;
		}

		// otherwise create stack array
		nrOfFrames = stackManager.getNrOfFrames(stackTraceIndex);
		if (locations.length < nrOfFrames) {
			this.resize(nrOfFrames);
		}
		final int newLocationStart = stackManager.copyToArray(stackTraceIndex,
				currStackTraceIndex, indices);
		Arrays.fill(locations, newLocationStart, nrOfFrames, null);
		currStackTraceIndex = stackTraceIndex;

		final MethodLocation[] stack = new MethodLocation[nrOfFrames];
		for (int i = 0; i < stack.length; i++) {
			stack[i] = stackManager.getLocation(indices[i]);
		}
		// Slot charge per entry: a 10-frame trace uses 13 of the cache's slots.
		int cost = (stack.length + 3);

		synchronized (cache) {
			// Another thread may have stored this trace since the first check; its array is
			// returned so all users share one.
			result = locationsCache.get(stackTraceIndex);
			if (result != null) {
				return result;
			}
			cache.slotsLeft -= cost;
			// Out of slots: every entry and hit count is dropped, the budget is restored and the
			// threshold doubles, e.g. from 2 to 4, so later only more frequent traces get cached;
			// the current trace is still stored below.
			if (cache.slotsLeft < 0) {
				for (int i = locationsCache.length() - 1; i >= 0; i--) {
					locationsCache.set(i, null);
				}
				Arrays.fill(hitCounts, (byte) 0);

				cache.slotsLeft = cache.maxSlots;
				cache.hitCountToInclude *= 2;
			}
			locationsCache.set(stackTraceIndex, stack);

			result = stack;
		}

		return result;
	}

	@Override
	public int getNrOfFrames() {
		// Loads a trace recorded by fillIn(int) or fillAndAddNoLocation; the index-based accessors
		// assert nothing is pending, so this must run first.
		if (deferredStackTraceIndex >= 0) {
			this.fillInImpl(deferredStackTraceIndex);
			deferredStackTraceIndex = -1;
		}
		return nrOfFrames;
	}

	public MethodLocation getMethodLocation(final int index) {
		assert index < nrOfFrames;
		assert deferredStackTraceIndex == -1;

		// A cached array is fully resolved, so no lazy lookup is needed.
		if (cachedLocations != null) {
			assert cachedLocations[index] != null;
			return cachedLocations[index];
		}

		if (locations[index] == null) {
			locations[index] = stackManager.getLocation(indices[index]);
		}
		assert locations[index] != null;
		return locations[index];
	}

	/**
	 * Returns the raw index without resolving a location when frames came from indices.
	 */
	public int getMethodLocationIndex(final int index) {
		assert index < nrOfFrames;
		assert deferredStackTraceIndex == -1;
		if (cachedLocations != null) {
			assert cachedLocations[index] != null;
			return cachedLocations[index].getIndex();
		}
		return indices[index];

	}

	@Override
	public MethodObject getMethod(final int index) {
		assert index < nrOfFrames;
		return getMethodLocation(index).getMethod();
	}

	@Override
	public MethodObject getTopMethod() {
		// The top of the stack is the last frame; getNrOfFrames also loads any pending trace
		// first.
		return this.getMethodLocation(getNrOfFrames() - 1).getMethod();
	}

	@Override
	public int getLineNr(final int index) {
		assert index < nrOfFrames;
		return getMethodLocation(index).getLineNumber();
	}

	@Override
	public void print(final PrintStream stream, final boolean addIndex) {
		// Prints from top to bottom, with the index right-aligned in five characters, e.g. 12
		// becomes three spaces then 12.
		for (int i = this.getNrOfFrames() - 1; i >= 0; --i) {
			if (addIndex) {
				String index = ("     " + i);
				stream.print(index.substring(index.length() - 5) + ' ');
			}
			stream.println(getMethodLocation(i));
		}
	}

	/**
	 * Checks path[0..pathLength) against frames bottom, bottom+1 and upward, which must end within
	 * top: bottom 2, top 5 and length 3 test frames 2 to 4. A path entry with line number 0
	 * matches any frame of the same method; other entries must be the identical location object.
	 */
	@Override
	public boolean matchesPath(final int bottom, final int top,
			final MethodLocation[] path, int pathLength) {
		if (bottom + pathLength > top) {
			return false;
		}

		assert deferredStackTraceIndex == -1;

		if (cachedLocations != null) {
			for (int i = 0; i < pathLength; i++) {
				final MethodLocation location = cachedLocations[i + bottom];
				if (path[i].getLineNumber() == 0) {
					if (location.getMethod() != path[i].getMethod()) {
						return false;
					}
				} else {
					if (location != path[i]) {
						return false;
					}
				}
			}
		} else {
			for (int i = 0; i < pathLength; i++) {
				final MethodLocation location = getMethodLocation(i + bottom);
				if (path[i].getLineNumber() == 0) {
					if (location.getMethod() != path[i].getMethod()) {
						return false;
					}
				} else {
					if (location != path[i]) {
						return false;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Like matchesPath, but path[0] is compared with frame top-1 and the walk goes down: top 5 and
	 * length 3 test frames 4, 3 and 2.
	 */
	@Override
	public boolean matchesReversePath(final int bottom, final int top,
			final MethodLocation[] path, int pathLength) {
		if (top - pathLength < bottom) {
			return false;
		}

		assert deferredStackTraceIndex == -1;

		if (cachedLocations != null) {
			for (int i = 0; i < pathLength; i++) {
				final MethodLocation location = cachedLocations[top - i - 1];
				if (path[i].getLineNumber() == 0) {
					if (location.getMethod() != path[i].getMethod()) {
						return false;
					}
				} else {
					if (location != path[i]) {
						return false;
					}
				}
			}
		} else {
			for (int i = 0; i < pathLength; i++) {
				final MethodLocation location = getMethodLocation(top - i - 1);
				if (path[i].getLineNumber() == 0) {
					if (location.getMethod() != path[i].getMethod()) {
						return false;
					}
				} else {
					if (location != path[i]) {
						return false;
					}
				}
			}
		}
		return true;
	}

	@Override
	public String toString() {
		final ByteArrayOutputStream bos = new ByteArrayOutputStream();
		final PrintStream ps = new PrintStream(bos);

		this.print(ps, true);
		ps.close();

		// print already ran getNrOfFrames, so this count is for the loaded trace.
		return "Nr. of frames:" + this.getNrOfFrames() + "\n"
				+ new String(bos.toByteArray());
	}
}
