/*
 * Keeps the lookup tables a profiling session needs to turn recorded ids and indices into class
 * loader, class and method objects, interned strings, package names, stack traces, thread
 * information and per-descriptor file and socket events. Objects are stored in split arrays at the
 * index each one reports, with read objects numbered from INDEX_OFFSET upward by three counters,
 * while optional id-to-index maps speed up id lookups until notifyFinished drops them. One
 * constructor starts empty for live recording, another rebuilds the tables from a packet stream in
 * the order write emits them, and the private copy constructor shares the symbol tables but starts
 * fresh per-file, per-socket and per-thread state. Strings go through a string table that may be
 * shared by all instances.
 */
package com.sap.jvm.profiling.impl.util;

import com.sap.jvm.profiling.MapMetaInfo;
import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.HostNameManager;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.NonArrayClassObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.impl.core.JRubyBoundMethodOracleImpl;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.impl.core.ThreadAnnotationImpl;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;
import com.sap.jvm.profiling.impl.core.event.SystemInfoImpl;
import com.sap.jvm.profiling.impl.core.type.ArrayClassObjectImpl;
import com.sap.jvm.profiling.impl.core.type.ClassLoaderObjectImpl;
import com.sap.jvm.profiling.impl.core.type.ClassObjectImpl;
import com.sap.jvm.profiling.impl.core.type.HostNameManagerImpl;
import com.sap.jvm.profiling.impl.core.type.InternalClassObjectImpl;
import com.sap.jvm.profiling.impl.core.type.InternedUTF8StringImpl;
import com.sap.jvm.profiling.impl.core.type.MethodObjectImpl;
import com.sap.jvm.profiling.impl.core.type.NetworkServiceNameManagerImpl;
import com.sap.jvm.profiling.impl.core.type.NonArrayClassObjectImpl;
import com.sap.jvm.profiling.impl.core.type.PackageNameImpl;
import com.sap.jvm.profiling.impl.core.type.PrimitiveClassObjectImpl;
import com.sap.jvm.profiling.impl.core.type.StackTraceManagerImpl;
import com.sap.jvm.profiling.impl.core.type.UTF8StringImpl;
import com.sap.jvm.profiling.impl.io.event.FileOpenEventImpl;
import com.sap.jvm.profiling.impl.io.event.ZipFileOpenEventImpl;
import com.sap.jvm.profiling.impl.jit.event.JitEventMethodCompilationImpl;
import com.sap.jvm.profiling.impl.memory.event.GCHistoryInitialValues;
import com.sap.jvm.profiling.impl.memory.event.GCHistoryInitialValuesImpl;
import com.sap.jvm.profiling.impl.method.event.MethodParameterDefinitionEventImpl;
import com.sap.jvm.profiling.impl.method.response.MethodParameterSpecImpl;
import com.sap.jvm.profiling.impl.monitoring.event.AbstractMonitoringBoardEventImpl;
import com.sap.jvm.profiling.impl.monitoring.event.MonitoringBoardDiffToInitialEventImpl;
import com.sap.jvm.profiling.impl.monitoring.event.MonitoringBoardDiffToPrevEventImpl;
import com.sap.jvm.profiling.impl.monitoring.event.MonitoringBoardInitialEventImpl;
import com.sap.jvm.profiling.impl.reader.ResourceReaderImpl;
import com.sap.jvm.profiling.impl.session.AbstractProfilingSessionImpl;
import com.sap.jvm.profiling.io.event.FileOpenEvent;
import com.sap.jvm.profiling.method.event.MethodParameterDefinitions;
import com.sap.jvm.profiling.method.event.MethodParametersDefinition;
import com.sap.jvm.profiling.net.event.HostLookupEvent;
import com.sap.jvm.profiling.net.event.ServiceDiscoveryEvent;
import com.sap.jvm.profiling.net.event.SocketBindEvent;
import com.sap.jvm.profiling.net.event.SocketConnectEvent;
import com.sap.jvm.profiling.net.event.SocketOpenEvent;
import com.sap.jvm.profiling.resource.PacketResourceReader;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.util.splitarray.SplitArrayObject;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Class for managing mapping information for symbols, classes, methods, etc.
 */
public final class MappingInformationImpl implements MappingInformation {

	/**
	 * Read objects get indices starting here, so slots below it hold only the synthetic entries;
	 * counts, prefix scans and write all start at this index and so skip them.
	 */
	public static final int INDEX_OFFSET = 1024;
    
	/**
	 * True unless the system property is set to something other than "true"; when true, every
	 * instance created while the table is still strongly reachable uses that one string table.
	 */
	public static final boolean useGlobalStringTable = System.getProperty("com.sap.jvm.profiling.useGlobalStringTable", "true").equals("true");
	/**
	 * Held weakly so the shared table can be collected once no instance refers to it;
	 * getOrCreateNewStringTable then makes and publishes a new one.
	 */
	public static WeakReference<UTF8StringTable> globalStringTable;

	/**
	 * Also shared by copies, so stack traces and locations added through a copy are seen by the
	 * source instance too.
	 */
	private final StackTraceManagerImpl stackManager;
    private final SplitArrayObject<ClassLoaderObjectImpl> classLoaderMapping;
    /**
     * Created only by the live-recording constructor; null after the stream-reading or copy
     * constructor and after notifyFinished, in which case the id lookups fall back to a linear
     * scan.
     */
    private Map<Long,Integer> classLoaderId2IndexMapping;
    private final SplitArrayObject<ClassObjectImpl> classMapping;
    private Map<Long,Integer> classId2IndexMapping;
    private final SplitArrayObject<MethodObjectImpl> methodMapping;
    private Map<Long,Integer> methodId2IndexMapping;
    private final UTF8StringTable stringTable;
    private final PackageNameTable packageTable;
    private final boolean ignoreLineNrs;
    /**
     * Hand out the next free index for read loaders, classes and methods; the copy constructor
     * shares these counters along with the split arrays, so objects added through either instance
     * get distinct slots.
     */
    private final AtomicInteger classLoaderIndexHolder;
    private final AtomicInteger classIndexHolder;
    private final AtomicInteger methodIndexHolder;
    /**
     * Added to definition ids read from the stream so new definitions land after those already in
     * parameterDefinitions; set by addMethodParameterSpecifications.
     */
    private int definitionIndexOffset; //for method parameters;
    /**
     * Indexed by the char thread index; grown on demand by setThreadInfo up to 65536 slots.
     */
    private ThreadInfoImpl[] threadInfos;
    private long threadChangeCounts;
    private MethodParameterDefinitions parameterDefinitions;
    /**
     * Number of specs present before the latest addMethodParameterSpecifications call, passed to
     * each parameter definition read afterwards.
     */
    private int specOffset;

	/**
	 * Parallel arrays indexed by annotation slot; a description may be null, which
	 * writeAnnotationDefinitions writes as an empty string.
	 */
	private UTF8String[] annotationKeys;
	private UTF8String[] annotationDescriptions;

	private AbstractProfilingSessionImpl session;

	/**
	 * Synthetic loader, class, method and package objects for samples without a stack and for
	 * inlined-away frames, built once by setupSyntheticTypes and shared by copies.
	 */
	private ClassLoaderObjectImpl noStackClassLoader;
	private NonArrayClassObjectImpl noStackClass;
	private MethodObjectImpl noStackMethod;
	private PackageNameImpl noPackage;
	private ClassLoaderObjectImpl inlinedAwayClassLoader;
	private NonArrayClassObjectImpl inlinedAwayClass;
	private MethodObjectImpl inlinedAwayMethod;
	private PackageNameImpl inlinedAwayPackage;
	private PackageNameImpl rootPackage;
	private PackageNameImpl defaultPackage;

	/**
	 * Flat groups of five interned strings, in the order package, class name, method name,
	 * signature and return type, as isProfilingMethod reads them.
	 */
	private final UTF8StringImpl[] profilingMethodSpecs;

	private NonArrayClassObjectImpl javaLangObjectClass;

