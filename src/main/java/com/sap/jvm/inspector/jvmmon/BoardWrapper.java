/*
 * Wraps the byte array of one process's monitoring board together with a name-to-attribute map
 * that BoardUtils builds from those bytes, and reads or writes attribute values by name. Each
 * getter looks the name up in the map and lets the MonitoringAttribute decode its value from the
 * current array, returning the caller's default when the name is absent. The update constructor
 * copies an older wrapper's bytes, applies a newer board on top and reuses the older map, marking
 * both wrappers as shared. The package-private add methods may replace the array with a larger one
 * and register the new attribute, which the assertions allow only while the map is unshared.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeGroupType;
import com.sap.jvm.inspector.board.AttributeUnitType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.util.misc.ByteConverter;
import com.sap.jvm.util.misc.UTF8Util;
import com.sap.jvm.util.pair.IntPair;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Wraps the raw bytes of a VM monitoring board and gives access to its
 * attributes.
 */
public class BoardWrapper 
{
    /**
     * getDebugOnDemandState matches the stored integer against each constant's ordinal, so the
     * declaration order here is the encoding. Reordering, inserting or removing a constant changes
     * which state a given stored number means.
     */
    public enum DebugOnDemandState
    {
        STATE_UNKNOWN("Debugging state is unknown"),
        STATE_NOT_ACTIVE("Debugging not active"),
        STATE_REQUESTED("Debugging not active, but requested"),
        STATE_STARTING("Debugging is starting up"),
        STATE_WAIT_FOR_DEBUGGER("Debugging back is waiting for debugger to connect"),
        STATE_DEBUGGER_ATTACHED("Debugger is attached"),
        STATE_STOPPING("Debugging is stopping");
        
        private final String description;

        DebugOnDemandState(String description) 
        {
            this.description = description;
        }

        public String getDescription() 
        {
            return description;
        }

    }
    
    /**
     * Not final because the add methods replace it with the array BoardUtils.addAttribute returns.
     * Every read and write goes through this field, so the offsets held by the attribute map must
     * describe whichever array is current.
     */
    private byte[] board;
    /**
     * One map can be held by several wrappers, because the update constructor passes it on instead
     * of building a new one. Adding an attribute to a shared map would change what the other
     * wrappers believe their boards contain.
     */
    private final HashMap<String, MonitoringAttribute> attributes;
    /**
     * Read once from the board at construction and asserted to be positive; the update constructor
     * copies it rather than reading it again.
     */
    private final int pid;
    /**
     * Set on both wrappers by the update constructor and never cleared here. The add methods
     * assert it is false so that a shared attribute map is not extended.
     */
    private boolean isShared;

    /**
     * The asserts only run when assertions are enabled. Otherwise an invalid board reaches
     * BoardUtils without any check here, and the attribute map is built once from these bytes.
     */
    public BoardWrapper(byte[] board) 
    {
        assert (BoardUtils.isValid(board));
        this.board = board;
        pid = BoardUtils.getPid(board);
        attributes = BoardUtils.getAllAttributes(board);
        assert (pid > 0);
    }

    /**
     * Clones the old array so the old wrapper's bytes stay as they were, then lets updateFrom
     * write the new board into that clone. Attribute lookups on the new wrapper use the map built
     * from the first board, and the pid assertion checks that both boards belong to the same
     * process.
     */
    public BoardWrapper(BoardWrapper oldBoard, byte[] updatedBoard) 
    {
        assert (BoardUtils.isValid(updatedBoard));
        assert (BoardUtils.getPid(updatedBoard) == oldBoard.pid);
        assert (oldBoard.pid > 0);
        this.board = oldBoard.board.clone();
        this.pid = oldBoard.pid;
        this.attributes = oldBoard.attributes;
        isShared = true;
        oldBoard.isShared = true;
        BoardUtils.updateFrom(this.board, updatedBoard);
    }

    public int getPid() 
    {
        return pid;
    }

    /**
     * Missing attribute gives -1.
     */
    public int getInstanceNr() 
    {
        return getInt("SAP_SYSTEM", -1);
    }

