/*
 * Central access to a profiling session's stored data: writers and readers for the event,
 * heart-beat and alert streams, Resource lookup by ResourceName, parent links between names,
 * serialization of name elements, and temporary files and directories. Operations that may run
 * long take a ProgressReporter.
 */
package com.sap.jvm.profiling.resource;

import com.sap.jvm.profiling.core.Bookmark;
import com.sap.jvm.profiling.core.ProfilingReader;
import com.sap.jvm.profiling.core.ProfilingVersion;
import com.sap.jvm.profiling.core.ThreadFilter;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public interface ResourceManager {
	PacketResourceWriter getEventWriter();
	PacketResourceWriter getHeartBeatWriter();
	PacketResourceWriter getAlertsWriter();
	void closeWriters();
	
	RandomAccessFile getStackTraceIdFile();
	void removeStackTraceIdFile();
	
	ProfilingReader getEventReader();
	/**
	 * Declares OperationCanceledException, which ProgressReporter's OrThrow methods raise once the
	 * reporter is cancelled.
	 */
	ProfilingReader getEventReader(Bookmark start, Bookmark end, ThreadFilter threadFilter,
			ProgressReporter reporter) throws OperationCanceledException;

	PacketResourceWriter getWriter(ResourceName resourceName) throws IOException;
	Resource get(ResourceName resourceName, ProgressReporter reporter) throws IOException;
	
	int getId(Resource resource);
	
	/**
	 * setParent records the parent for a child name, and getParent looks it up by the same child
	 * name.
	 */
	void setParent(ResourceName child, ResourceName parent);
	ResourceName getParent(ResourceName child);
	
	ResourceName createResourceName(ResourceNameElement element);
	
	void writeEventInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException;
	void writeHeartBeatInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException;
	void writeAlertsInfo(RandomAccessFile file, ProgressReporter reporter) throws IOException;
	ProfilingVersion getVersionInfo();
	
	/**
	 * Counterpart of readResourceNameElement, the two going through ResourceWriter and
	 * ResourceReader.
	 */
	void writeResourceNameElement(ResourceNameElement resourceNameElement, ResourceWriter resourceWriter) throws IOException;
	ResourceNameElement readResourceNameElement(ResourceReader resourceReader) throws IOException;
	void store(ResourceName name, String value);
	
	void clearCache();
	
	ResourceName[] getKnownResourceNames();
	
	File createTemporaryFile(String typeDescription, String extension) throws IOException;
	File createTemporaryDirectory(String typeDescription) throws IOException;

	String getAddonPrefix(ResourceName name);
	File getTempDirectory();
}
