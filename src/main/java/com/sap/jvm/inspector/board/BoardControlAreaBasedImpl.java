/*
 * Wraps one monitored Vm as a Board whose values are a list of byte-array attributes, each written
 * big-endian through java.nio.ByteBuffer. The constructor reads the Vm's start info once and fills
 * the static process and VM attributes. It gives every dynamic attribute a starting value, then
 * calls updateDynamicAttribute once if the board is still alive. Each later update() call
 * refreshes CPU time, heap, GC and debugging values from the Vm's time, memory and debug info, and
 * then notifies listeners. An InvalidVmException from the Vm marks the board dead instead of
 * propagating. Two boards are equal when their pid and starting timestamp match.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmStartInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.tracing.Trace;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * Class to represent the <i>control area based</i> variant of the interface
 * {@link com.sap.jvm.inspector.board.Board}.
 * <p>
 * "Control area based board" means that the board implementation can be accessed through a data structure located in
 * the JVM monitor's <i>control area</i>
 */
public class BoardControlAreaBasedImpl extends BoardControlAreaBasedCommonImpl {

    /**
     * Placeholder for USER_NAME and EXECUTABLE, which this class never reads from the Vm.
     */
    private static final String NOT_AVAILABLE = "NOT AVAILABLE";

    /**
     * Used for every start-info string when getStartInfo itself fails, to tell that case apart
     * from a single missing value, which becomes EMPTY_STRING.
     */
    private static final String UNKNOWN = "UNKNOWN";

    /**
     * Used in place of a null start-info string, so the later getBytes() calls never see null.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Shared zero-length array used in place of null argument arrays and when start info fails;
     * with it the argument loops add no attributes.
     */
    private static final String[] EMPTY_ARRAY = new String[0];
    
    /**
     * Vm queried by the constructor and by each update() call.
     */
    private final Vm myVm;
    
    /**
     * Process id behind getPid, equals and hashCode; setSomeTestData can overwrite it without
     * changing the PID attribute.
     */
    private int myPid;    
    
    /**
     * Each of these fields is added to the inherited attributes list at the end of the
     * constructor; the dynamic ones are also rewritten by updateDynamicAttribute.
     */
    private AttributeByteArrayBasedImpl processInfo_Pid;
    private AttributeByteArrayBasedImpl processInfo_Hostname;
    private AttributeByteArrayBasedImpl processInfo_UserName;
    private AttributeByteArrayBasedImpl processInfo_ParentPid;
    private AttributeByteArrayBasedImpl processInfo_CpuNumCore;
    private AttributeByteArrayBasedImpl processInfo_WorkingDir;
    private AttributeByteArrayBasedImpl processInfo_Executable;

    /**
     * Int64 microsecond values, set to -1 at construction and replaced on each refresh; a null
     * VmTimeInfo puts -1 back.
     */
    private AttributeByteArrayBasedImpl processInfo_SysCpuTime;
    private AttributeByteArrayBasedImpl processInfo_UserCpuTime;
    private AttributeByteArrayBasedImpl processInfo_ElapsedTime;
    
    /**
     * VM-info attributes; the debugging ones are dynamic and are rewritten from VmDebugInfo on
     * each refresh.
     */
    private AttributeByteArrayBasedImpl vminfo_JvmTag;
    private AttributeByteArrayBasedImpl vminfo_JavaArguments;
    private AttributeByteArrayBasedImpl vminfo_JavaJarMainClass;
    private AttributeByteArrayBasedImpl vmInfo_SapSystem;
    private AttributeByteArrayBasedImpl vmInfo_DebuggingPort;
    private AttributeByteArrayBasedImpl vmInfo_DebuggingClient;
    private AttributeByteArrayBasedImpl vmInfo_DebuggingMode;

    /**
     * Int64 GC values, all -1 at construction; gc_MaxOldGenerationSize is reported as
     * JAVA_HEAP_RESERVED and changes only when the Vm reports a positive size.
     */
    private AttributeByteArrayBasedImpl gc_HeapCurrentUsed;
    private AttributeByteArrayBasedImpl gc_HeapCapacity;
    private AttributeByteArrayBasedImpl gc_Nr;
    private AttributeByteArrayBasedImpl gc_FullNr;
    private AttributeByteArrayBasedImpl gc_MaxOldGenerationSize;

