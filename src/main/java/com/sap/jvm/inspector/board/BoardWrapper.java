package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.inspector.jvmmon.MonitoringAttribute;
import com.sap.jvm.util.misc.ByteConverter;
import com.sap.jvm.util.misc.UTF8Util;
import com.sap.jvm.util.pair.IntPair;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Internal class wrapping board access.<p>
 * 
 * This class provides read and write access to Monitoring attributes stored in the underlying
 * byte[] of a monitoring board.
 */
public class BoardWrapper {

    /**
     * DEBUGGING_STATE is mapped to these constants by ordinal, so their order is part of the
     * format. STATE_UNKNOWN at ordinal 0 also matches the 0 that addMissing stores initially.
     */
    public enum DebugOnDemandState {
        STATE_UNKNOWN("Debugging state is unknown"),
        STATE_NOT_ACTIVE("Debugging not active"),
        STATE_REQUESTED("Debugging not active, but requested"),
        STATE_STARTING("Debugging is starting up"),
        STATE_WAIT_FOR_DEBUGGER("Debugging back is waiting for debugger to connect"),
        STATE_DEBUGGER_ATTACHED("Debugger is attached"),
        STATE_STOPPING("Debugging is stopping");
        
        private final String description;
        
        DebugOnDemandState(String description) {
            this.description = description;
        }
        
        public String getDescription() {
            return description;
        }
    }

    /**
     * The board as a byte array
     */
    byte[] board;

    /**
     * The (pre-parsed) attributes of this board (shared with boards created from this one
     * via {@link #BoardWrapper(BoardWrapper, BoardWrapper)})
     */
    private final Map<String, MonitoringAttribute> attributes;
    
    /**
     * The pid of the board.
     */
    private final int pid;

    
    /**
     * Board layout: magic at 0, total size at 4, pid at 8, timestamp at 12, major and minor
     * version at 20 and 24, attribute count at 28, offset of the first entry at 36, and start time
     * at 40. Entries follow back to back from that offset. The 8-byte checksum sits at size - 12,
     * and 4 more bytes follow it.
     */
    private Map<String, MonitoringAttribute> readAttributes () {
        // The check only runs with assertions enabled.
        assert (isValid());
        Map<String, MonitoringAttribute> result = new HashMap<String, MonitoringAttribute>();
        int off = ByteConverter.readInt32(board, BoardImpl.ATTRIBUTE_START_OFFSET);
        int attrCount = ByteConverter.readInt32(board, BoardImpl.ATTRIBUTE_COUNT_OFFSET);        
        for (int i = 0; i < attrCount; i++) {
            // The entry size is read before parsing, so an entry that fails to parse is skipped
            // and the walk still moves on by its recorded size. If a name occurs twice, the later
            // entry wins. A recorded size of 0 does not advance off, but the loop still ends after
            // attrCount steps.
            int size = ByteConverter.readInt32(board, off + 4);
            try {
                MonitoringAttribute attr = new MonitoringAttribute(board, off);
                result.put(attr.getName(), attr);
            } catch (MonitorBoardFormatException e) {
                // ignore
            }
            off += size;
        }
        return result;
    }
    
    /**
     * XORs every byte before the checksum into 8 bytes: byte i goes into crc[i % 8], so bytes 0,
     * 8, 16, ... all meet in crc[0]. The header and timestamp are covered, while the checksum
     * itself and the 4 bytes after it are not. For a 60-byte board, bytes 0 to 47 are folded.
     */
    private byte[] getCrc () {        
        int size = ByteConverter.readInt32(board, BoardImpl.BOARD_SIZE_OFFSET) - 12;
        byte[] crc = new byte[BoardImpl.CRC_SIZE];
        for (int i=0; i < size; i++) {
            crc[i & 7] ^= board[i];
        }
        return crc;
    }
    
    private void addCrc () {
        int offsetToChecksum = ByteConverter.readInt32(board, BoardImpl.BOARD_SIZE_OFFSET) - 12;
        byte[] crc = getCrc();
        for (int i=0; i < BoardImpl.CRC_SIZE; i++) {
            board[offsetToChecksum + i] = crc[i];
        }
    }
    

