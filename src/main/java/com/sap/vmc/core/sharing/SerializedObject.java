package com.sap.vmc.core.sharing;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>
 * This class <i>freezes</i> a serializable object in a dehydrated state of high data space efficiency.
 * The dehydrated state can be stored or transferred inexpensively.
 * </p>
 * <p>
 * The object representation is semantically equivalent to well-serialized state, but there is
 * no string-based class definition information that costs a lot of data space: classes and
 * class loaders are kept as references in a separate object pool.
 * </p>
 * <p>
 * To reanimate a <code>SerializedObject</code>, and thusly an object within, to standard state
 * again, <code>deserialize</code> is used.
 * </p>
 */
@Deprecated
public class SerializedObject implements Serializable {
	private static final long serialVersionUID = -1211864495446255904L;
	static final int CHUNKSIZE = 1024;
	private static final int INITIAL_CHUNKS = 8;
	
	/** Serialized data. */
	private byte[][] byteChunks;
	private Object[][] objectChunks;

	/**
	 * Constructs a new <code>SerializedObject</code> that logically encloses <code>o</code>.
	 * @param o object to be encapsulated.
	 * @throws IOException if <code>o</code> is not serializable or any exception
	 * occurs during serialization.
	 */
	public SerializedObject(Object o) throws IOException {
		// The object stream is closed before the chunks are trimmed, which flushes its buffered
		// block data into the chunked stream. Trimming earlier would drop the tail of the data.
		ChunkedOutputStream chunkedStream = new ChunkedOutputStream();
		FastObjectOutputStream objectStream = new FastObjectOutputStream(chunkedStream);
		objectStream.writeObject(o);
		objectStream.close();
		chunkedStream.close();
		byteChunks = chunkedStream.trimByteChunks();
		// The bytes and the object pool belong together: every int index written into the bytes is
		// only meaningful against this pool.
		objectChunks = objectStream.trimObjectChunks();
	}
	
	/**
	 * <p>
	 * Restores logically enclosed object.
	 * </p>
	 * <p>
	 * It is recommended to call <code>deserialize</code> just once especially if the object has a
	 * significant depth, otherwise multiple exemplars of references will exist in the Java heap.
	 * From the outside, <code>SerializedObject</code> does not provide equality WRT the
	 * logically contained subject.
	 * </p>
	 * @return logically enclosed object as stored in this <code>SerializedObject</code>.
	 * @throws IOException if 'reawakening' the object fails.
	 * @throws ClassNotFoundException if a class is not present at deserialization time.
	 */
	public Object deserialize() throws IOException, ClassNotFoundException {
		// Each call builds a new stream and so a new copy of the graph. Classes and class loaders
		// come from the pool by reference and are not copied.
		ChunkedInputStream chunkedStream = new ChunkedInputStream(byteChunks);
		// No real IO takes place in FastObjectInputStream, so close is not really necessary.
		try (FastObjectInputStream objectStream = new FastObjectInputStream(chunkedStream, objectChunks)) {
			return objectStream.readObject();
		}
	}
	
	
	/*
	 * FastObjectOutputStream replaces class descriptors and class loaders by integer
	 * indices into a pool of objects that is exchanged separately.
	 */
	private static final class FastObjectOutputStream extends ObjectOutputStream {
		private Object[][] chunks;
		private int chunkIdx;
		private int pos;
		private int numObjects;
		
		FastObjectOutputStream(OutputStream out) throws IOException {
			super(out);
			// Without this call replaceObject is never invoked, and class loaders would be
			// serialized like ordinary objects.
			enableReplaceObject(true);
			// First, only a few object chunks are expected to become present.
			chunks = new Object[INITIAL_CHUNKS][];
			chunks[0] = new Object[CHUNKSIZE];
		}
		
		@Override
		protected Object replaceObject(Object o)	throws IOException {
			// Class loaders are replaced by a stub
			if (o instanceof ClassLoader) {
				// The loader itself stays in the pool; only its index travels in the byte stream,
				// inside the wrapper.
				return new SharedWrapper(storeObject(o));
			}
			return o;
		}
		
		@Override
		protected void writeClassDescriptor(ObjectStreamClass desc) throws IOException {
			// Instead of the class name and field descriptions, only a 4-byte pool index is
			// written. readClassDescriptor must read exactly one int at the same position.
			Class<?> cl = desc.forClass();
			writeInt(storeObject(cl));
		}
		
		@Override
		protected void annotateProxyClass(Class<?> cl) throws IOException {
			// resolveProxyClass reads this index back and ignores the interface names.
			writeInt(storeObject(cl));
		}
		
