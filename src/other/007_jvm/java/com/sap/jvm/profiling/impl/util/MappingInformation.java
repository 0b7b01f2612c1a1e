/*
 * Declares one registry that joins the method, class, class loader, string, package, thread, file
 * and socket managers it extends, plus state kept while reading profiling data. Entries are either
 * read from a ResourceReader or passed in as built objects, and are later resolved by numeric id
 * or by name pattern. It also tracks file, socket and JIT compilation events, timing sample
 * statistics and counters, and can write its content to a PacketResourceWriter with progress
 * reporting.
 */
package com.sap.jvm.profiling.impl.util;

import com.sap.jvm.profiling.core.type.ClassLoaderManager;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.ClassObjectManager;
import com.sap.jvm.profiling.core.type.FileManager;
import com.sap.jvm.profiling.core.type.HostNameManager;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.MethodObjectManager;
import com.sap.jvm.profiling.core.type.NetworkServiceNameManager;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.PackageNameManager;
import com.sap.jvm.profiling.core.type.SocketManager;
import com.sap.jvm.profiling.core.type.StringManager;
import com.sap.jvm.profiling.core.type.ThreadManager;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.core.type.ClassLoaderObjectImpl;
import com.sap.jvm.profiling.impl.core.type.ClassObjectImpl;
import com.sap.jvm.profiling.impl.core.type.MethodObjectImpl;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.impl.core.type.StackTraceManagerImpl;
import com.sap.jvm.profiling.impl.io.event.FileOpenEventImpl;
import com.sap.jvm.profiling.impl.io.event.ZipFileOpenEventImpl;
import com.sap.jvm.profiling.impl.jit.event.JitEventMethodCompilationImpl;
import com.sap.jvm.profiling.impl.memory.event.GCHistoryInitialValues;
import com.sap.jvm.profiling.impl.method.response.MethodParameterSpecImpl;
import com.sap.jvm.profiling.method.event.MethodParameterDefinitions;
import com.sap.jvm.profiling.net.event.HostLookupEvent;
import com.sap.jvm.profiling.net.event.SocketBindEvent;
import com.sap.jvm.profiling.net.event.SocketConnectEvent;
import com.sap.jvm.profiling.net.event.SocketOpenEvent;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.HashSet;
import java.util.List;