    private String[] getStringList (String prefix) {
        List<String> result = new ArrayList<String>();
        // This reads prefix0, prefix1, ... and stops at the first index that yields null. A gap in
        // the numbering cuts the list there, and if entry 0 is missing the result is an empty
        // array.
        for (int i=0; i < Integer.MAX_VALUE; i++) {
            String arg = getString(prefix + i, null);
            if (arg == null) break;
            result.add(arg);
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Appends one entry after the last one and updates the size, the count and the checksum. With
     * a null map, only the board changes.
     */
    private synchronized void addAttribute (String name, int maxLength, AttributeGroupType groupType, AttributeDataType dataType, 
            AttributeVariabilityType varType, AttributeUnitType unitType, Map<String, MonitoringAttribute> attributes) 
        throws MonitorBoardFormatException {
        byte[] nameAsUtf = UTF8Util.modifiedUTF8(name);        
        // Scalars pass maxLength 0 but still reserve one element here. The maxLength field written
        // below keeps the 0 as given.
        int count = Math.max(1, maxLength);
        // This is 24 bytes of fixed entry fields, plus the name, plus count elements. Example: a
        // 3-byte name with 4 bytes per element gives 24 + 3 + 4 = 31 bytes.
        int additionalLength = 24 + nameAsUtf.length + dataType.getSizeInBytes() * count;

        // Compute the location where to add the new attribute
        int oldSize = ByteConverter.readInt32(this.board, BoardImpl.BOARD_SIZE_OFFSET);
        byte[] newBoard = this.board;
        // Capacity is the array length, which may exceed the board size. The array is replaced
        // only when the new entry does not fit behind the current size.
        if (newBoard.length < oldSize + additionalLength) {
            // increase allocation (+8KB)
            newBoard = new byte[oldSize + additionalLength + 8192];
            // Only the bytes before the old checksum are copied, because the new entry overwrites
            // the old checksum and the 4 bytes after it. The 8192 spare bytes let later additions
            // write in place without another copy.
            System.arraycopy(this.board, 0, newBoard, 0, oldSize - 12);
        }
        
        // Full board size
        ByteConverter.writeInt32(newBoard, BoardImpl.BOARD_SIZE_OFFSET, oldSize + additionalLength);        
        
        // Adjust the attributes counter
        int oldCount = ByteConverter.readInt32(newBoard, BoardImpl.ATTRIBUTE_COUNT_OFFSET);
        ByteConverter.writeInt32(newBoard, BoardImpl.ATTRIBUTE_COUNT_OFFSET, oldCount + 1);    
        
        // 1st part of attributes are magic numbers and sizes
        ByteConverter.writeInt32(newBoard, oldSize - 12, BoardImpl.MAGIC_NUMBER);
        // The entry begins at oldSize - 12, on top of the old checksum and the 4 bytes after it.
        // It ends at oldSize - 12 + additionalLength, which is newSize - 12, so the checksum
        // written by makeValid again follows the last entry directly.
        ByteConverter.writeInt32(newBoard, oldSize - 8, additionalLength);
        
        // 2nd part are enum types
        newBoard[oldSize - 4] = (byte)AttributeGroupType.getIndexFor(groupType);
        newBoard[oldSize - 3] = (byte)AttributeDataType.getIndexFor(dataType);
        newBoard[oldSize - 2] = (byte)AttributeVariabilityType.getIndexFor(varType);
        newBoard[oldSize - 1] = (byte)AttributeUnitType.getIndexFor(unitType);
        
        // 3rd part are names and length of names
        ByteConverter.writeInt16(newBoard, oldSize, (short)16);
        // The two 16-bit values are offsets inside the new entry, counted from its start at
        // oldSize - 12. The value 16 reaches the name length field at oldSize + 4, and 20 + name
        // length reaches the maxLength field. With a 3-byte name, that field sits at entry offset
        // 23 and the value data starts at 27.
        ByteConverter.writeInt16(newBoard, oldSize + 2, (short)(20 + nameAsUtf.length));
        ByteConverter.writeInt32(newBoard, oldSize + 4, nameAsUtf.length);
        System.arraycopy(nameAsUtf, 0, newBoard, oldSize + 8, nameAsUtf.length);
        ByteConverter.writeInt32(newBoard, oldSize + 8 + nameAsUtf.length, maxLength);
        
        // Write back newly added attribute to existing attributes
        if (attributes != null) {
            // The entry is parsed from the bytes just written, so the map gets it at its offset in
            // the new array. A parse failure propagates as MonitorBoardFormatException before
            // this.board is reassigned.
            MonitoringAttribute attr = new MonitoringAttribute(newBoard, oldSize - 12);
            attributes.put(name, attr);
        }
        // this.board must point at the array holding the new entry before makeValid runs, because
        // makeValid and getCrc read this.board and its size field.
        this.board = newBoard;
        makeValid();
    }

    private boolean addAttribute (String name, AttributeGroupType groupType, AttributeVariabilityType varType, 
                                  AttributeUnitType unitType, boolean initialValue) {
        try {
            addAttribute(name, 0, groupType, AttributeDataType.TYPE_BOOL, varType, unitType, attributes);
        } catch (MonitorBoardFormatException e) {
            return false;
        }
        // The inner call has put the entry into attributes, so get(name) is non-null here.
        attributes.get(name).setBoolean(board, initialValue);
        return true;
    }
     
    private boolean addAttribute (String name, AttributeGroupType groupType, AttributeVariabilityType varType, 
                                  AttributeUnitType unitType, short initialValue) {
        try {
            addAttribute(name, 0, groupType, AttributeDataType.TYPE_INT16, varType, unitType, attributes);            
        } catch (MonitorBoardFormatException e) {
            return false;
        }
        attributes.get(name).setShort(board, initialValue);
        return true;
    }
        
    private boolean addAttribute (String name, AttributeGroupType groupType, AttributeVariabilityType varType, 
                                  AttributeUnitType unitType, int initialValue) {
        try {
            addAttribute(name, 0, groupType, AttributeDataType.TYPE_INT32, varType, unitType, attributes);            
        } catch (MonitorBoardFormatException e) {
            return false;
        }
        attributes.get(name).setInt(board, initialValue);
        return true;
    }
    
    private boolean addAttribute (String name, AttributeGroupType groupType, AttributeVariabilityType varType, 
                                      AttributeUnitType unitType, long initialValue) {
            try {
                addAttribute(name, 0, groupType, AttributeDataType.TYPE_INT64, varType, unitType, attributes);            
            } catch (MonitorBoardFormatException e) {
                return false;
            }
            attributes.get(name).setLong(board, initialValue);
            return true;
        }

    private boolean addAttribute(String name, AttributeGroupType groupType, AttributeVariabilityType varType, String initialValue) {
        // The field is sized to the initial value's modified UTF-8 bytes, and an empty string
        // still reserves one byte. Values expected to grow need the overload with an explicit
        // maxLength.
        int arrayLength = Math.max(1, UTF8Util.modifiedUTF8(initialValue).length);
        try {
            addAttribute(name, arrayLength, groupType, AttributeDataType.TYPE_CHAR, varType, AttributeUnitType.TYPE_UTF8STRING, attributes);            
        } catch (MonitorBoardFormatException e) {
            return false;
        }
        attributes.get(name).setString(board, initialValue);
        return true;        
    }
        
    /**
     * maxLength becomes the element count. addMissing uses 128 for DEBUGGING_CLIENT, which starts
     * empty.
     */
    private boolean addAttribute(String name, int maxLength, AttributeGroupType groupType, AttributeVariabilityType varType, String initialValue) {        
        try {
            addAttribute(name, maxLength, groupType, AttributeDataType.TYPE_CHAR, varType, AttributeUnitType.TYPE_UTF8STRING, attributes);            
        } catch (MonitorBoardFormatException e) {
            return false;
        }
        attributes.get(name).setString(board, initialValue);
        return true;        
    }
    
    
    /**
     * Constructor creating a new board with the specified pid
     * @param pid The pid
     * @param startTime, the start time of the board to set.
     */
    public BoardWrapper(int pid, long startTime) {
        // minimal monitoring board starts with header, attribute count and empty list of attributes
        this.board = new byte[8192];
        this.pid = pid;
        // magic header        
        ByteConverter.writeInt32(board, BoardImpl.MAGIC_NR_OFFSET, BoardImpl.MAGIC_NUMBER);
        // total board size (the checksum is located 12 bytes before its end)
        ByteConverter.writeInt32(board, BoardImpl.BOARD_SIZE_OFFSET, 60);
        // pid
        ByteConverter.writeInt32(board, BoardImpl.PID_OFFSET, pid);
        // time stamp
        ByteConverter.writeInt64(board, BoardImpl.TIME_STAMP_OFFSET, System.currentTimeMillis());
        // major and minor version numbers of the format
        ByteConverter.writeInt32(board, BoardImpl.MAJOR_VERSION_OFFSET, 1);
        ByteConverter.writeInt32(board, BoardImpl.MINOR_VERSION_OFFSET, 1);
        // number of attributes
        ByteConverter.writeInt32(board, BoardImpl.ATTRIBUTE_COUNT_OFFSET, 0);
        // size of header (static)
        ByteConverter.writeInt32(board, BoardImpl.UPDATE_TIME_OFFSET, 1000);
        // offset to first attribute array = end of header
        ByteConverter.writeInt32(board, BoardImpl.ATTRIBUTE_START_OFFSET, 48);
        // start time (additional field of version 1.1)
        ByteConverter.writeInt64(board, BoardImpl.START_TIME_STAMP_OFFSET, startTime);
        
        // Size 60 is the 48-byte header, plus the 8-byte checksum, plus 4 bytes. The first-entry
        // offset 48 equals 60 - 12, which is where addAttribute writes the first entry. With
        // version 1.1, makeValid stores the XOR checksum at offset 48.
        makeValid();
        
        // The count is 0, so the map starts empty; later additions go into it.
        this.attributes = readAttributes();
    }
    
   
    /**
     * Constructs a new BoardWrapper based on a byte array.
     * 
     * @param board  The raw data of the board. You can request this data by 
     *               calling the method {@link #getRawData()}
     * @throws MonitorBoardFormatException  Indicates a corrupted board (usually only seen if you pass
     *                                      your own data to this constructor which is not a valid monitoring board)
     */
    public BoardWrapper(byte[] board) throws MonitorBoardFormatException {
        // The array is kept, not copied. Later writes by the caller or by this wrapper are seen on
        // both sides.
        this.board = board;
        // Only structural checks reject data here. A checksum mismatch is not rejected, because
        // makeValid below overwrites the checksum.
        if (isCorrupt() ) throw new MonitorBoardFormatException("Board data is corrupt.");
        this.pid = ByteConverter.readInt32(board, BoardImpl.PID_OFFSET);
        makeValid();
        this.attributes = readAttributes();
    }
        
    
    /**
     * Constructs a new BoardWrapper based on another BoardWrapper. The timestamp and the
     * attribute space are taken over from the updated board.
     * 
     * @param  oldBoard  The current BoardWrapper
     * @param  updatedBoard  A BoardWrapper with updated values (size changes are ignored)
     * @throws MonitorBoardFormatException  Indicates a corrupted board (throws if the updated board is not valid, will not check
     *                                      the oldBoard)
     */
    public BoardWrapper(BoardWrapper oldBoard, BoardWrapper updatedBoard) throws MonitorBoardFormatException {
        // Only the updated board is checked; oldBoard is not.
        if (!updatedBoard.isValid()) {
            throw new MonitorBoardFormatException("Updated board data is corrupt.");
        }
        assert(updatedBoard.pid == oldBoard.pid);
        // Both asserts only run with assertions enabled.
        assert(oldBoard.pid > 0); // to avoid mistakes with uninitialized boards
        
        // This uses the old array's length, which can exceed its board size, so spare capacity is
        // kept. Header fields other than the timestamp, including size and attribute count, stay
        // those of oldBoard.
        int size = oldBoard.board.length;
        this.board = new byte[size];
        this.pid = oldBoard.pid;
        
        // First, copy oldBoard
        System.arraycopy(oldBoard.board, 0, this.board, 0, size);
        
        // Now, copy the values and header changes
        
        // This includes the current time
        System.arraycopy(updatedBoard.board, BoardImpl.TIME_STAMP_OFFSET, this.board, BoardImpl.TIME_STAMP_OFFSET, 8);
        
        // Compute size of the updatedBoard's attribute space (size changes are ignored)
        size = ByteConverter.readInt32(updatedBoard.board, BoardImpl.BOARD_SIZE_OFFSET);
        // The copy runs from attrStart up to the updated board's checksum. It expects the same
        // entries at the same offsets as in oldBoard, and the updated size must fit the old array.
        // Example: a 60-byte board with attrStart 48 copies 0 bytes.
        int attrStart = ByteConverter.readInt32(updatedBoard.board, BoardImpl.ATTRIBUTE_START_OFFSET);
        
        // Copy the attribute space (no new attributes should be here)
        System.arraycopy(updatedBoard.board, attrStart, this.board, attrStart, size - attrStart - 12);
                        
        // The checksum is recomputed because the copied timestamp and values changed the bytes it
        // covers.
        makeValid();
        
        // This is the same map instance as oldBoard's, so attributes added through either wrapper
        // appear in both maps.
        this.attributes = oldBoard.attributes;                
    }
    
    
    /**
     * Returns the internal board representation. You can use it to persist
     * the board data in a file or send it via network to some other process
     * and use it there.
     * @return  The internal board representation.
     */
    public byte[] getRawData() {
        // Returns the live array, so writes to it change this board. getBoardData returns a copy
        // instead.
        return board;
    }
        
    /**
     * This is the live map, not a copy.
     */
    public Map<String, MonitoringAttribute> getAllAttributes() {
        return attributes;
    }
    
    /**
     * Adds missing mandatory attributes which are either computed in here or provided as parameters.
     * @param startupTime  The startup time (not used)
     * @param pid   The pid of the JVM this board corresponds to
     * @param withBoard  If set to true, the process will have a monitoring board
     * @param systemNr  The SAP system number
     * @param vmIndex  The index of the JVM
     * @param vmVersion  The version string of the JVM (vm.version)
     * @param workingDir  The working directory of the JVM (user.dir)
     * @param vmFlags  The VM flags array
     * @param vmArgs  The VM args array
     * @param javaArgsArray  The Java args array
     * @param mainClass  The main class for this JVM
     * @param vmTag  The JVM tag
     * @param javaArgs  The Java arguments as one line
     * @param jarFilename  The jar file name, if available
     */
    public void addMissing(long startupTime, int pid, boolean withBoard, int systemNr, int vmIndex, 
                           String vmVersion, String workingDir, String [] vmFlags, String [] vmArgs, 
                           String [] javaArgsArray, String mainClass, String vmTag, String javaArgs, 
                           String jarFilename) {

        // Without any attributes, take the start time from the creation time of the process
        if (!hasAttributes()) {
            // This runs only when the board has no attributes at all. The creation time is scaled
            // by 1000 before being stored as the start time. setStartTime does not reseal the
            // board; the addition right after does, through addAttribute and makeValid.
            long startTime = InspectorInfo.getCreationTimeOfProcess(pid) * 1000L;
            setStartTime(startTime);
            addIfMissing("CREATED_FROM_CONTROL_AREA", AttributeGroupType.TYPE_MISC, 
                    AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, true);
        }
        if (withBoard) {
            addIfMissing("WILL_HAVE_MONITORING_BAORD", AttributeGroupType.TYPE_MISC, 
                    AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, withBoard);
        }
        
        if (!hasAttribute("HOSTNAME")) {
            addIfMissing("HOSTNAME", AttributeGroupType.TYPE_PROCESSINFO, 
                    AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, BoardProviderLocal.NORMALIZED_LOCALHOST);
        }
        
        // A list is written only when its entry 0 is absent, so an existing list is never extended
        // or mixed with new entries. The three arrays must be non-null.
        if (javaArgsArray.length > 0 && !hasAttribute("JAVA_ARGUMENT0")) {
            for (int i = 0; i < javaArgsArray.length; i++) {
                addIfMissing("JAVA_ARGUMENT" + i, AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, javaArgsArray[i]);
            }
        }
        
        if (vmFlags.length > 0 && !hasAttribute("JVM_FLAG0")) {
            for (int i = 0; i < vmFlags.length; i++) {
                addIfMissing("JVM_FLAG" + i, AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, vmFlags[i]);
            }
        }
        
        if (vmArgs.length > 0 && !hasAttribute("JVM_ARGUMENT0")) {
            for (int i = 0; i < vmArgs.length; i++) {
                addIfMissing("JVM_ARGUMENT" + i, AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, vmArgs[i]);
            }
        }   
        
        // JAR file name can be null
        if (jarFilename != null) {
            // jarFilename and mainClass are the only string parameters handled when null. The
            // others go to modifiedUTF8 as given.
            addIfMissing("JAR_FILE_NAME", AttributeGroupType.TYPE_VMINFO,
                    AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, jarFilename);
        }
        
        // Add PID, Main class, user.dir, jvm version, SAP System, SAPJVM index 
        addIfMissing("PID", AttributeGroupType.TYPE_PROCESSINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, pid);
        addIfMissing("USER_NAME", AttributeGroupType.TYPE_PROCESSINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, "NOT_AVAILABLE");
        addIfMissing("PARENT_PID", AttributeGroupType.TYPE_PROCESSINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, 0);
        // The short cast keeps only the low 16 bits of the core count.
        addIfMissing("CPU_NUM_CORES", AttributeGroupType.TYPE_PROCESSINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NUMBER, (short)InspectorInfo.getCpuCount());
        addIfMissing("WORKINGDIR", AttributeGroupType.TYPE_PROCESSINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, workingDir);
        addIfMissing("EXECUTABLE", AttributeGroupType.TYPE_PROCESSINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, "NOT AVAILABLE");
        addIfMissing("JVM_TAG", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, vmTag);
        addIfMissing("JAVA_MAINCLASS", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, mainClass == null ? "" : mainClass);
        addIfMissing("JAVA_ARGUMENTS", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, javaArgs);
        addIfMissing("VM_VERSION_STRING", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, vmVersion);
        addIfMissing("SAP_SYSTEM", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, systemNr);
        addIfMissing("JVM_INDEX", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, AttributeUnitType.TYPE_NONE, vmIndex);

        // add debugging related entries:
        addIfMissing("DEBUGGING_ON_DEMAND_ENABLED", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NONE, false);
        addIfMissing("DEBUGGING_ACCESSIBILITY_ONLY_LOCAL", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NONE, false);
        // -1 marks an unset port, the same value getDebugPort and getDefaultDebuggingPortRange
        // return when the attribute is missing.
        addIfMissing("DEBUGGING_PORT", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NONE, -1);
        addIfMissing("DEBUGGING_DEFAULT_PORT_FROM", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NONE, -1);
        addIfMissing("DEBUGGING_DEFAULT_PORT_TO", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NONE, -1);
        // The Java type of the initial value picks the overload and thereby the stored data type.
        // (short)0 gives TYPE_INT16, plain 0 or -1 gives TYPE_INT32, and 0L or -1L gives
        // TYPE_INT64.
        addIfMissing("DEBUGGING_MODE", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_DEBUGGINGMODE, (short)0);
        addIfMissing("DEBUGGING_STATE", AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_DEBUGGINGMODE, 0);
        
        // a maximum of 128 characters should always fit
        addIfMissing("DEBUGGING_CLIENT", 128, AttributeGroupType.TYPE_VMINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, "");
        
        // add dynamic entries
        addIfMissing("SYS_CPU_TIME", AttributeGroupType.TYPE_PROCESSINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_MICROSECOND, -1L);
        
        addIfMissing("USER_CPU_TIME", AttributeGroupType.TYPE_PROCESSINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_MICROSECOND, -1L);
        
        addIfMissing("ELAPSED_TIME", AttributeGroupType.TYPE_PROCESSINFO, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_MICROSECOND, -1L);
                
        addIfMissing("HEAP_COMMITTED_AFTER_GC", AttributeGroupType.TYPE_GC, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_BYTE, 0L);

        addIfMissing("PERM_COMMITTED_AFTER_GC", AttributeGroupType.TYPE_GC, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_BYTE, 0L);
        
        addIfMissing("NUM_GCS", AttributeGroupType.TYPE_GC, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NUMBER, 0L);
        
        addIfMissing("NUM_FULL_GCS", AttributeGroupType.TYPE_GC, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_NUMBER, 0L);
        
        addIfMissing("CC_COMMITTED", AttributeGroupType.TYPE_COMPILER, 
                AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC, AttributeUnitType.TYPE_BYTE, 0L);
    }    
    
    public boolean addIfMissing (String name, AttributeGroupType groupType, AttributeVariabilityType varType, 
            AttributeUnitType unitType, int initialValue) {
        // Returns false both when the name already exists and when the addition fails with a
        // format error.
        if (attributes.containsKey(name)) return false;
        return addAttribute(name, groupType, varType, unitType, initialValue);
    }  
    
    
    public boolean addIfMissing (String name, AttributeGroupType groupType, AttributeVariabilityType varType, 
            String initialValue) {
        if (attributes.containsKey(name)) return false;
        return addAttribute(name, groupType, varType, initialValue);
    }  

    public boolean addIfMissing (String name, AttributeGroupType groupType, AttributeVariabilityType varType, 
            AttributeUnitType unitType, long initialValue) {
        if (attributes.containsKey(name)) return false;
        return addAttribute(name, groupType, varType, unitType, initialValue);
    }
    
    public boolean addIfMissing (String name, int maxLength, AttributeGroupType groupType, AttributeVariabilityType varType, 
            String initialValue) {
        if (attributes.containsKey(name)) return false;
        return addAttribute(name, maxLength, groupType, varType, initialValue);
    }
    
    public boolean addIfMissing (String name, AttributeGroupType groupType, AttributeVariabilityType varType, 
            AttributeUnitType unitType, short initialValue) {
        if (attributes.containsKey(name)) return false;
        return addAttribute(name, groupType, varType, unitType, initialValue);
    }
    

    /**
     * Returns true if the board is corrupted. Corruption is detected
     * from overflowing values like a number greater in the header
     * of the length of the entire board.
     * 
     * @return  true, if there was an exact hint for corruption
     */
    public boolean isCorrupt() {
        // 60 bytes is the smallest board this class writes: a 48-byte header, an 8-byte checksum
        // and 4 trailing bytes. Shorter arrays would make the header reads below go out of bounds.
        if (board.length < 60) return true;
        
        // magic header        
        if (ByteConverter.readInt32(board, BoardImpl.MAGIC_NR_OFFSET) != BoardImpl.MAGIC_NUMBER) return true;
        
        // total board size
        int size = ByteConverter.readInt32(board, BoardImpl.BOARD_SIZE_OFFSET);
        // Sizes below 60 are rejected so that the checksum offset size - 12 cannot fall inside the
        // header.
        if (size > board.length || size < 60) return true;
        
        // number of attributes
        int nrOfAttributes = ByteConverter.readInt32(board, BoardImpl.ATTRIBUTE_COUNT_OFFSET);
        // This counts at least 25 bytes per attribute. A 60-byte board therefore allows at most 2
        // attributes, since 3 * 25 = 75 > 60.
        if (nrOfAttributes < 0 || nrOfAttributes * 25 > size) return true;

        return false;
    }    

    /**
     * Checks, whether the monitoring board written in the buffer is a valid one.
     * A board which is not corrupt is valid if its checksum (version 1.1 and later)
     * or its copy of the timestamp (version 1.0) matches.
     * 
     * @return   true, if the board is valid
     */
    public boolean isValid() {
        // Check for 'being corrupt'
        if (isCorrupt() ) return false;

        // The checksum is located 12 bytes before the end of the board
        int majorVersion = ByteConverter.readInt32(board, BoardImpl.MAJOR_VERSION_OFFSET);
        // The version decides the check. 1.x with a minor version above 0 compares the XOR
        // checksum, and 1.0 compares the timestamp copy at size - 12. Any other major version
        // passes as soon as the board is not corrupt.
        int minorVersion = ByteConverter.readInt32(board, BoardImpl.MINOR_VERSION_OFFSET);
        
        int offsetToChecksum = getBoardSize() - 12;        
        if (majorVersion == 1 && minorVersion > 0) {            
            byte[] crc = getCrc();
            for (int i=0; i < BoardImpl.CRC_SIZE; i++) {
                if (crc[i] != board[offsetToChecksum + i]) return false;
            }
            return true;
        } else if (majorVersion == 1) {        
            if (ByteConverter.readInt64(board, BoardImpl.TIME_STAMP_OFFSET) != ByteConverter.readInt64(board, offsetToChecksum)) {
                // No longer valid
                return false;
            }
        }        
        return true;        
    }
    
    
    /**
     * Makes a board valid. Depending on the board version, the
     * checksum (version 1.1 and later) or a copy of the timestamp
     * (version 1.0) is written to the checksum location.
     */
    public void makeValid() {        
        // Arrays shorter than 60 bytes are left untouched so the header reads below stay in
        // bounds. For a major version other than 1, nothing is written.
        if (board.length < 60) return;        

        // Retrieve the version and the location of the CRC, which is the actual array size
        int majorVersion = ByteConverter.readInt32(board, BoardImpl.MAJOR_VERSION_OFFSET);
        int minorVersion = ByteConverter.readInt32(board, BoardImpl.MINOR_VERSION_OFFSET);
        int offsetToChecksum = getBoardSize() - 12;        
        
        // Set the CRC or the timestamp copy
        if (majorVersion == 1 && minorVersion > 0) {
            addCrc();
        } else if (majorVersion == 1) {        
            long timeStamp = ByteConverter.readInt64(board, BoardImpl.TIME_STAMP_OFFSET);
            ByteConverter.writeInt64(board, offsetToChecksum, timeStamp);
        }        
    } 

    /**
     * @return  The pid of the monitoring board
     */
    public int getPid () {
        return this.pid;
    }

    /**
     * @return  The instance number of the SAPJVM
     */
    public int getInstanceNr() {
        return getInt("SAP_SYSTEM", -1);
    }
   
    /**
     * @return  The index of the JVM ing the cluster
     */
    public int getClusterIndex () {
        return getInt("JVM_INDEX", -1);
    }
    
    /**
     * @return  The complete line of arguments passed to a JVM via the command line (Java scheme)
     */
    public String getJavaArgumentLine() {
        return getString("JAVA_ARGUMENTS", "<unknown arguments>");
    }

    /**
     * @return  Returns all Java arguments split into single array entries
     */
    public String[] getJavaArguments() {
        return getStringList("JAVA_ARGUMENT");
    }

    /**
     * @return  The list of flags passed to the VM (the JVM had internally generated these flags
     *          based arguments passed via the command line into the VM, see also VM arguments)
     */
    public String[] getVmFlags() {
        return getStringList("JVM_FLAG");
    }

    
    /**
     * @return  The list of arguments passed to the VM. Arguments are optional, and are listed
     *          for completeness. Usually you would work with the array of flags, and not with 
     *          scattered arguments.
     */
    public String[] getVmArguments() {
        return getStringList("JVM_ARGUMENT");
    }
    

    /**
     * Returns all flags and all arguments (may be used as an array for UIs)
     * 
     * @return   An array of all flags, followed by all arguments
     */
    public String[] getVmFlagsAndArguments() {
        String[] flags = getVmFlags();
        String[] arguments = getVmArguments();
        String[] result = new String[flags.length + arguments.length];
        System.arraycopy(flags, 0, result, 0, flags.length);
        System.arraycopy(arguments, 0, result, flags.length, arguments.length);
        return result;
    }
    
    
    /**
     * @return  The working directory
     */
    public String getWorkingDirectory() {
        return getString("WORKINGDIR", "<unknown working directory>");
    }
    
    /**
     * @return  The VM version string
     */
    public String getVmVersion () {
        return getString("VM_VERSION_STRING", "<unknown VM version>");
    }
    
    /**
     * @return  The JVM tag
     */
    public String getVmTag() {
        return getString("JVM_TAG", "");
    }
    
    /**
     * @return  The index of the Java installation (used for multiple JVMs in the same instance)
     */
    public int getVmIndex() {
        return getInt("JVM_INDEX", -1);
    }
    
    /**
     * @return  The sum of System CPU and User CPU time
     */
    public long getCpuTime () {
        // The default of 0 applies only to a missing attribute. If both times still hold the -1
        // set by addMissing, the sum is -2.
        return getLong("SYS_CPU_TIME", 0) + getLong("USER_CPU_TIME", 0);
    }

    /**
     * @return The Elapsed Time of a VM
     */
    public long getElapsedTime() {
        return getLong("ELAPSED_TIME", 0);
    }
    
    /**
     * @return  The number of GCs executed until now. If GC events could be attached
     *          to the board, the number of GCs informed can be used to decide whether
     *          there are new events.
     */
    public long getNrOfGcs() {
        return getLong("NUM_GCS", 0);
    }

    /**
     * @return  The number of full GCs executed until now. If GC events could be attached
     *          to the board, the number of GCs informed can be used to decide whether
     *          there are new events.
     */
    public long getNrOfFullGcs() {
        return getLong("NUM_FULL_GCS", 0);
    }
    
    /**
     * Returns the jar file name, if one was found.
     * @return   The name of the jar file
     */
    public String getJarFileName() {
        return getString("JAR_FILE_NAME", null);
    }
    
    /**
     * @return   The name of the main class
     */
    public String getMainClass() {
        return getString("JAVA_MAINCLASS", null);
    }
    
    /**
     * Returns the board size found in the monitoring board header.
     * 
     * @return  The size of the monitoring board, in bytes.
     */
    public int getBoardSize() {
        return ByteConverter.readInt32(board, BoardImpl.BOARD_SIZE_OFFSET);        
    }
    
    public long getTimeStamp() {
        return ByteConverter.readInt64(board, BoardImpl.TIME_STAMP_OFFSET);        
    }
    
    /**
     * @return  The committed heap size after last GC.
     */
    public long getCommittedHeapSizeAfterLastGc() {
        return getLong("HEAP_COMMITTED_AFTER_GC", 0);
    }
    
    /**
     * @return  The committed perm size after last GC.
     */
    public long getCommittedPermSizeAfterLastGc() {
        return getLong("PERM_COMMITTED_AFTER_GC", 0);
    }
    
    /**
     * @return  The used perm size after last GC.
     */
    public long getUsedPermSizeAfterLastGc() {
        return getLong("PERM_USED_AFTER_GC", 0);
    }
    
    /**
     * @return  The size of the compressed class space in bytes.
     */
    public long getCompressedClassSpaceSize() {
    	return getLong("COMPRESSED_CLASS_SPACE_SIZE", 0L);
    }
    
    /**
     * @return  The amount of used compressed class space in bytes after last GC
     */
    public long getCompressedClassSpaceUsed() {    	
    	return getLong("COMPRESSED_CLASS_SPACE_USED_AFTER_GC", 0L);
    }
    
    /**
     * @return  The amount of committed compressed class space in bytes after last GC
     */
    public long getCompressedClassSpaceCommitted() {    	
    	return getLong("COMPRESSED_CLASS_SPACE_COMMITTED_AFTER_GC", 0L);
    }
   
    /**
     * @return  The committed code cache size in bytes.
     */
    public long getCommittedCodeCacheSize() {
        return getLong("CC_COMMITTED", 0L);
    }
    
    
    /**
     * @return  True, if the support for on demand debugging is enabled (all attributes starting with "DEBUGGING_" should be valid)
     */
    public boolean isDebuggingOnDemandEnabled() {
        return getBoolean("DEBUGGING_ON_DEMAND_ENABLED", false);
    }

    /**
     * Will return an IntPair which contains:
     *   first   =   start port range for Java Debugging on demand
     *   second  =   end port range for Java Debugging on demand
     * 
     * @return  The start / end port range for convenient debugging
     */
    public IntPair getDefaultDebuggingPortRange() {
        int fromPort = getInt("DEBUGGING_DEFAULT_PORT_FROM", -1);
        int toPort = getInt("DEBUGGING_DEFAULT_PORT_TO", -1);
        return new IntPair(fromPort, toPort);
    }
    
    
    /**
     * Maps the debugging state attribute onto the {@link DebugOnDemandState}
     * with the same ordinal.
     * 
     * @return  the matching state, or STATE_UNKNOWN if there is none
     */
    public DebugOnDemandState getDebugOnDemandState() {
        // Values outside 0 to 6, and a missing attribute, give STATE_UNKNOWN.
        int state = getInt("DEBUGGING_STATE", 0);
        for (DebugOnDemandState result : DebugOnDemandState.values()) {
            if (result.ordinal() == state) return result;
        }
        return DebugOnDemandState.STATE_UNKNOWN;
    }

    /**
     * @return  Debug port or -1, if undefined
     */
    public int getDebugPort() {
        return getInt("DEBUGGING_PORT", -1);
    }

    /**
     * @return  The debug client string (empty, if undefined)
     */
    public String getDebugClient() {
        return getString("DEBUGGING_CLIENT", "");
    }


    /**
     * @return  True, if the application is only accessible locally
     */
    public boolean isDebugLocalOnly() {
        return getBoolean("DEBUGGING_ACCESSIBILITY_ONLY_LOCAL", false);
    }

    /**
     * @return The start time of the application
     */
    public long getStartTime() {
        return ByteConverter.readInt64(board, BoardImpl.START_TIME_STAMP_OFFSET);
    }
    
    
    /**
     * This writes inside the checksummed header without calling makeValid. A 1.1 board with a
     * changed start time therefore fails isValid until makeValid runs.
     */
    public void setStartTime(long startTime) {
        ByteConverter.writeInt64(board, BoardImpl.START_TIME_STAMP_OFFSET, startTime);
    }

    /**
     * A check whether the monitoring board refers to a process other than the one specified in this method.<p>
     * 
     * Even if the pid is the same, the process could be another one if the same pid was acquired 
     * by some new process. To detect this case, the start times are compared. If the start time is 0,
     * the string values of all static attributes are compared.
     * 
     * @param other  A new monitoring board (to be compared with the current one)
     * @return          true, if a new process is assumed here, false if it looks like the same process
     *                  is still running.
     */
    public boolean isDifferentProcess(BoardWrapper other) {
        // Assume other process if pid is different
        if (this.pid != other.getPid()) return true;

        // Assume other process if startup time is different (= Date.getTime() timestamp)
        long oldStartTime = this.getStartTime();
        // With equal pids, a start time difference alone decides for a new process.
        if (oldStartTime != other.getStartTime()) return true;
        // If the start time is 0 on both sides, the static string attributes are compared. Only
        // attributes of this board are looked up in other; attributes present only in other do not
        // count, and static values that are not strings are not compared.
        if (oldStartTime == 0) {
            for (MonitoringAttribute oldAttr : this.attributes.values()) {
                MonitoringAttribute newAttr = other.attributes.get(oldAttr.getName());
                if (newAttr == null) return true;
                AttributeVariabilityType varType = oldAttr.getVariabilityType();
                if (varType == AttributeVariabilityType.TYPE_STATIC || varType == AttributeVariabilityType.TYPE_SYNTHETIC_STATIC) {
                    if (oldAttr.getDataType() == AttributeDataType.TYPE_CHAR) {
                        if (newAttr.getDataType() != AttributeDataType.TYPE_CHAR) return true;
                        if (!oldAttr.getString(board).equals(newAttr.getString(other.board))) return true;
                    }
                }
            }
        }
        return false;
    }
    
    
    /**
     * A clone, so changes to the returned array do not reach this board.
     */
    public byte[] getBoardData() {
        return board.clone();
    }
    
    
    /**
     * Returns all attribute names matching the given prefix
     * @param prefix  A prefix as a string
     */
    public String[] getAttributeNamesForPrefix(String prefix) {
        // The order follows the HashMap iteration and is unspecified.
        ArrayList<String> result = new ArrayList<String>();        
        for (String name : attributes.keySet()) {
            if (name.startsWith(prefix)) {
                result.add (name);
            }
        }        
        return result.toArray(new String[result.size()]);
    }
    
    
    public boolean hasAttributes () {
        return attributes.size() > 0;
    }
    
    
    public MonitoringAttribute getAttribute (String name) {
        return attributes.get(name);        
    }
    
    
    public boolean isSynthetic (String name) {
        MonitoringAttribute attr = attributes.get(name);
        if (attr != null) {
            AttributeVariabilityType type = attr.getVariabilityType();
            return type == AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC || type == AttributeVariabilityType.TYPE_SYNTHETIC_STATIC;
        }
        return false;
    }
    
    
    public boolean isStatic (String name) {
        MonitoringAttribute attr = attributes.get(name);
        if (attr != null) {
            AttributeVariabilityType type = attr.getVariabilityType();
            return type == AttributeVariabilityType.TYPE_STATIC || type == AttributeVariabilityType.TYPE_SYNTHETIC_STATIC;
        }
        return false;
    }
    
    
    public boolean isDynamic (String name) {
        MonitoringAttribute attr = attributes.get(name);
        if (attr != null) {
            AttributeVariabilityType type = attr.getVariabilityType();
            return type == AttributeVariabilityType.TYPE_DYNAMIC || type == AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC;
        }
        return false;       
    }
    
    
    public boolean hasAttribute(String name) {
        return this.attributes.containsKey(name);
    }
    
    public boolean addIfMissing (String name, AttributeGroupType groupType, AttributeVariabilityType varType, 
            AttributeUnitType unitType, boolean initialValue) {
        if (attributes.containsKey(name)) return false;
        return addAttribute(name, groupType, varType, unitType, initialValue);
    }
    
    /**
     * -1 marks a missing attribute, not a length.
     */
    public int getLength (String name) {        
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return -1;
        return attr.getLength(board);        
    }

    
    // Get and set value methods
    
    public boolean getBoolean (String name, boolean defaultValue) {
        // The map entries are not rebuilt when addAttribute replaces the array; every get and set
        // passes the current board in.
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getBoolean(board);
    }
    
    /**
     * Setters leave the checksum unchanged, so after a changed value, isValid on a 1.1 board fails
     * until makeValid runs. A missing name writes nothing and returns false.
     */
    boolean setBoolean (String name, boolean value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setBoolean(board, value);
        }
        return attr != null;
    }
    
    public boolean[] getBooleanArray (String name, boolean[] defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getBooleanArray(board);
    }

    boolean setBooleanArray (String name, boolean[] value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setBooleanArray(board, value);
        }
        return attr != null;
    }
    
