/*
 * Keeps a list of Value2D records in a random-access file, 17 bytes per record, and stages up to
 * 1000 appended values in memory. It writes them at the logical end of data before any read,
 * search or structural change. A second constructor builds a read-only window onto another list:
 * its reads shift indices by the window start and go to that list, and its mutators throw. Reading
 * iterators open their own file handle and stream records in batches. Each iterator registered
 * through getChunkIterator or iterator() raises a counter in the dispatcher, and safe operations
 * wait until every such iterator has closed.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.profiling.ui.graph.utils.Trace;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Value2DPersistanceList implements Value2DStorage {

	private static final int DOUBLE_SIZE = 8;
	/**
	 * Two doubles plus one flag byte, so record i starts at byte i * 17.
	 */
	private static final int VALUE_SIZE = DOUBLE_SIZE + DOUBLE_SIZE + 1;
	/**
	 * Records per in-memory batch, both for pending appends and for each iterator read.
	 */
	private static final int CHUNK_COUNT = 1000;
	
	/**
	 * Path reopened read-only by every reading iterator, which therefore sees only flushed data;
	 * null for a window.
	 */
	private File baseFile;
	/**
	 * Write handle; null for a window and after close(), and most operations then do nothing or
	 * return null, 0 or -1.
	 */
	private RandomAccessFile raFile;

	/**
	 * Streams records from its own read-only handle in batches of up to 1000, stopping after
	 * readSize records or at end of file, and closes itself once the last requested record is
	 * returned.
	 */
	private class ListChunkIteratorImpl implements Iterator<Value2D> {

		private RandomAccessFile file;
		private byte[] inBuffer = new byte[CHUNK_COUNT * VALUE_SIZE];
		private int bufferSize;
		/**
		 * Index of the next unread record inside inBuffer; equal to bufferSize when a refill is
		 * due.
		 */
		private int iterator = 0;
		private long redElements;
		private long readSize;
		private boolean endOfFile;
		boolean closed;

		// a readSize of -1 reads all values stored in the file
		private ListChunkIteratorImpl(final File file, final long size, final long offset, final long readSize)
				throws IOException {
			this.file = new RandomAccessFile(file, "r");
			this.redElements = 0;
			// For -1 the limit comes from the data length, for example 170 bytes gives 10 records.
			this.readSize = readSize == -1 ? (int) (size / VALUE_SIZE) : readSize;
			this.file.seek(offset * VALUE_SIZE);
			// Reads the first batch at once, so an offset at or past end of file leaves the
			// iterator finished from the start.
			this.endOfFile = !readBuffer();
		}

		public void close() throws IOException {
			this.closed = true;
			this.file.close();
			// Each call lowers the dispatcher counter, so an iterator must be closed only once;
			// the callers here drop it from iteratorBuffer when they close it.
			safeOpDispacher.releaseSafeOPs();
		}

		/**
		 * Fills inBuffer with whole records and returns false at end of file or once closed. A
		 * read ending inside a record moves the file pointer back by the partial bytes, so the
		 * next read starts on a record boundary: 40 bytes read gives 2 records and a step back of
		 * 6.
		 */
		private boolean readBuffer() throws IOException {
			if (!closed) {
				synchronized(this.file) {
					final int length = this.file.read(this.inBuffer);
					if (length == -1) {
						return false;
					} else if (length == 0) {
						// An empty read counts as success with no records, and checkBuffer reads
						// again.
						this.bufferSize = 0;
						return true;
					}
					final int rest = length % VALUE_SIZE;
					if (rest > 0) {
						this.file.seek(this.file.getFilePointer() - rest);
						this.bufferSize = (length - rest) / VALUE_SIZE;
					} else {
						this.bufferSize = length / VALUE_SIZE;
					}
					this.iterator = 0;
					return true;
				}
			}
			return false;
		}

		/**
		 * Refills only when the current batch is used up, repeating over empty reads until records
		 * arrive or the file ends.
		 */
		private void checkBuffer() throws IOException {
			if (this.iterator == this.bufferSize) {
				do {
					this.endOfFile = !readBuffer();
				} while (!this.endOfFile && this.bufferSize == 0);
			}
		}

		@Override
		public boolean hasNext() {
			try {
				checkBuffer();
				// readSize stops at the requested range even when the file holds more records, and
				// endOfFile stops a range that runs past the data.
				if (this.redElements < this.readSize && !this.endOfFile) {
					return true;
				} else {
					return false;
				}
			} catch (final IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		public Value2D next() {
			Value2D val;
			try {
				checkBuffer();
				val = readValue(this.inBuffer, this.iterator * VALUE_SIZE);
				this.iterator++;
				this.redElements++;
				// Reaching the requested count unregisters and closes the iterator here, which
				// lets waiting safe operations run without an explicit dispose.
				if (this.redElements == this.readSize) {
					iteratorBuffer.remove(this);
					close();
				}
			} catch (final IOException e) {
				// Read failures are printed and yield null instead of throwing.
				val = null;
				e.printStackTrace();
			}
			return val;
		}

		@Override
		public void remove() {
			throw new IllegalStateException("NO Remove!!!!");
		}

	}
	/**
	 * Pending appends not yet in the file; bufferPointer counts them.
	 */
	private Value2D[] valueBuffer = new Value2D[CHUNK_COUNT];
	private int bufferPointer = 0;
	private byte[] flushBuffer = new byte[CHUNK_COUNT * VALUE_SIZE];
	/**
	 * Records in the file up to the logical end, kept equal to sizeInBytes / 17.
	 */
	private int size = 0;
	/**
	 * Logical end of data in the file; removeLast lowers it without shrinking the file, and the
	 * next flush writes from here.
	 */
	private long sizeInBytes = 0;
	/**
	 * Iterators that still block safe operations; synchronized because an iterator removes itself
	 * on whatever thread reads its last record.
	 */
	private Set<ListChunkIteratorImpl> iteratorBuffer = Collections.synchronizedSet(new HashSet<ListChunkIteratorImpl>(100));
	/**
	 * Non-null only for a window, and then methods delegate to it or throw.
	 */
	private ListView view;
	private SafeOpDispacher safeOpDispacher = new SafeOpDispacher();
	/**
	 * Keyed by the string form of a point; a window uses the same map object as its parent.
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();
    
	public Value2DPersistanceList(final String filePath) throws IOException {
		baseFile = new File(filePath);
		raFile = new RandomAccessFile(baseFile, "rw");
		raFile.seek(0);
		// Truncates any existing file content, so each list starts empty.
		raFile.setLength(0);
	}

	public Value2DPersistanceList(final Value2DPersistanceList list, final long min, final long max) {
		// Requires 0 <= min <= max <= parent size; the window covers indices min up to but not
		// including max, so min == max gives an empty window.
		if (min < 0 || min > list.getSize() || max < 0 || max < min || max > list.getSize()) {
			throw new IllegalArgumentException("Illegal view borders defined! " + min + "/" + max + " list size=" + list.getSize());
		} else {
			view = new ListView(list, min, max);
			dataMap = list.dataMap;
		}
	}

	private void checkListView() {
		if (view != null) {
			throw new IllegalStateException("Invalid operation on the persistent list view!");
		}
	}

	/**
	 * Closing each registered iterator releases its block, so waiting safe operations can proceed;
	 * close failures are ignored.
	 */
	public void closeAllReadingIterators() {
		checkListView();
		synchronized (safeOpDispacher.LOCK) {
			for (final ListChunkIteratorImpl i : this.iteratorBuffer) {
				try {
					i.close();
				} catch (final IOException e) { }
			}
			this.iteratorBuffer.clear();
		}
	}

	@Override
	public void close() throws IOException {
		checkListView();

		synchronized (safeOpDispacher.LOCK) {
			final RandomAccessFile tmpFile = raFile;
			// Cleared first so later calls see the list as closed; resetting bufferPointer drops
			// unflushed appends.
			raFile = null;
			this.bufferPointer = 0;
			this.size = 0;
			if (tmpFile != null) {
				tmpFile.close();
			}
			for (final ListChunkIteratorImpl i : this.iteratorBuffer) {
				try {
					i.close();
				} catch (final IOException e) { }
			}
			this.iteratorBuffer.clear();
		}
	}

	@Override
	public void appendValue(final Value2D value) {
		checkListView();
		if (raFile != null) {
			try {
				// Values are only buffered here, and the file is written when the buffer is full:
				// the 1001st append flushes 1000 records (17000 bytes) and then takes slot 0.
				if (this.bufferPointer == this.valueBuffer.length) {
					flushBuffer();
				}
				this.valueBuffer[this.bufferPointer++] = value;
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}


	@Override
	public void addSortedValue(final Value2D value) {
		checkListView();
		if (raFile != null) {
			flushBuffer();
			// indexedBS gives the exact match or the last x below value.x, or 0 when none is
			// below, so the position moves one past it unless the value belongs at index 0. With
			// xs [1, 3, 5]: 4 gives 1, then 2; 2 gives 0, then 1 because 1 < 2; 0 stays 0; an
			// equal x goes after its match.
			long insertIdx = indexedBS(value.x);
			if (insertIdx > 0 || (getSize() > 0 && getValueXAt(0) < value.x)) {
				insertIdx += 1;
			}
			final long tail = getSize() - insertIdx;
			try {
				final byte[] bytes = new byte[17];
				Value2D tmpVal = value;
				// shift every following value one slot to the end
				for (long i = 0; i <= tail; i++) {
					final long idx = insertIdx + i;
					// Each step reads the old record before overwriting it and carries it to the
					// next slot, and the last carried record goes through appendValue into the
					// memory buffer. With xs [1, 3, 5] and 4 at index 2, 4 replaces 5 and then 5
					// is appended.
					if (idx == getSize()) {
						appendValue(tmpVal);
					} else {
						final Value2D val = getValueAt(idx);
						raFile.seek(idx * VALUE_SIZE);
						writeValue(bytes, 0, tmpVal);
						raFile.write(bytes);
						tmpVal = val;
					}
				}
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void removeAll() {
		checkListView();
		if (raFile != null) {
			// Pending appends are discarded along with the file content.
			this.bufferPointer = 0;
			this.size = 0;
			this.sizeInBytes = 0;
			try {
				raFile.setLength(0);
			} catch (final IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void removeLast() {
		checkListView();
		removeLast(1);
	}

	@Override
	public void removeLast(final long count) {
		checkListView();
		if (raFile != null) {
			flushBuffer();
			// The file is not shortened, and later flushes overwrite records past the new end. For
			// example, 10 records with count 3 give 119 bytes and size 7; a count of 10 or more
			// gives 0.
			this.sizeInBytes = count >= getSize() ? 0 : sizeInBytes - VALUE_SIZE * count;
			this.size = (int) (sizeInBytes / VALUE_SIZE);
		}
	}

	/**
	 * Encodes all pending values into flushBuffer and writes them in one call at the logical end,
	 * under LOCK, the same lock the read methods and safe operations hold.
	 */
	private void flushBuffer() {
		if (bufferPointer > 0) {
			synchronized (safeOpDispacher.LOCK) {
				int offset = 0;
				for (int i = 0; i < bufferPointer; i++) {
					writeValue(this.flushBuffer, offset, this.valueBuffer[i]);
					offset += VALUE_SIZE;
				}
				final int writtenSize = this.bufferPointer * VALUE_SIZE;
				this.bufferPointer = 0;
				try {
					raFile.seek(this.sizeInBytes);
					raFile.write(flushBuffer, 0, writtenSize);
					this.sizeInBytes += writtenSize;
					this.size = (int) (this.sizeInBytes / VALUE_SIZE);
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public long getSize() {
		if (view != null) {
			return view.getSize();
		}
		synchronized(safeOpDispacher.LOCK) {
			// Includes buffered values, so an index can be valid before it reaches the file;
			// readers flush before reading.
			return this.size + this.bufferPointer;
		}
	}

	@Override
	public Value2D getValueAt(final long idx) {
		if (view != null) {
			return view.getValueAt(idx);
		}
		synchronized (safeOpDispacher.LOCK) {
			if (raFile != null) {
				// The index is checked against the count including pending values, then the flush
				// puts the record at that index into the file.
				check(idx);
				flushBuffer();
				try {
					raFile.seek(VALUE_SIZE * idx);
					byte[] rawValue = new byte[VALUE_SIZE];
					final int length = raFile.read(rawValue);
					if (length == -1) {
						return null;
					}
					if (length < VALUE_SIZE) {
						for (int i = length - 1; i < VALUE_SIZE; i++) {
							rawValue[i] = (byte) raFile.read();
						}
					}
					return readValue(rawValue, 0);
				} catch (final IOException e) {
					e.printStackTrace();
					return null;
				}
			} else {
				return null;
			}
		}
	}

	@Override
	public double getValueXAt(final long idx) {
		if (view != null) {
			return view.getValueXAt(idx);
		}
		synchronized(safeOpDispacher.LOCK) {
			if (raFile != null) {
				check(idx);
				flushBuffer();
				return getXAt(idx);
			} else {
				return 0;
			}
		}
	}

	/**
	 * Reads only the 8 x bytes of a record without checking the index or flushing, so callers do
	 * both first.
	 */
	private double getXAt(final long idx) {
		if (view != null) {
			return view.getXAt(idx);
		}
		try {
			raFile.seek(VALUE_SIZE * idx);
			byte[] rawValue = new byte[DOUBLE_SIZE];
			final int length = raFile.read(rawValue);
			if (length == -1) {
				return 0;
			}
			if (length < DOUBLE_SIZE) {
				for (int i = length - 1; i < DOUBLE_SIZE; i++) {
					rawValue[i] = (byte) raFile.read();
				}
			}
			return readDouble(rawValue, 0);
		} catch (final IOException e) {
			e.printStackTrace();
			return 0;
		}
	}

	private void check(final long idx) {
		if (idx < 0 || idx >= getSize()) {
			throw new IndexOutOfBoundsException("Invalid list index [" + idx + "] list size [" + getSize() + "]");
		}
	}

	/**
	 * Binary search by x over records in ascending x order. It returns an exact match, else the
	 * last index whose x is below the target, or 0 when none is, and -1 after close. With xs [1,
	 * 3, 5], 4 gives 1, 9 gives 2 and 0 gives 0; an empty list gives 0.
	 */
	@Override
	public long indexedBS(final double x) {
		if (view != null) {
			return view.indexedBS(x);
		}
		synchronized(safeOpDispacher.LOCK) {
			if (raFile != null) {
				flushBuffer();
				long low = 0;
				long high = getSize() - 1;
				while (low <= high) {
					final long mid = (low + high) >> 1;
					final double midVal = getXAt(mid);
					final double cmp = midVal - x;
					if (cmp < 0) {
						low = mid + 1;
					} else if (cmp > 0) {
						high = mid - 1;
					} else {
						return mid;
					}
				}
				return low == 0L ? 0 : low - 1;
			} else {
				return -1;
			}
		}
	}

	@Override
	public Iterator<Value2D> getChunkIterator(final long elementOffset, final long elements) {
		if (view != null) {
			return view.getChunkIterator(elementOffset, elements);
		}
		synchronized (safeOpDispacher.LOCK) {
			if (raFile != null) {
				flushBuffer();
				// The range is checked against the size after flushing, so it can include values
				// appended just before.
				if (elementOffset < 0 || (elements + elementOffset) > getSize()) {
					throw new IllegalArgumentException("Invalid Parameters offset= " + elementOffset + " elements= " + elements
							+ "list size = " + getSize());
				}
				try {
					final ListChunkIteratorImpl iterator = new ListChunkIteratorImpl(baseFile, this.sizeInBytes, elementOffset, elements);
					// The iterator counts as a block until it reads its last requested record or
					// is closed by disposeIterator, closeAllReadingIterators or close().
					iteratorBuffer.add(iterator);
					safeOpDispacher.blockSafeOPs();
					return iterator;
				} catch (final IOException e) {
					Trace.error(e.getMessage(), e);
					return null;
				}
			} else {
				return null;
			}
		}
	}

	@Override
	public Iterator<Value2D> iterator() {
		if (view != null) {
			return view.iterator();
		}
		synchronized(safeOpDispacher.LOCK) {
			if (raFile != null) {
				flushBuffer();
				try {
					// -1 makes the iterator cover every record up to the logical end.
					final ListChunkIteratorImpl iterator = new ListChunkIteratorImpl(baseFile, this.sizeInBytes, 0, -1);
					iteratorBuffer.add(iterator);
					safeOpDispacher.blockSafeOPs();
					return iterator;
				} catch (final IOException e) {
					Trace.error(e.getMessage(), e);
					return null;
				}
			} else {
				return null;
			}
		}
	}

	@Override
	public void disposeIterator(final Iterator<Value2D> iterator) {
		if (view != null) {
			view.list.disposeIterator(iterator);
			return;
		}
		// Only registered iterators are closed, so one that already closed itself after its last
		// record is not released twice.
		if (this.iteratorBuffer.contains(iterator)) {
			this.iteratorBuffer.remove(iterator);
			try {
				((ListChunkIteratorImpl) iterator).close();
			} catch (final IOException e) {
				Trace.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Window [min, min + size) over a parent list; its checks use window indices and each read
	 * adds min before calling the parent.
	 */
	private static class ListView {

		long min;
		long size;
		Value2DPersistanceList list;

		public ListView(final Value2DPersistanceList list, final long min, final long max) {
			this.list = list;
			this.min = min;
			size = max - min;
		}

		public Iterator<Value2D> iterator() {
			return list.getChunkIterator(min, size);
		}

		public Iterator<Value2D> getChunkIterator(final long elementOffset, final long elements) {
			check(elementOffset);
			// check rejects an offset equal to size, so even a zero-length range must start inside
			// the window.
			if (elementOffset + elements > size) {
				throw new IndexOutOfBoundsException("out of bounds ! idx=" + (elementOffset + elements) + " list size=" + getSize());
			}
			return list.getChunkIterator(min + elementOffset, elements);
		}

		public long getSize() {
			return size;
		}

		public Value2D getValueAt(final long idx) {
			check(idx);
			return list.getValueAt(min + idx);
		}

		public double getValueXAt(final long idx) {
			check(idx);
			return list.getValueXAt(min + idx);
		}

		/**
		 * Goes through the parent's getValueXAt, which takes the parent lock and flushes.
		 */
		public double getXAt(final long idx) {
			check(idx);
			return list.getValueXAt(min + idx);
		}

		/**
		 * Same search as the parent's, over window indices, so the result is relative to min.
		 */
		public long indexedBS(final double x) {
			long low = 0;
			long high = getSize() - 1;
			while (low <= high) {
				final long mid = (low + high) >> 1;
				final double midVal = getXAt(mid);
				final double cmp = midVal - x;
				if (cmp < 0) {
					low = mid + 1;
				} else if (cmp > 0) {
					high = mid - 1;
				} else {
					return mid;
				}
			}
			return low == 0L ? 0 : low - 1;

		}

		private void check(final long idx) {
			if (idx < 0 || idx > size - 1) {
				throw new IndexOutOfBoundsException("out of bounds ! idx=" + idx + " list size=" + getSize());
			}
		}
	}

	@Override
	public void performSafeOperationAsync(final Runnable task) {
		if (view != null) {
			// Forwarding makes the task wait on the parent's iterators, which are the ones a
			// window opens.
			view.list.performSafeOperationAsync(task);
			return;
		}
		this.safeOpDispacher.performSafe(task, true);
	}

	@Override
	public void performSafeOperationSync(final Runnable task) {
		if (view != null) {
			view.list.performSafeOperationSync(task);
			return;
		}
		this.safeOpDispacher.performSafe(task, false);
	}

	// safe operations wait until all open reading iterators have been released
	static class SafeOpDispacher {
		private SafeOpDispacher() {}

		/**
		 * Guards the list's state; list methods, flushes and running tasks all synchronize on it.
		 */
		final Object LOCK = new Object();
		final Object TASKS_LOCK = new Object();
		/**
		 * Registered iterators not yet closed; block stays true until this returns to 0.
		 */
		private int blockCounter = 0;
		boolean block = false;

		/**
		 * Runs the task holding LOCK and TASKS_LOCK once no iterator blocks, so list methods on
		 * other threads wait while it runs. LOCK.wait releases LOCK, letting other threads close
		 * iterators meanwhile. Interrupts are ignored and waiting resumes, and task exceptions are
		 * logged.
		 */
		private void performSafe(final Runnable task, final boolean async) {
			final Runnable run = new Runnable() {

				@Override
				public void run() {
					synchronized (LOCK) {
						while (block) {
							try {
								LOCK.wait();
							} catch (final InterruptedException e) {
							}
						}
						synchronized (TASKS_LOCK) {
							try {
								task.run();
							} catch (final Exception exc) {
								Trace.error(exc.getMessage(), exc);
							}
						}
					}
				}
			};
			if (async) {
				// Async runs on a new thread; sync waits and runs on the caller's thread.
				new Thread(run).start();
			} else {
				run.run();
			}
		}

		/**
		 * Not synchronized itself; both callers in the list already hold LOCK.
		 */
		private void blockSafeOPs() {
			block = true;
			blockCounter++;
		}

		/**
		 * Wakes waiting tasks only when the last open iterator closes.
		 */
		private void releaseSafeOPs() {
			synchronized (LOCK) {
				--blockCounter;
				if (blockCounter == 0) {
					block = false;
					LOCK.notifyAll();
				}
			}
		}

	}


	// record layout: x (8 bytes), y (8 bytes), emphasized flag (1 byte)
	private static void writeValue(final byte buffer[], final int offset, final Value2D val) {
		writeDouble(buffer, offset, val.x);
		writeDouble(buffer, offset + 8, val.y);
		writeBoolean(buffer, offset + 16, val.emphasized);
	}

	private static Value2D readValue(final byte[] buffer, final int offset) {
		return new Value2D(readDouble(buffer, offset), readDouble(buffer, offset + 8), readBoolean(buffer, offset + 16));
	}

	/**
	 * Stores the IEEE bits most significant byte first.
	 */
	private static void writeDouble(final byte buffer[], final int offset, final double db) {
		final long v = Double.doubleToLongBits(db);
		buffer[offset] = (byte) ((v >>> 56) & 0xFF);
		buffer[offset + 1] = (byte) ((v >>> 48) & 0xFF);
		buffer[offset + 2] = (byte) ((v >>> 40) & 0xFF);
		buffer[offset + 3] = (byte) ((v >>> 32) & 0xFF);
		buffer[offset + 4] = (byte) ((v >>> 24) & 0xFF);
		buffer[offset + 5] = (byte) ((v >>> 16) & 0xFF);
		buffer[offset + 6] = (byte) ((v >>> 8) & 0xFF);
		buffer[offset + 7] = (byte) ((v >>> 0) & 0xFF);
	}

	/**
	 * Masks every byte but the first with 255, so a negative byte such as 0xF0 adds 240 instead of
	 * sign-extending; the first byte's extension is shifted out by the 56-bit shift.
	 */
	private static double readDouble(final byte buffer[], final int offset) {
		final long v = ((long) buffer[offset] << 56) + ((long) (buffer[offset + 1] & 255) << 48) + ((long) (buffer[offset + 2] & 255) << 40)
				+ ((long) (buffer[offset + 3] & 255) << 32) + ((long) (buffer[offset + 4] & 255) << 24)
				+ ((buffer[offset + 5] & 255) << 16) + ((buffer[offset + 6] & 255) << 8) + ((buffer[offset + 7] & 255) << 0);
		return Double.longBitsToDouble(v);
	}

	private static void writeBoolean(final byte buffer[], final int offset, final boolean b) {
		buffer[offset] = (byte) (b ? 1 : 0);
	}

	/**
	 * Only a stored 1 reads as true; any other byte is false.
	 */
	private static boolean readBoolean(final byte buffer[], final int offset) {
		if (buffer[offset] == 1) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public long getLowest(final long start, final XPredicate predicate) {
		// Walks down while x matches, returning one past the first miss, or 0 when index 0 matches.
		// For example, starting at 5 with matches at 5 and 4 returns 4, and a miss at start
		// returns start + 1.
		long result = start;
		// The result >= 0 test comes first, so index -1 is never read.
		while (result >= 0 && predicate.applies(getValueXAt(result))) {
			result--;
		}
		return result + 1;
	}

	@Override
	public long getHighest(final long start, final XPredicate predicate) {
		// Walks up while x matches and returns the last matching index, or start - 1 when start
		// misses. With 10 records and matches at 7, 8 and 9 from start 7, it stops at 10 and
		// returns 9.
		long result = start;
		while (result < getSize() && predicate.applies(getValueXAt(result))) {
			result++;
		}
		return result - 1;
	}

	@Override
	public void setData(final Value2D index, final Object data) {
		// Null data is ignored, so setData cannot remove an entry.
		if (data != null) {
			// Keys join the string forms of x, y and the flag: x 2.0, y 3.5, not emphasized gives
			// 2.03.5false, so points equal in all three share one entry.
			final StringBuilder key = new StringBuilder();
			key.append(index.x);
			key.append(index.y);
			key.append(index.emphasized);
			dataMap.put(key.toString(), data);
		}
	}

	@Override
	public Object getData(final Value2D index) {
		final StringBuilder key = new StringBuilder();
		key.append(index.x);
		key.append(index.y);
		key.append(index.emphasized);
		return dataMap.get(key.toString());
	}
}
