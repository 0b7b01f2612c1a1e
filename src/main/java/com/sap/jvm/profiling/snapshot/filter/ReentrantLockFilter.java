package com.sap.jvm.profiling.snapshot.filter;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 *
 * <p>Holds a list of locks to match reentrant locks against</p>
 *
 */
public final class ReentrantLockFilter {
	
	private final ReentrantLockObject[] locks;
	/* caching */
	private int hashCode;
	
	/**
	 * <p>Create a new reentrant lock filter with a array of locks</p>
	 * 
	 * @param locks	the array of locks
	 */
	public ReentrantLockFilter(ReentrantLockObject[] locks) {
		// The caller's array is kept without copying and sorted in place, so the caller sees it
		// reordered.
		this.locks = locks;
		
		// matches uses a binary search, which requires the array to be sorted with this same
		// comparator.
		Arrays.sort(locks, ReentrantLockObject.getComparator());
	}
	
	/**
	 * <p>Create a new reentrant lock filter by deserializing it</p>
	 * 
	 * @param reader
	 * @throws IOException
	 */
	public ReentrantLockFilter(ResourceReader reader) throws IOException {
		// The count is read first, matching write; a negative count fails when the array is
		// created.
		this.locks = new ReentrantLockObject[reader.readInt32()];
		
		for (int i=0;i < locks.length;i++) {
			locks[i] = ReentrantLockObject.read(reader);
		}
		
		Arrays.sort(locks, ReentrantLockObject.getComparator());
	}
	
	/**
	 * <p>Return the locks</p>
	 */
	public ReentrantLockObject[] getLocks() {
		// A copy is returned so callers cannot reorder the array that the binary search depends
		// on.
		ReentrantLockObject[] result = new ReentrantLockObject[locks.length];
		System.arraycopy(locks, 0, result, 0, locks.length);
		
		return result;
	}
	
	/**
	 * <p>Returns true if the given lock is included in the list of locks</p>
	 * 
	 * @param lock the lock
	 */
	public boolean matches(ReentrantLockObject lock) {
		return Arrays.binarySearch(locks, lock, ReentrantLockObject.getComparator()) >= 0;
	}
	
	/**
	 * <p>Narrow the set of locks of this filter with the given filter</p>
	 * 
	 * @param lockFilter the filter to narrow the locks with
	 */
	public ReentrantLockFilter narrow(ReentrantLockFilter lockFilter) {
		return narrow(new ReentrantLockFilter[] { lockFilter });
	}
	
	/**
	 * <p>Narrow the set of locks of this filter with the given filters</p>
	 * 
	 * @param locks the filters to narrow the locks with
	 */
	public ReentrantLockFilter narrow(ReentrantLockFilter[] locks) {
		// Duplicates are removed by ReentrantLockObject equals and hashCode, not by the
		// comparator. An empty filter array returns a copy of this set.
		Set<ReentrantLockObject> filters = new HashSet<ReentrantLockObject>();
		filters.addAll(Arrays.asList(this.locks));
		
		for (ReentrantLockFilter lf : locks) {
			filters.retainAll(Arrays.asList(lf.locks));
		}
		
		// The set order is arbitrary; the constructor sorts the new array again.
		return new ReentrantLockFilter(filters.toArray(new ReentrantLockObject[filters.size()]));
	}
	
	/**
	 * <p>Widen the set of locks of this filter with the given filter</p>
	 * 
	 * @param lockFilter the filter to widen the locks with
	 */
	public ReentrantLockFilter widen(ReentrantLockFilter lockFilter) {
		return widen(new ReentrantLockFilter[] { lockFilter });
	}
	
	/**
	 * <p>Widen the set of locks of this filter with the given filters</p>
	 * 
	 * @param locks the filters to widen the locks with
	 */
	public ReentrantLockFilter widen(ReentrantLockFilter[] locks) {
		Set<ReentrantLockObject> filters = new HashSet<ReentrantLockObject>();
		filters.addAll(Arrays.asList(this.locks));
		
		for (ReentrantLockFilter lf : locks) {
			filters.addAll(Arrays.asList(lf.locks));
		}
		
		return new ReentrantLockFilter(filters.toArray(new ReentrantLockObject[filters.size()]));
	}
	
	/**
	 * <p>Serialize the filter</p>
	 * 
	 * @param writer
	 * @throws IOException
	 */
	public void write(ResourceWriter writer) throws IOException {
		// The layout is the count followed by each lock, in the order the reader constructor
		// expects.
		writer.writeInt32(locks.length);
		
		for (ReentrantLockObject l : locks) {
			l.write(writer);
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof ReentrantLockFilter) {
			ReentrantLockFilter filter = (ReentrantLockFilter)obj;
			int h1 = hashCode, h2 = filter.hashCode;

			// A cached hash of 0 means not computed yet, so the shortcut is taken only when both
			// hashes are known.
			if (h1 != h2 && h1 != 0 && h2 != 0) {
				return false;
			}
			
			// Both arrays are sorted, so equal sets of locks compare element by element.
			return Arrays.equals(this.locks, filter.locks);
		}
		
		return false;
	}
	
	@Override
	public int hashCode() {
		if (hashCode == 0) {
			hashCode = Arrays.hashCode(this.locks);
			// 0 is reserved for "not computed", so a real hash of 0 is stored as 1.
			hashCode = hashCode == 0 ? 1 : hashCode;
		}
		
		return hashCode;
	}
	
	@Override
	public String toString() {
		return Arrays.toString(locks);
	}
}