	private int nrOfEntryEventTimes;
	private GCHistoryInitialValues gcHistoryInitialValues;
	/**
	 * Together with tbsSampleCount, the running sum of positive sample gaps from which
	 * getAverageTbsSampleDiff takes its mean; resetAverageTbsSampleDiff zeroes both.
	 */
	private long lastTbsTimeStamp;
	private long tbsElapsedTime;
	private long tbsSampleCount;
	private long nrOfHeartBeatPackets;
	/**
	 * Open file events indexed by descriptor; starts as 32768 null slots and is padded further to
	 * fit larger descriptors.
	 */
	private List<FileOpenEventImpl> fd2OpenEvent;
	/**
	 * Open zip entry events keyed by descriptor and entry index.
	 */
	private HashMap<ZipKey,ZipFileOpenEventImpl> zipKey2OpenEvents;
	private long currentUniqueFileId;
	private long mptId;
	/**
	 * Socket events per descriptor; a null slot means no events are kept for that descriptor.
	 */
	private List<List<ProfilingPacketImpl>> fd2SocketEvents;
	private long currentUniqueSocketId;
	/**
	 * The one empty string handed out by every intern and create overload for empty input.
	 */
	private final InternedUTF8StringImpl emptyString;
	private final HostNameManagerImpl hostManager;
	private NetworkServiceNameManagerImpl serviceManager;
	private JRubyBoundMethodOracleImpl boundMethodOracle;
	/**
	 * Compilation events at slot compileId * 2 + 1 for OSR compiles and compileId * 2 otherwise;
	 * grown by half its length whenever a slot is out of range.
	 */
	private JitEventMethodCompilationImpl[] jitCompilations;
	/**
	 * Current monitoring board content, kept up to date by the setLastMonitoringBoard overloads; a
	 * diff-to-previous event changes it in place.
	 */
	private byte[] lastBoard;
	private AbstractMonitoringBoardEventImpl lastBoardEvent;
	private String defaultTimeZone = "";
	private String userTimeZone = "";
	/**
	 * -1 until setLastConcurrentGcEnd is first called.
	 */
	private long lastConcGcEndTimeStamp = -1;

    
    /**
     * Starts with empty tables for a session recorded live. This is the only constructor that
     * creates the id-to-index maps, and the six default annotation keys fill slots 0 to 5.
     */
    public MappingInformationImpl(AbstractProfilingSessionImpl session, boolean ignoreLineNrs) {
    	
    	this.session = session;
		this.stackManager = new StackTraceManagerImpl(this, true, session);
		// Registers an empty trace under original id 0, the only id the assert in addStackTrace
		// allows to have no frames.
		stackManager.addStackTrace(0, 0, 0, new MethodObject[0], new int[0]);    	
    	this.stringTable = getOrCreateNewStringTable();
    	this.packageTable = new PackageNameTable();
    	// The string table must exist before this line, since every later intern call, including
    	// those in setupSyntheticTypes, goes through it.
    	emptyString = this.stringTable.intern(new InternedUTF8StringImpl(new byte[0]));    	
        this.classLoaderMapping = new SplitArrayObject<ClassLoaderObjectImpl>(1);
        this.classLoaderId2IndexMapping = new HashMap<Long, Integer>();
        this.classMapping = new SplitArrayObject<ClassObjectImpl>(1);
        this.classId2IndexMapping = new HashMap<Long, Integer>();
        this.methodMapping = new SplitArrayObject<MethodObjectImpl>(1);
        this.methodId2IndexMapping = new HashMap<Long, Integer>();
        this.ignoreLineNrs = ignoreLineNrs;

        classLoaderIndexHolder = new AtomicInteger(INDEX_OFFSET);
        classIndexHolder = new AtomicInteger(INDEX_OFFSET);
        methodIndexHolder = new AtomicInteger(INDEX_OFFSET);
        
        // Must follow the string table and the index counters, because it interns names and stores
        // the synthetic loader, class and method in the split arrays.
        setupSyntheticTypes();
        
		// 512 slots to start; getThreadInfo and setThreadInfo grow the array for higher indices.
		this.threadInfos = new ThreadInfoImpl[512];
		
		annotationKeys = new UTF8String[6];
		annotationDescriptions = new UTF8String[6];		
		annotationKeys[0] = intern("user");
		annotationKeys[1] = intern("session");
		annotationKeys[2] = intern("request");
		annotationKeys[3] = intern("application");
		annotationKeys[4] = intern("isapplicationthread");
		annotationKeys[5] = intern("tenant");
		this.profilingMethodSpecs = getProfilingMethods();
		this.mptId = 0;

		this.parameterDefinitions = new MethodParameterDefinitions();
		// Pre-filled with 32768 nulls so common descriptors can be set directly; addFileOpenEvent
		// pads it further when needed.
		this.fd2OpenEvent = new ArrayList<FileOpenEventImpl>(Arrays.asList(new FileOpenEventImpl[32768]));
		this.zipKey2OpenEvents = new HashMap<ZipKey, ZipFileOpenEventImpl>();
		this.currentUniqueFileId = 0;
		this.fd2SocketEvents = new ArrayList<List<ProfilingPacketImpl>>();
		this.currentUniqueSocketId = 0;
		this.hostManager = new HostNameManagerImpl();
		this.serviceManager = new NetworkServiceNameManagerImpl();
		this.jitCompilations = new JitEventMethodCompilationImpl[10];
    }

    /**
     * Rebuilds the tables from a packet stream laid out as write produces it; the section sizes
     * come from mapMetaInfo, and each read method advances the reader one packet per entry.
     * Registers itself with the session before any packet is read, and never creates the
     * id-to-index maps, so id lookups on the result scan.
     */
    public MappingInformationImpl(PacketResourceReader reader, MapMetaInfo mapMetaInfo, ProgressReporter progressReporter) throws IOException {

    	this.session = (AbstractProfilingSessionImpl) reader.getSession();
    	this.session.setMapInfo(this);
    	this.ignoreLineNrs = false;
		this.stackManager = new StackTraceManagerImpl(this, mapMetaInfo.nrOfStackTraces, session);
    	this.stringTable = getOrCreateNewStringTable();
    	this.emptyString = stringTable.intern(new InternedUTF8StringImpl(new byte[0]));
    	this.packageTable = new PackageNameTable();
        this.classLoaderMapping = new SplitArrayObject<ClassLoaderObjectImpl>(mapMetaInfo.nrOfClassLoaders);
        this.classMapping = new SplitArrayObject<ClassObjectImpl>(mapMetaInfo.nrOfClasses);
        this.methodMapping = new SplitArrayObject<MethodObjectImpl>(mapMetaInfo.nrOfMethods);
        this.parameterDefinitions = new MethodParameterDefinitions();       
        classLoaderIndexHolder = new AtomicInteger(INDEX_OFFSET);
        classIndexHolder = new AtomicInteger(INDEX_OFFSET);
        methodIndexHolder = new AtomicInteger(INDEX_OFFSET);
        setupSyntheticTypes();
        
		this.threadInfos = new ThreadInfoImpl[512];
        
		this.annotationKeys = new UTF8String[mapMetaInfo.nrOfAnnotationDefinitions];
		this.annotationDescriptions = new UTF8String[mapMetaInfo.nrOfAnnotationDefinitions];		
		// One packet is always consumed here, and a second only after an initial board; write
		// always emits a packet at this position, a placeholder when there is no system info, so
		// the class loaders start at the next packet.
		boolean hasNext = reader.nextPacket();

    	// optional initial monitoring board packet
    	if (hasNext && reader.getType() == 761)
    	{
        	MonitoringBoardInitialEventImpl board = new MonitoringBoardInitialEventImpl(reader);
        	session.setInitialMonitoringBoard(board);
        	hasNext = reader.nextPacket();
    	}
    	
    	// optional system info packet
    	if (hasNext && reader.getType() == 407)
    	{
    		SystemInfoImpl systemInfo = new SystemInfoImpl(reader);
    		session.setSystemInfo(systemInfo);
    	}
    	
    	readClassLoaders(mapMetaInfo.nrOfClassLoaders, reader, progressReporter);   	
    	readClasses(mapMetaInfo.nrOfClasses, reader, progressReporter);   	
    	// Loaders are fixed up only after all classes exist; the loop relies on the read loaders
    	// holding consecutive indices from INDEX_OFFSET, which the loader counter gives them
    	// because setupSyntheticTypes does not draw from it.
    	for (int i = 0; i < mapMetaInfo.nrOfClassLoaders; i++) {
    		classLoaderMapping.get(i + INDEX_OFFSET).fixupReferences(this);
    	}
		// Methods follow classes and loaders; method locations are read before the stack traces,
		// whose frames may be given as location indices.
		readMethods(mapMetaInfo.nrOfMethods, reader, progressReporter);
		readMethodLocations(reader, progressReporter);
		readStackTraces(mapMetaInfo.nrOfStackTraces, reader, progressReporter);
		readAnnotationDefinitions(mapMetaInfo.nrOfAnnotationDefinitions, reader);
		readMethodParameterInfo(mapMetaInfo.nrOfSpecs, mapMetaInfo.nrOfDefinitionSets, reader);
		// Marks the stack trace table complete once every trace has been read.
		stackManager.notifyStackTracesFinished();
		this.profilingMethodSpecs = getProfilingMethods();
		this.mptId = 0;
		
		// The GC initial values packet is present only when the metadata flag says so, matching
		// write, which emits it only when the values exist.
		if(mapMetaInfo.hasGcStatistic) {			
			hasNext = reader.nextPacket();
			assert hasNext;
			addGCHistoryInitialValues(reader);			
		}

		this.defaultTimeZone = mapMetaInfo.defaultTimeZone;
		this.userTimeZone = mapMetaInfo.userTimeZone;
		this.nrOfHeartBeatPackets = mapMetaInfo.nrOfHeartBeatPackets;
		// Per-descriptor file and socket state always starts empty; it is not part of the stream
		// read above.
		this.fd2OpenEvent = new ArrayList<FileOpenEventImpl>(Arrays.asList(new FileOpenEventImpl[32768]));
		this.zipKey2OpenEvents = new HashMap<ZipKey, ZipFileOpenEventImpl>();
		this.currentUniqueFileId = 0;
		this.fd2SocketEvents = new ArrayList<List<ProfilingPacketImpl>>();
		this.currentUniqueSocketId = 0;
		this.hostManager = new HostNameManagerImpl(reader, progressReporter, mapMetaInfo.nrOfHostnames);
		this.serviceManager = new NetworkServiceNameManagerImpl(reader, progressReporter, mapMetaInfo.nrOfServices);
		this.jitCompilations = new JitEventMethodCompilationImpl[10];
	}

