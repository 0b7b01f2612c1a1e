/*
 * Builds a monitoring board for one JVM process from the data of a Vm handle, storing every value
 * as an attribute backed by a raw big-endian byte array. The constructor gathers static facts
 * once: pid, hostname, working directory, VM tag, arguments, instance id and CPU count. It also
 * creates the dynamic attributes with placeholder values and then refreshes them. Later calls to
 * update() re-query time, memory and debug data from the same Vm and notify listeners. A failing
 * Vm query turns the board state to TYPE_DEAD instead of throwing.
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
 * A board implementation that is filled with data obtained from a com.sap.jvm.monitor.vm.Vm.
 *
 */
public class BoardControlAreaBasedImpl extends BoardControlAreaBasedCommonImpl {

    /**
     * Kept so that update() can query the same process again after construction.
     */
    private final Vm               myVm;

    /**
     * Pid of monitored process as byte[].
     */
    private final byte[]           pidBuffer;

    /*
     * reference to all important attributes
     * of mandatory attributes group TYPE_PROCESSINFO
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
    /*
     * reference to all attributes of mandatory attributes group TYPE_VMINFO
     */
    private AttributeByteArrayBasedImpl vminfo_JvmTag;
    private AttributeByteArrayBasedImpl vminfo_JavaArguments;
    private AttributeByteArrayBasedImpl vminfo_JavaJarMainClass;
    private AttributeByteArrayBasedImpl vmInfo_SapSystem;
    private AttributeByteArrayBasedImpl vmInfo_DebuggingPort;
    private AttributeByteArrayBasedImpl vmInfo_DebuggingClient;
    private AttributeByteArrayBasedImpl vmInfo_DebuggingMode;
    
    /*
     * most important data of mandatory attributes group TYPE_GC
     */
    private AttributeByteArrayBasedImpl gc_HeapCurrentUsed;
    private AttributeByteArrayBasedImpl gc_HeapCapacity;
    private AttributeByteArrayBasedImpl gc_Nr;
    private AttributeByteArrayBasedImpl gc_FullNr;
    /**
     * Published under the name JAVA_HEAP_RESERVED and marked static, yet it starts at -1 and is
     * only overwritten once the Vm reports a positive maximum old generation size.
     */
    private AttributeByteArrayBasedImpl gc_MaxOldGenerationSize;
    

    /**
     * Replaces the given String with the empty String if the given String is null.
     * In all other cases, the given String is returned.
     *
     * @param toBeChecked A String that should be checked for its value.
     * @return The empty String if the given String was null. Its value otherwise.
     */
    private String replaceNull(final String toBeChecked) {
        if (toBeChecked == null) {
            return "";
        } else {
            return toBeChecked;
        }
    }