    /**
     * Reads the same JVM_INDEX attribute as getVmIndex, so both methods always return the same
     * value.
     */
    public int getClusterIndex() 
    {
        return getInt("JVM_INDEX", -1);
    }

    public String getJavaArgumentLine() 
    {
        return getString("JAVA_ARGUMENTS", "<unknown arguments>");
    }

    /**
     * Reads prefix0, prefix1 and so on until getString returns null, so the list ends at the first
     * gap. For example, with JAVA_ARGUMENT0 and JAVA_ARGUMENT2 present but JAVA_ARGUMENT1 absent,
     * the result has one element. With no prefix0 at all it returns an empty array.
     */
    private String[] getStringList(String prefix) 
    {
        ArrayList<String> result = new ArrayList<>();
        for (int i = 0; i < Integer.MAX_VALUE; i++) 
        {
            String arg = getString(prefix + i, null);
            if (arg == null) 
            {
                break;
            }
            result.add(arg);
        }
        return result.toArray(new String[result.size()]);
    }

    public String[] getJavaArguments() 
    {
        return getStringList("JAVA_ARGUMENT");
    }

    public String[] getVmFlags() 
    {
        return getStringList("JVM_FLAG");
    }

    public String[] getVmArguments() 
    {
        return getStringList("JVM_ARGUMENT");
    }

    /**
     * Flags come first, then arguments. With 2 flags and 3 arguments the result has length 5, and
     * the arguments sit at indices 2 to 4.
     */
    public String[] getVmFlagsAndArguments() 
    {
        String flags[] = getVmFlags();
        String arguments[] = getVmArguments();
        String result[] = new String[flags.length + arguments.length];
        System.arraycopy(flags, 0, result, 0, flags.length);
        System.arraycopy(arguments, 0, result, flags.length, arguments.length);
        return result;
    }

    public String getWorkingDirectory() 
    {
        return getString("WORKINGDIR", "<unknown working directory>");
    }

    public String getVmVersion() 
    {
        return getString("VM_VERSION_STRING", "<unknown VM version>");
    }

    public String getVmTag() 
    {
        return getString("JVM_TAG", "");
    }

    public int getVmIndex() 
    {
        return getInt("JVM_INDEX", -1);
    }

    /**
     * Adds the system and user CPU times, and each missing attribute counts as 0. A board with
     * only USER_CPU_TIME of 500 therefore returns 500.
     */
    public long getCpuTime() 
    {
        return getLong("SYS_CPU_TIME", 0L)
                + getLong("USER_CPU_TIME", 0L);
    }

    public long getElapsedTime() 
    {
        return getLong("ELAPSED_TIME", 0L);
    }

    public long getNrOfGcs() 
    {
        return getLong("NUM_GCS", 0L);
    }

    public long getNrOfFullGcs() 
    {
        return getLong("NUM_FULL_GCS", 0L);
    }

    /**
     * Returns null rather than placeholder text when the attribute is absent, unlike the working
     * directory and version getters.
     */
    public String getJarFileName() 
    {
        return getString("JAR_FILE_NAME", null);
    }

    public String getMainClass() 
    {
        return getString("JAVA_MAINCLASS", null);
    }

    /**
     * Size and timestamp are read from the board through BoardUtils, not through the attribute
     * map.
     */
    public int getBoardSize() 
    {
        return BoardUtils.getBoardSize(board);
    }

    public long getTimeStamp() 
    {
        return BoardUtils.getTimeStamp(board);
    }

    public long getCommittedHeapSizeAfterLastGc() 
    {
        return getLong("HEAP_COMMITTED_AFTER_GC", 0L);
    }

    public long getCommittedPermSizeAfterLastGc() 
    {
      return getLong("PERM_COMMITTED_AFTER_GC", 0L);
    }
    
    public long getUsedPermSizeAfterLastGc()
    {
        return getLong("PERM_USED_AFTER_GC", 0L);
    }
    
    public long getCompressedClassSpaceSize()
    {
        return getLong("COMPRESSED_CLASS_SPACE_SIZE", 0L);
    }