		/**
		 * Every call appends a new entry, so the same class stored twice takes two slots. An index
		 * decodes as idx / CHUNKSIZE and idx % CHUNKSIZE. For example, chunk 2, slot 5 gives 2 *
		 * 1024 + 5 = 2053.
		 */
		private int storeObject(Object o) {
			numObjects++;
			if (pos < CHUNKSIZE) {
				chunks[chunkIdx][pos] = o;
				return chunkIdx * CHUNKSIZE + pos++;
			} else {
				Object[] ch = newChunk();
				ch[pos] = o;
				return chunkIdx * CHUNKSIZE + pos++;
			}
		}
		
		private Object[] newChunk() {
			// Expand chunks array if necessary.
			if (chunkIdx >= chunks.length - 1) {
				// Expand reference array
				Object[][] newChunks = new Object[2 * chunks.length][];
				System.arraycopy(chunks, 0, newChunks, 0, chunks.length);
				chunks = newChunks;
			}
			Object[] newChunk = new Object[CHUNKSIZE];
			chunks[++chunkIdx] = newChunk;
			pos = 0;
			return newChunk;
		}
		
		private Object[][] trimObjectChunks() {
			// Trim trailing chunk
			if (pos < CHUNKSIZE) {
				Object[] newChunk = new Object[pos];
				System.arraycopy(chunks[chunkIdx], 0, newChunk, 0, pos);
				chunks[chunkIdx] = newChunk;
			}
			// Trim chunk array
			if (chunkIdx + 1 < chunks.length) {
				Object[][] newChunks = new Object[chunkIdx + 1][];
				System.arraycopy(chunks, 0, newChunks, 0, chunkIdx + 1);
				return newChunks;
			}
			return chunks;
		}
	}
	
	
	/*
	 * FastObjectInputStream replaces integer object indices by the stored objects
	 * that are associated so.
	 */
	private static final class FastObjectInputStream extends ObjectInputStream {
		private Object[][] chunks;
		
		private FastObjectInputStream(InputStream in, Object[][] objectChunks) throws IOException {
			super(in);
			// Needed so that resolveObject is called and turns SharedWrapper stubs back into
			// pooled objects.
			enableResolveObject(true);
			chunks = objectChunks;
		}
		
		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
			// The descriptor was built from the pooled local class in readClassDescriptor, so no
			// lookup by class name takes place.
			return desc.forClass();
		}
		
