/*
 * Encodes profiling types on top of the primitive write methods inherited from
 * AbstractTypedWriter, in layouts that AbstractResourceReader decodes. Concrete subclasses such as
 * OutputStreamResourceWriter supply writeBytes, which every method here reaches through the
 * inherited primitives. Object references are written as their 32-bit index, and strings and
 * thread filters carry a length prefix ahead of their content.
 */
package com.sap.jvm.profiling.resource;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;

import java.io.IOException;
import java.io.UTFDataFormatException;

/**
 * An abstract implementation of a ResourceWriter.
 * 
 */
public abstract class AbstractResourceWriter extends AbstractBasicResourceWriter implements ResourceWriter {

	/**
	 * A pointer to the session, used for obtaining manager instances.
	 */
	private final ProfilingSession session;
	
	/**
	 * Instantiates the writer with the session as a parameter.
	 * 
	 * @param session The session.
	 */
	protected AbstractResourceWriter(ProfilingSession session) {
		this.session = session;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceWriter#getSession()
	 */
	public ProfilingSession getSession() {
		return session;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceWriter#writeUTF(com.sap.jvm.profiling.core.type.UTF8String)
	 */
	public void writeUTF(UTF8String value) throws IOException {
		
		// The char cast keeps only the low 16 bits, so any length above 65535 changes value and is
		// rejected. For example, a length of 70000 becomes 4464, which fails the check. The uint16
		// length and then the raw bytes form the layout that readUTF reads back.
		char len = (char)value.length();
		if (len!=value.length())
			throw new UTFDataFormatException("UTF string too long: "+value.length()+" bytes");
		
		writeUint16(len);
		
		writeBytes(value.getBytes(),0,value.length());							
			
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceWriter#writeClassLoaderObject(com.sap.jvm.profiling.core.type.ClassLoaderObject)
	 */
	public void writeClassLoaderObject(ClassLoaderObject classLoaderObject) throws IOException {
		// A null reference is written as -1 and otherwise as the object's index; the class and
		// method writers below follow the same rule.
		writeInt32(classLoaderObject == null?-1:classLoaderObject.getIndex());
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceWriter#writeClassObject(com.sap.jvm.profiling.core.type.ClassObject)
	 */
	public void writeClassObject(ClassObject classObject) throws IOException {
		writeInt32(classObject == null?-1:classObject.getIndex());
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceWriter#writeMethodObject(com.sap.jvm.profiling.core.type.MethodObject)
	 */
	public void writeMethodObject(MethodObject methodObject) throws IOException {
		writeInt32(methodObject == null?-1:methodObject.getIndex());
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceWriter#writeMethodLocation(com.sap.jvm.profiling.core.type.MethodLocation)
	 */
	public void writeMethodLocation(MethodLocation location) throws IOException{

	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceWriter#writePackageName(com.sap.jvm.profiling.core.type.PackageName)
	 */
	public void writePackageName(PackageName name) throws IOException {
		
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceWriter#writeThreadFilter(com.sap.jvm.profiling.core.ThreadFilter)
	 */
	public void writeThreadFilter(ThreadFilter threadFilter) throws IOException {
		// A missing user pattern is written as "**", which readThreadFilter treats as no
		// filtering. Otherwise the layout is "user=", an int32 character count and one uint16 per
		// char. For example, "ab" becomes "user=", then 2, then the codes of 'a' and 'b'.
		String userPattern = threadFilter.getUserFilter();
		if (userPattern == null) {
			// No filtering: It is enough to write the string for no filtering
			this.writeString("**");
			return;
		}
		this.writeString("user=");
		this.writeInt32(userPattern.length());
		for (int i = 0; i < userPattern.length(); i++) {
			this.writeUint16(userPattern.charAt(i));
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.resource.ResourceWriter#writeNewThreadFilter(com.sap.jvm.profiling.core.ThreadFilter)
	 */
	public void writeNewThreadFilter(ThreadFilter threadFilter) throws IOException {
		// The filter's string form is written as a single string, and readNewThreadFilter rebuilds
		// the filter from it.
		this.writeString(threadFilter.asString());
	}
	

}