    public long getCompressedClassSpaceUsed()
    {
        return getLong("COMPRESSED_CLASS_SPACE_USED_AFTER_GC", 0L);
    }
    
    public long getCompressedClassSpaceCommitted()
    {
        return getLong("COMPRESSED_CLASS_SPACE_COMMITTED_AFTER_GC", 0L);
    }
    
    public long getCommittedCodeCacheSize()
    {
        return getLong("CC_COMMITTED", 0L);
    }

    public boolean isDebuggingOnDemandEnabled()
    {
        return getBoolean("DEBUGGING_ON_DEMAND_ENABLED", false);
    }

    /**
     * Each end is -1 on its own when its attribute is missing, so a pair may have one valid end
     * and one -1.
     */
    public IntPair getDefaultDebuggingPortRange()
    {
        int fromPort = getInt("DEBUGGING_DEFAULT_PORT_FROM", -1);
        int toPort = getInt("DEBUGGING_DEFAULT_PORT_TO", -1);
        return new IntPair(fromPort, toPort);
    }

    /**
     * A missing attribute yields the default ordinal 0, which is STATE_UNKNOWN. A stored 3 maps to
     * STATE_STARTING, and any value outside 0 to 6 falls through the loop to STATE_UNKNOWN.
     */
    public DebugOnDemandState getDebugOnDemandState()
    {
        int state = getInt("DEBUGGING_STATE", DebugOnDemandState.STATE_UNKNOWN.ordinal());
        for(DebugOnDemandState result : DebugOnDemandState.values())
        {
            if (result.ordinal() == state)
                return result;
        }
        return DebugOnDemandState.STATE_UNKNOWN;
    }
    
    public int getDebugPort()
    {
        return getInt("DEBUGGING_PORT", -1);
    }

    public String getDebugClient()
    {
        return getString("DEBUGGING_CLIENT", "");
    }
    
    public boolean isDebugLocalOnly()
    {
        return getBoolean("DEBUGGING_ACCESSIBILITY_ONLY_LOCAL", false);
    }
    
    public long getStartTime() 
    {
        return BoardUtils.getStartTime(board);
    }

    /**
     * Writes a 64-bit value straight into the array at byte offset 40, bypassing the attribute
     * map. Like the other setters it does not update the checksum.
     */
    void setStartTime(long startTime) 
    {
        ByteConverter.writeInt64(board, 40, startTime);
    }

    public boolean isDifferentProcess(BoardWrapper other) 
    {
        return BoardUtils.isDifferentProcess(board, other.board);
    }

    public boolean isDifferentProcess(byte[] other) 
    {
        return BoardUtils.isDifferentProcess(board, other);
    }

    /**
     * Returns a copy, so changes made by the caller do not reach the wrapped board. The setters
     * leave the checksum as it was; the copy's is made to match the values, so that a receiver of
     * the board (jvmmond's clients) finds it valid.
     */
    public byte[] getBoardData() 
    {
        byte[] data = board.clone();
        BoardUtils.makeBoardValid(data);
        return data;
    }

    // ----------------------------------------
    // Meta data about attributes

    public String[] getAttributeNamesForPrefix(String prefix) 
    {
        // Names come back in HashMap iteration order, not in board order. An empty prefix matches
        // every name.
        ArrayList<String> result = new ArrayList<>();
        for (String name : attributes.keySet()) 
        {
            if (name.startsWith(prefix)) 
            {
                result.add(name);
            }
        }
        return result.toArray(new String[result.size()]);
    }

    public boolean hasAttributes() 
    {
        return (attributes.size() > 0);
    }

    public MonitoringAttribute getAttribute(String name) 
    {
        return attributes.get(name);
    }

    /**
     * An unknown name returns false here and in isStatic and isDynamic. A synthetic attribute is
     * also reported as static or dynamic by those two methods.
     */
    public boolean isSynthetic(String name) 
    {
      MonitoringAttribute attr = attributes.get(name);
      if (attr != null) 
      {
          AttributeVariabilityType type = attr.getVariabilityType();
          return (type == AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC) ||
                 (type == AttributeVariabilityType.TYPE_SYNTHETIC_STATIC);
          
      } 
      return false;
    }
    