    /**
     * Creates a board that is filled with data obtained from com.sap.jvm.monitor.vm system.
     * Static data that is queried once over all runtime.
     *
     * @param vm reference to com.sap.jvm.monitor.vm.Vm
     * @param hostname static information about hostname
     * @param pid of monitored process
     * @param instanceId of monitored process, a negative value means no instance id
     */
    protected BoardControlAreaBasedImpl(final Vm vm, final String hostname, final int pid, final int instanceId) throws InvalidVmException {
        myVm = vm;

        pidBuffer = new byte[4];
        // ByteBuffer writes big-endian by default, so pid 4711 is stored as bytes 00 00 12 67;
        // getPid() reads the same array back with the same byte order.
        ByteBuffer.wrap(pidBuffer).putInt(pid);

        this.boardState = BoardState.TYPE_ALIVE;

        this.timeStampLastUpdate = System.currentTimeMillis();

        // Scalar attributes pass an element count of 1, while character attributes below pass
        // their length in bytes.
        this.processInfo_Pid = new AttributeByteArrayBasedImpl("PID", this.pidBuffer,
            1,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_PROCESSINFO,
            AttributeDataType.TYPE_INT32,
            AttributeVariabilityType.TYPE_STATIC,
            AttributeUnitType.TYPE_NONE);
        // getBytes() encodes with the platform default charset, so the length is a byte count and
        // can exceed hostname.length() for non-ASCII names.
        this.processInfo_Hostname = new AttributeByteArrayBasedImpl("HOSTNAME", hostname.getBytes(),
            hostname.getBytes().length,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_PROCESSINFO,
            AttributeDataType.TYPE_CHAR,
            AttributeVariabilityType.TYPE_STATIC,
            AttributeUnitType.TYPE_NONE);
        // User name and executable are not queried from the Vm; both attributes carry this fixed
        // text.
        final String notAvailable = "NOT AVAILABLE";
        this.processInfo_UserName = new AttributeByteArrayBasedImpl("USER_NAME", notAvailable.getBytes(),
            notAvailable.getBytes().length,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_PROCESSINFO,
            AttributeDataType.TYPE_CHAR,
            AttributeVariabilityType.TYPE_STATIC,
            AttributeUnitType.TYPE_NONE);
        // The parent pid is not queried either; it is published as a static 0.
        byte[] intBuffer = new byte[4];
        ByteBuffer.wrap(intBuffer).putInt(0);
        this.processInfo_ParentPid = new AttributeByteArrayBasedImpl("PARENT_PID", intBuffer,
            1,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_PROCESSINFO,
            AttributeDataType.TYPE_INT32,
            AttributeVariabilityType.TYPE_STATIC,
            AttributeUnitType.TYPE_NONE);
        byte[] shortBuffer = new byte[2];
        // The native CPU count is narrowed to a 16-bit value to match TYPE_INT16; a count above
        // 32767 would wrap when cast.
        ByteBuffer.wrap(shortBuffer).putShort((short)InspectorNatives.getCpuCount());
        this.processInfo_CpuNumCore = new AttributeByteArrayBasedImpl("CPU_NUM_CORES", shortBuffer,
            1,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_PROCESSINFO,
            AttributeDataType.TYPE_INT16,
            AttributeVariabilityType.TYPE_STATIC,
            AttributeUnitType.TYPE_NUMBER);
        // These defaults survive when the start-info query below throws, so the attributes still
        // get well-defined text.
        String workingDir = "UNKNOWN";
        String vmTag = "UNKNOWN";
        String javaArguments = "UNKNOWN";
        String mainClass = "UNKNOWN";
        String[] javaArgs = new String[0];
        String[] vmArgs = new String[0];
        // An empty version string means no VM_VERSION_STRING attribute is added further down.
        String vmVersion = "";
        try {
            VmStartInfo vmStartInfo = vm.getStartInfo();
            workingDir = replaceNull(vmStartInfo.getWorkingDirectory());
            vmTag = replaceNull(vmStartInfo.getVmTag());
            javaArguments = replaceNull(vmStartInfo.getJavaArguments());
            mainClass = replaceNull(vmStartInfo.getMainClass());
            // A null argument array is replaced by the empty array, so the argument loop further
            // down simply adds nothing.
            javaArgs = (vmStartInfo.getJavaArgumentsAsArray() != null) ? vmStartInfo.getJavaArgumentsAsArray() : javaArgs;
            vmArgs = vmStartInfo.getVmArguments();
            vmVersion = vmStartInfo.getVmVersion();
        } catch (InvalidVmException ex) {
            // Construction carries on with whatever values were assigned before the exception; the
            // dead state later keeps the dynamic refresh at the end of the constructor from being
            // attempted, provided isAlive() reflects boardState.
            this.boardState = BoardState.TYPE_DEAD;
            BoardTracing.trace.debug(" myVm.getStartInfo() within BoardControlAreaBasedImpl for process:" +
                    pid + " fails," +
                    " assume board area is dead ...", ex);
        }
        this.processInfo_WorkingDir = new AttributeByteArrayBasedImpl("WORKINGDIR", workingDir.getBytes(),
            workingDir.getBytes().length,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_PROCESSINFO,
            AttributeDataType.TYPE_CHAR,
            AttributeVariabilityType.TYPE_STATIC,
            AttributeUnitType.TYPE_UTF8STRING);
        this.processInfo_Executable = new AttributeByteArrayBasedImpl("EXECUTABLE",
            notAvailable.getBytes(),
            notAvailable.getBytes().length,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_PROCESSINFO,
            AttributeDataType.TYPE_CHAR,
            AttributeVariabilityType.TYPE_STATIC,
            AttributeUnitType.TYPE_UTF8STRING);
        this.vminfo_JvmTag = new AttributeByteArrayBasedImpl("JVM_TAG", vmTag.getBytes(),
            vmTag.getBytes().length,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_VMINFO,
            AttributeDataType.TYPE_CHAR,
            AttributeVariabilityType.TYPE_STATIC,
            AttributeUnitType.TYPE_UTF8STRING);
        this.vminfo_JavaArguments = new AttributeByteArrayBasedImpl("JAVA_ARGUMENTS", javaArguments.getBytes(),
            javaArguments.getBytes().length,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_VMINFO,
            AttributeDataType.TYPE_CHAR,
            AttributeVariabilityType.TYPE_STATIC,
            AttributeUnitType.TYPE_UTF8STRING);
        this.vminfo_JavaJarMainClass = new AttributeByteArrayBasedImpl("JAVA_MAINCLASS", mainClass.getBytes(),
            mainClass.getBytes().length,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_VMINFO,
            AttributeDataType.TYPE_CHAR,
            AttributeVariabilityType.TYPE_STATIC,
            AttributeUnitType.TYPE_UTF8STRING);
        
        // One attribute per argument, numbered from zero: two Java arguments give JAVA_ARGUMENT0
        // and JAVA_ARGUMENT1. These are added to the attribute list before the fixed attributes
        // appended at the end of the constructor.
        for (int i = 0 ; i < javaArgs.length; ++i) {
            attributes.add(new AttributeByteArrayBasedImpl("JAVA_ARGUMENT" + i, javaArgs[i].getBytes(),
                    javaArgs[i].getBytes().length,
                    timeStampLastUpdate,
                    AttributeGroupType.TYPE_VMINFO,
                    AttributeDataType.TYPE_CHAR,
                    AttributeVariabilityType.TYPE_STATIC,
                    AttributeUnitType.TYPE_UTF8STRING));
        }
        
        // VM arguments get their own numbered series, JVM_ARGUMENT0 onward, independent of the
        // Java argument numbering.
        for (int i = 0 ; i < vmArgs.length; ++i) {
            attributes.add(new AttributeByteArrayBasedImpl("JVM_ARGUMENT" + i, vmArgs[i].getBytes(),
                    vmArgs[i].getBytes().length,
                    timeStampLastUpdate,
                    AttributeGroupType.TYPE_VMINFO,
                    AttributeDataType.TYPE_CHAR,
                    AttributeVariabilityType.TYPE_STATIC,
                    AttributeUnitType.TYPE_UTF8STRING));
        }
        if (vmVersion.length() > 0) {
            attributes.add(new AttributeByteArrayBasedImpl("VM_VERSION_STRING", vmVersion.getBytes(),
                    vmVersion.getBytes().length,
                    timeStampLastUpdate,
                    AttributeGroupType.TYPE_VMINFO,
                    AttributeDataType.TYPE_CHAR,
                    AttributeVariabilityType.TYPE_STATIC,
                    AttributeUnitType.TYPE_UTF8STRING));
        }

        byte[] instanceIdBuffer = new byte[4];
        // Every negative instance id is normalized to -1, so an input of -7 is stored as -1; zero
        // and positive ids are stored unchanged.
        ByteBuffer.wrap(instanceIdBuffer).putInt((instanceId >= 0) ? instanceId : -1);
        this.vmInfo_SapSystem = new AttributeByteArrayBasedImpl("SAP_SYSTEM", instanceIdBuffer,
                1,
                timeStampLastUpdate,
                AttributeGroupType.TYPE_VMINFO,
                AttributeDataType.TYPE_INT32,
                AttributeVariabilityType.TYPE_STATIC,
                AttributeUnitType.TYPE_NONE);
        
        byte[] debugPort= new byte[4];
        // Absolute put at index 0; -1 stands for no debug port until the first dynamic refresh.
        ByteBuffer.wrap(debugPort).putInt(0, -1);
        this.vmInfo_DebuggingPort = new AttributeByteArrayBasedImpl("DEBUGGING_PORT", debugPort,
                1,
                timeStampLastUpdate,
                AttributeGroupType.TYPE_VMINFO,
                AttributeDataType.TYPE_INT32,
                AttributeVariabilityType.TYPE_DYNAMIC,
                AttributeUnitType.TYPE_NONE);

        // A zero-length value stands for no debugging client until one is reported.
        byte[] empty = new byte[0];
        this.vmInfo_DebuggingClient= new AttributeByteArrayBasedImpl("DEBUGGING_CLIENT", empty,
                empty.length,
                timeStampLastUpdate,
                AttributeGroupType.TYPE_VMINFO,
                AttributeDataType.TYPE_CHAR,
                AttributeVariabilityType.TYPE_DYNAMIC,
                AttributeUnitType.TYPE_UTF8STRING);
        
        // The same two-byte array that carried the CPU count is rewritten at index 0 to 0, the
        // initial value for DEBUGGING_MODE.
        ByteBuffer.wrap(shortBuffer).putShort(0, (short)0);
        this.vmInfo_DebuggingMode = new AttributeByteArrayBasedImpl("DEBUGGING_MODE", shortBuffer,
                1,
                timeStampLastUpdate,
                AttributeGroupType.TYPE_VMINFO,
                AttributeDataType.TYPE_INT16,
                AttributeVariabilityType.TYPE_DYNAMIC,
                AttributeUnitType.TYPE_DEBUGGINGMODE);

        // -1 is the placeholder for every 64-bit value not yet read; this one array is passed to
        // all the INT64 attributes below.
        byte[] longBuffer = new byte[8];
        ByteBuffer.wrap(longBuffer).putLong(-1);
        this.processInfo_SysCpuTime = new AttributeByteArrayBasedImpl("SYS_CPU_TIME", longBuffer,
            1,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_PROCESSINFO,
            AttributeDataType.TYPE_INT64,
            AttributeVariabilityType.TYPE_DYNAMIC,
            AttributeUnitType.TYPE_MICROSECOND);
        this.processInfo_UserCpuTime = new AttributeByteArrayBasedImpl("USER_CPU_TIME", longBuffer,
            1,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_PROCESSINFO,
            AttributeDataType.TYPE_INT64,
            AttributeVariabilityType.TYPE_DYNAMIC,
            AttributeUnitType.TYPE_MICROSECOND);
        this.processInfo_ElapsedTime = new AttributeByteArrayBasedImpl("ELAPSED_TIME", longBuffer,
            1,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_PROCESSINFO,
            AttributeDataType.TYPE_INT64,
            AttributeVariabilityType.TYPE_DYNAMIC,
            AttributeUnitType.TYPE_MICROSECOND);
        
        this.gc_HeapCurrentUsed = new AttributeByteArrayBasedImpl("HEAP_CURRENT_USED", longBuffer,
            1,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_GC,
            AttributeDataType.TYPE_INT64,
            AttributeVariabilityType.TYPE_DYNAMIC,
            AttributeUnitType.TYPE_BYTE);
        this.gc_HeapCapacity = new AttributeByteArrayBasedImpl("HEAP_CAPACITY", longBuffer,
            1,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_GC,
            AttributeDataType.TYPE_INT64,
            AttributeVariabilityType.TYPE_DYNAMIC,
            AttributeUnitType.TYPE_BYTE);
        this.gc_Nr = new AttributeByteArrayBasedImpl("NUM_GCS", longBuffer,
            1,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_GC,
            AttributeDataType.TYPE_INT64,
            AttributeVariabilityType.TYPE_DYNAMIC,
            AttributeUnitType.TYPE_COUNTER);
        this.gc_FullNr = new AttributeByteArrayBasedImpl("NUM_FULL_GCS", longBuffer,
            1,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_GC,
            AttributeDataType.TYPE_INT64,
            AttributeVariabilityType.TYPE_DYNAMIC,
            AttributeUnitType.TYPE_COUNTER);
        
        this.gc_MaxOldGenerationSize = new AttributeByteArrayBasedImpl("JAVA_HEAP_RESERVED", longBuffer,
            1,
            timeStampLastUpdate,
            AttributeGroupType.TYPE_GC,
            AttributeDataType.TYPE_INT64,
            AttributeVariabilityType.TYPE_STATIC,
            AttributeUnitType.TYPE_BYTE);

        // Order of insertion fixes the iteration order of the attribute list, after the argument
        // and version attributes added above.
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

        // The first dynamic refresh runs only when isAlive() reports true, so a board already
        // marked dead skips the Vm queries.
        if (isAlive()) {
            updateDynamicAttribute(vm);
        }
        
    }
    
