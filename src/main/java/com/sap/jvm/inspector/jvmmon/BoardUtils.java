/*
 * Builds, checks and fills monitoring boards held as byte arrays: a fixed header, a chain of
 * attribute records starting at the attribute start offset, and a 12-byte trailer at board size
 * minus 12 that holds a checksum. createEmptyBoard and addAttribute extend that layout and finish
 * with makeBoardValid, whose result isValid later checks, while getAllAttributes walks the record
 * chain by each record's own length. For processes known through the profiling cluster control
 * area, addMissingFromControlArea decodes the native start and state blocks and hands them to
 * addMissing, which adds static and placeholder attributes through a BoardWrapper.
 * udpateFromControlArea later overwrites the synthetic dynamic ones with fresh time, memory, GC
 * and debugging figures, and getPidAndInstanceId recovers from such a board the identifier pair
 * both control-area methods take.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeGroupType;
import com.sap.jvm.inspector.board.AttributeUnitType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.cluster.natives.ProfilingClusterNatives;
import com.sap.jvm.inspector.board.BoardImpl;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.util.misc.ByteConverter;
import com.sap.jvm.util.misc.UTF8Util;
import com.sap.jvm.util.pair.IntPair;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.StringTokenizer;

public class BoardUtils {
	
	/**
	 * Staleness limit in milliseconds (120000) used by udpateFromControlArea: a board whose start
	 * time plus elapsed time lies further back than this is not updated.
	 */
	private static int CONTROL_AREA_MAX_IDLE_TIME = 2*60*1000; // 2 minutes
	
	/**
	 * When true, udpateFromControlArea skips the staleness check; set once at class load and never
	 * changed.
	 */
	private static final boolean ignoreUptimeTimeOfBoard; 
	
	static {
		// The property is read inside doPrivileged so the lookup also works under a security
		// manager; only the exact string "true" enables it, any other value or an absent property
		// leaves it false.
		final boolean[] value = new boolean[1];
		AccessController.doPrivileged(new PrivilegedAction<Object>() {

			public Object run() {
				value[0] = "true".equals(System.getProperty("com.sap.jvm.inspector.jvmmon.ignoreUptimeTimeOfBoard","false"));
				return null;
			}
			
		});
		ignoreUptimeTimeOfBoard = value[0];
	}
	
	/**
	 * Returns an 8192-byte array whose logical size is only 60 (48 header bytes plus the 12-byte
	 * trailer), so addAttribute can append records in place until the slack runs out.
	 */
	public static byte[] createEmptyBoard(int pid, long startTime) {
		byte[] board = new byte[8192];
			
		int version = 1;
		int subVersion = 1;
			
		ByteConverter.writeInt32(board, BoardImpl.MAGIC_NR_OFFSET, BoardImpl.MAGIC_NUMBER);
		ByteConverter.writeInt32(board, BoardImpl.BOARD_SIZE_OFFSET, 60);
			
		ByteConverter.writeInt32(board, BoardImpl.PID_OFFSET, pid);
		// The header time stamp is the creation time of this board, while the startTime argument
		// goes to the separate start time field below.
		ByteConverter.writeInt64(board, BoardImpl.TIME_STAMP_OFFSET, System.currentTimeMillis());
			
		ByteConverter.writeInt32(board, BoardImpl.MAJOR_VERSION_OFFSET, version);
		ByteConverter.writeInt32(board, BoardImpl.MINOR_VERSION_OFFSET, subVersion);
		
		ByteConverter.writeInt32(board, BoardImpl.ATTRIBUTE_COUNT_OFFSET, 0); // Nr. Of Attributes
		
		ByteConverter.writeInt32(board, BoardImpl.UPDATE_TIME_OFFSET, 1000); // Ticks per Second.
		
		// Attributes start at 48, directly after the header; with no attributes the trailer also
		// sits at 48 (60 - 12).
		ByteConverter.writeInt32(board, BoardImpl.ATTRIBUTE_START_OFFSET, 48);
		ByteConverter.writeInt64(board, BoardImpl.START_TIME_STAMP_OFFSET, startTime);
		
		// Version 1.1 selects the CRC branch, so this writes the XOR checksum of bytes 0..47 into
		// the trailer.
		makeBoardValid(board);
		
		return board;
	}

	/**
	 * Each attribute is added only if absent, so calling this again on a filled board changes
	 * nothing already there; the dynamic entries get placeholder values that udpateFromControlArea
	 * overwrites later.
	 */
	public static void addMissing(BoardWrapper board, long startupTime, int pid, boolean withBoard, int systemNr, int vmIndex, String vmVersion, String workingDir, String[] vmFlags, String[] vmArgs, String[] javaArgsArray, String mainClass, String vmTag, String javaArgs, String jarFilename) throws MonitorBoardFormatException {
		// A board without attributes was never written by the VM itself, so its start time is
		// taken from the process creation time (scaled by 1000) and the board is marked as built
		// from the control area.
		if (!board.hasAttributes()) {
			long startTime = InspectorNatives.getCreationTimeOfProcess(pid)*1000L;
		
			board.setStartTime(startTime);
			
			board.addIfMissing("CREATED_FROM_CONTROL_AREA", AttributeGroupType.TYPE_MISC, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, true);
		}
		 
		if (withBoard) {
			board.addIfMissing("WILL_HAVE_MONITORING_BAORD", AttributeGroupType.TYPE_MISC, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, withBoard);
		}
		
		// The host name lookup is only done when needed; a failed lookup stores "NOT_AVAILABLE"
		// instead of failing.
		if (!board.hasAttribute("HOSTNAME")) {
			String hostname;

			try {
				hostname = InetAddress.getLocalHost().getHostName();
			} catch (UnknownHostException e) {
				hostname = "NOT_AVAILABLE";
			}
			board.addIfMissing("HOSTNAME", AttributeGroupType.TYPE_PROCESSINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, hostname);			
		}
		
		// Numbered lists are added as a whole or not at all: presence of the first entry (index 0)
		// is taken to mean the list exists. Example: args {"a","b"} give JAVA_ARGUMENT0="a" and
		// JAVA_ARGUMENT1="b".
		if (javaArgsArray.length > 0 && !board.hasAttribute("JAVA_ARGUMENT0")) {
			for(int i=0; i < javaArgsArray.length; i++) {
				board.addIfMissing("JAVA_ARGUMENT"+i, AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, javaArgsArray[i]);
			}
		}

		if (vmFlags.length > 0 && !board.hasAttribute("JVM_FLAG0")) {
			for(int i=0; i < vmFlags.length; i++) {
				board.addIfMissing("JVM_FLAG"+i, AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, vmFlags[i]);
			}
		}

		if (vmArgs.length > 0 && !board.hasAttribute("JVM_ARGUMENT0")) {
			for(int i=0; i < vmArgs.length; i++) {
				board.addIfMissing("JVM_ARGUMENT"+i, AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, vmArgs[i]);
			}
		}		
			
		if (jarFilename != null) {
			board.addIfMissing("JAR_FILE_NAME", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, jarFilename);
		}

		// The Java type of each default (int, short, long, boolean, String) picks the addIfMissing
		// overload; udpateFromControlArea writes the same names with matching setters, e.g.
		// setShort for DEBUGGING_MODE and setLong for the CPU times, so keep both in step.
		board.addIfMissing("PID", AttributeGroupType.TYPE_PROCESSINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, pid);
		board.addIfMissing("USER_NAME", AttributeGroupType.TYPE_PROCESSINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, "NOT_AVAILABLE");
		board.addIfMissing("PARENT_PID", AttributeGroupType.TYPE_PROCESSINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, 0);
		board.addIfMissing("CPU_NUM_CORES", AttributeGroupType.TYPE_PROCESSINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NUMBER, (short)InspectorNatives.getCpuCount());
		board.addIfMissing("WORKINGDIR", AttributeGroupType.TYPE_PROCESSINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, workingDir);
		board.addIfMissing("EXECUTABLE", AttributeGroupType.TYPE_PROCESSINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, "NOT AVAILABLE");
		
		board.addIfMissing("JVM_TAG", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, vmTag);
		board.addIfMissing("JAVA_MAINCLASS", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, mainClass == null ? "" : mainClass);
		board.addIfMissing("JAVA_ARGUMENTS", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, javaArgs);
		board.addIfMissing("VM_VERSION_STRING", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, vmVersion);
		board.addIfMissing("SAP_SYSTEM", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, systemNr);
		board.addIfMissing("JVM_INDEX", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, vmIndex);

		board.addIfMissing("DEBUGGING_ON_DEMAND_ENABLED", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NONE, false);
		board.addIfMissing("DEBUGGING_ACCESSIBILITY_ONLY_LOCAL", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NONE, false);

		board.addIfMissing("DEBUGGING_PORT", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NONE, -1);
		board.addIfMissing("DEBUGGING_DEFAULT_PORT_FROM", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NONE, -1);
		board.addIfMissing("DEBUGGING_DEFAULT_PORT_TO", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NONE, -1);
		board.addIfMissing("DEBUGGING_MODE", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_DEBUGGINGMODE, (short)0);
		board.addIfMissing("DEBUGGING_STATE", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_DEBUGGINGMODE, 0);
		// DEBUGGING_CLIENT gets a maximum length of 128 so later setString calls have room for a
		// client name longer than the empty default.
		board.addIfMissing("DEBUGGING_CLIENT", 128, AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, "");

		// -1 marks CPU and elapsed times not yet read; GC and memory counters start at 0.
		board.addIfMissing("SYS_CPU_TIME", AttributeGroupType.TYPE_PROCESSINFO, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_MICROSECOND, -1L);
		board.addIfMissing("USER_CPU_TIME", AttributeGroupType.TYPE_PROCESSINFO, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_MICROSECOND, -1L);
		board.addIfMissing("ELAPSED_TIME", AttributeGroupType.TYPE_PROCESSINFO, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_MICROSECOND, -1L);
		board.addIfMissing("HEAP_COMMITTED_AFTER_GC", AttributeGroupType.TYPE_GC, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_BYTE, 0L);
		board.addIfMissing("PERM_COMMITTED_AFTER_GC", AttributeGroupType.TYPE_GC, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_BYTE, 0L);
		board.addIfMissing("NUM_GCS", AttributeGroupType.TYPE_GC, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NUMBER, 0L);
		board.addIfMissing("NUM_FULL_GCS", AttributeGroupType.TYPE_GC, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NUMBER, 0L);
		board.addIfMissing("CC_COMMITTED", AttributeGroupType.TYPE_COMPILER, AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_BYTE, 0L);
	}
	
	/**
	 * Inverse of the argument convention of the control-area methods: when SAP_SYSTEM is 0..99 and
	 * JVM_INDEX is set, returns (SAP_SYSTEM, JVM_INDEX), e.g. 42 and 3 give (42, 3); otherwise the
	 * first value is the board's pid.
	 */
	public static IntPair getPidAndInstanceId(BoardWrapper board) throws MonitorBoardFormatException {

		int pid = board.getPid();
		int instanceId = board.getInt("SAP_SYSTEM",-1);
		
		// Out-of-range system numbers, including the -1 default when SAP_SYSTEM is absent, give
		// instanceId -1. If SAP_SYSTEM is in range but JVM_INDEX is missing, the pair is (pid,
		// SAP_SYSTEM).
		if (instanceId >= 0 && instanceId < 100) {
			int index = board.getInt("JVM_INDEX", -1);
	
			if (index != -1) {
				pid = instanceId;
				instanceId = index;
			}
		} else {
			instanceId = -1;
		}
		
		return new IntPair(pid, instanceId);
	}
	
	/**
	 * Returns false when either native block is null or too short to read (IOException); on
	 * success every gathered value is passed to addMissing, which only fills gaps.
	 */
	public static boolean addMissingFromControlArea(BoardWrapper board, int pidOrInstanceId, int rawVmIndex) throws MonitorBoardFormatException { 
		try {
			// rawVmIndex -1 means pidOrInstanceId is a plain pid (cluster type 1); any other value
			// means an instance id with a VM index (type 2), and negative indexes are clamped to 0
			// for the native call.
			int clusterType = rawVmIndex == -1 ? 1 : 2;
			int vmIndex = Math.max(0, rawVmIndex);
			
			byte[] infoData = ProfilingClusterNatives.getVmStateInfo(clusterType, pidOrInstanceId, vmIndex);
			byte[] startData = ProfilingClusterNatives.getVmStartInfo(clusterType, pidOrInstanceId, vmIndex);
			
			if (infoData == null || startData == null)
				return false;
			
			DataInputStream stateInfo = new DataInputStream(new ByteArrayInputStream(infoData));
			// The state block starts with the VM index and then the OS pid; the pid used for the
			// board comes from here, not from the argument.
			vmIndex = stateInfo.readInt();

			int pid = stateInfo.readInt();
			
			DataInputStream startInfo = new DataInputStream(new ByteArrayInputStream(startData));
				
			// The start block is eight modified-UTF-8 strings followed by a boolean, read in this
			// fixed order; any change to the native layout must be mirrored here.
			String vmVersion = startInfo.readUTF();
			String workingDir = startInfo.readUTF();
			String tmpVmFlags = startInfo.readUTF();
			String tmpVmArgs = startInfo.readUTF();
			String javaArgs = startInfo.readUTF();
			String vmTag = startInfo.readUTF();
			String splitArgs = startInfo.readUTF();
			String jarMainClass = startInfo.readUTF();
			boolean withBoard = startInfo.readBoolean();
			
			ArrayList<String> ar = new ArrayList<String>();

			// VM flags and VM arguments are packed into one string separated by the character \1;
			// empty tokens are dropped by StringTokenizer.
			if (tmpVmFlags != null) {
				StringTokenizer st = new StringTokenizer(tmpVmFlags, "\1");
				
				while(st.hasMoreTokens()) {
					ar.add(st.nextToken());
				}
			}
			
			String[] vmFlags = ar.toArray(new String[ar.size()]);
			ar.clear();

			if (tmpVmArgs != null) {
				StringTokenizer st = new StringTokenizer(tmpVmArgs, "\1");
				
				while(st.hasMoreTokens()) {
					ar.add(st.nextToken());
				}
			}

			String[] vmArgs = ar.toArray(new String[ar.size()]);
			
			// Prefer the \1-separated split argument string; if it is empty, fall back to
			// splitting the plain java argument string on spaces.
			String toSplit = splitArgs, splitChar = "\1";
			
			if (splitArgs.length() == 0) {
				toSplit = javaArgs;
				splitChar = " ";
			}
			
			String mainClass = null;
			String[] javaArgsArray = new String[0];
			String jarFilename = null;
			
			// The first token is the main class, or, when a jar main class is reported, the jar
			// file name. Example: jarMainClass "M" and tokens ["app.jar","x"] give mainClass "M",
			// jarFilename "app.jar" and args ["x"].
			if (toSplit.length() > 0) {
				StringTokenizer st = new StringTokenizer(toSplit,splitChar);
				
				ar.clear();
				
				while(st.hasMoreTokens()) {
					ar.add(st.nextToken());
				}
				
				if (jarMainClass.length() > 0) {
					mainClass =jarMainClass;
					jarFilename = ar.get(0);
				} else {
					mainClass = ar.get(0);
				}
				
				// Tokens after the first become the java arguments, so one token gives an empty
				// array.
				javaArgsArray = new String[ar.size()-1];
				
				for(int i=1; i < ar.size(); i++) {
					javaArgsArray[i-1] = ar.get(i);
				}
			}
			
			// The system number is only meaningful with a VM index; for the plain pid case -1 is
			// stored as SAP_SYSTEM, which getPidAndInstanceId maps back to (pid, -1).
			addMissing(board,board.getStartTime(),pid, withBoard, rawVmIndex >= 0 ? pidOrInstanceId : -1, rawVmIndex, vmVersion, workingDir, vmFlags, vmArgs, javaArgsArray, mainClass, vmTag, javaArgs, jarFilename);
			
			return true;
		} catch (IOException e) {
			return false;
		}
	}
			
	/**
	 * Uses the same identifier convention as addMissingFromControlArea. All three native blocks
	 * are read and the staleness check is made before the first setter, so a null block, short
	 * data or a stale board returns false and leaves the board unchanged.
	 */
	public static boolean udpateFromControlArea(BoardWrapper board, int pidOrInstanceId, int rawVmIndex) {
		try {
			int clusterType = rawVmIndex == -1 ? 1 : 2;
			int vmIndex = Math.max(0, rawVmIndex);
			
			board.getPid();
			long startupTime = board.getStartTime();
						
			byte[] debugData = ProfilingClusterNatives.getVmDebugInfo(clusterType, pidOrInstanceId, vmIndex);
			
			if (debugData == null)
				return false;
			
			byte[] timeData = ProfilingClusterNatives.getVmTimeInfo(clusterType, pidOrInstanceId, vmIndex);
			
			if (timeData == null)
				return false;
			
			byte[] memData = ProfilingClusterNatives.getVmMemoryInfo(clusterType, pidOrInstanceId, vmIndex);
			
			if (memData == null)
				return false;
			
			// Debug block: on-demand flag, port range from/to, debug state, current port, client
			// name, then an optional local-only flag.
			DataInputStream debugInfo = new DataInputStream(new ByteArrayInputStream(debugData));
			
			boolean onDemand = debugInfo.readBoolean();
			int fromPort = debugInfo.readInt();
			int toPort = debugInfo.readInt();
			int debugState = debugInfo.readInt();
			int debugPort = debugInfo.readInt();
			String client = debugInfo.readUTF();
			// The local-only flag is read only if bytes remain, so a shorter block without it
			// still parses and yields false.
			boolean isLocal = debugInfo.available() > 0 ? debugInfo.readBoolean() : false;
			
			debugInfo.close();
			
			// Time block: the first long is skipped, followed by system, user and elapsed time.
			DataInputStream timeInfo = new DataInputStream(new ByteArrayInputStream(timeData));

			timeInfo.readLong();
			
			long systemTime = timeInfo.readLong();
			long userTime = timeInfo.readLong();
			long elapsedTime = timeInfo.readLong();
			
			timeInfo.close();
			
			// Elapsed time is divided by 1000 to compare it in milliseconds with the start time.
			// Example: start T and elapsed 60000000 give T+60000; if the current time is past
			// T+180000 the board counts as stale and is left alone.
			if (!ignoreUptimeTimeOfBoard) {
				if ((startupTime + (elapsedTime/1000L)) < (System.currentTimeMillis() - CONTROL_AREA_MAX_IDLE_TIME))
					return false;
			}

			// Memory block: committed heap, perm and code cache are the three longs at byte 48;
			// after skipping 16 more longs, the GC and full GC counts are read at bytes 200 and
			// 208.
			DataInputStream memoryInfo = new DataInputStream(new ByteArrayInputStream(memData));
			
			memoryInfo.skip(48L);

			long committedHeap = memoryInfo.readLong();
			long committedPerm = memoryInfo.readLong();
			long committedCodeCache = memoryInfo.readLong();

			memoryInfo.skip(8*16L);
			
			long nrOfGcs = memoryInfo.readLong();
			long nrOfFullGcs = memoryInfo.readLong();
			
			memoryInfo.close();

			// Only synthetic attributes are overwritten, so values a VM writes into its own board
			// are never replaced by control-area data.
			if (board.isSynthetic("DEBUGGING_PORT"))
				board.setInt("DEBUGGING_PORT", debugPort);
			
			if (board.isSynthetic("DEBUGGING_DEFAULT_PORT_FROM"))
				board.setInt("DEBUGGING_DEFAULT_PORT_FROM", fromPort);
			
			if (board.isSynthetic("DEBUGGING_DEFAULT_PORT_TO"))
				board.setInt("DEBUGGING_DEFAULT_PORT_TO", toPort);
			
			if (board.isSynthetic("DEBUGGING_CLIENT"))
				board.setString("DEBUGGING_CLIENT", client);
			
			// The mode is reduced to two values: 1 when the debug state is 2 or more, otherwise 0.
			if (board.isSynthetic("DEBUGGING_MODE"))
				board.setShort("DEBUGGING_MODE", debugState >= 2 ? (short)1 : (short)0);
			
			if (board.isSynthetic("DEBUGGING_STATE"))
				board.setInt("DEBUGGING_STATE", debugState);
			
			if (board.isSynthetic("SYS_CPU_TIME"))
				board.setLong("SYS_CPU_TIME", systemTime);

			if (board.isSynthetic("USER_CPU_TIME"))
				board.setLong("USER_CPU_TIME", userTime);
			
			if (board.isSynthetic("ELAPSED_TIME"))
				board.setLong("ELAPSED_TIME", elapsedTime);
			
			if (board.isSynthetic("HEAP_COMMITTED_AFTER_GC"))
				board.setLong("HEAP_COMMITTED_AFTER_GC", committedHeap);
			
			if (board.isSynthetic("PERM_COMMITTED_AFTER_GC"))
				board.setLong("PERM_COMMITTED_AFTER_GC", committedPerm);
			
			if (board.isSynthetic("CC_COMMITTED"))
				board.setLong("CC_COMMITTED", committedCodeCache);
	
			if (board.isSynthetic("DEBUGGING_ON_DEMAND_ENABLED"))
				board.setBoolean("DEBUGGING_ON_DEMAND_ENABLED",onDemand);
			
			if (board.isSynthetic("DEBUGGING_ACCESSIBILITY_ONLY_LOCAL"))
				board.setBoolean("DEBUGGING_ACCESSIBILITY_ONLY_LOCAL",isLocal);

			if (board.isSynthetic("NUM_GCS"))
				board.setLong("NUM_GCS",nrOfGcs);
			
			if (board.isSynthetic("NUM_FULL_GCS"))
				board.setLong("NUM_FULL_GCS",nrOfFullGcs);
			
			return true;
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Appends one attribute record and returns the board: the same array when its slack suffices,
	 * otherwise a larger copy, so callers must use the returned array. The new record overwrites
	 * the old 12-byte trailer and a new trailer follows it; entries in attributes point into the
	 * returned array.
	 */
	public static byte[] addAttribute(byte[] board, String name, int maxLength, AttributeGroupType groupType, AttributeDataType dataType, AttributeVariabilityType varType, AttributeUnitType unitType, HashMap<String, MonitoringAttribute> attributes) throws MonitorBoardFormatException {
		byte[] nameAsUtf = UTF8Util.modifiedUTF8(name);
		// A maxLength of 0 or less still reserves room for one value. Example: a 3-byte name with
		// a 4-byte data type and maxLength 0 gives 24 + 3 + 4 = 31 bytes; on an empty board the
		// record starts at 48 and the size becomes 91.
		int count = Math.max(1,maxLength);
		int additionalLength = 24 + nameAsUtf.length + dataType.getSizeInBytes() * count;
		
		int oldSize = ByteConverter.readInt32(board,BoardImpl.BOARD_SIZE_OFFSET);
		
		byte[] newBoard = board;
		
		// A new array gets 8192 bytes of slack beyond the new size so following additions can
		// again work in place.
		if (newBoard.length < (oldSize+additionalLength)) {
			newBoard = new byte[oldSize+additionalLength+8192];
			
			// Copies only up to the old trailer, which the new record replaces anyway.
			System.arraycopy(board, 0, newBoard, 0, oldSize - 12);
		}
		
		// The size is updated before writing the record, so the trailer position used by
		// makeBoardValid is already the new end.
		ByteConverter.writeInt32(newBoard, BoardImpl.BOARD_SIZE_OFFSET, oldSize+additionalLength);
		
		int oldCount = ByteConverter.readInt32(newBoard, BoardImpl.ATTRIBUTE_COUNT_OFFSET);
		ByteConverter.writeInt32(newBoard, BoardImpl.ATTRIBUTE_COUNT_OFFSET, oldCount+1);
		
		//
		//	Offset		Length		Description
		//	0			4			Magic Number
		//	4			4			Total length
		//	8			1			Group Identifier
		//	9			1			DataType
		//	10			1			VariabilityType
		//	11			1			Unit Type
		//	12			2			Offset of Descriptor
		//	14			2			Offset of Max Length
		//	16			4			Length of Name
		//	20			<length>	Name
		//	20+<length>	4			Max Length
		
		ByteConverter.writeInt32(newBoard, oldSize - 12, BoardImpl.MAGIC_NUMBER);
		ByteConverter.writeInt32(newBoard, oldSize - 12+4, additionalLength);

		newBoard[oldSize - 12+8] = (byte)AttributeGroupType.getIndexFor(groupType);
		newBoard[oldSize - 12+9] = (byte)AttributeDataType.getIndexFor(dataType);
		newBoard[oldSize - 12+10] = (byte)AttributeVariabilityType.getIndexFor(varType);
		newBoard[oldSize - 12+11] = (byte)AttributeUnitType.getIndexFor(unitType);
		
		// oldSize equals the record start plus 12, so these writes land at record offsets 12, 14,
		// 16 and 20 of the layout above; the descriptor offset is 16 and the max-length field
		// follows the name.
		ByteConverter.writeInt16(newBoard, oldSize,(short)16);
		ByteConverter.writeInt16(newBoard, oldSize+2,(short)(20+nameAsUtf.length));
		ByteConverter.writeInt32(newBoard, oldSize+4,nameAsUtf.length);
		System.arraycopy(nameAsUtf, 0, newBoard, oldSize+8, nameAsUtf.length);
		ByteConverter.writeInt32(newBoard, oldSize+8+nameAsUtf.length,maxLength);
		
		// The map is optional; when given, the new attribute is registered under its name,
		// replacing any entry of the same name.
		if (attributes != null) {
			MonitoringAttribute attr = new MonitoringAttribute(newBoard, oldSize - 12);
			attributes.put(name, attr);
		}
		
		// Required after every change, because the checksum covers all bytes up to the new
		// trailer.
		makeBoardValid(newBoard);
		
		return newBoard;
	}
	
	/**
	 * Copies the 8 bytes at offset 12 and the attribute area of updatedBoard into toUpdate,
	 * excluding the trailer; toUpdate must have the same attribute layout and at least the same
	 * size.
	 */
	public static void updateFrom(byte[] toUpdate, byte[] updatedBoard) {
		assert(isValid(updatedBoard));
		
		System.arraycopy(updatedBoard,12,toUpdate,12,8);
		int size = ByteConverter.readInt32(updatedBoard,4);
		int attrStart = ByteConverter.readInt32(updatedBoard,36);
				
		// Length copied is size minus attribute start minus the 12 trailer bytes, e.g. 91 - 48 -
		// 12 = 31 for a single 31-byte record.
		System.arraycopy(updatedBoard,attrStart, toUpdate, attrStart, size-attrStart-12);
	}
	
	/**
	 * Walks attrCount records from the attribute start, stepping by the length stored at offset 4
	 * of each record; with duplicate names the later record wins.
	 */
	public static HashMap<String, MonitoringAttribute> getAllAttributes(byte[] board) {
		assert(isValid(board));
		
		int off = ByteConverter.readInt32(board,BoardImpl.ATTRIBUTE_START_OFFSET);
		int attrCount = ByteConverter.readInt32(board,BoardImpl.ATTRIBUTE_COUNT_OFFSET);

		HashMap<String, MonitoringAttribute> result = new HashMap<String, MonitoringAttribute>();
		
		for(int i=0;i < attrCount;i++) {
			// The length is read before parsing so a record that fails to parse is skipped without
			// losing the position of the next one.
			int size = ByteConverter.readInt32(board,off+4);
			
			try {
				MonitoringAttribute attr = new MonitoringAttribute(board, off);
				
				result.put(attr.getName(), attr);
			} catch (MonitorBoardFormatException e) {				
			}

			off += size;
		}
		
		return result;
	}
	
	/**
	 * Parses the whole board on each call; for repeated lookups call getAllAttributes once and
	 * reuse the map.
	 */
	public static MonitoringAttribute getAttribute(byte[] board, String name) {
		return getAllAttributes(board).get(name);
	}
	
	public static int getPid(byte[] board) {
		return ByteConverter.readInt32(board, BoardImpl.PID_OFFSET);
	}
	
	public static long getStartTime(byte[] board) {
		return ByteConverter.readInt64(board, BoardImpl.START_TIME_STAMP_OFFSET);
	}
	
	public static long getTimeStamp(byte[] board) {
		return ByteConverter.readInt64(board, BoardImpl.TIME_STAMP_OFFSET);
	}

	/**
	 * Boards differ when pid or start time differ. Only when both start times are 0 are static
	 * string attributes compared, since then the start time cannot tell two processes with the
	 * same pid apart.
	 */
	public static boolean isDifferentProcess(byte[] oldBoard, byte[] newBoard) {
		if (getPid(oldBoard) != getPid(newBoard))
			return true;
		
		long oldStartTime = getStartTime(oldBoard);
		long newStartTime = getStartTime(newBoard);
		
		if (oldStartTime != newStartTime) {
			return true;
		}
		
		if (oldStartTime == 0) {
			HashMap<String, MonitoringAttribute> oldAttributes = BoardUtils.getAllAttributes(oldBoard);
			HashMap<String, MonitoringAttribute> newAttributes = BoardUtils.getAllAttributes(newBoard);
			
			// Only attributes of the old board are checked: a missing one, or a static string
			// attribute whose type or text changed, means a different process; extra attributes in
			// the new board are ignored.
			for(MonitoringAttribute oldAttr : oldAttributes.values()) {
				MonitoringAttribute newAttr = newAttributes.get(oldAttr.getName());
				
				if (newAttr == null)
					return true;
				
				AttributeVariabilityType varType = oldAttr.getVariabilityType();
				
				if (varType == AttributeVariabilityType.TYPE_STATIC || varType == AttributeVariabilityType.TYPE_SYNTHETIC_STATIC) {
					if (oldAttr.getDataType() == AttributeDataType.TYPE_CHAR) {
						if (newAttr.getDataType() != AttributeDataType.TYPE_CHAR)
							return true;
						
						if (!oldAttr.getString(oldBoard).equals(newAttr.getString(newBoard)))
							return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Cheap structural check without checksum: at least 60 bytes, matching magic number, size
	 * within 60..length, and an attribute count that fits at 25 bytes each, e.g. size 60 allows at
	 * most 2 attributes.
	 */
	public static boolean isCorrupt(byte[] board) {
		if (board.length < 60)
			return true;

		if (ByteConverter.readInt32(board, BoardImpl.MAGIC_NR_OFFSET) != BoardImpl.MAGIC_NUMBER)
			return true;
		
		int size = ByteConverter.readInt32(board,BoardImpl.BOARD_SIZE_OFFSET);
		
		if (size > board.length || size < 60)
			return true;
		
		int nrOfAttributes = ByteConverter.readInt32(board, BoardImpl.ATTRIBUTE_COUNT_OFFSET);
		
		// Each attribute is assumed to take at least 25 bytes.
		if (nrOfAttributes < 0 || (nrOfAttributes*25 > size))
			return true;
		
		return false;
	}
	
	public static int getBoardSize(byte[] board) {
		return ByteConverter.readInt32(board,BoardImpl.BOARD_SIZE_OFFSET);
	}
	
	
	/**
	 * Version 1.x with minor version above 0 needs a matching XOR checksum in the trailer; version
	 * 1.0 needs the header time stamp repeated there; other major versions pass on the structural
	 * check alone.
	 */
	public static boolean isValid(byte[] board) {
		if (isCorrupt(board))
			return false;
		
		int majorVersion = ByteConverter.readInt32(board, BoardImpl.MAJOR_VERSION_OFFSET);
		int minorVersion = ByteConverter.readInt32(board, BoardImpl.MINOR_VERSION_OFFSET);
		
		int boardSize = getBoardSize(board);
		int offsetToChecksum = boardSize - 12;
		
		if (majorVersion == 1 && minorVersion > 0) {
			byte[] crc = getCrc(board);
			
			for(int i=0; i < BoardImpl.CRC_SIZE; i++) {
				if (crc[i] != board[offsetToChecksum+i]) {
					return false;
				}
			}
		} else if (majorVersion == 1 && ByteConverter.readInt64(board, BoardImpl.TIME_STAMP_OFFSET) != ByteConverter.readInt64(board, offsetToChecksum)) {
			return false;
		}
		
		return true;
	}

	/**
	 * XORs every byte before the trailer into 8 slots chosen by index modulo 8, e.g. bytes 0, 8
	 * and 16 all fold into slot 0.
	 */
	private static byte[] getCrc(byte[] board) {
		int size = ByteConverter.readInt32(board,BoardImpl.BOARD_SIZE_OFFSET)-12;
		byte[] crc = new byte[BoardImpl.CRC_SIZE];
		
		for(int i=0;i<size;i++) {
			crc[i&7] ^=board[i];
		}
		
		return crc;
	}
	
	/**
	 * Writes the checksum at size minus 12, the first trailer byte; the size must already include
	 * every record.
	 */
	public static void addCrc(byte[] board) {
		int size = ByteConverter.readInt32(board,BoardImpl.BOARD_SIZE_OFFSET)-12;
		
		byte[] crc = getCrc(board);
	
		for(int i=0;i < BoardImpl.CRC_SIZE;i++)
			board[size+i] = crc[i];
	}
		
	/**
	 * Counterpart of isValid: writes either the checksum or the repeated time stamp, depending on
	 * the version, into the trailer. Arrays under 60 bytes and other major versions are left
	 * unchanged.
	 */
	public static void makeBoardValid(byte[] board) {
		if (board.length < 60)
			return;
		
		int majorVersion = ByteConverter.readInt32(board, BoardImpl.MAJOR_VERSION_OFFSET);
		int minorVersion = ByteConverter.readInt32(board, BoardImpl.MINOR_VERSION_OFFSET);
		
		int boardSize = getBoardSize(board);
		int offsetToChecksum = boardSize - 12;
			
		if (majorVersion == 1 && minorVersion > 0) {
			addCrc(board);
		} else if (majorVersion == 1) {
			long timeStamp = ByteConverter.readInt64(board,BoardImpl.TIME_STAMP_OFFSET);
			
			ByteConverter.writeInt64(board, offsetToChecksum, timeStamp);
		}
	}	
	
	/**
	 * Prints attributes sorted by name ignoring case; a null stream prints to System.out.
	 */
	public static void printBoard(byte[] board, boolean detailed, PrintStream stream) {
		HashMap<String,MonitoringAttribute> attributes = getAllAttributes(board);
		ArrayList<String> names = new ArrayList<String>(attributes.keySet());
		PrintStream out = stream != null ? stream : System.out;
		
		Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
		
		for(String name : names) {
			if (detailed) {
				attributes.get(name).printDetailed(board, out);
			} else {
				attributes.get(name).print(board, out);
			}
		}
	}
}