    /**
     * Shares the split arrays, index counters, stack manager, string and package tables, parameter
     * definitions and host and service managers with the source, so additions through either
     * instance reach the same objects, while file, socket, thread and board state start empty.
     * Annotation keys are reset to the six defaults instead of copied, the id-to-index maps stay
     * null so id lookups scan, and the GC initial values are copied rather than shared.
     */
    private MappingInformationImpl(MappingInformationImpl mapInfo) {

    	this.session = mapInfo.session;
        this.classLoaderMapping = mapInfo.classLoaderMapping;        
        this.classMapping = mapInfo.classMapping;
        this.methodMapping = mapInfo.methodMapping;
        this.stackManager = mapInfo.stackManager;
        this.ignoreLineNrs = mapInfo.ignoreLineNrs;
        this.classIndexHolder = mapInfo.classIndexHolder;
        this.classLoaderIndexHolder = mapInfo.classLoaderIndexHolder;
        this.definitionIndexOffset = mapInfo.definitionIndexOffset;
        this.methodIndexHolder = mapInfo.methodIndexHolder;
        this.stringTable = mapInfo.stringTable;
        this.emptyString = mapInfo.emptyString;
        this.packageTable = mapInfo.packageTable;
        this.parameterDefinitions = mapInfo.parameterDefinitions;
        this.hostManager = mapInfo.hostManager;
        this.serviceManager = mapInfo.serviceManager;
        this.defaultTimeZone = mapInfo.defaultTimeZone;
        this.userTimeZone = mapInfo.userTimeZone;

        // Fresh per copy, so open files, sockets and threads seen by the source are unknown to the
        // copy.
        this.fd2OpenEvent = new ArrayList<FileOpenEventImpl>(Arrays.asList(new FileOpenEventImpl[32768]));
        this.zipKey2OpenEvents = new HashMap<ZipKey, ZipFileOpenEventImpl>();
        this.currentUniqueFileId = 0;
        this.fd2SocketEvents = new ArrayList<List<ProfilingPacketImpl>>();
        this.currentUniqueSocketId = 0;
        this.threadInfos = new ThreadInfoImpl[512];
		this.annotationKeys = new UTF8String[6];
		this.annotationDescriptions = new UTF8String[6];		
		annotationKeys[0] = intern("user");
		annotationKeys[1] = intern("session");
		annotationKeys[2] = intern("request");
		annotationKeys[3] = intern("application");
		annotationKeys[4] = intern("isapplicationthread");
		annotationKeys[5] = intern("tenant");
		
        
        this.noStackClassLoader = mapInfo.noStackClassLoader;
        this.noStackClass = mapInfo.noStackClass;
        this.noStackMethod = mapInfo.noStackMethod;
        this.noPackage = mapInfo.noPackage;
        this.inlinedAwayClassLoader = mapInfo.inlinedAwayClassLoader;
        this.inlinedAwayClass = mapInfo.inlinedAwayClass;
        this.inlinedAwayMethod = mapInfo.inlinedAwayMethod;
        this.inlinedAwayPackage = mapInfo.inlinedAwayPackage;
        this.rootPackage = mapInfo.rootPackage;
        this.defaultPackage = mapInfo.defaultPackage;
        this.javaLangObjectClass = mapInfo.javaLangObjectClass;
		this.profilingMethodSpecs = getProfilingMethods();
		this.mptId = 0;
		
        // Copied only when present; otherwise the field stays null and write skips it.
        if(mapInfo.gcHistoryInitialValues != null) {
			this.gcHistoryInitialValues = mapInfo.gcHistoryInitialValues.copy();
		}

		this.nrOfHeartBeatPackets = mapInfo.getNrOfHeartBeatPackets();
		this.jitCompilations = new JitEventMethodCompilationImpl[10];
		this.lastBoard = null;
	}
    
    /**
     * Returns a private table when sharing is off; otherwise returns the shared table, making and
     * publishing a new one when none was made yet or the old one has been collected. Synchronized
     * on the class so two constructors running at once cannot each create and publish their own
     * table.
     */
    private synchronized static UTF8StringTable getOrCreateNewStringTable() {
    	
    	if (!useGlobalStringTable) {
    		return new UTF8StringTable();
    	}
    	
    	UTF8StringTable result;
    	if (globalStringTable == null) {
    		result = new UTF8StringTable();
    		globalStringTable = new WeakReference<UTF8StringTable>(result);
    	} else {
    		result = globalStringTable.get();
    		if (result == null) {
    			result = new UTF8StringTable();
    			globalStringTable = new WeakReference<UTF8StringTable>(result);    			
    		}
    	}
    	return result;
    }
    
    /**
     * Registers the placeholder loader, class and method for a missing stack, then those for
     * inlined-away frames, each in that order because a class refers to its loader and a method to
     * its class. Each placeholder method gets a line-0 location that is also handed to the stack
     * manager, and the four special package names are built last.
     */
    private void setupSyntheticTypes() {
        noStackClassLoader = new ClassLoaderObjectImpl(this, getNoStack(), -1L, 1, session);
        addClassLoaderObject(noStackClassLoader);
        noStackClass = new NonArrayClassObjectImpl(this, getNoStack(), null, -1L, 1, noStackClassLoader, session);
        addClassObject(noStackClass);
        noStackMethod = new MethodObjectImpl(-1L, 1, noStackClass, getNoStack(), intern(""), intern("void"), 0, null);
        addMethodObject(noStackMethod, true);
        int noStackLocationIndex = stackManager.locationAddToHashSet(noStackMethod.getIndex(), 0);
        stackManager.setNoStackMethodLocation(stackManager.getLocation(noStackLocationIndex));
        noPackage = getPackageName(getNoStack(), false);

        inlinedAwayClassLoader = new ClassLoaderObjectImpl(this, getInlinedAway(), -2L, 2, session);
        addClassLoaderObject(inlinedAwayClassLoader);
        inlinedAwayClass = new NonArrayClassObjectImpl(this, getInlinedAway(), null, -2L, 2, inlinedAwayClassLoader, session);
        addClassObject(inlinedAwayClass);
        inlinedAwayMethod = new MethodObjectImpl(-2L, 2, inlinedAwayClass, getInlinedAway(), intern(""), intern("void"), 0, null);
        addMethodObject(inlinedAwayMethod, true);
        int inlinedAwayLocationIndex = stackManager.locationAddToHashSet(inlinedAwayMethod.getIndex(), 0);
        stackManager.setInlinedAwayMethodLocation(stackManager.getLocation(inlinedAwayLocationIndex));        
        inlinedAwayPackage = getPackageName(getInlinedAway(), false);
        
        rootPackage = getPackageName(getRootPackage(), false);
        defaultPackage = getPackageName(getDefaultPackage(), false);
    }

    @Override
    public MappingInformation copy() {

    	return new MappingInformationImpl(this);
    }
    
    @Override
    public int getNrOfClassLoaders() {
    	// Slots below INDEX_OFFSET are not counted; while only the synthetic entries exist the
    	// size is below the offset, so the result is 0 rather than negative.
    	return Math.max(0, classLoaderMapping.size() - INDEX_OFFSET);
    }
    
    @Override
    public ClassLoaderObjectImpl getNoClassLoaderObject() {
        return noStackClassLoader;
    }
    
    @Override
    public ClassLoaderObjectImpl getInlinedAwayClassLoaderObject() {
        return inlinedAwayClassLoader;
    }
    
    @Override
    public ClassLoaderObjectImpl getClassLoaderObject(int index) {
        return classLoaderMapping.get(index);
    }
    
    @Override
    public ClassLoaderObjectImpl getClassLoaderObjectById(long id) {
     
    	// Uses the map when present; when it is null or lacks the id, scans the read loaders from
    	// INDEX_OFFSET and returns null when none matches.
    	Integer index =  classLoaderId2IndexMapping != null ? classLoaderId2IndexMapping.get(id) : null;
    	if (index != null) {
    		return getClassLoaderObject(index);
    	} else {
             for (int i = INDEX_OFFSET; i < classLoaderMapping.size(); i++) {
                 ClassLoaderObjectImpl curr = classLoaderMapping.get(i);
                 if (curr.getId() == id) {
                     return curr;
                 }
             }
        }
        return null;
    }
 
    @Override
	public void addClassLoaderObject(ClassLoaderObjectImpl classLoaderObject) {
    	
        // The object decides its own slot; the split array is grown to that slot first, and the id
        // map, when present, records the slot. A second object with the same index replaces the
        // first.
        int classLoaderIndex = classLoaderObject.getIndex();
        classLoaderMapping.resize(classLoaderIndex+1);
        classLoaderMapping.set(classLoaderIndex,classLoaderObject);
        if (classLoaderId2IndexMapping != null) {
        	classLoaderId2IndexMapping.put(classLoaderObject.getId(), classLoaderIndex);
        }
    }
    
    @Override
	public void addClassLoaderObject(ResourceReader reader, boolean resolveClasses) throws IOException {

    	// Takes the next loader index from the counter, so loaders read in sequence get
    	// consecutive slots.
    	addClassLoaderObject(new ClassLoaderObjectImpl(reader, this, classLoaderIndexHolder.getAndIncrement(), session, resolveClasses));
    }

    @Override
    public int getNrOfClasses() {
    	return Math.max(0, classMapping.size() - INDEX_OFFSET);
    }
    
    @Override
    public ClassObjectImpl getNoClassObject() {
        return noStackClass;
    }
    
    @Override
    public ClassObject getInlinedAwayClassObject() {
    	return inlinedAwayClass;
    }
    
    @Override
    public NonArrayClassObjectImpl getJavaLangObjectClassObject() {
    	
    	assert javaLangObjectClass != null;
    	return javaLangObjectClass;
    }
    
    @Override
    public ClassObjectImpl getClassObject(int classIndex) {
        return classMapping.get(classIndex);
    }

    @Override
    public ClassObjectImpl getClassObjectById(long id) {

    	// An id of 0 that is not in the map returns null without scanning; any other miss scans
    	// the read classes and returns null when none matches.
    	Integer index = classId2IndexMapping != null ? classId2IndexMapping.get(id) : null;
    	if (index != null) {
    		return getClassObject(index);
    	} else if(id == 0) {
    		return null;
    	} else {
            for (int i = INDEX_OFFSET; i < classMapping.size(); i++) {
                if (classMapping.get(i).getId() == id) {
                    return classMapping.get(i);
                }
            }
    	}
        return null;
    }
    
    @Override
	public void addArrayClassObject(ResourceReader reader) throws IOException {

        ArrayClassObjectImpl classObject = new ArrayClassObjectImpl(reader, this, classIndexHolder.getAndIncrement());
        addClassObject(classObject);
    }

    @Override
	public void addInternalClassObject(ResourceReader reader) throws IOException {

        InternalClassObjectImpl classObject = new InternalClassObjectImpl(reader, this, classIndexHolder.getAndIncrement(), session);
        addClassObject(classObject);
    }