    /**
     * Refreshes the dynamic attributes in three stages, time then memory then debug data, writing
     * each value into a scratch array and handing it to the attribute's update(). A null info
     * object yields -1 for each of its values. An InvalidVmException marks the board dead, and an
     * UnsupportedOperationException ends the refresh silently; in both cases attributes handled
     * before the failing call keep their new values and the rest keep their old ones.
     */
    private void updateDynamicAttribute(Vm vm) {
        byte[] longBuffer = new byte[8];
        byte[] intBuffer = new byte[4];
        byte[] shortBuffer = new byte[2];
        
        ByteBuffer.wrap(longBuffer).putLong(-1);
        
        try {
            VmTimeInfo timeInfo = vm.getTimeInfo();
            // Each ByteBuffer.wrap starts at position 0, so every putLong overwrites all eight
            // bytes of the previous value.
            ByteBuffer.wrap(longBuffer).putLong((timeInfo != null) ? timeInfo.getSystemTime()     :  -1);
            this.processInfo_SysCpuTime.update(longBuffer);
            ByteBuffer.wrap(longBuffer).putLong((timeInfo != null) ? timeInfo.getUserTime()       :  -1);
            this.processInfo_UserCpuTime.update(longBuffer);
            ByteBuffer.wrap(longBuffer).putLong((timeInfo != null) ? timeInfo.getProcessingTime() :  -1);
            this.processInfo_ElapsedTime.update(longBuffer);
            
            VmMemoryInfo memoryInfo = vm.getMemoryInfo();
            ByteBuffer.wrap(longBuffer).putLong((memoryInfo != null) ? memoryInfo.getJavaHeapMemoryConsumption() :  -1);
            this.gc_HeapCurrentUsed.update(longBuffer);
            ByteBuffer.wrap(longBuffer).putLong((memoryInfo != null) ? memoryInfo.getJavaHeapMemoryAllocation()  :  -1);
            this.gc_HeapCapacity.update(longBuffer);
            ByteBuffer.wrap(longBuffer).putLong((memoryInfo != null) ? memoryInfo.getGcNr()      :  -1);
            this.gc_Nr.update(longBuffer);
            ByteBuffer.wrap(longBuffer).putLong((memoryInfo != null) ? memoryInfo.getFullGcNr()  :  -1);
            this.gc_FullNr.update(longBuffer);
            // Skipped for a null info or a non-positive size, so JAVA_HEAP_RESERVED then keeps its
            // previous value instead of dropping to -1.
            if ((memoryInfo != null) && (memoryInfo.getMaxOldGenMemorySize() > 0)) {
                ByteBuffer.wrap(longBuffer).putLong(memoryInfo.getMaxOldGenMemorySize());
                this.gc_MaxOldGenerationSize.update(longBuffer);
            }

            VmDebugInfo debugInfo = vm.getDebugInfo();
            ByteBuffer.wrap(intBuffer).putInt((debugInfo != null) ? debugInfo.getDebugPort() : -1);
            this.vmInfo_DebuggingPort.update(intBuffer);
            // With no debug info the client becomes an empty array, matching the initial value set
            // in the constructor.
            this.vmInfo_DebuggingClient.update((debugInfo != null) ? debugInfo.getDebugClient().getBytes() : new byte[0]);
            // The mode is reset to 0 on every refresh, so it falls back to 0 once the port is no
            // longer positive.
            ByteBuffer.wrap(shortBuffer).putShort((short)0);
            // Mode becomes 1 only for a positive port: port 8000 gives mode 1, while port -1 or a
            // null debug info leaves mode 0.
            if (((debugInfo != null)? debugInfo.getDebugPort() : -1)> 0) {
                ByteBuffer.wrap(shortBuffer).putShort((short)0,(short)1);
            }
            this.vmInfo_DebuggingMode.update(shortBuffer);
            
        } catch (InvalidVmException ex) {
            BoardTracing.trace.debug(" myVm.getTimeInfo() or " +
                    "myVm.getMemoryInfo() fails," +
                    " assume that the process is gone ..", ex);
            // Goes through setBoardState rather than the field, as the constructor does, because
            // this also runs from update().
            this.setBoardState(BoardState.TYPE_DEAD);
        } catch (UnsupportedOperationException ex2) {
            // fine, info not available
        }
    }