    /**
     * Builds all attributes, then adds the field attributes to the inherited list in a fixed
     * order. vm and hostname must be non-null, because vm.getStartInfo() and hostname.getBytes()
     * are called on them directly. A negative instanceId is stored as -1.
     */
    BoardControlAreaBasedImpl(Vm vm, String hostname, int pid, int instanceId) throws InvalidVmException {
        this.myVm = vm;
        this.myPid = pid;
        this.boardState = BoardState.TYPE_ALIVE;
        // This one timestamp is passed to every attribute created below, so all of them share the
        // board's creation time.
        this.timeStampLastUpdate = System.currentTimeMillis();
        // Scratch arrays sized to Java's short (2), int (4) and long (8). The same arrays are
        // rewritten between attribute constructions.
        byte[] emptyBuffer = new byte[0];
        byte[] shortBuffer = new byte[2];
        byte[] intBuffer = new byte[4];
        byte[] longBuffer = new byte[8];
                
        String workingDir;
        String vmVersion;
        String mainClass;
        String javaArguments;
        String vmTag;

        String[] javaArgs;
        String[] vmArgs;
        
        // The wrappers write straight into the arrays above in ByteBuffer's default big-endian
        // order. Their positions advance with each relative put, which is why clear() is needed
        // before the arrays are reused.
        ByteBuffer shortByteBuffer = ByteBuffer.wrap(shortBuffer);
        ByteBuffer intByteBuffer = ByteBuffer.wrap(intBuffer);
        ByteBuffer longByteBuffer = ByteBuffer.wrap(longBuffer);
        
        // Writes the pid into bytes 0-3 of intBuffer, most significant byte first; for example,
        // pid 258 gives 00 00 01 02.
        intByteBuffer.putInt(pid);
        
        // For numeric attributes the third argument is 1; for character attributes it is the byte
        // length of the data.
        this.processInfo_Pid = new AttributeByteArrayBasedImpl( "PID",
                                                                intBuffer,
                                                                1,                                                             
                                                                timeStampLastUpdate,
                                                                AttributeGroupType.TYPE_PROCESSINFO, 
                                                                AttributeDataType.TYPE_INT32, 
                                                                AttributeVariabilityType.TYPE_STATIC, 
                                                                AttributeUnitType.TYPE_NONE); 

        // getBytes() uses the platform default charset, so the length passed is the byte count,
        // which can exceed the character count for non-ASCII host names.
        this.processInfo_Hostname = new AttributeByteArrayBasedImpl( "HOSTNAME",  
                                                                     hostname.getBytes(),
                                                                     hostname.getBytes().length, 
                                                                     timeStampLastUpdate, 
                                                                     AttributeGroupType.TYPE_PROCESSINFO, 
                                                                     AttributeDataType.TYPE_CHAR, 
                                                                     AttributeVariabilityType.TYPE_STATIC, 
                                                                     AttributeUnitType.TYPE_NONE); 
        
        // The user name is never read from the Vm; the fixed placeholder is stored.
        this.processInfo_UserName = new AttributeByteArrayBasedImpl( "USER_NAME", 
                                                                     NOT_AVAILABLE.getBytes(),
                                                                     NOT_AVAILABLE.getBytes().length, 
                                                                     timeStampLastUpdate, 
                                                                     AttributeGroupType.TYPE_PROCESSINFO, 
                                                                     AttributeDataType.TYPE_CHAR, 
                                                                     AttributeVariabilityType.TYPE_STATIC, 
                                                                     AttributeUnitType.TYPE_NONE);
        
        // After the pid write the position is 4, equal to the limit, so another relative putInt
        // would throw BufferOverflowException. clear() moves the position back to 0 so bytes 0-3
        // are overwritten.
        intByteBuffer.clear();
        intByteBuffer.putInt(0);                                                         
        // The parent pid is always stored as 0.
        this.processInfo_ParentPid = new AttributeByteArrayBasedImpl( "PARENT_PID", 
                                                                      intBuffer,
                                                                      1, 
                                                                      timeStampLastUpdate, 
                                                                      AttributeGroupType.TYPE_PROCESSINFO, 
                                                                      AttributeDataType.TYPE_INT32, 
                                                                      AttributeVariabilityType.TYPE_STATIC, 
                                                                      AttributeUnitType.TYPE_NONE);  
        
        // The cast keeps only the low 16 bits of the CPU count, so values from 0 to 32767
        // round-trip unchanged.
        shortByteBuffer.putShort((short)InspectorInfo.getCpuCount());
        this.processInfo_CpuNumCore = new AttributeByteArrayBasedImpl( "CPU_NUM_CORES", 
                                                                        shortBuffer,
                                                                        1, 
                                                                        timeStampLastUpdate, 
                                                                        AttributeGroupType.TYPE_PROCESSINFO, 
                                                                        AttributeDataType.TYPE_INT16, 
                                                                        AttributeVariabilityType.TYPE_STATIC, 
                                                                        AttributeUnitType.TYPE_NUMBER);       

        // Any InvalidVmException from getStartInfo or its getters sends every start-info value
        // down the UNKNOWN path below.
        try{
            VmStartInfo vmStartInfo = vm.getStartInfo();   
            // Each null getter result becomes an empty string or array, so one missing value does
            // not affect the others.
            workingDir = replaceNullWithEmptyString(vmStartInfo.getWorkingDirectory());
            vmTag = replaceNullWithEmptyString(vmStartInfo.getVmTag());
            javaArguments = replaceNullWithEmptyString(vmStartInfo.getJavaArguments());
            mainClass = replaceNullWithEmptyString(vmStartInfo.getMainClass());
            vmVersion = replaceNullWithEmptyString(vmStartInfo.getVmVersion());
            javaArgs = replaceNullWithEmptyArray(vmStartInfo.getJavaArgumentsAsArray());
            vmArgs = replaceNullWithEmptyArray(vmStartInfo.getVmArguments());
        }
        catch(InvalidVmException ex){
            // Assigned directly rather than through setBoardState; the isAlive() check at the end
            // of the constructor decides whether the first dynamic refresh runs.
            this.boardState = BoardState.TYPE_DEAD;
            Trace.get(BoardImpl.class).debug(ex, " myVm.getStartInfo() within BoardControlAreaBasedImpl for process " + pid + " fails, assume board area is dead ...");
            // Chained assignment gives all five strings the same UNKNOWN marker, and both argument
            // arrays become EMPTY_ARRAY, so no numbered argument attributes are created.
            workingDir = vmVersion = mainClass = javaArguments = vmTag = UNKNOWN;
            javaArgs = vmArgs = EMPTY_ARRAY;
        }
                     
        // Working directory comes from start info: an empty string if the Vm returned null,
        // UNKNOWN if start info failed.
        this.processInfo_WorkingDir = new AttributeByteArrayBasedImpl( "WORKINGDIR", 
                                                                       workingDir.getBytes(),
                                                                       workingDir.getBytes().length, 
                                                                       timeStampLastUpdate, 
                                                                       AttributeGroupType.TYPE_PROCESSINFO, 
                                                                       AttributeDataType.TYPE_CHAR, 
                                                                       AttributeVariabilityType.TYPE_STATIC, 
                                                                       AttributeUnitType.TYPE_UTF8STRING ); 
        
        // The executable is never read from the Vm; the placeholder is stored.
        this.processInfo_Executable = new AttributeByteArrayBasedImpl( "EXECUTABLE", 
                                                                       NOT_AVAILABLE.getBytes(),
                                                                       NOT_AVAILABLE.getBytes().length, 
                                                                       timeStampLastUpdate, 
                                                                       AttributeGroupType.TYPE_PROCESSINFO, 
                                                                       AttributeDataType.TYPE_CHAR, 
                                                                       AttributeVariabilityType.TYPE_STATIC, 
                                                                       AttributeUnitType.TYPE_UTF8STRING ); 

        // JVM tag, main class and joined Java arguments follow the same null/UNKNOWN rules as the
        // working directory.
        this.vminfo_JvmTag = new AttributeByteArrayBasedImpl( "JVM_TAG", 
                                                              vmTag.getBytes(), 
                                                              vmTag.getBytes().length, 
                                                              timeStampLastUpdate, 
                                                              AttributeGroupType.TYPE_VMINFO, 
                                                              AttributeDataType.TYPE_CHAR, 
                                                              AttributeVariabilityType.TYPE_STATIC, 
                                                              AttributeUnitType.TYPE_UTF8STRING ); 

        this.vminfo_JavaArguments = new AttributeByteArrayBasedImpl( "JAVA_ARGUMENTS", 
                                                                       javaArguments.getBytes(),
                                                                       javaArguments.getBytes().length, 
                                                                       timeStampLastUpdate, 
                                                                       AttributeGroupType.TYPE_VMINFO, 
                                                                       AttributeDataType.TYPE_CHAR, 
                                                                       AttributeVariabilityType.TYPE_STATIC, 
                                                                       AttributeUnitType.TYPE_UTF8STRING ); 
        
        this.vminfo_JavaJarMainClass = new AttributeByteArrayBasedImpl( "JAVA_MAINCLASS", 
                                                                         mainClass.getBytes(),
                                                                         mainClass.getBytes().length, 
                                                                         timeStampLastUpdate, 
                                                                         AttributeGroupType.TYPE_VMINFO, 
                                                                         AttributeDataType.TYPE_CHAR, 
                                                                         AttributeVariabilityType.TYPE_STATIC, 
                                                                         AttributeUnitType.TYPE_UTF8STRING ); 
        
        // VM_VERSION_STRING has no field; it goes into the list right away. It therefore comes
        // before all field attributes in iteration order and is never refreshed.
        this.attributes.add( new AttributeByteArrayBasedImpl( "VM_VERSION_STRING", 
                                                               vmVersion.getBytes(),
                                                               vmVersion.getBytes().length, 
                                                               timeStampLastUpdate, 
                                                               AttributeGroupType.TYPE_VMINFO, 
                                                               AttributeDataType.TYPE_CHAR, 
                                                               AttributeVariabilityType.TYPE_STATIC, 
                                                               AttributeUnitType.TYPE_UTF8STRING ) );
        
        // One attribute per argument, numbered from 0 in array order; for example, {"-v",
        // "in.txt"} gives JAVA_ARGUMENT0 and JAVA_ARGUMENT1.
        for(int i = 0; i < javaArgs.length; i++ ){
            this.attributes.add( new AttributeByteArrayBasedImpl( "JAVA_ARGUMENT" + i, 
                                                                   javaArgs[i].getBytes(),
                                                                   javaArgs[i].getBytes().length, 
                                                                   timeStampLastUpdate, 
                                                                   AttributeGroupType.TYPE_VMINFO, 
                                                                   AttributeDataType.TYPE_CHAR, 
                                                                   AttributeVariabilityType.TYPE_STATIC, 
                                                                   AttributeUnitType.TYPE_UTF8STRING ) );            
        }
        
        // VM arguments get their own sequence, JVM_ARGUMENT0, JVM_ARGUMENT1 and so on, added after
        // all JAVA_ARGUMENTn entries.
        for(int i = 0; i < vmArgs.length; i++ ){
            this.attributes.add( new AttributeByteArrayBasedImpl( "JVM_ARGUMENT" + i, 
                                                                   vmArgs[i].getBytes(),
                                                                   vmArgs[i].getBytes().length, 
                                                                   timeStampLastUpdate, 
                                                                   AttributeGroupType.TYPE_VMINFO, 
                                                                   AttributeDataType.TYPE_CHAR, 
                                                                   AttributeVariabilityType.TYPE_STATIC, 
                                                                   AttributeUnitType.TYPE_UTF8STRING ) );            
        }   
        

        // instanceId < 0: Invalid SAP system ...
        intByteBuffer.clear();
        // Every negative id collapses to -1; for example, -7 is stored as -1 and 3 stays 3.
        intByteBuffer.putInt(instanceId>= 0  ? instanceId : -1 );  
        this.vmInfo_SapSystem = new AttributeByteArrayBasedImpl( "SAP_SYSTEM", 
                                                                 intBuffer,
                                                                 1, 
                                                                 timeStampLastUpdate, 
                                                                 AttributeGroupType.TYPE_VMINFO, 
                                                                 AttributeDataType.TYPE_INT32, 
                                                                 AttributeVariabilityType.TYPE_STATIC, 
                                                                 AttributeUnitType.TYPE_NONE );
        
        // Debugging port is -1 as long as not running in debug mode
        intByteBuffer.clear();
        // Starting value only; updateDynamicAttribute overwrites it with the port from
        // VmDebugInfo, or -1 when that is null.
        intByteBuffer.putInt( -1 );        
        this.vmInfo_DebuggingPort = new AttributeByteArrayBasedImpl( "DEBUGGING_PORT", 
                                                                      intBuffer,
                                                                      1, 
                                                                      timeStampLastUpdate, 
                                                                      AttributeGroupType.TYPE_VMINFO, 
                                                                      AttributeDataType.TYPE_INT32, 
                                                                      AttributeVariabilityType.TYPE_DYNAMIC, 
                                                                      AttributeUnitType.TYPE_NONE );
        
        // Only filled as long as the process is in debug mode
        this.vmInfo_DebuggingClient = new AttributeByteArrayBasedImpl( "DEBUGGING_CLIENT", 
                                                                        emptyBuffer,
                                                                        emptyBuffer.length, 
                                                                        timeStampLastUpdate, 
                                                                        AttributeGroupType.TYPE_VMINFO, 
                                                                        AttributeDataType.TYPE_CHAR, 
                                                                        AttributeVariabilityType.TYPE_DYNAMIC, 
                                                                        AttributeUnitType.TYPE_UTF8STRING ) ;
        
        // 0: OFF  1:ON
        shortByteBuffer.clear();
        // The absolute put writes offset 0 whatever the position is. The preceding clear() resets
        // the position left at 2 by the CPU-count write.
        shortByteBuffer.putShort(0,(short)0);
        // Starts at 0 (off). updateDynamicAttribute sets it to 1 only when the reported debug port
        // is above 0.
        this.vmInfo_DebuggingMode = new AttributeByteArrayBasedImpl( "DEBUGGING_MODE", 
                                                                      shortBuffer,
                                                                      1, 
                                                                      timeStampLastUpdate, 
                                                                      AttributeGroupType.TYPE_VMINFO, 
                                                                      AttributeDataType.TYPE_INT16, 
                                                                      AttributeVariabilityType.TYPE_DYNAMIC, 
                                                                      AttributeUnitType.TYPE_DEBUGGINGMODE);
                                                          
        // Sets all 8 bytes of longBuffer to 0xFF, i.e. -1 as a long. This same buffer is the
        // starting value of the eight int64 attributes below.
        longByteBuffer.putLong(-1L);       
        // System CPU time; until the first refresh, or whenever VmTimeInfo is null, it reads -1.
        this.processInfo_SysCpuTime = new AttributeByteArrayBasedImpl( "SYS_CPU_TIME", 
                                                                        longBuffer,
                                                                        1, 
                                                                        timeStampLastUpdate, 
                                                                        AttributeGroupType.TYPE_PROCESSINFO, 
                                                                        AttributeDataType.TYPE_INT64, 
                                                                        AttributeVariabilityType.TYPE_DYNAMIC, 
                                                                        AttributeUnitType.TYPE_MICROSECOND);
          
        this.processInfo_UserCpuTime = new AttributeByteArrayBasedImpl( "USER_CPU_TIME", 
                                                                         longBuffer,
                                                                         1, 
                                                                         timeStampLastUpdate, 
                                                                         AttributeGroupType.TYPE_PROCESSINFO, 
                                                                         AttributeDataType.TYPE_INT64, 
                                                                         AttributeVariabilityType.TYPE_DYNAMIC, 
                                                                         AttributeUnitType.TYPE_MICROSECOND); 

        // Filled from VmTimeInfo.getProcessingTime on each refresh.
        this.processInfo_ElapsedTime = new AttributeByteArrayBasedImpl( "ELAPSED_TIME", 
                                                                         longBuffer,
                                                                         1, 
                                                                         timeStampLastUpdate, 
                                                                         AttributeGroupType.TYPE_PROCESSINFO, 
                                                                         AttributeDataType.TYPE_INT64, 
                                                                         AttributeVariabilityType.TYPE_DYNAMIC, 
                                                                         AttributeUnitType.TYPE_MICROSECOND); 
 
        // Heap used and capacity come from the Vm's Java heap consumption and allocation on each
        // refresh.
        this.gc_HeapCurrentUsed = new AttributeByteArrayBasedImpl( "HEAP_CURRENT_USED", 
                                                                    longBuffer,
                                                                    1, 
                                                                    timeStampLastUpdate, 
                                                                    AttributeGroupType.TYPE_GC, 
                                                                    AttributeDataType.TYPE_INT64, 
                                                                    AttributeVariabilityType.TYPE_DYNAMIC, 
                                                                    AttributeUnitType.TYPE_BYTE); 
        
        this.gc_HeapCapacity = new AttributeByteArrayBasedImpl( "HEAP_CAPACITY", 
                                                                 longBuffer,
                                                                 1, 
                                                                 timeStampLastUpdate, 
                                                                 AttributeGroupType.TYPE_GC, 
                                                                 AttributeDataType.TYPE_INT64, 
                                                                 AttributeVariabilityType.TYPE_DYNAMIC, 
                                                                 AttributeUnitType.TYPE_BYTE);       

        // GC count and full-GC count come from VmMemoryInfo on each refresh, or -1 when memory
        // info is null.
        this.gc_Nr = new AttributeByteArrayBasedImpl( "NUM_GCS", 
                                                       longBuffer,
                                                       1, 
                                                       timeStampLastUpdate, 
                                                       AttributeGroupType.TYPE_GC, 
                                                       AttributeDataType.TYPE_INT64, 
                                                       AttributeVariabilityType.TYPE_DYNAMIC,
                                                       AttributeUnitType.TYPE_COUNTER);            

        this.gc_FullNr = new AttributeByteArrayBasedImpl( "NUM_FULL_GCS",
                                                           longBuffer,
                                                           1, 
                                                           timeStampLastUpdate, 
                                                           AttributeGroupType.TYPE_GC, 
                                                           AttributeDataType.TYPE_INT64, 
                                                           AttributeVariabilityType.TYPE_DYNAMIC,
                                                           AttributeUnitType.TYPE_COUNTER);      
        
        // Marked static, so setSomeTestData skips it. updateDynamicAttribute still overwrites it,
        // but only with a positive max old-generation size.
        this.gc_MaxOldGenerationSize = new AttributeByteArrayBasedImpl( "JAVA_HEAP_RESERVED", 
                                                                         longBuffer,
                                                                         1, 
                                                                         timeStampLastUpdate, 
                                                                         AttributeGroupType.TYPE_GC, 
                                                                         AttributeDataType.TYPE_INT64,  
                                                                         AttributeVariabilityType.TYPE_STATIC,
                                                                         AttributeUnitType.TYPE_BYTE); 
                                                               
        // Field attributes go in after VM_VERSION_STRING and the numbered arguments, grouped as
        // process info, CPU times, VM info, GC values, then the three debugging attributes last.
        this.attributes.add( this.processInfo_Pid );
        this.attributes.add( this.processInfo_Hostname );
        this.attributes.add( this.processInfo_UserName );
        this.attributes.add( this.processInfo_ParentPid );
        this.attributes.add( this.processInfo_CpuNumCore );       
        this.attributes.add( this.processInfo_WorkingDir );
        this.attributes.add( this.processInfo_Executable );
        
        this.attributes.add( this.processInfo_SysCpuTime );
        this.attributes.add( this.processInfo_UserCpuTime );
        this.attributes.add( this.processInfo_ElapsedTime );
               
        this.attributes.add( this.vminfo_JvmTag );
        this.attributes.add( this.vminfo_JavaArguments );
        this.attributes.add( this.vminfo_JavaJarMainClass );
        this.attributes.add( this.vmInfo_SapSystem );
        
        this.attributes.add( this.gc_HeapCurrentUsed );
        this.attributes.add( this.gc_HeapCapacity );
        this.attributes.add( this.gc_Nr );
        this.attributes.add( this.gc_FullNr );
        this.attributes.add( this.gc_MaxOldGenerationSize );
        

        this.attributes.add( this.vmInfo_DebuggingPort );
        this.attributes.add( this.vmInfo_DebuggingClient );
        this.attributes.add( this.vmInfo_DebuggingMode );  
        
        // Fills real dynamic values right away for a live Vm. When start info failed the board was
        // set dead above, and the dynamic attributes keep their starting values.
        if(this.isAlive()){
            this.updateDynamicAttribute(vm);
        }
    }
    