	/**
	 * Same slot rule as addClassLoaderObject: the object's own index picks the slot, and a later
	 * object with the same index replaces the earlier one.
	 */
	public void addClassObject(ClassObjectImpl classObject) {
		
        int classIndex = classObject.getIndex();
        classMapping.resize(classIndex+1);
        classMapping.set(classIndex,classObject);
        if (classId2IndexMapping != null) {
        	classId2IndexMapping.put(classObject.getId(), classIndex);
        }
    }
    
    @Override
	public void addNonArrayClassObject(ResourceReader reader) throws IOException {

    	NonArrayClassObjectImpl classObject = new NonArrayClassObjectImpl(reader, this, classIndexHolder.getAndIncrement());
		addClassObject(classObject);
		// Remembers the first read class named java.lang.Object that has no superclass;
		// getJavaLangObjectClassObject asserts that such a class was seen.
		if (javaLangObjectClass == null && classObject.getSuperClass() == null && classObject.getFullName().equals("java.lang.Object")) {
			javaLangObjectClass = classObject;
		}
    }

    @Override
	public void addPrimitiveClassObject(ResourceReader reader) throws IOException {

        PrimitiveClassObjectImpl classObject = new PrimitiveClassObjectImpl(reader, this, classIndexHolder.getAndIncrement());
        addClassObject(classObject);
    }
    
    @Override
    public int getNrOfMethods() {
    	return Math.max(0, methodMapping.size() - INDEX_OFFSET);
    }

    /**
     * Get the method object for a given index.
     * 
     * @param methodIndex
     *            index for requested method object.
     * @return method object for requested index.
     */
    @Override
    public MethodObjectImpl getMethodObject(int methodIndex) {
        return methodMapping.get(methodIndex);
    }
    
    @Override
    public MethodObjectImpl getNoMethodObject() {
        return noStackMethod;
    }

    @Override
    public MethodObject getInlinedAwayMethodObject() {
    	return inlinedAwayMethod;
    }

    @Override
	public MethodObjectImpl getMethodObjectById(long id) {

    	// Same lookup rule as for loaders: the map when it has the id, otherwise a scan from
    	// INDEX_OFFSET, otherwise null.
    	Integer index = methodId2IndexMapping != null ? methodId2IndexMapping.get(id) : null;
    	if (index != null) {
    		return getMethodObject(index);
    	} else {
            for (int i = INDEX_OFFSET; i < methodMapping.size(); i++) {
                if (methodMapping.get(i).getId() == id) {
                    return methodMapping.get(i);
                }
            }
    	}
        return null;
    }

    @Override
	public void addMethodObjectFromInternal(ResourceReader reader) throws IOException {

    	// The oracle is made on the first internally created method and reused for all later ones.
    	if (boundMethodOracle == null) {
    		boundMethodOracle = new JRubyBoundMethodOracleImpl(this);
    	}
    	MethodObjectImpl methodObject = MethodObjectImpl.createFromInternal(reader, boundMethodOracle, this, methodIndexHolder.getAndIncrement());
    	addMethodObject(methodObject, true);
    }

    @Override
    public void addMethodObjectFromExternal(ResourceReader reader) throws IOException {

    	MethodObjectImpl methodObject = MethodObjectImpl.createFromExternal(reader, this, session.getCapabilities(), methodIndexHolder.getAndIncrement());
    	addMethodObject(methodObject, false);
    }

	/**
	 * Stores the method at its own index and, when asked, registers a line-0 location and attaches
	 * it to the method; externally read methods skip this and get their location from
	 * readMethodLocations instead.
	 */
	private void addMethodObject(MethodObjectImpl methodObject, boolean addLocation) {
	
		int methodIndex = methodObject.getIndex();
	    methodMapping.resize(methodIndex + 1);
	    methodMapping.set(methodIndex, methodObject);
	    if (methodId2IndexMapping != null) {
	    	methodId2IndexMapping.put(methodObject.getId(), methodIndex);
	    }
	    if (addLocation) {
	    	int locationIndex = stackManager.locationAddToHashSet(methodObject.getIndex(), (char) 0);
	    	methodObject.setMethodLocation(stackManager.getLocation(locationIndex));
	    }
    }
	
	@Override
	public StackTraceManagerImpl getStackTraceManager()
	{
		return stackManager;
	}
	
	/**
	 * Reads one stack trace packet: original id, frame count, shared frame count and, when frames
	 * are shared or the reader is a ResourceReaderImpl, the id of the trace supplying the shared
	 * frames. Only the unshared frames are read, in reverse, so with 5 frames of which 2 are
	 * shared, 3 are read into slots 2, 1 and 0. A ResourceReaderImpl supplies method objects with
	 * 16-bit line numbers, any other reader int location indices.
	 */
	@Override
	public void addStackTrace(ResourceReader reader) throws IOException {

		int origStackTraceId = reader.readInt32();
		assert origStackTraceId >= 0;
		int nrOfFrames = reader.readInt32();
		assert nrOfFrames > 0 || origStackTraceId == 0;
		int nrOfSharedFrames = reader.readInt32();
		int nrOfFramesToRead = nrOfFrames - nrOfSharedFrames;
		assert nrOfFrames >= nrOfSharedFrames;
		int sharedStackTraceId = nrOfSharedFrames <= 0 && !(reader instanceof ResourceReaderImpl) ? 0 : reader.readInt32();
		
		if (reader instanceof ResourceReaderImpl)
		{
			MethodObjectImpl[] methods = new MethodObjectImpl[nrOfFramesToRead];
			int[] lineNrs = new int[nrOfFramesToRead];
			for (int i = nrOfFramesToRead - 1; i >= 0; i--)
			{
				methods[i] = (MethodObjectImpl) reader.readMethodObject(); 
				lineNrs[i] = reader.readUint16();
			}
			
			stackManager.addStackTrace(sharedStackTraceId, origStackTraceId, nrOfSharedFrames, methods, lineNrs);
		}
		else
		{
			int[] locations = new int[nrOfFramesToRead];
			for (int i = nrOfFramesToRead - 1; i >= 0; i--)
			{
				locations[i] = reader.readInt32(); 
			}
			
			stackManager.addIndexedStackTrace(sharedStackTraceId, origStackTraceId, nrOfSharedFrames, locations);
		}
	}
	
	@Override
	public int getStackTraceIndexOfOriginalId(int originalId)
	{
		return stackManager.getIndexForId(originalId);
	}
	
	@Override
    public MethodParameterDefinitions getParameterDefinitions() {
    	
    	return parameterDefinitions;
    }
    @Override
    public int getNrOfAnnotationKeys() {
        // Counts slots, including empty ones between defined keys.
        return annotationKeys != null ? annotationKeys.length : 0;
    }
    
    @Override
    public UTF8String getAnnotationKey(int slot) {
        if (annotationKeys != null && slot < annotationKeys.length) {
            return annotationKeys[slot];
        }
        return null;
    }
    
    @Override
    public UTF8String getAnnotationDescription(int slot) {
        if (annotationDescriptions != null && slot < annotationDescriptions.length) {
            return annotationDescriptions[slot];
        }
        return null;
    }

    /**
     * A missing or out-of-range slot gets a placeholder stored through setThreadInfo, which grows
     * the array, so later calls for the same index return that same placeholder until a real entry
     * replaces it.
     */
    @Override
	public synchronized ThreadInfoImpl getThreadInfo(char index) {
    	
    	ThreadInfoImpl result = null;
        if (index < threadInfos.length) {
            result = threadInfos[index];
        }
        if (result == null) {
        	result = createInvalidThreadInfo();
        	setThreadInfo(index, result);
        }
        return result;
    }
    
    @Override
	public synchronized long getThreadChangeCount() {
    	
    	return threadChangeCounts;
    }

    /**
     * Keeps the largest count seen, so the value never decreases.
     */
    @Override
	public synchronized void setThreadChangeCount(long changeCount) {
    	
    	threadChangeCounts = Math.max(threadChangeCounts, changeCount);
    }

    /**
     * Largest index the current array holds; it rises as setThreadInfo extends the array.
     */
    @Override
	public synchronized char getMaxIndex() {

        return (char) (threadInfos.length - 1);
    }

    private ThreadInfoImpl createInvalidThreadInfo() {

        UTF8String emptyStr = UTF8Creator.create("");
        ThreadAnnotationImpl[] annotations = new ThreadAnnotationImpl[5];
        for (int i = 0; i < annotations.length; i++) {
            annotations[i] = new ThreadAnnotationImpl(i, emptyStr, this);
        }
        return ThreadInfoImpl.createNew('\uffff', -1, emptyStr, annotations, 1);
    }
    
    /**
     * Grows the array to at least index + 1, or to double its length when that is larger, capped
     * at 65536 slots for the char index range; with 512 slots and index 700 the new length is
     * 1024. The TBS CPU time of the replaced entry carries over when that entry was a placeholder
     * or has the same thread id.
     */
    @Override
	public synchronized void setThreadInfo(int index, ThreadInfoImpl newInfo) {
    	
        if (index >= threadInfos.length) {
            int length = Math.min(Math.max(index+1, 2*threadInfos.length), 65536); // char max... 
            ThreadInfoImpl[] newThreadInfos = new ThreadInfoImpl[length];
            System.arraycopy(threadInfos, 0, newThreadInfos, 0, threadInfos.length);
            threadInfos = newThreadInfos;
        }
        if (threadInfos[index] != null) {
            ThreadInfoImpl oldThreadInfo = threadInfos[index];
            //If the index was invalid before, or the thread id is unchanged, preserve the old values 
            if (oldThreadInfo.getIndex() == '\uffff' || oldThreadInfo.getThreadId() == newInfo.getThreadId()) {
                newInfo.setTbsCpuTime(oldThreadInfo.getTbsCpuTime());
            }
        }
        threadInfos[index] = newInfo;
	}
	