    /**
     * Specifies whether this page contains data of monitored process itself.
     *
     * @return True if contains data of own process, false otherwise
     */
    public boolean belongsToOwnProcess() {

        // Compares the pid stored in this board with the pid the native layer reports for the
        // running process.
        return InspectorNatives.getOwnProcessId() == getPid();
    }

    /**
     * Returns the pid of the process that this board page belongs to.
     *
     * @return The pid of the monitored process.
     */
    public int getPid() {
        // Decodes the big-endian int written in the constructor or by setSomeTestData.
        return ByteBuffer.wrap(this.pidBuffer).getInt();
    }

    /**
     * Updates the dynamic attributes from the monitored vm.
     *
     * @return Always true.
     *
     * @throws MonitorBoardFormatException If any format problem occurs with the current version of monitor board.
     */
    public boolean update() throws MonitorBoardFormatException {
        // The timestamp is taken before the Vm is queried, so it marks the start of the refresh.
        this.timeStampLastUpdate = System.currentTimeMillis();

        updateDynamicAttribute(this.myVm);
        
        // Listeners are notified even when the refresh just marked the board dead, so they can
        // observe the new state.
        callUpdateListener();

        // The result does not depend on the refresh; a dead process is signaled through the board
        // state.
        return true;
    }

    /**
     * This methods inserts some test data into this board
     * which can be queried by the iterator.
     *
     * Should be useful for test purpose only.
     * @param valueForDynamicData is a value which should be set for each dynamic non-char value.
     */
    public void setSomeTestData(
            final long timestamp,
            final int pid,
            final BoardState boardstate,
            final short valueForDynamicData) {

        this.timeStampLastUpdate = timestamp;

        // Overwrites the shared pid array, so getPid(), equals() and hashCode() all see the new
        // pid afterwards.
        ByteBuffer.wrap(this.pidBuffer).putInt(pid);

        this.boardState = boardstate;

        Iterator<Attribute> attrs = this.getAttributeIterator();
        while (attrs.hasNext()) {

            // The cast holds for every attribute added in this class, since all are
            // AttributeByteArrayBasedImpl instances.
            AttributeByteArrayBasedImpl attribute = (AttributeByteArrayBasedImpl)attrs.next();
            // Character attributes and static ones keep their values; only dynamic numeric
            // attributes are changed.
            if ((attribute.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) &&
                    (attribute.getDataType() != AttributeDataType.TYPE_CHAR)) {
                byte[] temp = attribute.getCopyOfRawData();
                // Only the first two bytes of the copy are replaced: an INT64 attribute holding -1
                // and a value of 5 ends up as bytes 00 05 FF FF FF FF FF FF, while an INT16
                // attribute reads exactly 5.
                ByteBuffer.wrap(temp).putShort(valueForDynamicData);
                attribute.update(temp);
            }
        }
    }

