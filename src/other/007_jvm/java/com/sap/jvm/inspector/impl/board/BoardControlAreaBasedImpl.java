/*
 * Builds a monitor board for one VM process, exposing process, VM, GC and debugging data as typed
 * byte-array attributes that are read through the Vm API. The constructor encodes the static
 * values once: pid, hostname, start info and CPU count. It creates the dynamic attributes with
 * placeholder values, registers everything in the inherited attribute list, and refreshes the
 * dynamic attributes if the board is alive. Each update() stamps the time, re-reads time, memory
 * and debug data from the same Vm, and then notifies the listeners. A VM that has gone away turns
 * the board dead, and equality rests on the pid plus the starting timestamp.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeGroupType;
import com.sap.jvm.inspector.board.AttributeUnitType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.BoardState;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * 
 * The class represents the MonitorBoard. The class is used when the board data
 * is fetched from the control area.
 * 
 */
public class BoardControlAreaBasedImpl extends BoardControlAreaBasedCommonImpl {

	// ------------------
	// data members
	// ------------------
	private final Vm myVm;

	/** attributes pointer - as raw byte arrays **/

	private final byte[] pidBuffer;
	
	/**
	 * Attribute handles are kept in fields so that updateDynamicAttribute can refresh the dynamic
	 * ones in place. The static ones are only ever set in the constructor.
	 */
	private AttributeByteArrayBasedImpl processInfo_Pid;
	private AttributeByteArrayBasedImpl processInfo_Hostname;
	private AttributeByteArrayBasedImpl processInfo_UserName;
	private AttributeByteArrayBasedImpl processInfo_ParentPid;
	private AttributeByteArrayBasedImpl processInfo_CpuNumCore;
	private AttributeByteArrayBasedImpl processInfo_WorkingDir;
	private AttributeByteArrayBasedImpl processInfo_Executable;
	private AttributeByteArrayBasedImpl processInfo_SysCpuTime;
	private AttributeByteArrayBasedImpl processInfo_UserCpuTime;
	private AttributeByteArrayBasedImpl processInfo_ElapsedTime;
	

	/**
	 * VM start-info attributes. They hold "UNKNOWN" when the start info could not be read.
	 */
	private AttributeByteArrayBasedImpl vminfo_JvmTag;
	private AttributeByteArrayBasedImpl vminfo_JavaArguments;
	private AttributeByteArrayBasedImpl vminfo_JavaJarMainClass;
	
	/**
	 * Debugging attributes are dynamic: port, client and mode are rewritten by every
	 * updateDynamicAttribute call.
	 */
	private AttributeByteArrayBasedImpl vmInfo_SapSystem;
	private AttributeByteArrayBasedImpl vmInfo_DebuggingPort;
	private AttributeByteArrayBasedImpl vmInfo_DebuggingClient;
	private AttributeByteArrayBasedImpl vmInfo_DebuggingMode;
	
	/**
	 * GC attributes, all INT64 values that start at -1 until the first successful refresh.
	 */
	private AttributeByteArrayBasedImpl gc_HeapCurrentUsed;
	private AttributeByteArrayBasedImpl gc_HeapCapacity;
	private AttributeByteArrayBasedImpl gc_Nr;
	private AttributeByteArrayBasedImpl gc_FullNr;
	private AttributeByteArrayBasedImpl gc_MaxOldGenerationSize;
	