    @Override
	public void addThreadAnnotationKey(ResourceReader reader) throws IOException {
		
		// Slots may arrive out of order and beyond the current size; both arrays grow to slot + 1
		// together so they stay parallel, and a repeated slot overwrites the earlier key and
		// description.
		int slot = reader.readInt16();
        UTF8String key = intern(reader.readUTF());
        UTF8String description = intern(reader.readUTF());
        if (slot >= annotationKeys.length) {
            UTF8String[] newAnnotationKeys = new UTF8String[slot+1];
            UTF8String[] newAnnotationDescriptions = new UTF8String[slot+1];
            for (int i = 0; i < annotationKeys.length; i++) {
                newAnnotationKeys[i] = annotationKeys[i];
                newAnnotationDescriptions[i] = annotationDescriptions[i];
            }
            annotationKeys = newAnnotationKeys;
            annotationDescriptions = newAnnotationDescriptions;            
        }
        annotationKeys[slot] = key;
        annotationDescriptions[slot] = description;        
	}
	
    @Override
    public HashSet<UTF8String> getAllPackages() {
    	
    	// One entry per distinct package name of the read classes; the synthetic classes below
    	// INDEX_OFFSET are not included.
    	HashSet<UTF8String> result = new HashSet<UTF8String>();
        for (int i = INDEX_OFFSET; i < classMapping.size(); i++) {
        	result.add(classMapping.get(i).getPackageNameUTF());
        }
    	return result;
    }

    @Override
	public String[] getMatchingPackagePrefixes(String prefix) {
    	// Collects distinct package names that start with the prefix; an empty prefix returns
    	// every package name, including the empty one when some class has it.
    	HashSet<String> prefixes = new HashSet<String>();
        for (int i = INDEX_OFFSET; i < classMapping.size(); i++) {
        	String name = classMapping.get(i).getPackageName();
        	if (name.startsWith(prefix)) {
        		prefixes.add(name);
        	}
        }
        return prefixes.toArray(new String[prefixes.size()]);
	}

    /**
     * Compares the prefix with the class name without its package; results are distinct objects in
     * no fixed order.
     */
    @Override
	public ClassObject[] getMatchingClassNames(String prefix) {
    	HashSet<ClassObjectImpl> matches = new HashSet<ClassObjectImpl>();
        for (int i = INDEX_OFFSET; i < classMapping.size(); i++) {
        	ClassObjectImpl current = classMapping.get(i);
        	String name = current.getName();
        	if (name.startsWith(prefix)) {
        		matches.add(current);
        	}
        }
        return matches.toArray(new ClassObjectImpl[matches.size()]);
    }
    
    /**
     * Matches the prefix against package plus name: for a class in java.util, "java.util.Ha"
     * passes because the prefix starts with the package, the next char is a dot, and the rest "Ha"
     * starts the class name. A prefix shorter than the package, such as "java.ut", never matches;
     * classes with an empty package are matched on the name alone.
     */
    @Override
	public ClassObjectImpl[] getMatchingFullClassNames(String prefix) {
    	HashSet<ClassObjectImpl> matches = new HashSet<ClassObjectImpl>();
        for (int i = INDEX_OFFSET; i < classMapping.size(); i++) {
        	ClassObjectImpl current = classMapping.get(i);
        	String packageName = current.getPackageName();
        	if (packageName.length() == 0) {
            	String name = current.getName();
            	if (name.startsWith(prefix)) {
            		matches.add(current);
            	}
        	} else if (prefix.startsWith(packageName)) {
        		int packageLen = packageName.length();
        		if (prefix.length() >= packageLen + 1 && prefix.charAt(packageLen) == '.') {
                	String name = current.getName();
                	if (name.startsWith(prefix.substring(packageLen + 1))) {
                		matches.add(current);
                	}
        		}
        	}
        }
        return matches.toArray(new ClassObjectImpl[matches.size()]);
	}

    /**
     * Matches against name(signature) while holding the lock on methodMapping.
     */
    @Override
	public MethodObject[] getMatchingFullMethodNames(String prefix) {
		HashSet<MethodObject> result = new HashSet<MethodObject>();
        synchronized(methodMapping) {
            for (int i = INDEX_OFFSET; i < methodMapping.size(); i++) {

            	MethodObjectImpl method = methodMapping.get(i);
            	String name = method.getName() + "(" + method.getSignature() + ")";
            	if (name.startsWith(prefix)) {
            		result.add(method);
            	}
            }
        }
        return result.toArray(new MethodObject[result.size()]);
	}

    /**
     * Splits the prefix at its last dot before any '(' into a simple class name and a method
     * prefix; without '(' exactly one dot is accepted. For "Foo.bar(I" the class must be named
     * "Foo" and the method text start with "bar(I"; only methods of non-array classes count, and
     * the class part is interned, so each query adds it to the string table.
     */
    @Override
    public MethodObject[] getMatchingClassAndMethodNames(String prefix) {
		HashSet<MethodObject> result = new HashSet<MethodObject>();
		int lastDot;
		if (prefix.indexOf('(') == -1) {
			lastDot = prefix.lastIndexOf('.');
			if (prefix.indexOf('.') != lastDot) {
				return new MethodObject[0];
			}
		} else {
			lastDot = prefix.lastIndexOf('.', prefix.indexOf('('));
		}
		if (lastDot == -1) {
		    return new MethodObject[0];
		}
		String methodPrefix = prefix.substring(lastDot + 1);		
		String classNameToMatch = prefix.substring(0, lastDot);
		UTF8String internedClassName = intern(classNameToMatch);
        synchronized(methodMapping) {
            for (int i = INDEX_OFFSET; i < methodMapping.size(); i++) {
            	MethodObjectImpl method = methodMapping.get(i);
            	ClassObjectImpl clazz = method.getMethodClass();
            	if (!(clazz instanceof NonArrayClassObjectImpl)) {
            		continue;
            	}
            	if (clazz.getNameUTF().equals(internedClassName)) {
            		String name = method.getName() + "(" + method.getSignature() + ")";
            		if (name.startsWith(methodPrefix)) {
            			result.add(method);
            		}
            	}
            }
        }
    	return result.toArray(new MethodObject[result.size()]);
    }

    /**
     * Like getMatchingClassAndMethodNames but takes a package-qualified class: for
     * "java.util.HashMap.put(" the method prefix is "put(", the class "HashMap" and the package
     * "java.util", and both must equal the class's interned names. Without a dot before the class
     * name the package is the empty string, so only default-package classes match.
     */
    @Override
    public MethodObject[] getMatchingFullClassAndMethodNames(String prefix) {
		HashSet<MethodObject> result = new HashSet<MethodObject>();
		int lastDot;
		if (prefix.indexOf('(') == -1) {
			lastDot = prefix.lastIndexOf('.');
		} else {
			lastDot = prefix.lastIndexOf('.', prefix.indexOf('('));
		}
		if (lastDot == -1) {
		    return new MethodObject[0];
		}
		String methodPrefix = prefix.substring(lastDot + 1);		
		String fullClassName = prefix.substring(0, lastDot);
		int classDot = fullClassName.lastIndexOf('.');
		String classNameToMatch = fullClassName.substring(classDot + 1);	
		String packageNameToMatch;
		if (classDot == -1) {
		    packageNameToMatch = "";
		} else {
		    packageNameToMatch = prefix.substring(0, classDot);
		}
		UTF8String internedClassName = intern(classNameToMatch);
		UTF8String internedPackageName = intern(packageNameToMatch);
        synchronized(methodMapping) {
            for (int i = INDEX_OFFSET; i < methodMapping.size(); i++) {
            	MethodObjectImpl method = methodMapping.get(i);
            	ClassObjectImpl clazz = method.getMethodClass();
            	if (!(clazz instanceof NonArrayClassObjectImpl)) {
            		continue;
            	}
            	if (clazz.getPackageNameUTF().equals(internedPackageName) &&
                	clazz.getNameUTF().equals(internedClassName)) {
            		String name = method.getName() + "(" + method.getSignature() + ")";
            		if (name.startsWith(methodPrefix)) {
            			result.add(method);
            		}
            	}
            }
        }
    	return result.toArray(new MethodObject[result.size()]);
    }

	/**
	 * Unlike the other prefix queries this keeps duplicates, one entry per matching loader, in
	 * slot order.
	 */
	@Override
	public String[] getMatchingLoaderNamePrefixes(String prefix) {
		ArrayList<String> result = new ArrayList<String>();
        for (int i = INDEX_OFFSET; i < classLoaderMapping.size(); i++) {
        	ClassLoaderObjectImpl loader = classLoaderMapping.get(i);
        	String name = loader.getName();
        	if (name.startsWith(prefix)) {
        		result.add(name);
        	}
        }
    	return result.toArray(new String[result.size()]);
	}

	/**
	 * Drops the id-to-index maps, so every later id lookup, including for objects added
	 * afterwards, uses the linear scan.
	 */
	@Override
	public void notifyFinished() {
		classLoaderId2IndexMapping = null;
		classId2IndexMapping = null;
		methodId2IndexMapping = null;
		stackManager.notifyStackTracesFinished();
	}
	