    public byte getByte (String name, byte defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getByte(board);
    }
    
    boolean setByte (String name, byte value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setByte(board, value);
        }
        return attr != null;
    }
    
    public byte[] getByteArray (String name, byte[] defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getByteArray(board);
    }

    boolean setByteArray (String name, byte[] value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setByteArray(board, value);
        }
        return attr != null;
    }
    
    public short getShort (String name, short defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getShort(board);
    }
    
    boolean setShort (String name, short value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setShort(board, value);
        }
        return attr != null;
    }
    
    public short[] getShortArray (String name, short[] defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getShortArray(board);
    }
 
    boolean setShortArray (String name, short[] value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setShortArray(board, value);
        }
        return attr != null;
    }
    
    public int getInt (String name, int defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getInt(board);        
    }

    boolean setInt (String name, int value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setInt(board, value);
        }
        return attr != null;
    }

    public int[] getIntArray (String name, int[] defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getIntArray(board);        
    }
    
    boolean setIntArray (String name, int[] value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setIntArray(board, value);
        }
        return attr != null;
    }

    public long getLong (String name, long defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getLong(board);
    }
    
    boolean setLong (String name, long value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setLong(board, value);
        }
        return attr != null;
    }
    
    
    public long[] getLongArray (String name, long[] defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getLongArray(board);
    }

    boolean setLongArray (String name, long[] value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setLongArray(board, value);
        }
        return attr != null;
    }
    
    public float getFloat (String name, float defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getFloat(board);
    }
    
    boolean setFloat (String name, float value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setFloat(board, value);
        }
        return attr != null;
    }
    
    public float[] getFloatArray (String name, float[] defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getFloatArray(board);
    }

    boolean setFloatArray (String name, float[] value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setFloatArray(board, value);
        }
        return attr != null;
    }
    
    public double getDouble (String name, double defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getDouble(board);
    }
    
    boolean setDouble (String name, double value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setDouble(board, value);
        }
        return attr != null;
    }
    
    public double[] getDoubleArray (String name, double[] defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getDoubleArray(board);
    }

    boolean setDoubleArray (String name, double[] value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setDoubleArray(board, value);
        }
        return attr != null;
    }
    
    public String getString (String name, String defaultValue) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) return defaultValue;
        return attr.getString(board);
    }
    
    public boolean setString (String name, String value) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) {
            attr.setString(board, value);
        }
        return attr != null;
    }
    
    // Return a string representation (defined by MonitoringAttribute)
    public String toString(String name) {
        MonitoringAttribute attr = getAttribute(name);        
        if (attr == null) {
            return "<undefined attribute '" + name + "'>";
        } else {
            return attr.toString(board);
        }
    }
    
    
    /**
     * Returns all entries of the attribute (1 entry for non-arrays) as a String.
     * 
     * @param name  The name of the attribute
     * @return      A list of strings containing the value representation as human understandable.
     */
    public List<String> getValuesAsString (String name) {
        MonitoringAttribute attr = getAttribute(name);        
        if (attr == null) {
            return new ArrayList<String>();
        } else {
            return attr.getValuesAsString(board);
        }
    }
    

    
    /**
     * Prints the attribute (with the defined name) into the PrintStream, using 
     * the string representation defined by monitoring attribute.
     * 
     * @param name    The name of the attribute
     * @param stream  The stream to write to
     */
    public void print (String name, PrintStream stream) {
        MonitoringAttribute attr = getAttribute(name);        
        if (attr == null) {
            stream.println(toString(name));
        } else {
            attr.print(board, stream);
        }
    }
    
    
    /**
     * Prints the attribute (with the defined name) into the PrintStream, using
     * the detailed representation defined by the monitoring attribute.
     * 
     * @param name    The name of the attribute
     * @param stream  The stream to write to
     */
    public void printDetailed (String name, PrintStream stream) {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) {
            stream.println(toString(name));
        } else {
            attr.printDetailed(board, stream);
        }        
    }
    
    
    /**
     * Prints all attributes of the monitoring board, sorted by name, for the diagnostic output
     * @param detailed  If set to true, the detailed representation of the monitoring attribute
     *                  is used, otherwise the short variant.
     * @param stream    The stream to write to
     */
    public void print (boolean detailed, PrintStream stream) {        
        // Names that differ only in case keep the map's iteration order, since the sort is stable.
        List<String> names = new ArrayList<String>(attributes.keySet());
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        for (String name : names) {
            if (detailed) {
                // The names come from the same map, so get never returns null here.
                attributes.get(name).printDetailed(board, stream);                
            } else {
                attributes.get(name).print(board, stream);
            }            
        }
    }

}
