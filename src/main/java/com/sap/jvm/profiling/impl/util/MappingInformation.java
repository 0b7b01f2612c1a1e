/*
 * Declares the contract of a per-session store that maps numeric ids to class loader, class,
 * method, stack trace and thread objects, and also tracks file, socket, host-name, JIT and
 * monitoring-board events plus several timing counters. Entries are added either as ready objects
 * or read one at a time from a ResourceReader. They are looked up by id or matched against name
 * patterns. The whole store can be copied or written out through a PacketResourceWriter while
 * reporting progress. It extends the generic manager interfaces and narrows some of their lookups
 * to implementation types.
 */
package com.sap.jvm.profiling.impl.util;

import com.sap.jvm.profiling.SessionAssociated;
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
import com.sap.jvm.profiling.impl.monitoring.event.MonitoringBoardDiffToInitialEventImpl;
import com.sap.jvm.profiling.impl.monitoring.event.MonitoringBoardDiffToPrevEventImpl;
import com.sap.jvm.profiling.impl.monitoring.event.MonitoringBoardInitialEventImpl;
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

public interface MappingInformation extends MethodObjectManager, ClassObjectManager, 
ClassLoaderManager, StringManager, PackageNameManager, 
    ThreadManager, FileManager, SocketManager, SessionAssociated {
  
  /**
   * Interface fields are implicitly public static final; CHUNK_SIZE is 65536 bytes, and its
   * product with MAX_CHUNKS is 67108864 bytes.
   */
  static final int CHUNK_SIZE = 64 * 1024;
  static final int MAX_CHUNKS = 1024;
  
  public MappingInformation copy();
  
  /**
   * Id lookups take a long id and return implementation types rather than the public interfaces.
   */
  public ClassLoaderObjectImpl getClassLoaderObjectById(long id);
  
  public void addClassLoaderObject(ClassLoaderObjectImpl clo);
  
  /**
   * Reads one class loader entry from the reader, with the flag telling the implementation whether
   * the entry uses the internal encoding; read failures surface as IOException.
   */
  public void addClassLoaderObject(ResourceReader rr, boolean isInternalEncoding) throws IOException;
  
  public NonArrayClassObjectImpl getJavaLangObjectClassObject();
  
  public ClassObjectImpl getClassObjectById(long id);
  
  /**
   * Each class kind (array, non-array, primitive, internal) has its own reader-based add method,
   * so the caller must choose the one that matches the entry being read.
   */
  public void addArrayClassObject(ResourceReader rr) throws IOException;
  
  public void addNonArrayClassObject(ResourceReader rr) throws IOException;
  
  public void addPrimitiveClassObject(ResourceReader rr) throws IOException;
  
  public void addInternalClassObject(ResourceReader rr) throws IOException;
  
  public MethodObjectImpl getMethodObjectById(long id);
  
  /**
   * Method entries come in two forms, internal and external, and each form is read by its own
   * method.
   */
  public void addMethodObjectFromInternal(ResourceReader rr) throws IOException;

  public void addMethodObjectFromExternal(ResourceReader rr) throws IOException;
  
  public void addStackTrace(ResourceReader rr) throws IOException;

  public int getStackTraceIndexOfOriginalId(int originalId);
  
  /**
   * Overrides a supertype lookup with a covariant ThreadInfoImpl result; the index is a char, so
   * it is unsigned (0 to 65535), while setThreadInfo takes an int.
   */
  @Override
  public ThreadInfoImpl getThreadInfo(char threadIndex);
  
  public void setThreadInfo(int index, ThreadInfoImpl tii);
  
  public void addThreadAnnotationKey(ResourceReader rr) throws IOException;

  public HashSet<UTF8String> getAllPackages();
  
  /**
   * Pattern queries return arrays of matches; the String[] variants yield name prefixes, and the
   * others yield class or method objects.
   */
  public String[] getMatchingPackagePrefixes(String pattern);
  
  public ClassObject[] getMatchingClassNames(String pattern);
  
  public ClassObjectImpl[] getMatchingFullClassNames(String classAndMethodNamePattern);
  
  public MethodObject[] getMatchingFullMethodNames(String classAndMethodNamePattern);
  
  public MethodObject[] getMatchingFullClassAndMethodNames(String classAndMethodNamePattern);
  
  public MethodObject[] getMatchingClassAndMethodNames(String classAndMethodNamePattern);
  
  public String[] getMatchingLoaderNamePrefixes(String loaderPrefixPattern);
  
  public MethodParameterDefinitions getParameterDefinitions();
  
  public int getNrOfEntryEventTimes();

  public void setNrOfEntryEventTimes(int nrOfEntryEventTimes);

  public int getNrOfAnnotationKeys();
  
  public UTF8String getAnnotationKey(int idx);
  
  public UTF8String getAnnotationDescription(int idx);
  
  public StackTraceManagerImpl getStackTraceManager();
  
  public void notifyFinished();
  
  /**
   * Emits the store's content through the packet writer while reporting to the given reporter;
   * writeThreadInfo is a separate entry point for thread data only.
   */
  public void write(PacketResourceWriter prw, ProgressReporter reporter) throws IOException;
  
  public void writeThreadInfo(PacketResourceWriter prw) throws IOException;
  
  public void addMethodParameterDefinition(ResourceReader rr) throws IOException;
  
  public void addMethodParameterSpecifications(List<MethodParameterSpecImpl> specs);
  
  public void addFileOpenEvent(FileOpenEventImpl newEvent);
  
  public void addZipFileOpenEvent(ZipFileOpenEventImpl newEvent);
  
  /**
   * File open events are removed by unique file id, and zip entries additionally by entry number,
   * the same keys that getUniqueFileId and getUniqueZipFileId take.
   */
  public void removeFileOpenEvent(long uniqueFileId);
  
  public void removeZipFileOpenEvent(long uniqueFileId, int zipEntry);
  
  public long createUniqueFileId();

  public long getUniqueFileId(long fileId);
  
  public long getUniqueZipFileId(long fileId, int zipEntry);
  
  public void clearFileOpenEvents();
  
  public void addSocketOpenEvent(SocketOpenEvent newEvent);
  
  public void addSocketBindEvent(SocketBindEvent newEvent);
  
  public void addSocketConnectEvent(SocketConnectEvent newEvent);
  
  /**
   * Takes an int id, while createUniqueSocketId and getUniqueSocketId return long, so callers
   * narrow the value themselves.
   */
  public void removeSocketEvents(int uniqueSocketId);
  
  public void clearSocketEvents();
  
  public long createUniqueSocketId();
  
  public long getUniqueSocketId(int socketKey);
  
  public int getDefinitionIndex(int specificationKey);
  
  public int getSpecificationOffset();
  
  public void addGCHistoryInitialValues(ResourceReader rr) throws IOException;
  
  public GCHistoryInitialValues getGcHistoryInitialValues();
  
  /**
   * Decides from a class, a simple method name, a parameter-and-return-type string and a key
   * string whether a method is treated as a profiling method.
   */
  public boolean isProfilingMethod(NonArrayClassObject objClass, UTF8String simpleName, UTF8String paramsReturnTypes, UTF8String keyString);
  
  public long getLastTbsTimeStamp();
  
  public void setLastTbsTimeStamp(long lastTbsTimeStamp);
  
  public long getAverageTbsSampleDiff();
  
  /**
   * Takes one new TBS sample difference; getAverageTbsSampleDiff reads the resulting value, and
   * resetAverageTbsSampleDiff starts it over.
   */
  public void updateAverageTbsSampleDiff(long lastTbsSampleDiff);
  
  public void resetAverageTbsSampleDiff();
  
  /**
   * Package name lookup with an intern flag and an extra byte argument, bitsForTypeArrayDimension.
   */
  public PackageName getPackageName(UTF8String name, boolean intern, byte bitsForTypeArrayDimension);
  
  public long getThreadChangeCount();
  
  public void setThreadChangeCount(long threadChangeCount);
  
  public long getNrOfHeartBeatPackets();
  
  public void setNrOfHeartBeatPackets(long nr);
  
  public HostNameManager getHostNameManager();
  
  public void addHostNameMapping(HostLookupEvent event);
  
  public NetworkServiceNameManager getNetworkServiceNameManager(); 

  public long getNextMptId();
  
  public void addJitCompilationEvent(JitEventMethodCompilationImpl newEntry);
  
  /**
   * JIT compilation events are fetched by int index; the flag selects whether that index is
   * treated as a unique method id.
   */
  public JitEventMethodCompilationImpl getJitCompilationEvent(int index, boolean useUniqueMethodId);
  
  public boolean useGlobalStringTable();
  
  public void popAllEntryEvents();
  
  /**
   * There are three overloads, one per monitoring board event kind; Java picks one by the
   * argument's static type at compile time, and getLastBoardContent returns board data as raw
   * bytes.
   */
  public void setLastMonitoringBoard(MonitoringBoardInitialEventImpl board);
  
  public void setLastMonitoringBoard(MonitoringBoardDiffToInitialEventImpl board);
  
  public void setLastMonitoringBoard(MonitoringBoardDiffToPrevEventImpl board);
  
  public byte[] getLastBoardContent();
  
  public void setLastConcurrentGcEnd(long lastConcurrentGcEnd);
  
  public long getLastConcurrentGcEnd();
}