		@Override
		protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
			int idx = readInt();
			return (Class<?>)chunks[idx / CHUNKSIZE][idx % CHUNKSIZE];
		}
		
		@Override
		protected Object resolveObject(Object object) throws IOException {
			if (object instanceof SharedWrapper) {
				int idx = ((SharedWrapper)object).idx;
				return chunks[idx / CHUNKSIZE][idx % CHUNKSIZE];
			}
			return object;
		}

		@Override
		protected ObjectStreamClass readClassDescriptor() throws IOException,
				ClassNotFoundException {
			int idx = readInt();
			Class<?> cl = (Class<?>)chunks[idx / CHUNKSIZE][idx % CHUNKSIZE];
			// The true argument makes ObjectStreamClass.lookup return a descriptor for classes
			// that are not Serializable as well.
			return lookupObjectStreamClass(cl);
		}
	}
	

	private static Method lookupMethod;
	
	private static ObjectStreamClass lookupObjectStreamClass(Class<?> cl) {
		// The Method is cached without synchronization; concurrent first calls only repeat the
		// same reflective lookup.
		if (lookupMethod == null) {
			try {
				lookupMethod = ObjectStreamClass.class.getDeclaredMethod("lookup", Class.class, boolean.class);
				lookupMethod.setAccessible(true);
			} catch (NoSuchMethodException e) {
				// Reflection failures surface as InternalError, which is unchecked and not covered
				// by the IOException of deserialize.
				throw new InternalError(e.toString());
			}
		}
		try {
			return (ObjectStreamClass)lookupMethod.invoke(null, cl, true);
		} catch (IllegalArgumentException e) {
			throw new InternalError(e.toString());
		} catch (IllegalAccessException e) {
			throw new InternalError(e.toString());
		} catch (InvocationTargetException e) {
			throw new InternalError(e.toString());
		}
	}
	

	/*
	 * Wrapper serving as marker to identify the stub and storing the object index within
	 * the object pool.
	 */
	private static final class SharedWrapper implements Serializable {
		private static final long serialVersionUID = -6791898418664976143L;

		public int idx;
		
		private SharedWrapper(int i) {
			idx = i;
		}
	}
	
	
	/*
	 * ChunkedOutputStream is similar to a ByteArrayOutputStream, except
	 * that it accumulates its data in a sequence of byte arrays.
	 */
	private static final class ChunkedOutputStream extends OutputStream {
		private byte[][] chunks;
		private int chunkIdx;
		private int pos;
		
		private ChunkedOutputStream() {
			// First, only one chunk is expected to become necessary, so we begin with the first.
			chunks = new byte[INITIAL_CHUNKS][];
			// The stream starts with one 1024-byte chunk and room for 8 chunk references.
			chunks[0] = new byte[CHUNKSIZE];
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			int fits = CHUNKSIZE - pos;
			if (len <= fits) {
				System.arraycopy(b, off, chunks[chunkIdx], pos, len);
				pos += len;
			} else {
				// Copy the fitting part to the actual chunk
				System.arraycopy(b, off, chunks[chunkIdx], pos, fits);
				// Copy the remaining data to a new chunk
				int remainder = len - fits;
				System.arraycopy(b, off + fits, newChunk(remainder), 0, remainder);
				pos += Math.min(remainder, CHUNKSIZE);
			}
		}
		
		@Override
		public void write(int b) throws IOException {
			if (pos < CHUNKSIZE) {
				chunks[chunkIdx][pos] = (byte)b;
				pos++;
			} else {
				byte[] ch = newChunk(1);
				ch[0] = (byte)b;
				pos++;
			}
		}
		
		private byte[] newChunk(int minSize) {
			// Expand chunks array if necessary.
			if (chunkIdx >= chunks.length - 1) {
				// Expand reference array
				byte[][] newChunks = new byte[2 * chunks.length][];
				System.arraycopy(chunks, 0, newChunks, 0, chunks.length);
				chunks = newChunks;
			}
			// A chunk is larger than CHUNKSIZE when the remainder of a single write exceeds it, so
			// one write never spans more than two chunks.
			int size = Math.max(minSize, CHUNKSIZE);
			byte[] newChunk = new byte[size];
			chunks[++chunkIdx] = newChunk;
			pos = 0;
			return newChunk;
		}

		// Trims the trailing chunk and the chunk array.
		byte[][] trimByteChunks() {
			// Trim trailing chunk
			if (pos < CHUNKSIZE) {
				byte[] newChunk = new byte[pos];
				System.arraycopy(chunks[chunkIdx], 0, newChunk, 0, pos);
				chunks[chunkIdx] = newChunk;
			}
			// Trim chunk array
			if (chunkIdx + 1 < chunks.length) {
				byte[][] newChunks = new byte[chunkIdx + 1][];
				System.arraycopy(chunks, 0, newChunks, 0, chunkIdx + 1);
				return newChunks;
			}
			return chunks;
		}
	}
	
	/*
	 * ChunkedInputStream is similar to a ByteArrayInputStream, except
	 * that it reads its data from a sequence of byte arrays.
	 */
	private static final class ChunkedInputStream extends InputStream {
		private byte[][] chunks;
		private int chunkIdx;
		private int pos;
		
		private ChunkedInputStream(byte[][] chunks) {
			this.chunks = chunks;
		}

		@Override
		public int available() throws IOException {
			// An exhausted current chunk moves the stream to the next chunk as a side effect. The
			// result counts bytes of one chunk only, not the total.
			int avail = chunks[chunkIdx].length - pos;
			if (avail > 0) {
				return avail;
			} else if (chunkIdx + 1 < chunks.length) {
				chunkIdx++;
				pos = 0;
				return chunks[chunkIdx].length;
			}
			return 0;
		}
		
		@Override
		public int read() throws IOException {
			int avail = chunks[chunkIdx].length - pos;
			if (avail > 0) {
				// Masking maps the byte to 0..255, so -1 stays reserved for end of stream.
				return chunks[chunkIdx][pos++] & 0xFF;
			} else if (chunkIdx + 1 < chunks.length) {
				chunkIdx++;
				pos = 0;
				return chunks[chunkIdx][pos++] & 0xFF;
			}
			return -1;
		}
		
		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			if (len == 0) {
				return 0;
			}
			// A read never crosses a chunk boundary, so callers must loop. For example, len 100
			// with 30 bytes left in the chunk returns 30.
			int avail = Math.min(len, chunks[chunkIdx].length - pos);
			if (avail > 0) {
				System.arraycopy(chunks[chunkIdx], pos, b, off, avail);
				pos += avail;
				return avail;
			} else if (chunkIdx + 1 < chunks.length) {
				chunkIdx++;
				avail = Math.min(len, chunks[chunkIdx].length);
				System.arraycopy(chunks[chunkIdx], 0, b, off, avail);
				pos = avail;
				return avail;
			}
			return -1;
		}
		
		@Override
		public long skip(long n) throws IOException {
			if (n == 0) {
				return 0;
			}
			// Like read, skip stays within one chunk and may skip fewer than n bytes. It returns 0
			// at the end of the data.
			int avail = Math.min((int)n, chunks[chunkIdx].length - pos);
			if (avail > 0) {
				pos += avail;
				return avail;
			} else if (chunkIdx + 1 < chunks.length) {
				chunkIdx++;
				avail = Math.min((int)n, chunks[chunkIdx].length);
				pos = avail;
				return avail;
			}
			return 0;
		}
	}
}
