/*
 * Stores elements in chunks of 16384 (1 << 14) slots held by an outer array, so no single
 * allocation is larger than one chunk while the logical size can span the int range. Each index
 * splits into a chunk number (high bits) and an offset inside the chunk (low bits). Growth adds
 * whole chunks and keeps the existing ones; shrinking only lowers size and keeps every chunk. A
 * replacement outer array is installed inside synchronized(this), and get re-reads under the same
 * lock when it sees a null chunk.
 */
package com.sap.jvm.profiling.util.splitarray;

import java.util.AbstractList;
import java.util.List;

/**
 * A variant of ArrayList using a 2-dimensional array to minimize the 
 * size of internal allocations to avoid OOM "Requested array size exceeds VM limit"
 * for huge amounts of objects.
 */
public final class SplitArrayObject<T> {

	private static final int LOG_CHUNK_SIZE = 14;
	/**
	 * Masking with CHUNK_SIZE - 1 in get and set works only because this is a power of two.
	 */
	private static final int CHUNK_SIZE = 1 << LOG_CHUNK_SIZE;
	
	/**
	 * The chunks are really Object[], so the unchecked cast holds only while no T[] escapes this
	 * class.
	 */
	private T[][] array = (T[][]) new Object[0][];
	private int size;
	
	/**
	 * Size starts at 16384 null elements, not 0, so a following add appends at index 16384.
	 */
	public SplitArrayObject() {
		this(CHUNK_SIZE);
	}

	public SplitArrayObject(T initialObject) {
		this(CHUNK_SIZE, initialObject);
	}
	
	public SplitArrayObject(int size) {
		resize(size);
	}
	
	public SplitArrayObject(int size, T initialObject) {
		resize(size, initialObject);
	}
	
	@SuppressWarnings("unchecked")
	public T get(final int index) {
		assert index >= 0;
		assert index < this.size;
		
		// Example: index 20000 gives chunk 20000 >> 14 = 1 and offset 20000 & 16383 = 3616.
		final int index1 = index >> LOG_CHUNK_SIZE;
		final int index2 = index & (CHUNK_SIZE - 1);
		Object[] array1 = this.array[index1];
		if (array1 == null) {
			synchronized (this) {
				array1 = this.array[index1];
				assert array1 != null;
			}
		}
		return (T) array1[index2];
	}
	
	public void set(final int index, final T object) {
		assert index >= 0;
		assert index < this.size;
		
		final int index1 = index >> LOG_CHUNK_SIZE;
		final int index2 = index & (CHUNK_SIZE - 1);
		this.array[index1][index2] = object;
	}
	
	public void add(T value) {
		final int newSize = this.size + 1;
		// Example: size 16384 with one chunk gives newSize 16385 > 16384, so resize adds a chunk;
		// resize also sets size, which is why only the else branch assigns it.
		if (newSize > this.array.length * CHUNK_SIZE) {
			resize(newSize);
		} else {
			this.size = newSize;
		}
		set(newSize - 1, value);
	}
	
	public int size() {
		return this.size;	
	}
	
	public void clear() {
		this.size = 0;
		this.array = (T[][]) new Object[0][];
	}
	
	/**
	 * Shrinking, or growing within the allocated chunks, only moves size; old values past size
	 * stay in place and show again after a later grow.
	 */
	public void resize(int newSize) {
		if (newSize <= this.size) {
			this.size = newSize;
			return;
		} else {
			this.size = newSize;
			if (newSize <= this.array.length * CHUNK_SIZE) {
				return;
			}
		}
		// At this point we have to increase the array size.
		// Create a new array and copy the old values
		Object[][] newArray = new Object[(newSize + CHUNK_SIZE - 1) >> LOG_CHUNK_SIZE][];
		// Existing chunks are moved over by reference, so their elements keep their slots.
		System.arraycopy(this.array, 0, newArray, 0, this.array.length);
		for (int i = this.array.length; i<newArray.length; i++) {
			newArray[i] = new Object[CHUNK_SIZE];
		}
		synchronized (this) { 
			this.array = (T[][]) newArray;
		}
	}
	
	/**
	 * Unlike resize(int), an equal size falls through here, and the fill loop then runs zero
	 * times.
	 */
	public void resize(int newSize, T initialObject) {
		if (newSize < this.size) {
			this.size = newSize;
			return;
		} else {
			final int oldSize = this.size;
			this.size = newSize;
			if (newSize <= this.array.length * CHUNK_SIZE) {
				synchronized (this) { 
					// Slots from oldSize to newSize - 1 are overwritten with initialObject even
					// when they still hold values from before a shrink.
					for (int i=oldSize; i<newSize; i++) {
						set(i, initialObject);
					}
				}
				return;
			}
			// At this point we have to increase the array size.
			// Create a new array and copy the old values
			Object[][] newArray = new Object[(newSize + CHUNK_SIZE - 1) >> LOG_CHUNK_SIZE][];
			System.arraycopy(this.array, 0, newArray, 0, this.array.length);
			for (int i = this.array.length; i<newArray.length; i++) {
				newArray[i] = new Object[CHUNK_SIZE];
			}
			synchronized (this) { 
				this.array = (T[][]) newArray;
				// size is already newSize and the new outer array is installed, so set's bounds
				// assertions pass for every filled slot.
				for (int i=oldSize; i<newSize; i++) {
					set(i, initialObject);
				}
			}
		}
	}

	/**
	 * The view reads through to this object; AbstractList's default set and add throw
	 * UnsupportedOperationException.
	 */
	public List<T> asList() {
		return new ListAdapter<T>(this);
	}
	
	private static class ListAdapter<E> extends AbstractList<E> {

		private final SplitArrayObject<E> array;
		
		public ListAdapter(SplitArrayObject<E> array) {
			this.array = array;
		}
		
		@Override
		public E get(int index) {
			return this.array.get(index);
		}

		@Override
		public int size() {
			return this.array.size();
		}

		@Override
		public void clear() {
			this.array.clear();
		}
	}
}