    public boolean isStatic(String name) 
    {
        MonitoringAttribute attr = attributes.get(name);
        if (attr != null) 
        {
            AttributeVariabilityType type = attr.getVariabilityType();
            return (type == AttributeVariabilityType.TYPE_STATIC) ||
                   (type == AttributeVariabilityType.TYPE_SYNTHETIC_STATIC);
            
        } 
        return false;
    }
    
    public boolean isDynamic(String name) 
    {
        MonitoringAttribute attr = attributes.get(name);
        if (attr != null) 
        {
            AttributeVariabilityType type = attr.getVariabilityType();
            return (type == AttributeVariabilityType.TYPE_DYNAMIC) ||
                   (type == AttributeVariabilityType.TYPE_SYNTHETIC_DYNAMIC);
            
        } 
        return false;
    }
    
    public boolean hasAttribute(String name) 
    {
        return attributes.containsKey(name);
    }

    /**
     * Scalars are added with array length 0. BoardUtils.addAttribute receives the map and
     * registers the new attribute in it, which the following get relies on. If it throws, the
     * assignment is skipped, so board keeps its previous array.
     */
    private boolean addAttribute(
      String name, AttributeGroupType groupType, AttributeVariabilityType varType,
      AttributeUnitType unitType, boolean initialValue) 
    {
        assert (isShared == false);
        try 
        {
            board = BoardUtils.addAttribute(board, name, 0, groupType, AttributeDataType.TYPE_BOOL, varType, unitType,
                    attributes);
        } 
        catch (MonitorBoardFormatException e) 
        {
            return false;
        }
        // Written after the reassignment so that the initial value lands in the new array, at the
        // offset the freshly registered attribute holds.
        attributes.get(name).setBoolean(board, initialValue);
        return true;

    }

    /**
     * Returns false both when the name already exists and when adding fails. An existing attribute
     * keeps its current value and type; the initial value is not applied to it.
     */
    boolean addIfMissing(
      String name, AttributeGroupType groupType, AttributeVariabilityType varType,
      AttributeUnitType unitType, boolean initialValue) 
    {
        if (attributes.containsKey(name)) 
        {
            return false;
        }
        return addAttribute(name, groupType, varType, unitType, initialValue);
    }

    /**
     * Same steps as the boolean variant, with a 16-bit integer slot.
     */
    private boolean addAttribute(
        String name, AttributeGroupType groupType, AttributeVariabilityType varType,
        AttributeUnitType unitType, short initialValue) 
    {
        assert (isShared == false);
        try 
        {
            board = BoardUtils.addAttribute(board, name, 0, groupType, AttributeDataType.TYPE_INT16, varType, unitType,
                    attributes);
        } 
        catch (MonitorBoardFormatException e) 
        {
            return false;
        }
        attributes.get(name).setShort(board, initialValue);
        return true;

    }

    boolean addIfMissing(
      String name, AttributeGroupType groupType, AttributeVariabilityType varType,
      AttributeUnitType unitType, short initialValue) 
    {
        if (attributes.containsKey(name)) 
        {
            return false;
        }
        return addAttribute(name, groupType, varType, unitType, initialValue);
    }

    /**
     * Same steps as the boolean variant, with a 32-bit integer slot.
     */
    private boolean addAttribute(
        String name, AttributeGroupType groupType, AttributeVariabilityType varType,
        AttributeUnitType unitType, int initialValue) 
    {
        assert (isShared == false);
        try 
        {
            board = BoardUtils.addAttribute(board, name, 0, groupType, AttributeDataType.TYPE_INT32, varType, unitType,
                    attributes);
        } 
        catch (MonitorBoardFormatException e) 
        {
            return false;
        }
        attributes.get(name).setInt(board, initialValue);
        return true;

    }

    boolean addIfMissing(
      String name, AttributeGroupType groupType, AttributeVariabilityType varType,
      AttributeUnitType unitType, int initialValue) 
    {
        if (attributes.containsKey(name)) 
        {
            return false;
        }
        return addAttribute(name, groupType, varType, unitType, initialValue);
    }

