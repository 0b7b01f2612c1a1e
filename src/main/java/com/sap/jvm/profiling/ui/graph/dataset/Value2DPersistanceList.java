/*
 * Stores a growing sequence of Value2D points in a random-access file as fixed 17-byte records: x
 * and y as big-endian doubles, then one flag byte. Appends collect in a 1000-entry memory buffer,
 * which is written to the file before any read, sorted insert or trim. Readers either fetch single
 * records by index or open chunk iterators, and each iterator has its own read-only handle on the
 * file. While any iterator is open, tasks passed to the safe-operation methods wait on a shared
 * lock until every iterator is closed. The second constructor builds a window that shifts indexes
 * by its start, forwards reads to the base list, and rejects appends, removals and close.
 */
package com.sap.jvm.profiling.ui.graph.dataset;

import com.sap.jvm.profiling.ui.graph.geometry.Value2D;
import com.sap.jvm.tracing.Trace;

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
	 * Each record is 8 + 8 + 1 = 17 bytes, so record i starts at byte i * 17 of the file.
	 */
	private static final int VALUE_SIZE = DOUBLE_SIZE * 2 + 1;
	private static final int CHUNK_COUNT = 1000;
	private File baseFile;
	private RandomAccessFile raFile;
	/**
	 * Holds appended values that are not yet written; bufferPointer counts them.
	 */
	private Value2D[] valueBuffer = new Value2D[CHUNK_COUNT];
	private int bufferPointer = 0;
	/**
	 * Staging bytes for a single write of up to 1000 * 17 = 17000 bytes.
	 */
	private byte[] flushBuffer = new byte[CHUNK_COUNT * VALUE_SIZE];
	/**
	 * Counts records on disk only, always derived as sizeInBytes / 17; getSize adds the pending
	 * buffered values.
	 */
	private int size = 0;
	private long sizeInBytes = 0;
	/**
	 * Open iterators are tracked so that close and closeAllReadingIterators can close their file
	 * handles.
	 */
	private Set<ListChunkIteratorImpl> iteratorBuffer = Collections.synchronizedSet(new HashSet<ListChunkIteratorImpl>(100));
	private ListView view;
	private SafeOpDispacher safeOpDispacher = new SafeOpDispacher();
	/**
	 * A view reuses its base list's map, so data set through either one is seen by both.
	 */
	private Map<String, Object> dataMap = new HashMap<String, Object>();

	/**
	 * The file is opened read-write and truncated to zero length, so any earlier content at the
	 * path is discarded.
	 */
	public Value2DPersistanceList(String filePath) throws IOException {
		baseFile = new File(filePath);
		raFile = new RandomAccessFile(baseFile, "rw");
		raFile.seek(0);
		raFile.setLength(0);
	}

	/**
	 * max is exclusive. Example: on a list of 10, min 2 and max 5 give a view of 3 elements whose
	 * index 0 maps to base index 2. raFile stays null, and every method with a view branch
	 * forwards to the base list.
	 */
	public Value2DPersistanceList(Value2DPersistanceList list, long min, long max) {
		if (min < 0 || min > list.getSize() || max < 0 || max < min || max > list.getSize()) {
			throw new IllegalArgumentException("Illegal view borders defined! " + min + "/" + max + " list size=" + list.getSize());
		}
		this.view = new ListView(list, min, max);
		this.dataMap = list.dataMap;
	}

	private void checkListView() {
		if (this.view != null) {
			throw new IllegalStateException("Invalid operation on the persistent list view!");
		}
	}

	/**
	 * Closing each iterator releases one block count. Exceptions are ignored so that the remaining
	 * iterators still get closed.
	 */
	public void closeAllReadingIterators() {
		checkListView();
		synchronized (safeOpDispacher.LOCK) {
			for (ListChunkIteratorImpl i : this.iteratorBuffer) {
				try {
					i.close();
				}
				catch (IOException e) {
				}
			}
			this.iteratorBuffer.clear();
		}
	}

	@Override
	public void close() throws IOException {
		checkListView();
		synchronized (safeOpDispacher.LOCK) {
			// raFile is cleared before closing, so the methods that test it become no-ops
			// returning null, 0 or -1. Values still in the append buffer are discarded rather than
			// written.
			RandomAccessFile tmpFile = raFile;
			raFile = null;
			bufferPointer = 0;
			size = 0;
			if (tmpFile != null) {
				tmpFile.close();
			}
			for (ListChunkIteratorImpl i : this.iteratorBuffer) {
				try {
					i.close();
				}
				catch (IOException e) {
				}
			}
			this.iteratorBuffer.clear();
		}
	}

	@Override
	public void appendValue(Value2D val) {
		checkListView();
		if (raFile != null) {
			try {
				// Writing happens only when the buffer is full, so the 1001st append writes the
				// first 1000 values in one call.
				if (bufferPointer == valueBuffer.length) {
					flushBuffer();
				}
				valueBuffer[bufferPointer++] = val;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void addSortedValue(Value2D newValue) {
		checkListView();
		if (raFile != null) {
			// The flush puts every record on disk, so the tail can be shifted by seeking. The tail
			// moves one slot right: each record is overwritten with the value carried from its
			// left, and the last carried value is appended. Example: x = 1, 3, 5 and new x = 4
			// give insertIdx 2 and tail 1; 4 is written at index 2, 5 is carried, then appended.
			flushBuffer();
			long insertIdx = this.indexedBS(newValue.x);
			// indexedBS returns 0 both below the first x and between the first and second x;
			// comparing with x at index 0 separates them. Example: with 1, 3, 5, new x = 0 stays
			// at 0 and new x = 2 moves to 1.
			if (insertIdx > 0 || (this.getSize() > 0 && this.getValueXAt(0l) < newValue.x)) {
				insertIdx++;
			}
			long tail = this.getSize() - insertIdx;
			try {
				byte[] bytes = new byte[VALUE_SIZE];
				Value2D tmpVal = newValue;
				for (int i = 0; i <= tail; i++) {
					long idx = insertIdx + i;
					if (idx == this.getSize()) {
						this.appendValue(tmpVal);
					}
					else {
						Value2D val = getValueAt(idx);
						this.raFile.seek(idx * VALUE_SIZE);
						writeValue(bytes, 0, tmpVal);
						this.raFile.write(bytes);
						tmpVal = val;
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void removeAll() {
		checkListView();
		if (raFile != null) {
			// Pending buffered values are dropped along with the file contents.
			this.bufferPointer = 0;
			this.size = 0;
			this.sizeInBytes = 0l;
			try {
				raFile.setLength(0);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void removeLast() {
		checkListView();
		this.removeLast(1);
	}

	@Override
	public void removeLast(long count) {
		checkListView();
		if (raFile != null) {
			flushBuffer();
			// Only the logical size shrinks; the next flush writes at sizeInBytes and overwrites
			// the old bytes. Example: 10 records (170 bytes) minus 3 leaves 119 bytes and 7
			// records; a count at or above the size clears the list.
			this.sizeInBytes = count >= this.getSize() ? 0 : this.sizeInBytes - VALUE_SIZE * count;
			this.size = (int) (this.sizeInBytes / VALUE_SIZE);
		}
	}

	/**
	 * Encodes the buffered values back to back and writes them with one call at the end of the
	 * on-disk data. It seeks to sizeInBytes because reads move the file pointer.
	 */
	private void flushBuffer() {
		if (this.bufferPointer > 0) {
			int i, offset;
			synchronized (safeOpDispacher.LOCK) {
				offset = 0;
				for (i = 0; i < bufferPointer; i++) {
					writeValue(flushBuffer, offset, this.valueBuffer[i]);
					offset += VALUE_SIZE;
				}
				int writtenSize = this.bufferPointer * VALUE_SIZE;
				// The buffer is emptied before the write, so on an IOException those values are
				// gone and size is unchanged.
				this.bufferPointer = 0;
				try {
					raFile.seek(sizeInBytes);
					raFile.write(flushBuffer, 0, writtenSize);
					this.sizeInBytes += writtenSize;
					this.size = (int) (this.sizeInBytes / VALUE_SIZE);
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public long getSize() {
		if (this.view != null) {
			return this.view.getSize();
		}
		synchronized (safeOpDispacher.LOCK) {
			return size + this.bufferPointer;
		}
	}

	@Override
	public Value2D getValueAt(long idx) {
		if (this.view != null) {
			return this.view.getValueAt(idx);
		}
		synchronized (safeOpDispacher.LOCK) {
			if (raFile != null) {
				check(idx);
				flushBuffer();
				try {
					this.raFile.seek(VALUE_SIZE * idx);
					byte[] rawValue = new byte[VALUE_SIZE];
					int length = this.raFile.read(rawValue);
					if (length == -1) {
						return null;
					}
					if (length < VALUE_SIZE) {
						for (int i = length - 1; i < VALUE_SIZE; i++) {
							rawValue[i] = (byte) this.raFile.read();
						}
					}
					return readValue(rawValue, 0);
				}
				catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
			return null;
		}
	}

	@Override
	public double getValueXAt(long idx) {
		if (this.view != null) {
			return this.view.getValueXAt(idx);
		}
		synchronized (safeOpDispacher.LOCK) {
			if (raFile != null) {
				check(idx);
				flushBuffer();
				return getXAt(idx);
			}
			return 0d;
		}
	}

	/**
	 * Reads only the first 8 bytes of a record (x). Callers must already hold the lock and have
	 * flushed, as indexedBS does before its loop.
	 */
	private double getXAt(long idx) {
		if (this.view != null) {
			return this.view.getXAt(idx);
		}
		try {
			this.raFile.seek(VALUE_SIZE * idx);
			byte[] rawValue = new byte[DOUBLE_SIZE];
			int length = this.raFile.read(rawValue);
			if (length == -1) {
				return 0d;
			}
			if (length < DOUBLE_SIZE) {
				for (int i = length - 1; i < DOUBLE_SIZE; i++) {
					rawValue[i] = (byte) this.raFile.read();
				}
			}
			return readDouble(rawValue, 0);
		}
		catch (IOException e) {
			e.printStackTrace();
			return 0d;
		}
	}

	private void check(long idx) {
		if (idx < 0 || idx >= this.getSize()) {
			throw new IndexOutOfBoundsException("Invalid list index [" + idx + "] list size [" + this.getSize() + "]");
		}
	}

	@Override
	public long indexedBS(double x) {
		if (this.view != null) {
			return this.view.indexedBS(x);
		}
		synchronized (safeOpDispacher.LOCK) {
			if (raFile != null) {
				flushBuffer();
				long low = 0;
				long high = this.getSize() - 1;
				while (low <= high) {
					long mid = (low + high) >> 1;
					double midVal = getXAt(mid);
					double cmp = midVal - x;
					if (cmp < 0) {
						low = mid + 1;
					}
					else if (cmp > 0) {
						high = mid - 1;
					}
					else {
						return mid; // key found
					}
				}
				return (low == 0) ? 0l : low - 1;
			}
			return -1;
		}
	}

	@Override
	public Iterator<Value2D> getChunkIterator(long elementOffset, long elements) {
		if (this.view != null) {
			return this.view.getChunkIterator(elementOffset, elements);
		}
		synchronized (safeOpDispacher.LOCK) {
			if (raFile != null) {
				flushBuffer();
				if (elementOffset < 0 || elements + elementOffset > this.getSize()) {
					throw new IllegalArgumentException("Invalid Parameters offset= " + elementOffset + " elements= " + elements + "list size = " + this.getSize());
				}
				try {
					ListChunkIteratorImpl iterator = new ListChunkIteratorImpl(baseFile, sizeInBytes, elementOffset, elements);
					iteratorBuffer.add(iterator);
					safeOpDispacher.blockSafeOPs();
					return iterator;
				}
				catch (IOException e) {
					Trace.error(e);
				}
			}
			return null;
		}
	}

	@Override
	public Iterator<Value2D> iterator() {
		if (this.view != null) {
			return this.view.iterator();
		}
		synchronized (safeOpDispacher.LOCK) {
			if (raFile != null) {
				flushBuffer();
				try {
					// A read count of -1 means every record on disk at this moment (sizeInBytes /
					// 17); values appended later are not included.
					ListChunkIteratorImpl iterator = new ListChunkIteratorImpl(baseFile, sizeInBytes, 0, -1);
					iteratorBuffer.add(iterator);
					safeOpDispacher.blockSafeOPs();
					return iterator;
				}
				catch (IOException e) {
					Trace.error(e);
				}
			}
			return null;
		}
	}

	@Override
	public void disposeIterator(Iterator<Value2D> iterator) {
		if (view != null) {
			view.list.disposeIterator(iterator);
			return;
		}
		if (this.iteratorBuffer.contains(iterator)) {
			this.iteratorBuffer.remove(iterator);
			try {
				((ListChunkIteratorImpl) iterator).close();
			}
			catch (IOException e) {
				Trace.error(e);
			}
		}
	}

	/**
	 * Its size is fixed at construction, so later growth of the base list does not widen the view.
	 */
	private static class ListView {
		long min;
		long size;
		Value2DPersistanceList list;

		public ListView(Value2DPersistanceList list, long min, long max) {
			this.list = list;
			this.min = min;
			this.size = max - min;
		}

		public Iterator<Value2D> iterator() {
			return list.getChunkIterator(min, size);
		}

		public Iterator<Value2D> getChunkIterator(long elementOffset, long elements) {
			// elementOffset must be a valid index, so an offset equal to the size fails even for
			// zero elements.
			check(elementOffset);
			if (elementOffset + elements > size) {
				throw new IndexOutOfBoundsException("out of bounds ! idx=" + (elementOffset + elements) + " list size=" + getSize());
			}
			return list.getChunkIterator(min + elementOffset, elements);
		}

		public long getSize() {
			return size;
		}

		public Value2D getValueAt(long idx) {
			check(idx);
			return list.getValueAt(min + idx);
		}

		public double getValueXAt(long idx) {
			check(idx);
			return list.getValueXAt(min + idx);
		}

		/**
		 * Goes through the base list's public getValueXAt, which does the locking and flushing
		 * there.
		 */
		public double getXAt(long idx) {
			check(idx);
			return list.getValueXAt(min + idx);
		}

		/**
		 * Same search as the outer indexedBS, but indexes are relative to the view's start.
		 */
		public long indexedBS(double x) {
			long low = 0;
			long high = getSize() - 1;
			while (low <= high) {
				long mid = (low + high) >> 1;
				double midVal = getXAt(mid);
				double cmp = midVal - x;
				if (cmp < 0) {
					low = mid + 1;
				}
				else if (cmp > 0) {
					high = mid - 1;
				}
				else {
					return mid; // key found
				}
			}
			return (low == 0) ? 0l : low - 1;
		}

		private void check(long idx) {
			if (idx < 0 || idx > size - 1) {
				throw new IndexOutOfBoundsException("out of bounds ! idx=" + idx + " list size=" + getSize());
			}
		}
	}

	/**
	 * Reads up to 1000 records per file read into inBuffer and decodes one of them on each next
	 * call.
	 */
	private class ListChunkIteratorImpl implements Iterator<Value2D> {
		private RandomAccessFile file;
		private byte[] inBuffer = new byte[CHUNK_COUNT * VALUE_SIZE];
		private int bufferSize;
		private int iterator = 0;
		/**
		 * redElements counts values returned so far; readSize is the limit.
		 */
		private long redElements;
		private long readSize;
		private boolean endOfFile;
		boolean closed;

		private ListChunkIteratorImpl(File file, long size, long offset, long readSize) throws IOException {
			this.file = new RandomAccessFile(file, "r");
			redElements = 0;
			this.readSize = readSize == -1 ? (int) (size / VALUE_SIZE) : readSize;
			this.file.seek(offset * VALUE_SIZE);
			endOfFile = !readBuffer();
		}

		public void close() throws IOException {
			closed = true;
			this.file.close();
			Value2DPersistanceList.this.safeOpDispacher.releaseSafeOPs();
		}

		/**
		 * A trailing partial record is given back by seeking back over the remainder, so the next
		 * read starts on a record boundary. Example: a 40-byte read keeps 2 records (34 bytes) and
		 * seeks back 6.
		 */
		private boolean readBuffer() throws IOException {
			if (!closed) {
				synchronized (file) {
					int length = this.file.read(inBuffer);
					if (length == -1) {
						return false;
					}
					if (length == 0) {
						bufferSize = 0;
						return true;
					}
					int rest = length % VALUE_SIZE;
					if (rest > 0) {
						this.file.seek(this.file.getFilePointer() - rest);
						bufferSize = (length - rest) / VALUE_SIZE;
					}
					else {
						bufferSize = length / VALUE_SIZE;
					}
					iterator = 0;
					return true;
				}
			}
			return false;
		}

		private void checkBuffer() throws IOException {
			// Refills only after every decoded record is consumed, and keeps reading while a read
			// yields zero whole records.
			if (iterator == bufferSize) {
				do {
					endOfFile = !readBuffer();
				}
				while (!endOfFile && bufferSize == 0);
			}
		}

		@Override
		public boolean hasNext() {
			try {
				checkBuffer();
				return redElements < readSize && !endOfFile;
			}
			catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}

		@Override
		public Value2D next() {
			Value2D val;
			try {
				checkBuffer();
				val = readValue(inBuffer, VALUE_SIZE * iterator);
				iterator++;
				redElements++;
				// After the last requested value the iterator unregisters and closes itself, which
				// releases its block.
				if (redElements == readSize) {
					Value2DPersistanceList.this.iteratorBuffer.remove(this);
					this.close();
				}
			}
			catch (IOException e) {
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

	@Override
	public void performSafeOperationAsync(Runnable task) {
		if (view != null) {
			view.list.performSafeOperationAsync(task);
			return;
		}
		this.safeOpDispacher.performSafe(task, true);
	}

	/**
	 * The caller's thread waits until every iterator is closed, then runs the task.
	 */
	@Override
	public void performSafeOperationSync(Runnable task) {
		if (view != null) {
			view.list.performSafeOperationSync(task);
			return;
		}
		this.safeOpDispacher.performSafe(task, false);
	}

	/**
	 * LOCK guards the list state and the block flag, and TASKS_LOCK serialises tasks. Tasks run
	 * while holding LOCK, so list operations wait for them.
	 */
	private static class SafeOpDispacher {
		private final Object LOCK = new Object();
		private final Object TASKS_LOCK = new Object();
		private int blockCounter = 0;
		private boolean block = false;

		private void performSafe(final Runnable task, boolean async) {
			Runnable run = new Runnable() {
				@Override
				public void run() {
					synchronized (LOCK) {
						// wait releases LOCK so that closing iterators can call releaseSafeOPs.
						// The loop re-checks the flag after each wakeup and ignores interrupts.
						while (block) {
							try {
								LOCK.wait();
							}
							catch (InterruptedException e) {
							}
						}
						synchronized (TASKS_LOCK) {
							try {
								// A task's exception is traced and not passed on, even in sync
								// mode.
								task.run();
							}
							catch (Throwable th) {
								Trace.error(th);
							}
						}
					}
				}
			};
			if (async) {
				new Thread(run).start();
			}
			else {
				run.run();
			}
		}

		/**
		 * Called under LOCK from getChunkIterator and iterator; each call adds one count that one
		 * close must release.
		 */
		private void blockSafeOPs() {
			this.block = true;
			blockCounter++;
		}

		private void releaseSafeOPs() {
			synchronized (LOCK) {
				blockCounter--;
				// Only the last release clears the flag and wakes the waiting tasks.
				if (blockCounter == 0) {
					this.block = false;
					LOCK.notifyAll();
				}
			}
		}
	}

	/**
	 * Layout within a record: x at +0, y at +8, the flag at +16.
	 */
	private static void writeValue(byte[] out, int offset, Value2D value) {
		writeDouble(out, offset, value.x);
		writeDouble(out, offset + DOUBLE_SIZE, value.y);
		writeBoolean(out, offset + 2 * DOUBLE_SIZE, value.emphasized);
	}

	private static Value2D readValue(byte[] in, int offset) {
		return new Value2D(readDouble(in, offset), readDouble(in, offset + DOUBLE_SIZE), readBoolean(in, offset + 2 * DOUBLE_SIZE));
	}

	private static void writeDouble(byte[] out, int offset, double value) {
		long val = Double.doubleToLongBits(value);
		// Big-endian: the most significant byte goes first.
		out[offset] = (byte) ((val >>> 56) & 0xFF);
		out[(offset + 1)] = (byte) ((val >>> 48) & 0xFF);
		out[(offset + 2)] = (byte) ((val >>> 40) & 0xFF);
		out[(offset + 3)] = (byte) ((val >>> 32) & 0xFF);
		out[(offset + 4)] = (byte) ((val >>> 24) & 0xFF);
		out[(offset + 5)] = (byte) ((val >>> 16) & 0xFF);
		out[(offset + 6)] = (byte) ((val >>> 8) & 0xFF);
		out[(offset + 7)] = (byte) ((val >>> 0) & 0xFF);
	}

	private static double readDouble(byte[] in, int offset) {
		long bits = (((long) in[offset] << 56) + ((long) (in[offset + 1] & 255) << 48) + ((long) (in[offset + 2] & 255) << 40) + ((long) (in[offset + 3] & 255) << 32) + ((long) (in[offset + 4] & 255) << 24) + ((in[offset + 5] & 255) << 16) + ((in[offset + 6] & 255) << 8) + ((in[offset + 7] & 255) << 0));
		return Double.longBitsToDouble(bits);
	}

	private static void writeBoolean(byte[] out, int offset, boolean value) {
		out[offset] = (byte) (value ? 1 : 0);
	}

	private static boolean readBoolean(byte[] in, int offset) {
		// Only the byte value 1 reads as true.
		return in[offset] == 1;
	}

	/**
	 * Walks down while the predicate holds and returns the lowest index where it held. Example: it
	 * holds at 5, 4 and 3 but fails at 2, so start 5 returns 3. If it holds down to index 0, the
	 * result is 0.
	 */
	@Override
	public long getLowest(long start, XPredicate predicate) {
		long result = start;
		while (result >= 0 && predicate.applies(getValueXAt(result))) {
			result--;
		}
		return result + 1;
	}

	/**
	 * Walks up while the predicate holds and returns the highest index where it held. Example: it
	 * holds at 5, 6 and 7 but fails at 8, so start 5 returns 7; if it fails at start, the result
	 * is start - 1.
	 */
	@Override
	public long getHighest(long start, XPredicate predicate) {
		long result = start;
		while (result < this.getSize() && predicate.applies(getValueXAt(result))) {
			result++;
		}
		return result - 1;
	}

	@Override
	public void setData(Value2D value, Object data) {
		// The key is the decimal strings of x, y and the flag joined together, e.g. 1.0, 2.0,
		// false gives "1.02.0false". Null data is ignored, so an entry cannot be cleared this way.
		if (data != null) {
			StringBuilder key = new StringBuilder();
			key.append(value.x);
			key.append(value.y);
			key.append(value.emphasized);
			this.dataMap.put(key.toString(), data);
		}
	}

	@Override
	public Object getData(Value2D value) {
		// Builds the same key as setData, so points with equal x, y and flag share one entry.
		StringBuilder key = new StringBuilder();
		key.append(value.x);
		key.append(value.y);
		key.append(value.emphasized);
		return this.dataMap.get(key.toString());
	}
}