    /**
     * Null maps to EMPTY_STRING; any other value, including an empty string, is returned
     * unchanged.
     */
    private String replaceNullWithEmptyString(String toBeChecked){
        return toBeChecked == null ? EMPTY_STRING : toBeChecked;
    }
    
    /**
     * Null maps to the shared EMPTY_ARRAY; a non-null array is returned as is.
     */
    private String[] replaceNullWithEmptyArray(String[] toBeChecked){
        return toBeChecked == null ? EMPTY_ARRAY : toBeChecked;
    }
    
    /**
     * Refreshes every dynamic attribute from the Vm in the order time, memory, debug, writing each
     * value big-endian into a scratch array before calling update on the attribute. A null info
     * object turns its values into -1 (or an empty client, mode 0). If a call throws, the updates
     * after it in the sequence are skipped and the updates before it stay applied.
     */
    private void updateDynamicAttribute(Vm vm){

        // New scratch arrays on every call, so no state is shared with the constructor's buffers
        // or with an earlier refresh.
        byte[] shortBuffer = new byte[2];
        byte[] intBuffer = new byte[4];
        byte[] longBuffer = new byte[8];
        // Each ByteBuffer.wrap starts at position 0, so every putLong below overwrites bytes 0-7
        // without needing a clear().
        ByteBuffer.wrap(longBuffer).putLong(-1L);        
        
        try{
            // Throws InvalidVmException once the process is gone; that jumps straight to the catch
            // below and marks the board dead.
            VmTimeInfo timeInfo = vm.getTimeInfo();
            
            ByteBuffer.wrap(longBuffer).putLong(timeInfo != null ? timeInfo.getSystemTime() : -1L);
            this.processInfo_SysCpuTime.update(longBuffer);

            ByteBuffer.wrap(longBuffer).putLong(timeInfo != null ? timeInfo.getUserTime() : -1L);
            this.processInfo_UserCpuTime.update(longBuffer);

            ByteBuffer.wrap(longBuffer).putLong(timeInfo != null ? timeInfo.getProcessingTime() : -1L);
            this.processInfo_ElapsedTime.update(longBuffer);

            // Reached only when getTimeInfo did not throw; the three time attributes have already
            // been updated at this point.
            VmMemoryInfo memoryInfo = vm.getMemoryInfo();

            ByteBuffer.wrap(longBuffer).putLong(memoryInfo != null ? memoryInfo.getJavaHeapMemoryConsumption() : -1L);
            this.gc_HeapCurrentUsed.update(longBuffer);

            ByteBuffer.wrap(longBuffer).putLong(memoryInfo != null ? memoryInfo.getJavaHeapMemoryAllocation() : -1L);
            this.gc_HeapCapacity.update(longBuffer);

            ByteBuffer.wrap(longBuffer).putLong(memoryInfo != null ? memoryInfo.getGcNr() : -1L);
            this.gc_Nr.update(longBuffer);

            ByteBuffer.wrap(longBuffer).putLong(memoryInfo != null ? memoryInfo.getFullGcNr() : -1L);
            this.gc_FullNr.update(longBuffer);

            // Special handling for the attribute MAX_OLD_GEN_MEMORY_SIZE 
            // -> only set new value if it is greater than 0
            if(memoryInfo != null && memoryInfo.getMaxOldGenMemorySize() > 0L){
                // A value of 0 or less is ignored and the previous one is kept; for example,
                // reports of 512 then 0 leave 512, and a first report of 0 leaves the starting -1.
                ByteBuffer.wrap(longBuffer).putLong(memoryInfo.getMaxOldGenMemorySize());
                this.gc_MaxOldGenerationSize.update(longBuffer);
            }
            
            // Debug info is read last, so an exception from the time or memory calls leaves all
            // three debugging attributes unchanged.
            VmDebugInfo debugInfo = vm.getDebugInfo();
            // A debugging port <= 0 means debugging is off
            ByteBuffer.wrap(intBuffer).putInt(debugInfo != null ? debugInfo.getDebugPort() : -1);
            
            this.vmInfo_DebuggingPort.update(intBuffer);  
            // The client name is encoded with the platform default charset; a null VmDebugInfo or
            // a null client gives a zero-length value.
            this.vmInfo_DebuggingClient.update(debugInfo != null && debugInfo.getDebugClient() != null
                    ? debugInfo.getDebugClient().getBytes() : new byte[0]);
      
            // Mode starts as 0 (off) in the fresh shortBuffer before the port test.
            ByteBuffer.wrap(shortBuffer).putShort((short)0);
            // A debugging port <= 0 means debugging is off
            if( (debugInfo != null ? debugInfo.getDebugPort() : -1) > 0){
                // The absolute put replaces the 0 at offset 0; for example, port 8000 gives mode
                // 1, while port 0 or -1 keeps mode 0.
                ByteBuffer.wrap(shortBuffer).putShort(0,(short)1);
            }

            this.vmInfo_DebuggingMode.update(shortBuffer);              
        }
        catch(InvalidVmException ex){
            // Goes through setBoardState, unlike the constructor's direct assignment.
            Trace.get(BoardImpl.class).debug(ex, "myVm.getTimeInfo() or myVm.getMemoryInfo() fails, assume that the process is gone...");
            setBoardState(BoardState.TYPE_DEAD);
        }
        catch(UnsupportedOperationException e){
            // Attribute is not available at this VM
        }
    }
    
