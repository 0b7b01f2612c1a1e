/*
 * Represents an internal class that has an id and a name but no real package or superclass. The
 * constructor reads the id through the base class and then a UTF name, which it interns through
 * the mapping information. It always takes the class loader with id 0 and the interned empty
 * package, so base-class comparisons fall back to full names for it. write emits the id and name
 * in the same order the constructor reads them.
 */
package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.session.AbstractProfilingSessionImpl;
import com.sap.jvm.profiling.impl.util.MappingInformation;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;

public final class InternalClassObjectImpl extends ClassObjectImpl {
	
	private ClassLoaderObject classLoader;
	private final UTF8String name;
	private final PackageName packageName;	
	private final AbstractProfilingSessionImpl session;
	
	public InternalClassObjectImpl(ResourceReader in, MappingInformation mapInfo, int classIndex, AbstractProfilingSessionImpl session) throws IOException {
		super(in, classIndex);
		
		// null class loader
		classLoader = mapInfo.getClassLoaderObjectById(0L);
		assert(classLoader != null);
		
		name = mapInfo.intern(in.readUTF());
		// Because the package name is the interned empty string, getFullName returns just the name
		// and compareTo takes its full-name branch.
		packageName = mapInfo.getPackageName(mapInfo.intern(""), false);
		
		this.session = session;
	}

	public ClassLoaderObject getClassLoader() {
		return classLoader;
	}

	public String getName() {
		return name.toString();
	}

	public NonArrayClassObjectImpl getSuperClass() {
		return null;
	}

	public boolean isInternalClass() {
		return true;
	}
	
	public boolean isPrimitive() {
	    return false;
	}
	
    public int getArrayDimension() {
        return 0;
    }
	
	/**
	 * The packet holds only the id and then the name, matching the read order of the constructor
	 * and super constructor.
	 */
	public void write(PacketResourceWriter out) throws IOException {
	    // 403: internal class descriptor packet
	    out.initializePacket((short) 403);
	    out.writeInt64(getId());
	    out.writeUTF(getNameUTF());
	    out.finalizePacket();
	}
	
	public ProfilingSession getSession() {
		return session;
	}
		
	public UTF8String getNameUTF() {
		return name;
	}

	public UTF8String getPackageNameUTF() {
		return packageName.getName();
	}

	public PackageName getPackage() {
		return packageName;
	}
	
	public boolean isSyntheticJavaScriptClass() {
		return false;
	}
}
