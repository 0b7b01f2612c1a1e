/*
 * Reads profiling values on top of BasicResourceReader, within a session: strings, method
 * locations, package names, class loader, class and method objects, resource names, stack trace
 * indexes, file and socket ids and thread filters. Several values come in two forms, a bare id or
 * the full object. Most methods declare EOFException for input that ends early. The object forms
 * match ResourceWriter's write methods.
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

import java.io.EOFException;
import java.io.IOException;

public interface ResourceReader extends BasicResourceReader, SessionAssociated {
	UTF8String readInternedUTF() throws EOFException;
	UTF8String readUTF() throws EOFException;
	
	MethodLocation readMethodLocation() throws EOFException;
	
	/**
	 * readPackageName and readResourceName declare the wider IOException instead of EOFException.
	 */
	PackageName readPackageName() throws IOException;
	
	long readClassLoaderId() throws EOFException;
	ClassLoaderObject readClassLoaderObject() throws EOFException;
	long readClassObjectId() throws EOFException;
	ClassObject readClassObject() throws EOFException;
	
	long readMethodObjectId() throws EOFException;
	MethodObject readMethodObject() throws EOFException;
	ResourceName readResourceName() throws IOException;

	int readStackTraceIndex() throws EOFException;
	long readUniqueFileId() throws EOFException;
	long readUniqueSocketId() throws EOFException;
	/**
	 * Unlike the read methods, takes an object id and returns its stack trace index.
	 */
	int getStackTraceIndexForObjectId(long objectId) throws EOFException;
	
	ThreadFilter readThreadFilter() throws EOFException;
	ThreadFilter readNewThreadFilter() throws EOFException;
}
