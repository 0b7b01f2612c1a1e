package com.sap.jvm.profiling.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassLoaderManager;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MethodObjectManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Implements a resource reader for a plain input stream. This does not support random access.
 * 
 */
public class InputStreamResourceReader extends AbstractResourceReader {

	final private InputStream is;
	
	final private ClassObjectManager cm;
	
	final private ClassLoaderManager clm;
	
	final private MethodObjectManager mm;
	
	/**
	 * Instantiates the resource reader for the given input stream and session.
	 * 
	 * @param is The input stream to read from.
	 * @param session The session to operate on.
	 */
	public InputStreamResourceReader(InputStream is, ProfilingSession session) {
		super(session);
		this.is = is;
		// The managers are looked up once here and reused for every object read.
		cm = session.getClassObjectManager();
		clm = session.getClassLoaderManager();
		mm = session.getMethodObjectManager();
		// Initiate with a data area of at least 8 bytes. This is the max size we need.
		this.data = new byte[8];
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readClassLoaderId()
	 */
	public long readClassLoaderId() throws EOFException {
		// Read as a signed int32 and widened to long, so -1 stays -1 rather than becoming
		// 4294967295.
		return this.readInt32();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readClassLoaderObject()
	 */
	public ClassLoaderObject readClassLoaderObject() throws EOFException {
		// Reads the int32 index written by writeClassLoaderObject, where -1 encodes null.
		return this.clm.getClassLoaderObject(this.readInt32());
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readClassObjectId()
	 */
	public long readClassObjectId() throws EOFException {
		return this.readInt32();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readClassObject()
	 */
	public ClassObject readClassObject() throws EOFException {
		return this.cm.getClassObject(this.readInt32());
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readMethodObjectId()
	 */
	public long readMethodObjectId() throws EOFException {
		return this.readInt32();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readMethodObject()
	 */
	public MethodObject readMethodObject() throws EOFException {
		return this.mm.getMethodObject(this.readInt32());
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readResourceName()
	 */
	public ResourceName readResourceName() throws IOException {
		throw new RuntimeException("Not implemented");
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readStackTraceIndex()
	 */
	public int readStackTraceIndex() throws EOFException {
		return this.readInt32();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readUniqueFileId()
	 */
	public long readUniqueFileId() throws EOFException {
		// File and socket ids are 64-bit, unlike the 32-bit object ids.
		return this.readInt64();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readUniqueSocketId()
	 */
	public long readUniqueSocketId() throws EOFException {
		return this.readInt64();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#getStackTraceIndexForObjectId(long)
	 */
	public int getStackTraceIndexForObjectId(long objectId) throws EOFException {
		throw new RuntimeException("Not implemented");
	}


	/**
	 * Reads exactly the requested number of bytes from the stream into the start of the data buffer.
	 */
	@Override
	protected void ensureBytes(int nrOfBytes) throws EOFException {
		// The buffer is 8 bytes, so a larger request would not fit.
		assert(nrOfBytes <= 8);
		try {
			int left = nrOfBytes;
			// Each call refills the buffer from its start. Bytes loaded by an earlier call are not
			// kept.
			index = 0;
			size = 0;
			while(left > 0) {
				// read may return fewer bytes than requested, so the loop repeats until all
				// requested bytes have arrived.
				int read = is.read(data, size, left);
				if (read > 0) {
					size += read;
					left -= read;
				} else {
					// read returns -1 at end of stream. A value cut short then fails as a whole
					// instead of being returned partly read.
					throw new EOFException();
				}
			}
		} catch(IOException e) {
			// Any stream failure surfaces as an EOFException with the original cause attached, to
			// fit the EOFException signatures of the read methods.
			EOFException e_ = new EOFException();
			e_.initCause(e);
			throw e_;
		}
	}
	
	/**
	 * Closes the underlying stream.
	 * @throws IOException If closing the stream fails.
	 */
	public void close() throws IOException {
		is.close();
	}


}