	/**
	 * Emits the tables in the order the stream-reading constructor consumes them: optional initial
	 * board, system info or a placeholder packet of type 1, loaders, classes, methods, stack data,
	 * annotation and parameter definitions, optional GC values, then host and service names. A
	 * reporter returning false from reportNext stops the output at once, leaving the remaining
	 * sections unwritten.
	 */
	@Override
	public void write(PacketResourceWriter writer, ProgressReporter reporter) throws IOException {
        MonitoringBoardInitialEventImpl board = session.getInitialMonitoringBoard();
        if (board != null) {
			board.write(writer);        	
        }
		SystemInfoImpl systemInfo = session.getSystemInfo();
        if (systemInfo != null) {
			systemInfo.write(writer);
        } else {
			// The placeholder keeps one packet at this position, which the reader always consumes
			// before the class loaders.
			writer.initializePacket((short) 1);
			writer.finalizePacket();        	
        }
		for (int i = INDEX_OFFSET; i < classLoaderMapping.size(); i++) {
            ClassLoaderObjectImpl current = classLoaderMapping.get(i);
            current.write(writer);
			if (reporter != null && !reporter.reportNext()) {
				return;
			}
		}
        for (int i = INDEX_OFFSET; i < classMapping.size(); i++) {
			ClassObjectImpl current = classMapping.get(i);
			current.write(writer);
			if (reporter != null && !reporter.reportNext()) {
				return;
			}
		}
        for (int i = INDEX_OFFSET; i < methodMapping.size(); i++) {

            MethodObjectImpl current = methodMapping.get(i);
            current.write(writer);
			if (reporter != null && !reporter.reportNext()) {
				return;
			}
        }
		stackManager.write(writer, reporter);
		writeAnnotationDefinitions(writer);
		writeParameterDefinitions(writer);
        if (gcHistoryInitialValues != null) {
        	gcHistoryInitialValues.write(writer);
        }
		hostManager.write(writer, reporter);
		serviceManager.write(writer, reporter);
	}

	/**
	 * Writes the state the map tables do not hold: known threads, files and zip entries still
	 * open, socket events per descriptor, and, when a board has been tracked, its current content
	 * as a diff to the initial board. That last step needs the session's initial board to be set
	 * whenever lastBoardEvent is.
	 */
	@Override
	public void writeThreadInfo(PacketResourceWriter writer) throws IOException {
        for (int i = 0; i < threadInfos.length; i++) {
            if (threadInfos[i] != null) {
				threadInfos[i].write(writer);
            }
        }
        for (int i = 0; i < fd2OpenEvent.size(); i++) {
        	if (fd2OpenEvent.get(i) != null) {
        		fd2OpenEvent.get(i).write(writer);
        	}
        }
        for (ZipFileOpenEventImpl event : zipKey2OpenEvents.values()) {
        	event.write(writer);
        }
        for (int i = 0; i < fd2SocketEvents.size(); i++) {
        	if (fd2SocketEvents.get(i) != null) {
        		List<ProfilingPacketImpl> list = fd2SocketEvents.get(i);
        		for (int j = 0; j < list.size(); j++) {
        			list.get(j).write(writer);
        		}
        	}
        }
        if (lastBoardEvent != null) {
        	byte[] initial = session.getInitialMonitoringBoard().getContent();
        	new MonitoringBoardDiffToInitialEventImpl(lastBoardEvent.getTimeStamp(), lastBoard, initial).write(writer);
        }
	}
	
    /**
     * Read loaders are not asked to resolve their classes here; the fixup loop in the constructor
     * runs once the classes exist.
     */
    private void readClassLoaders(int nrOfClassLoaders, PacketResourceReader reader, ProgressReporter progressReporter) throws IOException {
        for (int i = 0; i < nrOfClassLoaders; i++) {
        	boolean hasNext = reader.nextPacket();
        	assert hasNext;
        	addClassLoaderObject(reader, false);
        	if (progressReporter != null) {
        		progressReporter.reportNext();
        	}
        }
    }

    private void readClasses(int nrOfClasses, PacketResourceReader reader, ProgressReporter progressReporter) throws IOException {

    	for (int i = 0; i < nrOfClasses; i++) {
        	// The type is peeked before the packet is consumed and picks the class kind; for any
        	// other type the packet is consumed and reported but no class is added.
        	int type = reader.nextPacketType();
        	boolean hasNext = reader.nextPacket();
        	assert hasNext;
        	switch (type) {
        	case 400:
    			addNonArrayClassObject(reader);
        		break;
        	case 401:
    			addArrayClassObject(reader);
        		break;
        	case 402:
        		addPrimitiveClassObject(reader);
        		break;
        	case 403:
        		addInternalClassObject(reader);
        	}
        	if (progressReporter != null) {
        		progressReporter.reportNext();
        	}
        }
    }
    
    /**
     * Every method here is read as external, so none gets a location until readMethodLocations
     * runs.
     */
    private void readMethods(int nrOfMethods,PacketResourceReader reader, ProgressReporter progressReporter) throws IOException {

    	for (int i = 0; i < nrOfMethods; i++) {
        	boolean hasNext = reader.nextPacket();
        	assert hasNext;
        	addMethodObjectFromExternal(reader);
        	if (progressReporter != null) {
        		progressReporter.reportNext();
        	}
        }
    }
    
    /**
     * A single packet holds the location count followed by pairs of method index and 16-bit line
     * number; each pair is added to the stack manager, and a line-0 location also becomes its
     * method's own location.
     */
    private void readMethodLocations(PacketResourceReader reader, ProgressReporter progressReporter) throws IOException {

    	//Methodlocations
    	boolean hasNext = reader.nextPacket();
    	assert hasNext;
    	int nrLocations = reader.readInt32();
    	for (int i = 0; i < nrLocations; i++) {
    		int methodIndex = reader.readInt32();
    		char lineNr = reader.readUint16();
    		int locationIndex = stackManager.locationAddToHashSet(methodIndex, lineNr);
    		if (lineNr == 0) {
        		MethodObjectImpl methodObject = methodMapping.get(methodIndex);
        		methodObject.setMethodLocation(stackManager.getLocation(locationIndex));
    		}
    	}
    }

    /**
     * Each trace occupies one packet and goes through addStackTrace, the same path used for live
     * data.
     */
    private void readStackTraces(int nrOfStackTraces, PacketResourceReader reader, ProgressReporter progressReporter) throws IOException {

    	for (int i = 0; i < nrOfStackTraces; i++) {
        	boolean hasNext = reader.nextPacket();
        	assert hasNext;
        	addStackTrace(reader);
        	if (progressReporter != null) {
        		progressReporter.reportNext();
        	}
        }
    }

    /**
     * Each key packet goes through addThreadAnnotationKey, which grows the arrays sized from the
     * metadata if a slot lies beyond them.
     */
    private void readAnnotationDefinitions(int nrOfAnnotationDefinitions, PacketResourceReader reader) throws IOException {

    	for (int i = 0; i < nrOfAnnotationDefinitions; i++) {
        	boolean hasNext = reader.nextPacket();
        	assert hasNext;
        	addThreadAnnotationKey(reader);
        }
    }

    /**
     * Specs come first and are added as one batch, then definition sets, each stored at its
     * position i and read against the specs already added.
     */
    private void readMethodParameterInfo(int nrOfSpecs, int nrOfDefinitionSets, PacketResourceReader reader) throws IOException {

    	List<MethodParameterSpecImpl> specs = new ArrayList<MethodParameterSpecImpl>(nrOfSpecs);
    	for (int i = 0; i < nrOfSpecs; i++) {
        	boolean hasNext = reader.nextPacket();
        	assert hasNext;
        	specs.add(MethodParameterSpecImpl.read(reader));
        }
        parameterDefinitions.addSpecs(specs);
    	for (int i = 0; i < nrOfDefinitionSets; i++) {
        	boolean hasNext = reader.nextPacket();
        	assert hasNext;
        	parameterDefinitions.addDefinition(i, MethodParametersDefinition.read(reader, parameterDefinitions));
        }
    }

	@Override
	public int getNrOfInternedStrings() {

		return stringTable.size();
	}

	/**
	 * Empty strings map to the one shared empty instance; others are converted with
	 * UTF8Util.modifiedUTF8 and then interned as bytes.
	 */
	@Override
	public InternedUTF8StringImpl intern(String string) {
		
		if (string.length() == 0) {
			return emptyString;
		}
		return intern(UTF8Util.modifiedUTF8(string));
	}

	@Override
	public InternedUTF8StringImpl intern(byte[] utfString) {
		
		if (utfString.length == 0) {
			return emptyString;
		}
		return stringTable.intern(new InternedUTF8StringImpl(utfString));
	}

	/**
	 * Already-interned instances are returned as they are, with no table lookup; others are
	 * wrapped from their bytes and interned.
	 */
	@Override
	public InternedUTF8StringImpl intern(UTF8String utfString) {
	
		if (utfString instanceof InternedUTF8StringImpl) {
			return (InternedUTF8StringImpl) utfString;
		}
		return stringTable.intern(new InternedUTF8StringImpl(utfString.getBytes()));
	}
	
	/**
	 * Unlike intern, makes a new string that is not in the table for non-empty data; the empty
	 * case still returns the shared interned empty string.
	 */
	@Override
	public UTF8String create(byte[] data) {

		if (data.length == 0) {
			return emptyString;
		}
		return new UTF8StringImpl(data);
	}

	@Override
	public UTF8String create(String string) {
		
		if (string.length() == 0) {
			return emptyString;
		}
		return new UTF8StringImpl(UTF8Util.modifiedUTF8(string));
	}

	@Override
	public UTF8String getEmptyString() {

		return emptyString;
	}
	
	/**
	 * Interns the marker name on each call, so callers get the table's instance for it.
	 */
	@Override
	public InternedUTF8StringImpl getInlinedAway() {
		return intern("<inlined away>");
	}
	
	@Override
	public InternedUTF8StringImpl getNoStack() {
		return intern("<no stack>");
	}

	@Override
	public UTF8String getDefaultPackage() {

		return intern("");
	}

	@Override
	public UTF8String getRootPackage() {

		return intern("<root>");
	}

	@Override
	public int getNrOfEntryEventTimes() {

		return nrOfEntryEventTimes;
	}

	@Override
	public void setNrOfEntryEventTimes(int nr) {

		nrOfEntryEventTimes = nr;
	}

