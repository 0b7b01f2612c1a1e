/*
 * Writes profiling values on top of BasicResourceWriter, within a session: UTF-8 strings, class
 * loader, class and method objects, method locations, package names and thread filters. Each
 * method matches a read method of ResourceReader, and every method declares IOException.
 */
package com.sap.jvm.profiling.resource;

import com.sap.jvm.profiling.SessionAssociated;
import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8String;

import java.io.IOException;

public interface ResourceWriter extends BasicResourceWriter, SessionAssociated {
	void writeUTF(UTF8String utf8String) throws IOException;
	void writeClassLoaderObject(ClassLoaderObject classLoaderObject) throws IOException;
	void writeClassObject(ClassObject classObject) throws IOException;
	void writeMethodObject(MethodObject methodObject) throws IOException;
	
	void writeMethodLocation(MethodLocation methodLocation) throws IOException;
	void writePackageName(PackageName packageName) throws IOException;

	/**
	 * Two thread filter forms, matched by readThreadFilter and readNewThreadFilter.
	 */
	void writeThreadFilter(ThreadFilter threadFilter) throws IOException;
	void writeNewThreadFilter(ThreadFilter threadFilter) throws IOException;
}