    /**
     * Same steps as the boolean variant, with a 64-bit integer slot.
     */
    private boolean addAttribute(
        String name, AttributeGroupType groupType, AttributeVariabilityType varType,
        AttributeUnitType unitType, long initialValue) 
    {
        assert (isShared == false);
        try 
        {
            board = BoardUtils.addAttribute(board, name, 0, groupType, AttributeDataType.TYPE_INT64, varType, unitType,
                    attributes);
        } 
        catch (MonitorBoardFormatException e) 
        {
            return false;
        }
        attributes.get(name).setLong(board, initialValue);
        return true;

    }

    boolean addIfMissing(
      String name, AttributeGroupType groupType, AttributeVariabilityType varType,
      AttributeUnitType unitType, long initialValue) 
    {
        if (attributes.containsKey(name)) 
        {
            return false;
        }
        return addAttribute(name, groupType, varType, unitType, initialValue);
    }

    /**
     * The slot is sized to the modified UTF-8 byte count of the initial value, with at least 1
     * byte. For example, "abc" reserves 3 bytes and "" reserves 1, so later strings get no more
     * room than the first one had.
     */
    private boolean addAttribute(
        String name, AttributeGroupType groupType, AttributeVariabilityType varType,
        String initialValue) 
    {
        assert (isShared == false);
        int arrayLength = Math.max(1, UTF8Util.modifiedUTF8(initialValue).length);
        try 
        {
            board = BoardUtils.addAttribute(board, name, arrayLength, groupType, AttributeDataType.TYPE_CHAR, varType,
                    AttributeUnitType.TYPE_UTF8STRING, attributes);
        } 
        catch (MonitorBoardFormatException e) 
        {
            return false;
        }
        attributes.get(name).setString(board, initialValue);
        return true;

    }

    boolean addIfMissing(
      String name, AttributeGroupType groupType, AttributeVariabilityType varType,
      String initialValue) 
    {
        if (attributes.containsKey(name)) 
        {
            return false;
        }
        return addAttribute(name, groupType, varType, initialValue);
    }

    /**
     * Uses the caller's maxLength instead of deriving it from the initial value, so later values
     * can be longer than the first one.
     */
    private boolean addAttribute(
        String name, int maxLength, AttributeGroupType groupType, AttributeVariabilityType varType,
        String initialValue) 
    {
        assert (isShared == false);
        try 
        {
            board = BoardUtils.addAttribute(board, name, maxLength, groupType, AttributeDataType.TYPE_CHAR, varType,
                    AttributeUnitType.TYPE_UTF8STRING, attributes);
        }
        catch (MonitorBoardFormatException e) 
        {
            return false;
        }
        attributes.get(name).setString(board, initialValue);
        return true;

    }

    boolean addIfMissing(
      String name, int maxLength, AttributeGroupType groupType, AttributeVariabilityType varType,
      String initialValue) 
    {
        if (attributes.containsKey(name)) 
        {
            return false;
        }
        return addAttribute(name, maxLength, groupType, varType, initialValue);
    }