	/**
	 * Maps null start-info strings to an empty string so the later getBytes() calls have a value
	 * to encode.
	 */
	private String replaceNull(String toBeChecked) {
		if (toBeChecked == null) {
			return "";
		}
		return toBeChecked;
	}
	// ---------------------------------------------------------------------------
	// constructor
	// ---------------------------------------------------------------------------		
	protected BoardControlAreaBasedImpl(Vm vm, String hostname, int pid, int instanceId) throws InvalidVmException {

		// The Vm is kept for later update() calls, which re-query it through
		// updateDynamicAttribute.
		this.myVm = vm;
		this.pidBuffer = new byte[4];
		// Stores the pid big-endian in four bytes. The PID attribute reads this buffer and getPid
		// decodes it, so both see the same value.
		ByteBuffer.wrap(pidBuffer).putInt(pid);
		boardState = BoardState.TYPE_ALIVE;
		// The timestamp is taken once and stamped on every attribute created below.
		timeStampLastUpdate = System.currentTimeMillis();
		
		/* create attributes PROCESSINFO */
		
		this.processInfo_Pid = new AttributeByteArrayBasedImpl("PID", pidBuffer, pidBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_PROCESSINFO, AttributeDataType.TYPE_INT32, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_NONE);
		// The hostname is encoded with the platform default charset, and the byte count, not the
		// character count, is passed as the length.
		this.processInfo_Hostname = new AttributeByteArrayBasedImpl("HOSTNAME", hostname.getBytes(), hostname.getBytes().length, this.timeStampLastUpdate, AttributeGroupType.TYPE_PROCESSINFO, AttributeDataType.TYPE_CHAR, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_NONE);
		
		// One placeholder string is shared by USER_NAME and EXECUTABLE, which have no real source
		// here.
		String notAvailable = "NOT AVAILABLE";
		// no user name available
		this.processInfo_UserName = new AttributeByteArrayBasedImpl("USER_NAME", notAvailable.getBytes(), notAvailable.getBytes().length, this.timeStampLastUpdate, AttributeGroupType.TYPE_PROCESSINFO, AttributeDataType.TYPE_CHAR, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_NONE);
		
		// no parent pid available - fill with 0 bytes
		byte intBuffer[] = new byte[4];
		// PARENT_PID is always zero on this board.
		ByteBuffer.wrap(intBuffer).putInt(0);
		this.processInfo_ParentPid = new AttributeByteArrayBasedImpl("PARENT_PID", intBuffer, intBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_PROCESSINFO, AttributeDataType.TYPE_INT32, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_NONE);
		
		byte shortBuffer[] = new byte[2];
		// The CPU count is narrowed to a 16-bit short to match the INT16 data type of
		// CPU_NUM_CORES.
		ByteBuffer.wrap(shortBuffer).putShort((short)InspectorNatives.getCpuCount());
		this.processInfo_CpuNumCore = new AttributeByteArrayBasedImpl("CPU_NUM_CORES", shortBuffer, shortBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_PROCESSINFO, AttributeDataType.TYPE_INT16, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_NUMBER);
				
		// read start information from the VM
		String workingDir = "UNKNOWN";
		// These defaults survive when getStartInfo throws, so the attributes below still get a
		// readable value.
		String strVmTag = "UNKNOWN";
		String javaArguments = "UNKNOWN";
		String javaJarMainClass = "UNKNOWN";
		
		
		// Empty arrays mean that no per-argument attributes are created when the start info fails.
		String[] javaArgumentsAsArray = new String[0];
		String[] jvmArguments = new String[0];
		// An empty version string causes VM_VERSION_STRING to be skipped further down.
		String vmVersion = "";
		// A failure here does not abort construction: the board is still built, but it is marked
		// dead.
		try {			
		    VmStartInfo startInfo = vm.getStartInfo();
		    
		    workingDir = replaceNull(startInfo.getWorkingDirectory());
		    strVmTag = replaceNull(startInfo.getVmTag());
		    javaArguments = replaceNull(startInfo.getJavaArguments());
		    javaJarMainClass = replaceNull(startInfo.getMainClass());
		    javaArgumentsAsArray = startInfo.getJavaArgumentsAsArray();
		    jvmArguments = startInfo.getVmArguments();
		    vmVersion = startInfo.getVmVersion();
		} catch (InvalidVmException ex) {			
		    // process already gone
		    boardState = BoardState.TYPE_DEAD;
		    BoardTracing.trace.debug(" myVm.getStartInfo() within BoardControlAreaBasedImpl for process:" + pid + " fails," + " assume board area is dead ...", ex);
	        } 
		
		this.processInfo_WorkingDir = new AttributeByteArrayBasedImpl("WORKINGDIR", workingDir.getBytes(), workingDir.getBytes().length, this.timeStampLastUpdate, AttributeGroupType.TYPE_PROCESSINFO, AttributeDataType.TYPE_CHAR, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_UTF8STRING);
		this.processInfo_Executable = new AttributeByteArrayBasedImpl("EXECUTABLE", notAvailable.getBytes(), notAvailable.getBytes().length, this.timeStampLastUpdate, AttributeGroupType.TYPE_PROCESSINFO, AttributeDataType.TYPE_CHAR, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_UTF8STRING);
		
		
		
		/** create attributes VMINFO **/
		
		this.vminfo_JvmTag = new AttributeByteArrayBasedImpl("JVM_TAG", strVmTag.getBytes(), strVmTag.getBytes().length, this.timeStampLastUpdate, AttributeGroupType.TYPE_VMINFO, AttributeDataType.TYPE_CHAR, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_UTF8STRING);
		this.vminfo_JavaArguments = new AttributeByteArrayBasedImpl("JAVA_ARGUMENTS", javaArguments.getBytes(), javaArguments.getBytes().length, this.timeStampLastUpdate, AttributeGroupType.TYPE_VMINFO, AttributeDataType.TYPE_CHAR, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_UTF8STRING);
		this.vminfo_JavaJarMainClass = new AttributeByteArrayBasedImpl("JAVA_MAINCLASS", javaJarMainClass.getBytes(), javaJarMainClass.getBytes().length, this.timeStampLastUpdate, AttributeGroupType.TYPE_VMINFO, AttributeDataType.TYPE_CHAR, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_UTF8STRING);
		// Each Java argument becomes its own attribute, named JAVA_ARGUMENT0, JAVA_ARGUMENT1 and
		// so on. Because these loops run before the named attributes are added, they come first in
		// the attribute list.
		for (int i=0; i<javaArgumentsAsArray.length; ++i) {								
				this.attributes.add(new AttributeByteArrayBasedImpl("JAVA_ARGUMENT" + i, javaArgumentsAsArray[i].getBytes(), javaArgumentsAsArray[i].getBytes().length, this.timeStampLastUpdate, AttributeGroupType.TYPE_VMINFO, AttributeDataType.TYPE_CHAR, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_UTF8STRING));			
		}
		// Each JVM argument is numbered the same way, as JVM_ARGUMENT0 onward, with a counter
		// separate from the Java arguments.
		for (int i=0; i<jvmArguments.length; ++i) {					
				this.attributes.add(new AttributeByteArrayBasedImpl("JVM_ARGUMENT" + i, jvmArguments[i].getBytes(), jvmArguments[i].getBytes().length, this.timeStampLastUpdate, AttributeGroupType.TYPE_VMINFO, AttributeDataType.TYPE_CHAR, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_UTF8STRING));			
		}
		// The version attribute exists only when the start info delivered a non-empty version
		// string.
		if (vmVersion.length() > 0) 			
		this.attributes.add(new AttributeByteArrayBasedImpl("VM_VERSION_STRING", vmVersion.getBytes(), vmVersion.getBytes().length, this.timeStampLastUpdate, AttributeGroupType.TYPE_VMINFO, AttributeDataType.TYPE_CHAR, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_UTF8STRING));						
		byte[] sapSystemBuffer = new byte[4];
		// Any negative instance id is collapsed to -1. For example, -5 is stored as -1, while 3 is
		// stored as 3.
		ByteBuffer.wrap(sapSystemBuffer).putInt(instanceId>=0? instanceId:-1);
		this.vmInfo_SapSystem = new AttributeByteArrayBasedImpl("SAP_SYSTEM", sapSystemBuffer, sapSystemBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_VMINFO, AttributeDataType.TYPE_INT32, AttributeVariabilityType.TYPE_STATIC, AttributeUnitType.TYPE_NONE);
		
		byte[] debuggingPortBuffer = new byte[4];
		// The debug port starts at -1, the same value updateDynamicAttribute writes when no debug
		// info is available.
		ByteBuffer.wrap(debuggingPortBuffer).putInt(0, -1);
		this.vmInfo_DebuggingPort = new AttributeByteArrayBasedImpl("DEBUGGING_PORT", debuggingPortBuffer, debuggingPortBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_VMINFO, AttributeDataType.TYPE_INT32, AttributeVariabilityType.TYPE_DYNAMIC, AttributeUnitType.TYPE_DEBUGGINGMODE);
		
		// An empty byte array stands for "no debugging client".
		byte[] debuggingClientBuffer = new byte[0];
		this.vmInfo_DebuggingClient = new AttributeByteArrayBasedImpl("DEBUGGING_CLIENT", debuggingClientBuffer, debuggingClientBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_VMINFO, AttributeDataType.TYPE_CHAR, AttributeVariabilityType.TYPE_DYNAMIC, AttributeUnitType.TYPE_NONE);	
		
		// The two-byte buffer that held the CPU count is rewritten with 0 at offset 0. This is the
		// initial DEBUGGING_MODE value, which the refresh later sets to 1 when a debug port is
		// positive.
		ByteBuffer.wrap(shortBuffer).putShort(0, (short) 0);
		this.vmInfo_DebuggingMode = new AttributeByteArrayBasedImpl("DEBUGGING_MODE", shortBuffer, shortBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_VMINFO, AttributeDataType.TYPE_INT16, AttributeVariabilityType.TYPE_DYNAMIC, AttributeUnitType.TYPE_NONE);	
		
		byte[] dataBuffer = new byte[8];
		// -1L fills all eight bytes with 0xFF. This is the "no value" marker for every INT64
		// dynamic attribute created below.
		ByteBuffer.wrap(dataBuffer).putLong(-1L);		
		
		/**  create dynamic attributes PROCESSINFO and GC **/
		
		this.processInfo_SysCpuTime = new AttributeByteArrayBasedImpl("SYS_CPU_TIME", dataBuffer, dataBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_PROCESSINFO, AttributeDataType.TYPE_INT64, AttributeVariabilityType.TYPE_DYNAMIC, AttributeUnitType.TYPE_MICROSECOND);
		this.processInfo_UserCpuTime = new AttributeByteArrayBasedImpl("USER_CPU_TIME", dataBuffer, dataBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_PROCESSINFO, AttributeDataType.TYPE_INT64, AttributeVariabilityType.TYPE_DYNAMIC, AttributeUnitType.TYPE_MICROSECOND);
		this.processInfo_ElapsedTime = new AttributeByteArrayBasedImpl("ELAPSED_TIME", dataBuffer, dataBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_PROCESSINFO, AttributeDataType.TYPE_INT64, AttributeVariabilityType.TYPE_DYNAMIC, AttributeUnitType.TYPE_MICROSECOND);
		
		this.gc_HeapCurrentUsed = new AttributeByteArrayBasedImpl("HEAP_CURRENT_USED", dataBuffer, dataBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_GC, AttributeDataType.TYPE_INT64, AttributeVariabilityType.TYPE_DYNAMIC, AttributeUnitType.TYPE_BYTE);
		this.gc_HeapCapacity = new AttributeByteArrayBasedImpl("HEAP_CAPACITY", dataBuffer, dataBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_GC, AttributeDataType.TYPE_INT64, AttributeVariabilityType.TYPE_DYNAMIC, AttributeUnitType.TYPE_BYTE);
		this.gc_Nr = new AttributeByteArrayBasedImpl("NUM_GCS", dataBuffer, dataBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_GC, AttributeDataType.TYPE_INT64, AttributeVariabilityType.TYPE_DYNAMIC, AttributeUnitType.TYPE_COUNTER);
		this.gc_FullNr = new AttributeByteArrayBasedImpl("NUM_FULL_GCS", dataBuffer, dataBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_GC, AttributeDataType.TYPE_INT64, AttributeVariabilityType.TYPE_DYNAMIC, AttributeUnitType.TYPE_COUNTER);
		this.gc_MaxOldGenerationSize = new AttributeByteArrayBasedImpl("JAVA_HEAP_RESERVED", dataBuffer, dataBuffer.length, this.timeStampLastUpdate, AttributeGroupType.TYPE_GC, AttributeDataType.TYPE_INT64, AttributeVariabilityType.TYPE_DYNAMIC, AttributeUnitType.TYPE_BYTE);
		
						
		// Registration order determines the iteration order of the attribute list. Process info
		// comes first, then VM info, GC and debugging, after any argument attributes already
		// added.
		this.attributes.add(this.processInfo_Pid);
		this.attributes.add(this.processInfo_Hostname);
		this.attributes.add(this.processInfo_UserName);
		this.attributes.add(this.processInfo_ParentPid);
		this.attributes.add(this.processInfo_CpuNumCore);
		this.attributes.add(this.processInfo_WorkingDir);
		this.attributes.add(this.processInfo_Executable);
		this.attributes.add(this.processInfo_SysCpuTime);
		this.attributes.add(this.processInfo_UserCpuTime);
		this.attributes.add(this.processInfo_ElapsedTime);
		
		this.attributes.add(this.vminfo_JvmTag);
		this.attributes.add(this.vminfo_JavaArguments);
		this.attributes.add(this.vminfo_JavaJarMainClass);	
		this.attributes.add(this.vmInfo_SapSystem);	
		
		this.attributes.add(this.gc_HeapCurrentUsed);
		this.attributes.add(this.gc_HeapCapacity);
		this.attributes.add(this.gc_Nr);
		this.attributes.add(this.gc_FullNr);
		this.attributes.add(this.gc_MaxOldGenerationSize);
		
		this.attributes.add(this.vmInfo_DebuggingPort);
		this.attributes.add(this.vmInfo_DebuggingClient);
		this.attributes.add(this.vmInfo_DebuggingMode);
		
		// The first refresh runs only for a live board. A dead board keeps the -1, 0 and empty
		// placeholders set above.
		if (this.isAlive()) {
			this.updateDynamicAttribute(vm);
		}
		
        
	}
	
	
	/**
	 * Reads time, memory and debug data from the Vm and writes each value into its attribute via
	 * update(). A missing info object (null) yields -1 for that value.
	 */
	private void updateDynamicAttribute(Vm vm) {
		// Fresh buffers are allocated on each call. Each ByteBuffer.wrap starts at position 0, so
		// one buffer can be overwritten for attribute after attribute.
		byte dataBuffer[] = new byte[8];
		byte intBuffer[] = new byte[4];
		byte shortBuffer[] = new byte[2];
		ByteBuffer.wrap(dataBuffer).putLong(-1L);		
		
		// get some times from vm
        VmTimeInfo timeInfo;
        VmMemoryInfo memoryInfo;
        VmDebugInfo debugInfo;
        // The calls run in sequence, so if a later call throws, attributes that were already
        // refreshed keep their new values and the rest keep their previous ones.
        try {        	
            timeInfo = vm.getTimeInfo();
                        
            // With timeInfo null, system CPU time, user CPU time and elapsed time all become -1.
            ByteBuffer.wrap(dataBuffer).putLong(timeInfo != null ? timeInfo.getSystemTime() : -1L);
            this.processInfo_SysCpuTime.update(dataBuffer);
            
            ByteBuffer.wrap(dataBuffer).putLong(timeInfo != null ? timeInfo.getUserTime() : -1L);
            this.processInfo_UserCpuTime.update(dataBuffer);
            
            ByteBuffer.wrap(dataBuffer).putLong(timeInfo != null ? timeInfo.getProcessingTime() : -1L);
            this.processInfo_ElapsedTime.update(dataBuffer);
            
            // Memory info is fetched only after all three time attributes have been written.
            memoryInfo = vm.getMemoryInfo();
            
            ByteBuffer.wrap(dataBuffer).putLong(memoryInfo != null ? memoryInfo.getJavaHeapMemoryConsumption() : -1L);
            this.gc_HeapCurrentUsed.update(dataBuffer);
            
            ByteBuffer.wrap(dataBuffer).putLong(memoryInfo != null ? memoryInfo.getJavaHeapMemoryAllocation() : -1L);
            this.gc_HeapCapacity.update(dataBuffer);
            
            ByteBuffer.wrap(dataBuffer).putLong(memoryInfo != null ? memoryInfo.getGcNr() : -1L);
            this.gc_Nr.update(dataBuffer);
            
            ByteBuffer.wrap(dataBuffer).putLong(memoryInfo != null ? memoryInfo.getFullGcNr() : -1L);
            this.gc_FullNr.update(dataBuffer);
                       
            // JAVA_HEAP_RESERVED is written only for a positive size. Otherwise it keeps its
            // previous value, which is -1 until a positive size has been seen.
            if (memoryInfo != null && memoryInfo.getMaxOldGenMemorySize() > 0) {            	
                ByteBuffer.wrap(dataBuffer).putLong(memoryInfo.getMaxOldGenMemorySize());
                this.gc_MaxOldGenerationSize.update(dataBuffer);                	
            }        
            
            debugInfo = vm.getDebugInfo();
            // A missing debugInfo gives port -1, and that in turn makes the mode check below yield
            // 0.
            ByteBuffer.wrap(intBuffer).putInt(debugInfo != null ? debugInfo.getDebugPort() : -1);
            this.vmInfo_DebuggingPort.update(intBuffer);
            
            // The client is written as the default-charset bytes of its name, or as an empty array
            // when there is no debug info or no client.
            this.vmInfo_DebuggingClient.update(debugInfo != null && debugInfo.getDebugClient() != null ? debugInfo.getDebugClient().getBytes() : new byte[0]);
           
            // The mode is reset to 0 on every call, so a debug port that has closed drops the mode
            // back to 0.
            ByteBuffer.wrap(shortBuffer).putShort((short)0);
            
            // Mode 1 means a positive debug port. For example, port 8000 gives 1, while port 0 or
            // -1 leaves 0.
            if ((debugInfo != null ? debugInfo.getDebugPort() : -1) > 0) {
            	ByteBuffer.wrap(shortBuffer).putShort(0, (short) 1);
            }
            this.vmInfo_DebuggingMode.update(shortBuffer);
                                                                   
        } catch (InvalidVmException ex) {
            // The Vm reporting itself invalid is taken to mean the process has exited, so the
            // board switches to dead.
            BoardTracing.trace.debug(" myVm.getTimeInfo() or myVm.getMemoryInfo() fails, assume that the process is gone ..", ex);
            // process already gone
            setBoardState(BoardState.TYPE_DEAD);
        } catch (UnsupportedOperationException ex) {
            // VM does not implement information retrieval - OK
        }		
	}
		
