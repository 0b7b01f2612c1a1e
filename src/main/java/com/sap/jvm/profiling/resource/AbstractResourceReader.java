package com.sap.jvm.profiling.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;

import java.io.EOFException;
import java.io.IOException;

/**
 * Implements the Resource reader interface plus several help functions for reading external data. Read-methods must call
 * ensureBytes(nrOfBytes) before reading additional bytes.
 * 
 */
public abstract class AbstractResourceReader extends AbstractBasicResourceReader implements ResourceReader {

	/**
	 * A pointer to the session, used for obtaining manager instances.
	 */
	protected final ProfilingSession session;
	
	/**
	 * Instantiates the reader with the session as a parameter.
	 * 
	 * @param session The session.
	 */
	protected AbstractResourceReader(ProfilingSession session) {
		this.session = session;
	}

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#getSession()
	 */
	public ProfilingSession getSession() {
		return session;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readInternedUTF()
	 */
	public UTF8String readInternedUTF() throws EOFException {
		// Equal strings come back as the session's single interned instance.
		return this.session.getStringManager().intern(this.readUTF());
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readUTF()
	 */
	public UTF8String readUTF() throws EOFException {
		
		// The length prefix is an unsigned 16-bit byte count, so a string holds at most 65535
		// bytes. This matches writeUTF.
		int utflen = readUint16();
		
		// Fast path: the string is empty
		if (utflen==0)
			return session.getStringManager().getEmptyString();
		
		byte[] retValue = new byte[utflen];
		
		// Read the bytes
		readBytes(retValue,0,utflen);
		
		return session.getStringManager().create(retValue);
	
	}		
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readMethodLocation()
	 */
	public MethodLocation readMethodLocation() throws EOFException {
		// The int32 id is resolved through the session's method location manager.
		return session.getMethodLocationManager().getLocation(readInt32());
	}		
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readPackageName()
	 */
	public PackageName readPackageName() throws IOException {
		// Java evaluates arguments left to right, so the name is read before the boolean flag.
		// Reordering the arguments would change the wire format.
		return session.getPackageNameManager().getPackageName(
				readInternedUTF(),readBoolean());
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readThreadFilter()
	 */
	public ThreadFilter readThreadFilter() throws EOFException {
		ThreadFilter filter = new ThreadFilter();
		String userHeader = this.readString();
		// null, empty and "**" all mean no filtering. "**" is what writeThreadFilter writes for a
		// filter without a user pattern.
		if (userHeader == null || userHeader.equals("") || userHeader.equals("**")) {
			// No filtering. This is just the null-value or the standard-value for no filtering
			return filter;
		}
		// The only other header writeThreadFilter writes is "user=".
		assert(userHeader.equals("user="));
		// The count of UTF-16 units that follow. writeThreadFilter writes each unit as a uint16.
		int userPatternLength = this.readInt32();
		if (userPatternLength < 0) {
			throw new EOFException("Invalid user pattern length: " + userPatternLength);
		}
		// The buffer grows with the characters actually read, so a length beyond the available data ends in an EOF.
		StringBuilder userPatternChars = new StringBuilder();
		for (int i = 0; i < userPatternLength; i++) {
			userPatternChars.append(this.readUint16());
		}
		String userPattern = userPatternChars.toString();
		if (ThreadFilter.isFiltering(userPattern))
			filter.filterUser(userPattern);
		return filter;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceReader#readNewThreadFilter()
	 */
	public ThreadFilter readNewThreadFilter() throws EOFException {
		String filterString = this.readString();
		// The newer format carries the whole filter as one string, written by
		// writeNewThreadFilter.
		return new ThreadFilter(filterString);
	}

	



}