    // ----------------------------------------
    // Get and set attribute values
    public int getLength(String name) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return -1;
        }
        return attr.getLength(board);
    }

    /**
     * The default is used only when the name is absent. Otherwise the attribute's own getter
     * decodes the bytes, and no data type check happens here.
     */
    public boolean getBoolean(String name, boolean defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getBoolean(board);
    }

    /**
     * Writes in place into the current array and reports whether the name was known; nothing is
     * written for an unknown name.
     */
    boolean setBoolean(String name, boolean value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setBoolean(board, value);
        }
        return (attr != null);
    }

    /**
     * When the name is missing, the caller's defValue array is returned itself, not a copy.
     */
    public boolean[] getBooleanArray(String name, boolean[] defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getBooleanArray(board);
    }

    boolean setBooleanArray(String name, boolean[] value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setBooleanArray(board, value);
        }
        return (attr != null);
    }

    public byte getByte(String name, byte defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getByte(board);
    }

    boolean setByte(String name, byte value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setByte(board, value);
        }
        return (attr != null);
    }

    public byte[] getByteArray(String name, byte[] defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getByteArray(board);
    }

    boolean setByteArray(String name, byte[] value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setByteArray(board, value);
        }
        return (attr != null);
    }

    public short getShort(String name, short defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getShort(board);
    }

    boolean setShort(String name, short value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setShort(board, value);
        }
        return (attr != null);
    }

    public short[] getShortArray(String name, short[] defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getShortArray(board);
    }

    boolean setShortArray(String name, short[] value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setShortArray(board, value);
        }
        return (attr != null);
    }

    public int getInt(String name, int defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getInt(board);
    }

    /**
     * Package-private like all setters here, so only code in this package can change board values.
     */
    boolean setInt(String name, int value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setInt(board, value);
        }
        return (attr != null);
    }

    public int[] getIntArray(String name, int[] defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getIntArray(board);
    }

    boolean setIntArray(String name, int[] value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setIntArray(board, value);
        }
        return (attr != null);
    }

    public long getLong(String name, long defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getLong(board);
    }

    boolean setLong(String name, long value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setLong(board, value);
        }
        return (attr != null);
    }

    public long[] getLongArray(String name, long[] defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getLongArray(board);
    }

    boolean setLongArray(String name, long[] value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setLongArray(board, value);
        }
        return (attr != null);
    }

    public float getFloat(String name, float defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getFloat(board);
    }

    boolean setFloat(String name, float value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setFloat(board, value);
        }
        return (attr != null);
    }

    public float[] getFloatArray(String name, float[] defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getFloatArray(board);
    }

    boolean setFloatArray(String name, float[] value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setFloatArray(board, value);
        }
        return (attr != null);
    }

    public double getDouble(String name, double defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getDouble(board);
    }

    boolean setDouble(String name, double value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setDouble(board, value);
        }
        return (attr != null);
    }

    public double[] getDoubleArray(String name, double[] defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getDoubleArray(board);
    }

    boolean setDoubleArray(String name, double[] value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setDoubleArray(board, value);
        }
        return (attr != null);
    }

    /**
     * getStringList depends on this returning the caller's null default for a missing name.
     */
    public String getString(String name, String defValue) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return defValue;
        }
        return attr.getString(board);
    }

    boolean setString(String name, String value) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr != null) 
        {
            attr.setString(board, value);
        }
        return (attr != null);
    }

    // ----------------------------------------
    // Human-Readable output of attribute value(s)
    public String toString(String attr_name) 
    {
        MonitoringAttribute attr = getAttribute(attr_name);
        if (attr == null) 
        {
            return "<undefined attribute '" + attr_name + "'>";
        } 
        else 
        {
            return attr.toString(board);
        }
    }

    /**
     * Returns a new empty list for a missing name, so callers never receive null from this method.
     */
    public List<String> getValuesAsString(String name) 
    {
        MonitoringAttribute attr = getAttribute(name);
        if (attr == null) 
        {
            return new ArrayList<>();
        }
        return attr.getValuesAsString(board);
    }

    /**
     * A missing attribute still prints one line, the placeholder from toString.
     */
    public void print(String attr_name, PrintStream stream) 
    {
        MonitoringAttribute attr = getAttribute(attr_name);
        if (attr == null) 
        {
            stream.println(toString(attr_name));
        } 
        else 
        {
            attr.print(board, stream);
        }
    }

    public void printDetailed(String attr_name, PrintStream stream) 
    {
        MonitoringAttribute attr = getAttribute(attr_name);
        if (attr == null) 
        {
            stream.println(toString(attr_name));
        } 
        else 
        {
            attr.printDetailed(board, stream);
        }
    }

    /**
     * Prints the whole board through BoardUtils, working from the raw bytes rather than this
     * wrapper's attribute map.
     */
    public void print(boolean detailed, PrintStream stream) 
    {
        BoardUtils.printBoard(board, detailed, stream);
    }

}