	/**
	 * Records how many specs and definitions existed before this batch so that ids read later are
	 * shifted past them; with 3 definitions already present, a definition read with id 0 is given
	 * index 3.
	 */
	@Override
	public void addMethodParameterSpecifications(List<MethodParameterSpecImpl> specs) {

		specOffset = parameterDefinitions.getNrOfSpecs();
		parameterDefinitions.addSpecs(specs);
		definitionIndexOffset = parameterDefinitions.getNrOfDefinitions();		
	}

	@Override
    public int getDefinitionIndex(int index) {
    	
    	return index + definitionIndexOffset;
    }
	
	/**
	 * Reads the stream-local id and builds the event with the shifted index, the spec offset and
	 * parameterDefinitions; this method stores nothing itself.
	 */
	@Override
	public void addMethodParameterDefinition(ResourceReader reader) throws IOException {

		int id = reader.readInt32();
    	
    	int index = id + definitionIndexOffset;
    	new MethodParameterDefinitionEventImpl(index, specOffset, reader, parameterDefinitions);		
	}

	@Override
	public int getSpecificationOffset() {

		return specOffset;
	}

	/**
	 * Writes one packet per filled slot with the slot number, key and description; slots without a
	 * key are skipped.
	 */
	private void writeAnnotationDefinitions(PacketResourceWriter writer) throws IOException {

        for (int i = 0; i < annotationKeys.length; i++) {
        	if (annotationKeys[i] != null) {
        		writer.initializePacket((short) 410);
        		writer.writeInt16((short) i);
        		writer.writeUTF(annotationKeys[i]);
        		if (annotationDescriptions[i] == null) {
        			writer.writeUTF(intern(""));
        		} else {
        			writer.writeUTF(annotationDescriptions[i]);        			
        		}
        		writer.finalizePacket();
        	}
        }
	}

	private void writeParameterDefinitions(PacketResourceWriter writer) throws IOException {

		parameterDefinitions.write(writer);
	}

	/**
	 * Replaces any earlier values; write emits whatever is held at that point.
	 */
	@Override
	public void addGCHistoryInitialValues(ResourceReader reader) throws IOException {

		gcHistoryInitialValues = new GCHistoryInitialValuesImpl(reader);
	}

	@Override
	public GCHistoryInitialValues getGcHistoryInitialValues() {

		return gcHistoryInitialValues;
	}
	