	// ---------------------------------------------------------------------------
	// belongs()
	// ---------------------------------------------------------------------------
	/**
	 * 
	 * returns information if board data is part of the current VM
	 * 
	 * @return true if impl corresponds to VM, false otherwise
	 * 
	 */
	public boolean belongsToOwnProcess() {
		// get own process id
		int ownProcessId = InspectorNatives.getOwnProcessId();

		// compare with id from data
		if (ownProcessId == getPid()) {
			// True only when the native own-process id equals the pid decoded from pidBuffer.
			return true;
		} else {
			return false;
		}
	}

	// ---------------------------------------------------------------------------
	// getPid()
	// ---------------------------------------------------------------------------
	/**
	 * 
	 * returns the process id
	 * 
	 * @return process id
	 * 
	 */
	public int getPid() {		
		// Decodes the four big-endian bytes written in the constructor, or those replaced by
		// setSomeTestData.
		return ByteBuffer.wrap(pidBuffer).getInt();
	}

	// ---------------------------------------------------------------------------
	// update()
	// ---------------------------------------------------------------------------
	/**
	 * 
	 * Updates the dynamic attributes of the board from the VM and notifies the
	 * update listeners.
	 * 
	 * @return always true
	 * @throws MonitorBoardFormatException
	 *             if format of the board does not match
	 * 
	 */
	public boolean update() throws MonitorBoardFormatException {

		// The timestamp is set before the VM is queried, so it marks when the refresh started, not
		// when it finished.
		this.timeStampLastUpdate = System.currentTimeMillis();

		// copy special data to board
		this.updateDynamicAttribute(myVm);

		// call update listeners
		callUpdateListener();

		// The return value is true even when the refresh found the process gone. Callers must
		// check the board state to detect that case.
		return true;
	
	}