public interface MappingInformation extends
	MethodObjectManager, ClassObjectManager, ClassLoaderManager, StringManager, PackageNameManager, ThreadManager, FileManager, SocketManager {

	/**
	 * Interface fields are implicitly public, static and final, so both values are compile-time
	 * constants shared by every implementation and caller.
	 */
	public static final int CHUNK_SIZE = 65536;
	public static final int MAX_CHUNKS = 1024;
	
	
	public MappingInformation copy();


	public ClassLoaderObjectImpl getClassLoaderObjectById(long id);
	/**
	 * A class loader can be registered as an already built object or read straight from the
	 * stream; in the stream form the extra boolean is passed through to the implementation.
	 */
	public void addClassLoaderObject(ClassLoaderObjectImpl classLoaderObject);
	public void addClassLoaderObject(ResourceReader in, boolean link) throws IOException;

	public NonArrayClassObjectImpl getJavaLangObjectClassObject();
	public ClassObjectImpl getClassObjectById(long id);

	/**
	 * Each of the four class kinds is read from the current stream position by its own method, but
	 * all of them are resolved through the single getClassObjectById.
	 */
	public void addArrayClassObject(ResourceReader in) throws IOException;
	public void addNonArrayClassObject(ResourceReader in) throws IOException;
	public void addPrimitiveClassObject(ResourceReader in) throws IOException;
	public void addInternalClassObject(ResourceReader in) throws IOException;

	public MethodObjectImpl getMethodObjectById(long id);
	public void addMethodObjectFromInternal(ResourceReader in) throws IOException;
	public void addMethodObjectFromExternal(ResourceReader in) throws IOException;

	public void addStackTrace(ResourceReader in) throws IOException;
	/**
	 * Stack traces are stored from the stream by addStackTrace, and this maps an int id as it
	 * appeared in the input to an int index in the stack trace store.
	 */
	public int getStackTraceIndexOfOriginalId(int originalId);

	/**
	 * The getter takes a char, an unsigned 16-bit value from 0 to 65535, while the setter takes an
	 * int; a char argument widens to int automatically, so an id held as a char can be passed to
	 * either method.
	 */
	public ThreadInfoImpl getThreadInfo(char threadId);
	public void setThreadInfo(int threadId, ThreadInfoImpl threadInfo);
	public void addThreadAnnotationKey(ResourceReader in) throws IOException;

	public HashSet<UTF8String> getAllPackages();

	/**
	 * Each pattern query returns an array typed to what it matches: string prefixes for packages
	 * and loader names, class objects for class names, and method objects for method names.
	 */
	public String[] getMatchingPackagePrefixes(String pattern);
	public ClassObject[] getMatchingClassNames(String pattern);
	public ClassObjectImpl[] getMatchingFullClassNames(String pattern);
	public MethodObject[] getMatchingFullMethodNames(String pattern);
	public MethodObject[] getMatchingFullClassAndMethodNames(String pattern);
	public MethodObject[] getMatchingClassAndMethodNames(String pattern);
	public String[] getMatchingLoaderNamePrefixes(String pattern);

	public MethodParameterDefinitions getParameterDefinitions();

	public int getNrOfEntryEventTimes();
	public void setNrOfEntryEventTimes(int nrOfEntryEvents);

	/**
	 * The count and the two index getters belong together: a key and its description are fetched
	 * with the same int index.
	 */
	public int getNrOfAnnotationKeys();
	public UTF8String getAnnotationKey(int index);
	public UTF8String getAnnotationDescription(int index);

	public StackTraceManagerImpl getStackTraceManager();

	public void notifyFinished();

	public void write(PacketResourceWriter out, ProgressReporter progressReporter) throws IOException;
	public void writeThreadInfo(PacketResourceWriter out) throws IOException;

	public void addMethodParameterDefinition(ResourceReader in) throws IOException;
	public void addMethodParameterSpecifications(List<MethodParameterSpecImpl> methodDefinitions);

	/**
	 * File open events are added as whole objects but removed by index; zip entries need both a
	 * file index and an entry index, and the same pairing is the key for getUniqueZipFileId.
	 */
	public void addFileOpenEvent(FileOpenEventImpl event);
	public void addZipFileOpenEvent(ZipFileOpenEventImpl event);
	public void removeFileOpenEvent(long fileIndex);
	public void removeZipFileOpenEvent(long zipFileIndex, int entryIndex);
	public long createUniqueFileId();
	public long getUniqueFileId(long originalFileId);
	public long getUniqueZipFileId(long originalFileId, int originalZipEntryId);
	public void clearFileOpenEvents();
	
	/**
	 * Socket events are removed and looked up by int ids, while createUniqueSocketId and
	 * getUniqueSocketId hand out long ids.
	 */
	public void addSocketOpenEvent(SocketOpenEvent event);
	public void addSocketBindEvent(SocketBindEvent event);
	public void addSocketConnectEvent(SocketConnectEvent event);
	public void removeSocketEvents(int socketId);
	public void clearSocketEvents();
	public long createUniqueSocketId();
	public long getUniqueSocketId(int originalSocketId);

	public int getDefinitionIndex(int methodDefinitionSelectionIndex);
	public int getSpecificationOffset();

	public void addGCHistoryInitialValues(ResourceReader in) throws IOException;
	public GCHistoryInitialValues getGcHistoryInitialValues();
	
	public boolean isProfilingMethod(NonArrayClassObject classObject, UTF8String name, UTF8String signature, UTF8String symbol);
	
	/**
	 * The last timestamp and the average sample difference are kept as separate state;
	 * updateAverageTbsSampleDiff takes one new difference, and resetAverageTbsSampleDiff starts
	 * the average over.
	 */
	public long getLastTbsTimeStamp();
	public void setLastTbsTimeStamp(long timestamp);
	public long getAverageTbsSampleDiff();
	public void updateAverageTbsSampleDiff(long currentTbsSampleDiff);
	public void resetAverageTbsSampleDiff();
	public PackageName getPackageName(UTF8String packageNameString, boolean processName, byte type);

	public long getThreadChangeCount();
	public void setThreadChangeCount(long threadChangeCount);
	public long getNrOfHeartBeatPackets();
	public void setNrOfHeartBeatPackets(long nrOfHeartBeatPackets);
	
	public HostNameManager getHostNameManager();
	public void addHostNameMapping(HostLookupEvent event);
	
	public NetworkServiceNameManager getNetworkServiceNameManager();
	
	public long getNextMptId();
	
	public void addJitCompilationEvent(JitEventMethodCompilationImpl event);
	public JitEventMethodCompilationImpl getJitCompilationEvent(int methodId, boolean unlink);

	public boolean useGlobalStringTable();
	public void popAllEntryEvents();
}