	/**
	 * Only classes of the bootstrap loader qualify; name, signature and return type are compared
	 * first, then class and package. For example Thread.annotationsCleared in java.lang with an
	 * empty signature and void return matches the third group.
	 */
	@Override
	public boolean isProfilingMethod(NonArrayClassObject clazz, UTF8String name, UTF8String signature, UTF8String returnType) {

		if (!clazz.getClassLoader().isBootstrapClassLoader()) {
			return false;
		}
		for (int i = 0; i < profilingMethodSpecs.length; i+= 5) {
			if (name.equals(profilingMethodSpecs[i + 2]) &&
				signature.equals(profilingMethodSpecs[i + 3]) &&
				returnType.equals(profilingMethodSpecs[i + 4])) {
				if (clazz.getNameUTF().equals(profilingMethodSpecs[i + 1]) &&
					clazz.getPackageNameUTF().equals(profilingMethodSpecs[i]))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The strings are interned so isProfilingMethod can compare them with the interned names of
	 * classes and methods.
	 */
	private UTF8StringImpl[] getProfilingMethods() {

		return new UTF8StringImpl[] {
				intern("java.lang"), intern("Thread"), intern("notifyThreadNameChanged0"), intern(""), intern("void"),
				intern("java.lang"), intern("Thread"), intern("annotationChanged"), intern("int,java.lang.String"), intern("void"),
				intern("java.lang"), intern("Thread"), intern("annotationsCleared"), intern(""), intern("void") };
	}

	@Override
	public long getLastTbsTimeStamp() {

		return lastTbsTimeStamp;
	}

	@Override
	public void setLastTbsTimeStamp(long timeStamp) {
		lastTbsTimeStamp = timeStamp;
	}

	//in nanosecond
	@Override
	public long getAverageTbsSampleDiff() {
		
		// Integer mean of the recorded gaps: diffs 10, 20 and -5 give 30 / 3 = 10, since a
		// non-positive diff counts as a sample but adds no time.
		if (tbsSampleCount > 0) {
			return tbsElapsedTime / tbsSampleCount;
		} else {
			//Default to 10ms
			return 10000000;
		}
	}

	@Override
	public void resetAverageTbsSampleDiff() {

		tbsElapsedTime = 0;
		tbsSampleCount = 0;
	}

	@Override
	public void updateAverageTbsSampleDiff(long diff) {
		
		// The sample is counted even when diff is zero or negative, which lowers the average
		// rather than skipping the sample.
		tbsSampleCount++;
		if (diff > 0) {
			tbsElapsedTime += diff;
		}
	}

	@Override
	public void addFileOpenEvent(FileOpenEventImpl openEvent) {
		
		// The descriptor is narrowed to int and the list is padded with nulls up to it; a later
		// event on the same descriptor replaces the earlier one.
		int fd = (int) openEvent.getFd();
		while (fd >= fd2OpenEvent.size()) {
			fd2OpenEvent.add(null);
		}
		fd2OpenEvent.set(fd, openEvent);
	}

	@Override
	public void addZipFileOpenEvent(ZipFileOpenEventImpl zipOpenEvent) {

		// Each fd and index pair is expected to be open only once at a time; a repeat replaces the
		// old event and trips the assert when assertions are on.
		ZipKey key = new ZipKey(zipOpenEvent.getFd(), zipOpenEvent.getIndex());
		ZipFileOpenEventImpl old = zipKey2OpenEvents.put(key, zipOpenEvent);
		assert old == null;
	}

	@Override
	public void removeFileOpenEvent(long fd) {
		
		// Descriptors outside the list are ignored, as are slots already empty.
		if (fd < 0 || fd >= fd2OpenEvent.size()) {
			return;
		}
		fd2OpenEvent.set((int) fd, null);
	}

	@Override
	public void removeZipFileOpenEvent(long fd, int index) {

		// Removing an absent key has no effect.
		ZipKey key = new ZipKey(fd, index);
		zipKey2OpenEvents.remove(key);
	}
	
	/**
	 * Value key for the zip event map, equal when both fd and index match; the hash casts fd to
	 * int before the XOR, so only its low 32 bits take part.
	 */
	private class ZipKey {
		
		public final long fd;
		public final int index;
		
		public ZipKey(long fd, int index) {
			this.fd = fd;
			this.index = index;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (!(obj instanceof ZipKey)) {
				return false;
			}
			ZipKey other = (ZipKey) obj;
			return other.index == index && other.fd == fd;
		}
		
		@Override
		public int hashCode() {
			return (int) fd ^ index;
		}
	}

	/**
	 * Empties the descriptor list entirely instead of nulling slots, so the next addFileOpenEvent
	 * pads it again from size 0.
	 */
	@Override
	public void clearFileOpenEvents() {

		zipKey2OpenEvents.clear();
		fd2OpenEvent.clear();
	}

	/**
	 * Ids start at 1 and are shared by files and zip entries.
	 */
	@Override
	public long createUniqueFileId() {
		return ++currentUniqueFileId;
	}

	/**
	 * Returns the id of the event open on that descriptor, else a fresh id that is not recorded,
	 * so two calls for an unknown descriptor give two different ids.
	 */
	@Override
	public long getUniqueFileId(long fd) {
		
		if (fd < 0 || fd >= fd2OpenEvent.size()) {
			return createUniqueFileId();
		}
		FileOpenEventImpl openEvent = fd2OpenEvent.get((int) fd);
		return openEvent == null ? createUniqueFileId() : openEvent.getId();
	}

	/**
	 * Negative descriptors and unknown pairs get a fresh, unrecorded id, as in getUniqueFileId.
	 */
	@Override
	public long getUniqueZipFileId(long fd, int index) {
		
		if (fd < 0) {
			return createUniqueFileId();
		}
		ZipFileOpenEventImpl openEvent = null;
		ZipKey key = new ZipKey(fd, index);
		openEvent = zipKey2OpenEvents.get(key);
		return openEvent == null ? createUniqueFileId() : openEvent.getId();
	}

	@Override
	public PackageName getInlinedAwayPackageName() {
		return inlinedAwayPackage;
	}
	
	@Override
	public PackageName getNoPackageName() {
		return noPackage;
	}

	@Override
	public PackageNameImpl getPackageName(UTF8String name, boolean includesSubPackages) {
		// 0 regular, 1 root, 2 default, 3 no stack, 4 inlined away
		byte type = 0;
		if (name.equals(getRootPackage())) {
			type = 1;
		} else if (name.equals(getDefaultPackage())) {
			type = 2;
		} else if (name.equals(getInlinedAway())) {
			type = 4;
		} else if (name.equals(getNoStack())) {
			type = 3;
		}
		return packageTable.intern(new PackageNameImpl(name, includesSubPackages, type, this));
	}

	@Override
	public PackageNameImpl getPackageName(UTF8String name, boolean includesSubPackages, byte type) {
	
		// Skips the classification and uses the caller's type as given.
		return packageTable.intern(new PackageNameImpl(name, includesSubPackages, type, this));
	}

	@Override
	public PackageName getRootPackageName() {
		return rootPackage;
	}

	@Override
	public PackageName getDefaultPackageName() {
		return defaultPackage;
	}

	@Override
	public void setNrOfHeartBeatPackets(long nrOfHeartBeatPackets) {
		this.nrOfHeartBeatPackets = nrOfHeartBeatPackets;
	}

	@Override
	public long getNrOfHeartBeatPackets() {
		return nrOfHeartBeatPackets;
	}
	
	/**
	 * An open event starts the descriptor's list afresh, so it is the list's first entry and its
	 * id names the socket.
	 */
	@Override
	public void addSocketOpenEvent(SocketOpenEvent openEvent) {
		
		addSocketEvent(openEvent.getFd(), (ProfilingPacketImpl) openEvent, true);
		assert this.fd2SocketEvents.get(openEvent.getFd()).size() == 1;
	}
	
    /**
     * Appends to the descriptor's list; when no list exists yet, the bind event becomes the first
     * entry and supplies the socket id.
     */
    @Override
	public void addSocketBindEvent(SocketBindEvent bindEvent) {
		
		addSocketEvent(bindEvent.getFd(), (ProfilingPacketImpl) bindEvent, false);
		assert this.fd2SocketEvents.get(bindEvent.getFd()).size() >= 1 || this.fd2SocketEvents.get(bindEvent.getFd()).size() <= 3;
	}
	
    /**
     * Appends to the descriptor's list; when no list exists yet, the connect event becomes the
     * first entry and supplies the socket id.
     */
    @Override
	public void addSocketConnectEvent(SocketConnectEvent connectEvent) {
		
		addSocketEvent(connectEvent.getFd(), (ProfilingPacketImpl) connectEvent, false);
		assert this.fd2SocketEvents.get(connectEvent.getFd()).size() >= 1 || this.fd2SocketEvents.get(connectEvent.getFd()).size() <= 3;
	}
	
	/**
	 * Pads the list of lists with nulls up to fd; a new list is created only for an empty slot,
	 * and with clear set any earlier events are dropped before adding.
	 */
	private void addSocketEvent(int fd, ProfilingPacketImpl event, boolean clear) {

		while (fd >= fd2SocketEvents.size()) {
			fd2SocketEvents.add(null);
		}
		List<ProfilingPacketImpl> list = fd2SocketEvents.get(fd);
		if (list == null) {
			list = new ArrayList<ProfilingPacketImpl>();
		}
		if (clear) {
			list.clear();
		}
		list.add(event);
		fd2SocketEvents.set(fd, list);
	}

	/**
	 * Out-of-range descriptors are ignored; otherwise the descriptor's list is dropped, so its
	 * next event starts a new one.
	 */
	@Override
	public void removeSocketEvents(int fd) {

		if (fd < 0 || fd >= fd2SocketEvents.size()) {
			return;
		}
		fd2SocketEvents.set(fd, null);
	}

	/**
	 * Removes all slots, so the next event pads the list again from size 0.
	 */
	@Override
	public void clearSocketEvents() {
		
		fd2SocketEvents.clear();		
	}

	/**
	 * Ids start at 1 and are counted separately from file ids.
	 */
	@Override
	public long createUniqueSocketId() {
		return ++currentUniqueSocketId;
	}

	/**
	 * The id comes from the first event kept for the descriptor; unknown, out-of-range or emptied
	 * descriptors get a fresh, unrecorded id, and a first event of any other kind throws
	 * IllegalStateException.
	 */
	@Override
	public long getUniqueSocketId(int fd) {
		
		long id;
		if (fd < 0 || fd >= fd2SocketEvents.size()) {
			return createUniqueSocketId();
		}
		List<ProfilingPacketImpl> list = fd2SocketEvents.get(fd);
		if (list == null || list.isEmpty()) {
			return createUniqueSocketId();
		}
		ProfilingPacketImpl event = list.get(0);
		
		if (event instanceof SocketOpenEvent) {
			id = ((SocketOpenEvent) event).getId();
		} else if (event instanceof SocketBindEvent) {
			id = ((SocketBindEvent) event).getId();
		} else if (event instanceof SocketConnectEvent) {
			id = ((SocketConnectEvent) event).getId();
		} else {
			throw new IllegalStateException("Unknown socket event: " + event.toString());
		}
		return id;
	}

	@Override
	public HostNameManager getHostNameManager() {
		return hostManager;
	}

	@Override
	public void addHostNameMapping(HostLookupEvent mapping) {
		// Forwards the looked-up name and address pair to the host manager shared with copies.
		hostManager.addMapping(mapping.getHostName(), mapping.getAddress());
	}

	@Override
	public NetworkServiceNameManagerImpl getNetworkServiceNameManager() {
		return serviceManager;
	}

	public void addNetworkServiceMapping(ServiceDiscoveryEvent service) {
		serviceManager.addService(service);
	}
	
	/**
	 * Zip events come first in map order, then file events in descriptor order.
	 */
	@Override
	public FileOpenEvent[] getOpenEvents() {
		List<FileOpenEvent> result = new ArrayList<FileOpenEvent>(zipKey2OpenEvents.values());
		for (FileOpenEvent event : fd2OpenEvent) {
			if (event != null) {
				result.add(event);
			}
		}
		return result.toArray(new FileOpenEvent[result.size()]);
	}

	/**
	 * Flattens all descriptor lists and sorts them by their ids; Collections.sort is stable, so
	 * events with equal ids keep their list order, and an event of any other kind makes the
	 * comparator throw IllegalArgumentException.
	 */
	@Override
	public Object[] getEvents() {
		List<Object> result = new ArrayList<Object>();
		for (List<ProfilingPacketImpl> events : fd2SocketEvents) {
			if (events != null) {
				result.addAll(events);
			}
		}
		Collections.sort(result, new Comparator<Object>() {

			private long getId(Object obj) {
				if (obj instanceof SocketOpenEvent) {
					return ((SocketOpenEvent) obj).getId();
				} else if (obj instanceof SocketBindEvent) {
					return ((SocketBindEvent) obj).getId();
				} else if (obj instanceof SocketConnectEvent) {
					return ((SocketConnectEvent) obj).getId();
				} else {
					throw new  IllegalArgumentException("Unknown class: " + obj.getClass() + ":" + obj.toString());
				}
			}
			
			@Override
			public int compare(Object o1, Object o2) {
				long id1 = getId(o1);
				long id2 = getId(o2);
				return id1 == id2 ? 0 : (id1 < id2 ? -1 : 1);
			}
		});
		return result.toArray();
	}

	/**
	 * Returns 1 on the first call; each instance, copies included, counts from 0.
	 */
	@Override
	public long getNextMptId() {
		return ++mptId;
	}

	/**
	 * Each compile id has two slots, the odd one for OSR: compile id 7 with OSR uses slot 15. When
	 * out of range the array grows by half and the call retries, so from 10 slots slot 15 needs
	 * two rounds, 10 to 15 to 22; a slot may only be overwritten when its earlier event failed, as
	 * the assert checks.
	 */
	@Override
	public synchronized void addJitCompilationEvent(JitEventMethodCompilationImpl compilationEvent) {
	
		int length = jitCompilations.length;
		int index = compilationEvent.getCompileId() << 1 | (compilationEvent.isOSR() ? 1 : 0);
		if (index >= length) {
			JitEventMethodCompilationImpl[] copy = new JitEventMethodCompilationImpl[length + (length >> 1)];
			System.arraycopy(jitCompilations, 0, copy, 0, length);
			jitCompilations = copy;
			addJitCompilationEvent(compilationEvent);
			return;
		}
		assert null == jitCompilations[index] || jitCompilations[index].compilationFailed();
		jitCompilations[index] = compilationEvent;
	}

	/**
	 * Same slot rule as addJitCompilationEvent; ids beyond the array return null instead of
	 * growing it.
	 */
	@Override
	public synchronized JitEventMethodCompilationImpl getJitCompilationEvent(int compileId, boolean isOSR) {
		int length = jitCompilations.length;
		int index = compileId << 1 | (isOSR ? 1 : 0);
		if (index >= length) {
			return null;
		}
		return jitCompilations[index];
	}
	
	/**
	 * Reports the static setting, which is the same for all instances.
	 */
	@Override
	public boolean useGlobalStringTable() {
		return useGlobalStringTable;
	}

	/**
	 * For each known thread, undoes entry stack changes first and then pops parameter entry events
	 * until the top index drops below 0.
	 */
	@Override
	public void popAllEntryEvents() {
		
		for (ThreadInfoImpl info : threadInfos) {
			if (info != null) {
				info.undoEntryStackChanges();
				while (info.getEntryEventTop() >= 0) {
					info.popMethodParameterEntryEvent();
				}
			}
		}
	}

	@Override
	public ProfilingSession getSession()
	{
		return session;
	}

	/**
	 * Clones the initial content so later in-place diffs do not change the event's own array.
	 */
	@Override
	public void setLastMonitoringBoard(MonitoringBoardInitialEventImpl event) {

		lastBoard = event.getContent().clone();
		lastBoardEvent = event;
	}

	/**
	 * Takes the event's content array as it is, without a clone, so later diffs modify that array.
	 */
	@Override
	public void setLastMonitoringBoard(MonitoringBoardDiffToInitialEventImpl event) {

		lastBoard = event.getContent();
		lastBoardEvent = event;
	}

	/**
	 * Applies the diff to the current content in place, so a board must already have been set by
	 * one of the other overloads; until then lastBoard is null.
	 */
	@Override
	public void setLastMonitoringBoard(MonitoringBoardDiffToPrevEventImpl event) {
		
		event.applyDiff(lastBoard);
		lastBoardEvent = event;
	}

	@Override
	public byte[] getLastBoardContent() {

		return lastBoard;
	}

	/**
	 * Restored from the stream metadata by the reading constructor and passed on to copies.
	 */
	public String getDefaultTimeZone() {
		return defaultTimeZone;
	}
	
	public void setDefaultTimeZone(String id) {
		defaultTimeZone = id;
	}

	public String getUserTimeZone() {
		return userTimeZone;
	}

	public void setUserTimeZone(String id) {
		userTimeZone = id;
	}

	/**
	 * Keeps only the latest timestamp given; nothing here compares it with earlier ones.
	 */
	@Override
	public void setLastConcurrentGcEnd(long timeStamp) {
		lastConcGcEndTimeStamp = timeStamp;
	}

	@Override
	public long getLastConcurrentGcEnd() {
		return lastConcGcEndTimeStamp;
	}
}