	// ---------------------------------------------------------------------------
	// setSomeTestData()
	// ---------------------------------------------------------------------------
	/**
	 * 
	 * Sets some data for testing.
	 * 
	 * @param timestamp
	 * 
	 */
	public void setSomeTestData(long timestamp, int pid, BoardState boardstate, short valueForDynamicData) {

		// This overrides the real timestamp, pid and state without querying the VM.
		this.timeStampLastUpdate = timestamp;

		// Rewriting pidBuffer changes what getPid, equals and hashCode report.
		ByteBuffer.wrap(pidBuffer).putInt(pid);
		this.boardState = boardstate;

		// copy special data to board
		Iterator<Attribute> attrs = this
				.getAttributeIterator();
		while (attrs.hasNext()) {
			// The cast assumes that every attribute in the list is byte-array based, which holds
			// for all attributes this class adds.
			AttributeByteArrayBasedImpl attribute = (AttributeByteArrayBasedImpl) attrs
					.next();
			// Only dynamic numeric attributes are touched. Character attributes such as
			// DEBUGGING_CLIENT are left unchanged.
			if (attribute.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC && attribute.getDataType()!=AttributeDataType.TYPE_CHAR) {
				byte[] temp = attribute.getCopyOfRawData();
				// Only the first two bytes are overwritten. For example, value 5 applied to a
				// debug port of -1 (FF FF FF FF) gives 00 05 FF FF. An INT64 of -1 likewise keeps
				// its last six bytes at 0xFF.
				ByteBuffer.wrap(temp).putShort(valueForDynamicData);
				// The attribute receives the modified copy rather than being edited in place.
				attribute.update(temp);
			}
		}
	}

	// ---------------------------------------------------------------------------
	// getSize()
	// ---------------------------------------------------------------------------
	/**
	 * 
	 * return size
	 * 
	 * @return size
	 * 
	 */
	public int getSize() {
		// The size is the limit of the buffer the base class currently exposes, not a count of
		// attributes.
		return this.getCurrentByteBuffer().limit();
	}

	/**
	 * Two boards are equal when their pid and starting timestamp match, which tells a reused pid
	 * apart from the earlier process.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BoardControlAreaBasedImpl) {
			BoardControlAreaBasedImpl other = (BoardControlAreaBasedImpl) obj;
			
			// The board state and attribute values play no part in equality.
			if (this.getPid() == other.getPid() && this.getStartingTimeStamp() == other.getStartingTimeStamp() ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * This uses the same two fields as equals, so boards that are equal get the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = this.getPid();
		// The long timestamp is folded by XOR-ing its high and low 32-bit halves. For pid 100, the
		// result is 3100 plus that folded int, with int overflow allowed.
		result = prime * result + (int) (this.getStartingTimeStamp() ^ (this.getStartingTimeStamp() >>> 32));
		return result;
	}
	
}