    /**
     * True when this board's pid, which setSomeTestData may have changed, equals the inspector's
     * own process id.
     */
    @Override
    public boolean belongsToOwnProcess(){
        return InspectorInfo.getOwnProcessId() == this.getPid();
    }

    
    /**
     * Returns the constructor's pid unless setSomeTestData replaced it.
     */
    @Override
    public int getPid(){
        return this.myPid;
    }
    
    /**
     * Always returns true, even when the refresh found the process gone and set the board dead.
     * Listeners are called after the new values and timestamp are in place.
     */
    @Override
    public boolean update() throws MonitorBoardFormatException {
        this.timeStampLastUpdate = System.currentTimeMillis();
        this.updateDynamicAttribute(this.myVm);
        this.callUpdateListener();
        return true;
    }
    
    
    /**
     * The size is the limit of the inherited current byte buffer, not a count of attributes.
     */
    @Override
    public int getSize(){
        return getCurrentByteBuffer().limit();
    }
    
    /**
     * Sets test values for the timestamp, pid, board state and all dynamic non-character attributes.
     * 
     * @param timestamp
     *            new timestamp.
     * @param pid
     *            new process id.
     * @param boardstate
     *            a special boardState.
     * @param valueForDynamicData
     *            a value which will be set for all dynamic Attributes such as gc.heapcurrentused ...
     */
    public void setSomeTestData(long timestamp, int pid, BoardState boardstate, short valueForDynamicData ){
        // All three fields are assigned directly; boardState is set without going through
        // setBoardState.
        this.timeStampLastUpdate = timestamp;
        this.myPid = pid;
        this.boardState = boardstate;       
        
        // The cast assumes every attribute in the list is an AttributeByteArrayBasedImpl; any
        // other type would throw ClassCastException.
        for ( Iterator<Attribute> attrs = this.getAttributeIterator(); attrs.hasNext(); ){
            AttributeByteArrayBasedImpl attribute = (AttributeByteArrayBasedImpl)attrs.next();
            // Static attributes and character attributes are left alone; only dynamic numeric
            // values are overwritten.
            if(attribute.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC  && attribute.getDataType()!= AttributeDataType.TYPE_CHAR){
                byte[] temp = attribute.getCopyOfRawData();
                // Only the first two bytes of the array get the short, big-endian. For an int16
                // attribute the value becomes valueForDynamicData; for int32 and int64 the later
                // bytes stay as they were in that array, e.g. 5 over a -1 int64 gives 00 05 FF FF
                // FF FF FF FF.
                ByteBuffer.wrap(temp).putShort(valueForDynamicData);
                attribute.update(temp);
            }
        }
    }

    /**
     * Identity is pid plus inherited starting timestamp, so two boards built for the same pid and
     * start time are equal even if their attribute values differ.
     */
    @Override
    public boolean equals(Object obj) {
        if ( obj instanceof BoardControlAreaBasedImpl ){
            BoardControlAreaBasedImpl other = (BoardControlAreaBasedImpl)obj;
            return this.myPid == other.getPid() && this.getStartingTimeStamp() == other.getStartingTimeStamp();
        }
        else{
            return false;
        }
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Uses the same two fields as equals, folding the long timestamp as high ^ low 32 bits;
        // for example, pid 100 with starting timestamp 0 gives 3100.
        return prime * this.myPid + (int) (this.getStartingTimeStamp() ^ (this.getStartingTimeStamp() >>> 32));
    }
}
