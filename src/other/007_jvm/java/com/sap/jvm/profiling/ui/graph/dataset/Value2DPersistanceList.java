/*
 * Stores a growing sequence of Value2D points in a random-access file, 17 bytes per point: two
 * big-endian doubles and one flag byte. Appends first collect in a 1000-slot memory buffer, which
 * is written to the end of the file when full and before any read, search or sorted insert;
 * getSize counts flushed records plus buffered ones. Reads seek to index * 17, and the binary
 * search by x assumes the records are sorted by x. Each open chunk iterator has its own read-only
 * file handle and raises a block count, so queued safe operations wait until every such iterator
 * is closed. A second constructor builds a view over a range of another list that forwards reads
 * with an offset and rejects changes.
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
	 * Record layout: x at byte 0, y at byte 8, emphasized flag at byte 16, so record i starts at
	 * byte i * 17.
	 */
	private static final int VALUE_SIZE = 2 * DOUBLE_SIZE + 1; // 2 xy + 1 bool  ---------------> each 17 Byte
	
	private static final int CHUNK_COUNT = 1000;
	
	private File baseFile;
	private RandomAccessFile raFile;
	/**
	 * Appended values not yet written to the file; bufferPointer is the count of them.
	 */
	private Value2D[] valueBuffer = new Value2D[CHUNK_COUNT];
	private int bufferPointer = 0;
	
	/**
	 * Reused scratch area for encoding one full valueBuffer: 1000 * 17 = 17000 bytes.
	 */
	private byte[] flushBuffer = new byte[CHUNK_COUNT * VALUE_SIZE];
	
	/**
	 * size is the number of records in the file; sizeInBytes is where the next flush writes, kept
	 * equal to size * 17.
	 */
	private int size = 0;
	private long sizeInBytes = 0;

	/**
	 * Open iterators, tracked so close() and disposeIterator can shut their file handles.
	 */
	private Set<ListChunkIteratorImpl> iteratorBuffer = Collections.synchronizedSet(new HashSet<ListChunkIteratorImpl>(100));
	
	private ListView view;
	private SafeOpDispacher safeOpDispacher = new SafeOpDispacher();
	
	private Map<String, Object> dataMap = new HashMap<String, Object>();
	
	/**
	 * Opening with "rw" and setting length 0 discards anything already in the file at that path.
	 */
	public Value2DPersistanceList(String filePath) throws IOException {
		this.baseFile = new File(filePath);
		this.raFile = new RandomAccessFile(baseFile, "rw");
		this.raFile.seek(0);
		this.raFile.setLength(0);
	}
	
	/**
	 * min is inclusive and max exclusive: for a list of 10, min 2 and max 5 give a view of size 3
	 * whose indices 0..2 map to 2..4. The view's raFile stays null and view is set, so every
	 * mutating method throws through checkListView. The data map is shared with the base list.
	 */
	public Value2DPersistanceList(Value2DPersistanceList list, long min, long max) {
		if(min < 0 || min > list.getSize() || max < 0 || max < min || max > list.getSize()) {
			throw new IllegalArgumentException("Illegal view borders defined! "+min+"/"+max+" list size="+list.getSize());
		}
		view = new ListView(list, min, max);
		dataMap = list.dataMap;
	}
	
	private void checkListView() {
		if(view != null) 
			throw new IllegalStateException("Invalid operation on the persistent list view!");
	}
	
	/**
	 * raFile is cleared first, so later appends, reads and searches see null and do nothing.
	 * Closing each tracked iterator also releases its block count.
	 */
	public void close() throws IOException {
		checkListView();
		synchronized (safeOpDispacher.LOCK) {
			RandomAccessFile tmpFile = raFile;
			raFile = null;
			bufferPointer = 0;
			size = 0;
			tmpFile.close();
			for(ListChunkIteratorImpl i : iteratorBuffer) {
				try {
					i.close();
				} catch (IOException e) {
					iteratorBuffer.remove(i);
				}
			}
			iteratorBuffer.clear();
		}
	}

	public void appendValue(Value2D val) {
		checkListView();
		if(raFile != null) {
			try {
				// The buffer is flushed only when full, so the 1001st append writes the first 1000
				// values to the file.
				if(bufferPointer == valueBuffer.length) {
					flushBuffer();
				}
				valueBuffer[bufferPointer++] = val;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Flushes first so the file holds every value, then finds the slot and ripples later records
	 * one place right. Example with xs [1,3,5] and new x 4: indexedBS returns 1, which is above 0,
	 * so the insert index is 2 and tail is 1. At i=0, slot 2 gets 4 and 5 is carried; at i=1, idx
	 * 3 equals the size and 5 is appended. The result is [1,3,4,5]. A new x 0 gets 0 from
	 * indexedBS, and 1 is not below 0, so it goes in at index 0.
	 */
	public void addSortedValue(Value2D newValue) {
		checkListView();
		if(raFile != null) {
			flushBuffer();
			long insertIdx = indexedBS(newValue.x);
			if(insertIdx > 0 || (getSize() > 0 && getValueXAt(0) < newValue.x)) {
				insertIdx ++;
			}
			long tail = getSize() - insertIdx;
			try {			
				byte[] bytes = new byte[VALUE_SIZE];
				Value2D tmpVal = newValue;
				// shift every following value one slot to the right
				for(int i = 0; i <= tail; i++) {
					long idx = insertIdx + i;
					if(idx == getSize()) {
						appendValue(tmpVal);
					} else {
						Value2D val = getValueAt(idx);
						raFile.seek(idx * VALUE_SIZE);
						writeValue(bytes, 0, tmpVal);
						raFile.write(bytes);
						tmpVal = val;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Drops buffered values too and truncates the file; the data map is left as is.
	 */
	public void removeAll() {
		checkListView();
		if(raFile != null) {
			bufferPointer = 0;
			size = 0;
			sizeInBytes = 0;
			try {
				raFile.setLength(0);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void removeLast() {
		checkListView();
		removeLast(1);
	}
	
	/**
	 * Flushes so count applies to file records, then moves only the end marker; the file length
	 * stays the same, and the next flush overwrites from the new end. Example: 5 records (85
	 * bytes) with count 2 gives 51 bytes and size 3. A count at or above the size gives 0.
	 */
	public void removeLast(long count) {
		checkListView();
		if(raFile != null) {
			flushBuffer();
			sizeInBytes = count >= getSize()? 0 : sizeInBytes - (VALUE_SIZE * count);
			size = (int) (sizeInBytes / VALUE_SIZE);
		}
	}
	
	/**
	 * bufferPointer is reset before the write, so after an IOException the pending values are not
	 * kept and size is unchanged.
	 */
	private void flushBuffer() {
		if(bufferPointer > 0) {
			synchronized (safeOpDispacher.LOCK) {
				int offset = 0;
				for(int i = 0; i < bufferPointer; i++) {
					writeValue(flushBuffer, offset, valueBuffer[i]);
					offset += VALUE_SIZE;
				}
				int writtenSize = bufferPointer * VALUE_SIZE;
				bufferPointer = 0;
				try {
					raFile.seek(sizeInBytes);
					raFile.write(flushBuffer, 0, writtenSize);
					sizeInBytes += writtenSize;
					size = (int)(sizeInBytes / VALUE_SIZE);
				} catch (IOException e) { e.printStackTrace(); }
			}
		}
	}
	
	public long getSize() { 
		if(view != null) return view.getSize();
		synchronized (safeOpDispacher.LOCK) {
			return size + bufferPointer;
		}
	}

	/**
	 * check runs before the flush against a size that includes buffered values, so a buffered
	 * index passes, and the flush then makes it readable from the file. Returns null when the list
	 * is closed.
	 */
	public Value2D getValueAt(long idx) {
		if(view != null) return view.getValueAt(idx);
		synchronized (safeOpDispacher.LOCK) {
			if(raFile != null) {
				check(idx);
				flushBuffer();
				try {
					raFile.seek(VALUE_SIZE * idx);
					byte[] rawValue = new byte[VALUE_SIZE];
					int length = raFile.read(rawValue);
					if(length == -1) return null;
					if(length < VALUE_SIZE) {
						for(int i = length-1; i < VALUE_SIZE; i++) {
							rawValue[i] = (byte) raFile.read();
						}
					}
					return readValue(rawValue, 0);
				} catch (IOException e) { e.printStackTrace(); }
			}
			return null;
		}
	}
	
	/**
	 * Reads only the first 8 bytes of the record; returns 0 when the list is closed.
	 */
	public double getValueXAt(long idx) {
		if(view != null) return view.getValueXAt(idx);
		synchronized (safeOpDispacher.LOCK) {
			if(raFile != null) {
				check(idx);
				flushBuffer();
				return getXAt(idx);
			}
			return 0;
		}
	}
	
	/**
	 * Does no bounds check, flush or locking; callers hold LOCK and have already flushed.
	 */
	private double getXAt(long idx) {
		if(view != null) return view.getXAt(idx);
		try {
			raFile.seek(VALUE_SIZE * idx);
			byte[] rawValue = new byte[DOUBLE_SIZE];
			int length = raFile.read(rawValue);
			if(length == -1) return 0;
			if(length < DOUBLE_SIZE) {
				for(int i = length-1; i < DOUBLE_SIZE; i++) {
					rawValue[i] = (byte) raFile.read();
				}
			}
			return readDouble(rawValue, 0);
		} catch (IOException e) { e.printStackTrace(); }
		return 0;
	}
	
	private void check(long idx) {
		if(idx >= 0 && idx < getSize()) return;
		else throw new IndexOutOfBoundsException("Invalid list index ["+idx+"] list size ["+getSize()+"]");
	}
	
	/**
	 * Returns the index of an exact x match, otherwise the index of the last element with a
	 * smaller x, or 0 when x is below all of them. Example with xs [1,3,5] and x 4: mid 1 (3<4)
	 * sets low 2; mid 2 (5>4) sets high 1; the result is 1. An empty list also gives 0, so callers
	 * compare x themselves. Returns -1 when the list is closed.
	 */
	public long indexedBS(double x) {
		if(view != null) return view.indexedBS(x);
		synchronized (safeOpDispacher.LOCK) {
			if(raFile != null) {
				flushBuffer();
				long low = 0;
				long high = getSize() - 1;
				while (low <= high) {
					long mid = (low + high) >> 1;
					double midVal = getXAt(mid);
					double cmp = midVal - x;
					if (cmp < 0) low = mid + 1;
					else if (cmp > 0) high = mid - 1;
					else return mid;
				}
				return low ==0 ? 0 : low - 1;
			}
			return -1;
		}
	}
	
	/**
	 * The bounds are checked after flushing. The new iterator reads from its own handle and blocks
	 * safe operations until it is closed. Returns null if the list is closed or the file can't be
	 * opened.
	 */
	public Iterator<Value2D> getChunkIterator(long elementOffset, long elements) {
		if(view != null) return view.getChunkIterator(elementOffset, elements);
		synchronized (safeOpDispacher.LOCK) {
			if(raFile != null) {
				flushBuffer();
				if(elementOffset < 0 || elementOffset + elements > getSize())
					throw new IllegalArgumentException("Invalid Parameters offset= "+elementOffset+" elements= "+elements+"list size = "+getSize());
				try {
					ListChunkIteratorImpl iterator = new ListChunkIteratorImpl(baseFile, sizeInBytes, elementOffset, elements);
					iteratorBuffer.add(iterator);
					safeOpDispacher.blockSafeOPs();
					return iterator;
				} catch (IOException e) {
					Trace.error(e.getMessage(), e);
				}
			}
			return null;
		}
	}

	@Override
	public Iterator<Value2D> iterator() {
		if(view != null) return view.iterator();
		synchronized (safeOpDispacher.LOCK) {
			if(raFile != null) {
				flushBuffer();
				try {
					// A readSize of -1 means every record in the file when the iterator is
					// created.
					ListChunkIteratorImpl iterator = new ListChunkIteratorImpl(baseFile, sizeInBytes, 0, -1);
					iteratorBuffer.add(iterator);
					safeOpDispacher.blockSafeOPs();
					return iterator;
				} catch (IOException e) {
					Trace.error(e.getMessage(), e);
				}
			}
			return null;
		}
	}
	
	/**
	 * Only iterators this list created and still tracks are closed; one that already delivered its
	 * last element has removed itself, so this call does nothing for it.
	 */
	public void disposeIterator(Iterator<Value2D> iterator) {
		if(view != null) {
			view.list.disposeIterator(iterator);
			return;
		}
		if(iteratorBuffer.contains(iterator)) {
			iteratorBuffer.remove(iterator);
			try {
				((ListChunkIteratorImpl)iterator).close();
			} catch (IOException e) {
				Trace.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Delivers up to readSize records in chunks of up to 1000. iterator is the position inside the
	 * current chunk, and redElements counts the values handed out so far.
	 */
	private class ListChunkIteratorImpl implements Iterator<Value2D> {
	
		private RandomAccessFile file;
		private byte[] inBuffer = new byte[CHUNK_COUNT * VALUE_SIZE];
		private int bufferSize;
		
		private int iterator = 0;
		private long redElements;
		private long readSize;
		private boolean endOfFile;
		boolean closed;
		
		private ListChunkIteratorImpl(File file, long size, long offset, long readSize) throws IOException {
			this.file = new RandomAccessFile(file, "r");
			redElements = 0;
			this.readSize = readSize == -1 ? (int)(size / VALUE_SIZE) : readSize;
			this.file.seek(offset*VALUE_SIZE);
			// The first chunk is loaded eagerly; an empty read marks the end of the file at once.
			endOfFile = !readBuffer();
		}
		
		/**
		 * Each call gives back one block count taken when the iterator was created.
		 */
		public void close() throws IOException {
			closed = true;
			file.close();
			safeOpDispacher.releaseSafeOPs();
		}
		
		/**
		 * Returns false at end of file or once closed, and resets the chunk position to 0 after a
		 * read.
		 */
		private boolean readBuffer() throws IOException {
			if(!closed) {
				synchronized (file) {
					int length = file.read(inBuffer);
					if(length == -1) return false;
					if(length == 0) {
						bufferSize = 0;
						return true;
					}
					// step back over an incomplete trailing value so it is read again with the next chunk
					int rest = length % VALUE_SIZE;
					if(rest > 0) {
						file.seek(file.getFilePointer() - rest);
						// Example: 40 bytes read leaves rest 6, so 2 whole records are used and
						// the file pointer moves back 6 bytes.
						bufferSize = (length - rest) / VALUE_SIZE;
					} else {
						bufferSize = length / VALUE_SIZE;
					}
					iterator = 0;
				}
				return true;
			}
			return false;
		}
		
		/**
		 * Refills only when the current chunk is used up, repeating while reads return zero bytes.
		 */
		private void checkBuffer() throws IOException {
			if(iterator == bufferSize) {
				do {
					endOfFile = !readBuffer();
				} while(!endOfFile && bufferSize == 0);
			}
		}
		
		@Override
		public boolean hasNext() {
			try {
				checkBuffer();
				return redElements < readSize && !endOfFile;
			} catch (IOException e) { e.printStackTrace(); return false; }
		}

		@Override
		public Value2D next() {
			Value2D val;
			try {
				checkBuffer();
				val = readValue(inBuffer, iterator * VALUE_SIZE);
				iterator ++;
				redElements ++;
				// The iterator closes itself after the last requested element, giving back its
				// block count and leaving the tracked set.
				if(redElements == readSize) {
					iteratorBuffer.remove(this);
					close();
				}
			} catch (IOException e) {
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
	 * Runs the task on a new thread once no iterator is open; a view forwards to its base list.
	 */
	public void performSafeOperationAsync(final Runnable task) {
		if(view != null) {
			view.list.performSafeOperationAsync(task);
			return;
		}
		safeOpDispacher.performSafe(task, true);
	}
	
	/**
	 * Runs the task on the calling thread, which waits while any iterator is open.
	 */
	public void performSafeOperationSync(final Runnable task) {
		if(view != null) {
			view.list.performSafeOperationSync(task);
			return;
		}
		safeOpDispacher.performSafe(task, false);
	}
	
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
			check(elementOffset);
			if (elementOffset + elements > size) {
				throw new IndexOutOfBoundsException("out of bounds ! idx=" + (elementOffset + elements) + " list size=" + getSize());
			}
			return list.getChunkIterator(min + elementOffset, elements);
		}

		public long getSize() { return size; }
		
		public Value2D getValueAt(long idx) {
			check(idx);
			return list.getValueAt(min + idx);
		}

		public double getValueXAt(long idx) {
			check(idx);
			return list.getValueXAt(min + idx);
		}
		
		/**
		 * This goes through the base list's public getValueXAt, so the base list locks, flushes
		 * and checks bounds.
		 */
		public double getXAt(long idx) {
			check(idx);
			return list.getValueXAt(min + idx);
		}

		/**
		 * The same search as the list's own, in view-relative indices.
		 */
		public long indexedBS(double x) {
			long low = 0;
			long high = getSize() - 1;
			while (low <= high) {
				long mid = (low + high) >> 1;
				double midVal = getXAt(mid);
				double cmp = midVal - x;
				if (cmp < 0) low = mid + 1;
				else if (cmp > 0) high = mid - 1;
				else return mid;
			}
			return low ==0 ? 0 : low - 1;
		}
		
		private void check(long idx) {
			if(idx >= 0 && idx <= size -1) return;
			else throw new IndexOutOfBoundsException("out of bounds ! idx="+idx+" list size="+getSize());
		}
		
	}
	
	/**
	 * LOCK serialises file access between list methods and safe tasks. block and blockCounter
	 * track open iterators: tasks wait on LOCK while block is set, and TASKS_LOCK lets only one
	 * task run at a time.
	 */
	private static class SafeOpDispacher {
	
		private final Object LOCK = new Object();
		private final Object TASKS_LOCK = new Object();
		
		private int blockCounter = 0;
		private boolean block = false;
		
		private void performSafe(final Runnable task, boolean async) {
			Runnable run = new Runnable() {
				public void run() {
					synchronized (LOCK) {
						while(block) {
							// wait releases LOCK so releaseSafeOPs can enter and notify; the loop
							// checks block again after each wake-up.
							try { LOCK.wait();
							} catch (InterruptedException e) { }
						}
						synchronized (TASKS_LOCK) {
							try {
								task.run();
							} catch (Throwable th) {
								// Errors from a task are logged and not passed to the caller.
								Trace.error(th.getMessage(), th);
							}
						}
					}
				}
			};
			if(async) new Thread(run).start();
			else run.run();
		}
		
		private void blockSafeOPs() {
			block = true;
			blockCounter ++;
		}
		
		/**
		 * The last release clears block and wakes every waiting task.
		 */
		private void releaseSafeOPs() {
			synchronized (LOCK) {
				blockCounter --;
				if(blockCounter == 0) {
					block = false;
					LOCK.notifyAll();
				}
			}
		}
	
	}
	
	private static void writeValue(byte[] out, int offset, Value2D value) {
		writeDouble(out, offset, value.x);
		writeDouble(out, offset + DOUBLE_SIZE, value.y);
		writeBoolean(out, offset + (2 * DOUBLE_SIZE), value.emphasized);
	}
	
	private static Value2D readValue(byte[] in, int offset) {
		return new Value2D(readDouble(in, offset), readDouble(in, offset + DOUBLE_SIZE), readBoolean(in, offset + (2 * DOUBLE_SIZE)));
	}
	
	/**
	 * Writes big-endian, most significant byte first.
	 */
	private static void writeDouble(byte[] out, int offset, double value) {
		long val = Double.doubleToLongBits(value);
		out[offset + 0] = (byte) ((val >>> 56) & 0xFF);
		out[offset + 1] = (byte) ((val >>> 48) & 0xFF);
		out[offset + 2] = (byte) ((val >>> 40) & 0xFF);
		out[offset + 3] = (byte) ((val >>> 32) & 0xFF);
		out[offset + 4] = (byte) ((val >>> 24) & 0xFF);
		out[offset + 5] = (byte) ((val >>> 16) & 0xFF);
		out[offset + 6] = (byte) ((val >>> 8) & 0xFF);
		out[offset + 7] = (byte) ((val >>> 0) & 0xFF);
	}
	
	/**
	 * The first byte needs no mask because the shift by 56 pushes its sign-extension bits out of
	 * the long.
	 */
	private static double readDouble(byte[] in, int offset) {
		long bits = 0;
		bits += ((long)(in[offset + 0]) << 56);
		bits += ((long)(in[offset + 1] & 0xFF) << 48);
		bits += ((long)(in[offset + 2] & 0xFF) << 40);
		bits += ((long)(in[offset + 3] & 0xFF) << 32);
		bits += ((long)(in[offset + 4] & 0xFF) << 24);
		bits += ((long)(in[offset + 5] & 0xFF) << 16);
		bits += ((int) (in[offset + 6] & 0xFF) << 8);
		bits += ((int) (in[offset + 7] & 0xFF) << 0);
		return Double.longBitsToDouble(bits);
	}
	
	private static void writeBoolean(byte[] out, int offset, boolean value) { out[offset] = (byte) (value? 1 : 0); }
	/**
	 * Only a stored byte of 1 reads as true.
	 */
	private static boolean readBoolean(byte[] in, int offset) { return in[offset] == 1; }

	/**
	 * Walks down while the predicate holds and returns the first index of that run. Example with
	 * xs [1,2,3,4], start 2 and predicate x>1: indices 2 and 1 hold, 0 fails, so the result is 1.
	 * If start fails, the result is start + 1.
	 */
	@Override
	public long getLowest(long start, XPredicate predicate) {
		while(start >= 0 && predicate.applies(getValueXAt(start))) start --;
		return start + 1;
	}

	/**
	 * The mirror of getLowest: returns the last index of the run, or start - 1 if start fails.
	 */
	@Override
	public long getHighest(long start, XPredicate predicate) {
		while(start < getSize() && predicate.applies(getValueXAt(start))) start ++;
		return start - 1;
	}

	/**
	 * The key joins the string forms of x, y and the flag, so x 1.0, y 2.5 and true give
	 * "1.02.5true". Null data is ignored and any earlier entry stays.
	 */
	@Override
	public void setData(Value2D value, Object data) {
		if(data != null) {
			StringBuilder key = new StringBuilder();
			key.append(value.x).append(value.y).append(value.emphasized);
			dataMap.put(key.toString(), data);
		}

	}

	@Override
	public Object getData(Value2D value) {
		StringBuilder key = new StringBuilder();
		key.append(value.x).append(value.y).append(value.emphasized);
		return dataMap.get(key.toString());
	}
}