    /**
     * Returns the size of the information, this class holds.
     *
     * @return size in byte.
     */
    public int getSize() {
        // The size is the limit of the byte buffer provided by the base class, not the number of
        // attributes.
        return getCurrentByteBuffer().limit();
    }

    /**
     * Verifies whether the provided BoardControlAreaBasedImpl is equal to this object.
     * Two BoardControlAreaBasedImpl objects are equal if they are from the same process
     * and the starting time is equal.
     *
     * @param obj The object to be compared.
     * @return True if the objects are equal, false otherwise.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BoardControlAreaBasedImpl) {
            BoardControlAreaBasedImpl other = (BoardControlAreaBasedImpl) obj;
            // Identity is the pid plus the starting time stamp, so two boards of a reused pid with
            // different start times stay unequal.
            return this.getPid() == other.getPid() &&
                    this.getStartingTimeStamp() == other.getStartingTimeStamp();
        } else {
            return false;
        }
    }

    /**
     * Returns the combination of pid and starting time stamp as the hash code of this object.
     *
     * @return The pid combined with the starting time stamp.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = this.getPid();
        // Folds the 64-bit start time stamp into 32 bits by XOR of its halves; pid 10 with a time
        // stamp of 0 gives 31 * 10 + 0 = 310. The same two fields as equals() keep the two methods
        // consistent.
        result = prime * result + (int) (this.getStartingTimeStamp() ^ (this.getStartingTimeStamp() >>> 32));
        return result;
    }
}
