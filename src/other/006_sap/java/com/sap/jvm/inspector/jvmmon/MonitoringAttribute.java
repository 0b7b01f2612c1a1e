package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeGroupType;
import com.sap.jvm.inspector.board.AttributeUnitType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.impl.board.BoardImpl;
import com.sap.jvm.internal.util.ByteConverter;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * A monitoring attribute represents a value from the monitoring board.
 * Using the <code>get...()</code> and <code>set...</code>
 * methods, the actual value of monitoring attributes can be read and changed.
 */
public class MonitoringAttribute {

    /**
     * The maximum number of elements the value of this attribute can hold.
     */
    private final int maxLength;

    /**
     * The offset in the board where the value length is stored.
     */
    private final int valueLengthOffset;

    /**
     * The offset in the board where the value is stored.
     */
    private final int valueOffset;

    /**
     * True if this attribute is an array, false if this attribute is
     * a scalar attribute. Note that this field is false for strings.
     * To check whether this attribute is a string, please use
     * <code>getDataType() == AttributeDataType.TYPE_CHAR</code>.
     */
    private final boolean isArray;

    /**
     * The group type (see {@link AttributeGroupType}).
     */
    private final AttributeGroupType groupType;

    /**
     * The data type (see {@link AttributeDataType}).
     */
    private final AttributeDataType dataType;

    /**
     * The variabilityType (see {@link AttributeVariabilityType}).
     */
    private final AttributeVariabilityType variabilityType;

    /**
     * The unit type (see {@link AttributeUnitType}).
     */
    private final AttributeUnitType unitType;

    /**
     * The name of the attribute.
     */
    private final String name;

    /**
     * Parses one attribute entry starting at offset. The fixed 16-byte header holds a 32-bit magic
     * number at +0 and the total entry size at +4. The group, data, variability and unit type
     * bytes sit at +8 to +11. Two unsigned 16-bit offsets at +12 and +14, relative to offset,
     * locate the name and the value length field. Any inconsistency throws
     * MonitorBoardFormatException, so a constructed attribute always has a positive name length
     * and a value area that divides evenly into elements.
     */
    MonitoringAttribute(byte[] board, int offset)
            throws MonitorBoardFormatException {
        /* Magic number, max length and location of name and value follow. */
        if (board.length < offset + 16) {
            // This covers the whole fixed header, so the reads at +4 to +15 below stay inside the
            // board.
            throw new MonitorBoardFormatException(
                    "Board size is too small for offset " + offset);
        }
        /* Besides, the magic number should match */
        int magic = ByteConverter.readInt32(board, offset);
        // The magic number marks the start of an entry; a mismatch means offset does not point at
        // one.
        if (magic != BoardImpl.MAGIC_NUMBER) {
            throw new MonitorBoardFormatException(
                "Invalid eyecatcher 0x" + Integer.toHexString(magic));
        }
        /* Read the total size of the attribute */
        int size = ByteConverter.readInt32(board, offset + 4);
        // A negative size would let the bounds check below pass for any board.
        if (size<0) {
            throw new MonitorBoardFormatException(
                "Invalid maximum length " + size);
        }
        // The value area is derived from size below, so this bound keeps every element of the
        // value inside the board.
        if (board.length < offset + size) {
            throw new MonitorBoardFormatException(
                    "Board size is too small for size " + size);
        }
        
        groupType = AttributeGroupType.getGroupType(board[offset + 8]);
        dataType = AttributeDataType.getDataType(board[offset + 9]);
        variabilityType = AttributeVariabilityType.getVariabilityType(
                board[offset + 10]);
        unitType = AttributeUnitType.getUnitType(board[offset + 11]);

        /* Prepare the start of the name string */
        int nameOffset = ByteConverter.readUint16(board, offset + 12);
        if (board.length < nameOffset + 4) {
            throw new MonitorBoardFormatException(
                "Board too small for name offset " + nameOffset);
        }
        /* Prepare the value length field. The value itself follows
         * directly after it.
         */
        valueLengthOffset = offset+ByteConverter.readUint16(board, offset + 14);
        // From here on valueLengthOffset is absolute, unlike nameOffset, which stays relative to
        // offset.
        if (board.length < valueLengthOffset + 4) {
            throw new MonitorBoardFormatException(
                "Board too small for value offset " + valueLengthOffset);
        }

        // Get the name
        int nameLength = ByteConverter.readInt32(board, offset + nameOffset);
        if (nameLength<=0) {
            throw new MonitorBoardFormatException(
                    "Name length is invalid: " + nameLength);
        }
        // The name is stored as a 32-bit byte count followed by that many bytes, hence the extra
        // 4.
        if (board.length < offset + nameOffset + nameLength + 4) {
            throw new MonitorBoardFormatException(
                "Board too small for name length " + nameLength);
        }
        /* Terminating 0-bytes happen quite often, remove it as long as we are
         * sure it is there */
        if (nameLength > 0
                && board[offset + nameOffset + 4 + nameLength - 1] == 0) {
            // Only one trailing zero byte is dropped; a name padded with several zeros keeps the
            // rest.
            nameLength--;
        }
        name = UTF8Util.asString(board, offset + nameOffset + 4, nameLength);

        // Find max length of the value
        int valueSize = size - valueLengthOffset - 4 + offset;
        // valueSize counts the bytes from just after the length field to the end of the entry. For
        // offset 100, size 64 and a length field at relative 40, valueLengthOffset is 140 and
        // valueSize is 64 - 140 - 4 + 100 = 20. A negative result means the length field lies past
        // the end of the entry.
        if (valueSize<0) {
            throw new MonitorBoardFormatException(
                    "Invalid value size for " + name);
        }
        // The value starts right after the 4-byte length field.
        valueOffset = valueLengthOffset + 4;
        maxLength = valueSize / dataType.getSizeInBytes();
        // The value area must hold whole elements. 20 bytes give five 4-byte ints, but for 8-byte
        // longs 20 / 8 truncates to 2, and since 16 != 20 this throws.
        if (maxLength*dataType.getSizeInBytes() != valueSize) {
            throw new MonitorBoardFormatException(
                "Value size " + valueSize + " not multiple of data type " +
                "size " + dataType.getSizeInBytes());
        }

        // Find out whether we are an array
        if (dataType == AttributeDataType.TYPE_CHAR) {
            // Strings are not treated as arrays
            isArray = false;
        } else {
            // This is an array if it has a current length, or if there is
            // room for more than one element.
            if (getLength(board) > 0) {
                // getLength reads at valueLengthOffset, which is assigned above. If this block ran
                // before that assignment, it would read the length at board position 0. isArray is
                // fixed from the board's content at construction, and later changes to the length
                // field do not change it.
                isArray = true;
            } else {
                // With a zero current length, a one-element value area counts as a scalar.
                isArray = maxLength > 1;
            }
        }

    }

    /**
     * @return The name of this attribute.
     */
    public String getName() {
        return name;
    }

    /**
     * @return True if this attribute is an array, false if this is a single
     * value. Note that strings are not arrays.
     */
    public boolean isArray() {
        return isArray;
    }

    /**
     * @return The group type of this attribute.
     * @see AttributeGroupType
     */
    public AttributeGroupType getGroupType() {
        return groupType;
    }

    /**
     * @return The data type of this attribute.
     * @see AttributeDataType
     */
    public AttributeDataType getDataType() {
        return dataType;
    }

    /**
     * @return The variability type of this attribute.
     * @see AttributeVariabilityType
     */
    public AttributeVariabilityType getVariabilityType() {
        return variabilityType;
    }

    /**
     * @return The unit type of this attribute.
     * @see AttributeUnitType
     */
    public AttributeUnitType getUnitType() {
        return unitType;
    }

    /**
     * @return True if this is a boolean attribute (which cannot be an array).
     * @see #isArray
     */
    public boolean isBoolean() {
        return !isArray() && getDataType() == AttributeDataType.TYPE_BOOL;
    }

    /**
     * @return True if this is a byte attribute (which cannot be an array).
     * @see #isArray
     */
    public boolean isByte() {
        return !isArray() && getDataType() == AttributeDataType.TYPE_INT8;
    }

    /**
     * @return True if this is a short attribute (which cannot be an array).
     * @see #isArray
     */
    public boolean isShort() {
        return !isArray() && getDataType() == AttributeDataType.TYPE_INT16;
    }

    /**
     * @return True if this is an int attribute (which cannot be an array).
     * @see #isArray
     */
    public boolean isInt() {
        return !isArray() && getDataType() == AttributeDataType.TYPE_INT32;
    }

    /**
     * @return True if this is a long attribute (which cannot be an array).
     * @see #isArray
     */
    public boolean isLong() {
        return !isArray() && getDataType() == AttributeDataType.TYPE_INT64;
    }

    /**
     * @return True if this is a float attribute (which cannot be an array).
     * @see #isArray
     */
    public boolean isFloat() {
        return !isArray() && getDataType() == AttributeDataType.TYPE_FLOAT;
    }

    /**
     * @return True if this is a double attribute (which cannot be an array).
     * @see #isArray
     */
    public boolean isDouble() {
        return !isArray() && getDataType() == AttributeDataType.TYPE_DOUBLE;
    }

    /**
     * @return True if this is an array of boolean values.
     * @see #isArray
     */
    public boolean isBooleanArray() {
        return isArray() && getDataType() == AttributeDataType.TYPE_BOOL;
    }

    /**
     * @return True if this is an array of byte values.
     * @see #isArray
     */
    public boolean isByteArray() {
        return isArray() && getDataType() == AttributeDataType.TYPE_INT8;
    }

    /**
     * @return True if this is an array of short values.
     * @see #isArray
     */
    public boolean isShortArray() {
        return isArray() && getDataType() == AttributeDataType.TYPE_INT16;
    }

    /**
     * @return True if this is an array of int values.
     * @see #isArray
     */
    public boolean isIntArray() {
        return isArray() && getDataType() == AttributeDataType.TYPE_INT32;
    }

    /**
     * @return True if this is an array of long values.
     * @see #isArray
     */
    public boolean isLongArray() {
        return isArray() && getDataType() == AttributeDataType.TYPE_INT64;
    }

    /**
     * @return True if this is an array of float values.
     * @see #isArray
     */
    public boolean isFloatArray() {
        return isArray() && getDataType() == AttributeDataType.TYPE_FLOAT;
    }

    /**
     * @return True if this is an array of double values.
     * @see #isArray
     */
    public boolean isDoubleArray() {
        return isArray() && getDataType() == AttributeDataType.TYPE_DOUBLE;
    }

    /**
     * @return True if this is a string.
     */
    public boolean isString() {
        return getDataType() == AttributeDataType.TYPE_CHAR;
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The length of the actual array. This should be less than or
     * equals to the max length given by the distance between the beginning of
     * the value and the board size. Please note that the length is in
     * elements of the data type (bytes for strings).
     * @see #getDataType()
     */
    public int getLength(byte[] board){
        // The count is read fresh from the board on every call and is not clamped to maxLength.
        return ByteConverter.readInt32(board, valueLengthOffset);
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this boolean attribute.
     */
    public boolean getBoolean(byte[] board) {
        // These checks run only when the JVM has assertions enabled. Otherwise the value is read
        // at valueOffset whatever the data type is.
        assert(isScalarType(board, AttributeDataType.TYPE_BOOL));
        // A boolean takes one byte. Any nonzero byte reads as true, while the setter writes only 1
        // or 0.
        return board[valueOffset] != 0;
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setBoolean(byte[] board, boolean value) {
        assert(isScalarType(board, AttributeDataType.TYPE_BOOL));
        board[valueOffset] = value ? (byte)1 : (byte)0;
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this boolean array attribute.
     */
    public boolean[] getBooleanArray(byte[] board) {
        // The length checked is the one stored in the board, and it must not exceed maxLength.
        assert(isValidArray(board, AttributeDataType.TYPE_BOOL,
                getLength(board)));

        boolean[] result = new boolean[getLength(board)];
        for (int i=0; i<result.length; i++) {
            // Each element takes one byte, so element i sits at valueOffset + i.
            result[i] = board[valueOffset + i] != 0;
        }
        return result;
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setBooleanArray(byte[] board, boolean[] value) {
        assert(isValidArray(board, AttributeDataType.TYPE_BOOL, value.length));
        for (int i=0; i<value.length; i++) {
            board[valueOffset + i] = value[i] ? (byte)1 : (byte)0;
        }
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this byte attribute.
     */
    public byte getByte(byte[] board) {
        assert(isScalarType(board, AttributeDataType.TYPE_INT8));
        return board[valueOffset];
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setByte(byte[] board, byte value) {
        assert(isScalarType(board, AttributeDataType.TYPE_INT8));
        board[valueOffset] = value;
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this byte array attribute.
     */
    public byte[] getByteArray(byte[] board) {
        assert(isValidArray(board, AttributeDataType.TYPE_INT8,
                getLength(board)));
        byte[] result = new byte[getLength(board)];
        for (int i=0; i<result.length; i++) {
            result[i] = board[valueOffset + i];
        }
        return result;
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setByteArray(byte[] board, byte[] value) {
        assert(isValidArray(board, AttributeDataType.TYPE_INT8, value.length));
        for (int i=0; i<value.length; i++) {
            board[valueOffset + i] = value[i];
        }
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this short attribute.
     */
    public short getShort(byte[] board) {
        assert(isScalarType(board, AttributeDataType.TYPE_INT16));
        return ByteConverter.readInt16(board, valueOffset);
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setShort(byte[] board, short value) {
        assert(isScalarType(board, AttributeDataType.TYPE_INT16));
        ByteConverter.writeInt16(board, valueOffset, value);
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this short array attribute.
     */
    public short[] getShortArray(byte[] board) {
        assert(isValidArray(board, AttributeDataType.TYPE_INT16,
                getLength(board)));
        short[] result = new short[getLength(board)];
        for (int i=0; i<result.length; i++) {
            // Elements are packed with the data type's size as stride: 2 bytes here, 4 for int and
            // float, and 8 for long and double.
            result[i] = ByteConverter.readInt16(board, valueOffset + i*2);
        }
        return result;
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setShortArray(byte[] board, short[] value) {
        assert(isValidArray(board, AttributeDataType.TYPE_INT16,
                value.length));
        for (int i=0; i<value.length; i++) {
            ByteConverter.writeInt16(board, valueOffset + 2*i, value[i]);
        }
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this int attribute.
     */
    public int getInt(byte[] board) {
        assert(isScalarType(board, AttributeDataType.TYPE_INT32));
        return ByteConverter.readInt32(board, valueOffset);
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setInt(byte[] board, int value) {
        assert(isScalarType(board, AttributeDataType.TYPE_INT32));
        ByteConverter.writeInt32(board, valueOffset, value);
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this int array attribute.
     */
    public int[] getIntArray(byte[] board) {
        assert(isValidArray(board, AttributeDataType.TYPE_INT32,
                getLength(board)));
        int[] result = new int[getLength(board)];
        for (int i=0; i<result.length; i++) {
            result[i] = ByteConverter.readInt32(board, valueOffset + i*4);
        }
        return result;
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setIntArray(byte[] board, int[] value) {
        assert(isValidArray(board, AttributeDataType.TYPE_INT32,
                value.length));
        for (int i=0; i<value.length; i++) {
            ByteConverter.writeInt32(board, valueOffset + 4*i, value[i]);
        }
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this long attribute.
     */
    public long getLong(byte[] board) {
        assert(isScalarType(board, AttributeDataType.TYPE_INT64));
        return ByteConverter.readInt64(board, valueOffset);
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setLong(byte[] board, long value) {
        assert(isScalarType(board, AttributeDataType.TYPE_INT64));
        ByteConverter.writeInt64(board, valueOffset, value);
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this long array attribute.
     */
    public long[] getLongArray(byte[] board) {
        assert(isValidArray(board, AttributeDataType.TYPE_INT64,
                getLength(board)));
        long[] result = new long[getLength(board)];
        for (int i=0; i<result.length; i++) {
            result[i] = ByteConverter.readInt64(board, valueOffset + i*8);
        }
        return result;
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setLongArray(byte[] board, long[] value) {
        assert(isValidArray(board, AttributeDataType.TYPE_INT64,
                value.length));
        for (int i=0; i<value.length; i++) {
            ByteConverter.writeInt64(board, valueOffset + 8*i, value[i]);
        }
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this float attribute.
     */
    public float getFloat(byte[] board) {
        assert(isScalarType(board, AttributeDataType.TYPE_FLOAT));
        return ByteConverter.readFloat(board, valueOffset);
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setFloat(byte[] board, float value) {
        assert(isScalarType(board, AttributeDataType.TYPE_FLOAT));
        ByteConverter.writeFloat(board, valueOffset, value);
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this float array attribute.
     */
    public float[] getFloatArray(byte[] board) {
        assert(isValidArray(board, AttributeDataType.TYPE_FLOAT,
                getLength(board)));
        float[] result = new float[getLength(board)];
        for (int i=0; i<result.length; i++) {
            result[i] = ByteConverter.readFloat(board, valueOffset + i*4);
        }
        return result;
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setFloatArray(byte[] board, float[] value) {
        assert(isValidArray(board, AttributeDataType.TYPE_FLOAT,
                value.length));
        for (int i=0; i<value.length; i++) {
            ByteConverter.writeFloat(board, valueOffset + 4*i, value[i]);
        }
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this double attribute.
     */
    public double getDouble(byte[] board) {
        assert(isScalarType(board, AttributeDataType.TYPE_DOUBLE));
        return ByteConverter.readDouble(board, valueOffset);
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setDouble(byte[] board, double value) {
        assert(isScalarType(board, AttributeDataType.TYPE_DOUBLE));
        ByteConverter.writeDouble(board, valueOffset, value);
    }

    /**
     * @param board The current board from which the value will be read.
     * @return The value of this double array attribute.
     */
    public double[] getDoubleArray(byte[] board) {
        assert(isValidArray(board, AttributeDataType.TYPE_DOUBLE,
                getLength(board)));
        double[] result = new double[getLength(board)];
        for (int i=0; i<result.length; i++) {
            result[i] = ByteConverter.readDouble(board, valueOffset + i*8);
        }
        return result;
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The value that is being set.
     */
    public void setDoubleArray(byte[] board, double[] value) {
        assert(isValidArray(board, AttributeDataType.TYPE_DOUBLE,
                value.length));
        for (int i=0; i<value.length; i++) {
            ByteConverter.writeDouble(board, valueOffset + 8*i, value[i]);
        }
    }
    
    /**
     * @param board The current board from which the value will be read.
     * @return The String value of this string attribute.
     */
    public String getString(byte[] board) {
        assert(dataType==AttributeDataType.TYPE_CHAR);
        int len = getLength(board);
        // Terminating 0-bytes happen quite often, remove it as long as we are
        // sure it is there
        if (len > 0 && board[valueOffset + len - 1] == 0) {
            len--;
        }
        return UTF8Util.asString(board, valueOffset, len);
    }

    /**
     * @param board The current board in which the value will be written.
     * @param value The String value that is being set.
     */
    public void setString(byte[] board, String value) {
        // A null value is stored as the empty string, giving length 0.
        byte[] asBytes = UTF8Util.asByteArray(value==null?"":value);
        // Longer values are cut to maxLength, and no terminating zero is appended.
        int len = Math.min(asBytes.length, maxLength);
        // The length field is written before the bytes. Neither write leaves the value area,
        // because len never exceeds maxLength.
        ByteConverter.writeInt32(board, valueLengthOffset, len);
        System.arraycopy(asBytes, 0, board, valueOffset, len);
    }


    @Override
    public String toString() {
        return name;
    }

    /**
     * @param board The board from which the values will be read.
     * @return The value of this board in string representation.
     */
    public String toString(byte[] board) {
        if (isArray) {
            return name + ": " + getValuesAsString(board).toString();
        } else {
            // A scalar or string produces one entry, so the first element is the whole value.
            return name + ": " + getValuesAsString(board).get(0);
        }
    }

    /**
     * @param board The board from which the values will be read.
     * @return Calculates the values of this attribute as an
     * ArrayList of strings.
     */
    public ArrayList<String> getValuesAsString(byte[] board) {
        ArrayList<String> result = new ArrayList<String>();
        // Strings are handled first because isArray is false for them. They yield a single entry
        // holding the whole string.
        if (getDataType() == AttributeDataType.TYPE_CHAR) {
            result.add(getString(board));
        } else {
            if (isArray()) {
                switch(getDataType()) {
                case TYPE_BOOL:
                    for (boolean v: getBooleanArray(board))
                        result.add(v?"true":"false");
                    break;
                case TYPE_INT8:
                    for (byte v: getByteArray(board))
                        result.add(Byte.toString(v));
                    break;
                case TYPE_INT16:
                    for (short v: getShortArray(board))
                        result.add(Short.toString(v));
                    break;
                case TYPE_INT32:
                    for (int v: getIntArray(board))
                        result.add(Integer.toString(v));
                    break;
                case TYPE_INT64:
                    for (long v: getLongArray(board))
                        result.add(Long.toString(v));
                    break;
                case TYPE_FLOAT:
                    for (float v: getFloatArray(board))
                        result.add(Float.toString(v));
                    break;
                case TYPE_DOUBLE:
                    for (double v: getDoubleArray(board))
                        result.add(Double.toString(v));
                    break;
                }
            } else {
                switch(getDataType()) {
                case TYPE_BOOL:
                    result.add(getBoolean(board)?"true":"false");
                    break;
                case TYPE_INT8:
                    result.add(Byte.toString(getByte(board)));
                    break;
                case TYPE_INT16:
                    result.add(Short.toString(getShort(board)));
                    break;
                case TYPE_INT32:
                    result.add(Integer.toString(getInt(board)));
                    break;
                case TYPE_INT64:
                    result.add(Long.toString(getLong(board)));
                    break;
                case TYPE_FLOAT:
                    result.add(Float.toString(getFloat(board)));
                    break;
                case TYPE_DOUBLE:
                    result.add(Double.toString(getDouble(board)));
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Prints the name and the value of this monitoring attribute into
     * the given stream.
     * @param board The board from which the values will be read.
     * @param stream The stream into which the attribute will be printed.
     */
    public void print(byte[] board, PrintStream stream) {
        stream.print(name + ": ");
        ArrayList<String> values = getValuesAsString(board);
        for (int i=0; i<values.size(); i++) {
            if (i>0) {
                stream.println();
                // Starting at -2 adds two spaces for ": ", so continuation lines line up under the
                // first value. For the name "heap" that is 6 spaces.
                for (int j=-2; j < name.length(); j++) {
                    stream.print(' ');
                }
            }
            stream.print(values.get(i));
        }
        stream.println();
    }

    /**
     * Prints the name, the value, the types, and for arrays the maximum
     * length of this monitoring attribute into the given stream.
     * @param board The board from which the values will be read.
     * @param stream The stream into which the attribute will be printed.
     */
    public void printDetailed(byte[] board, PrintStream stream) {
        stream.print(name + ": ");
        ArrayList<String> values = getValuesAsString(board);
        // The type lines are inserted ahead of the values, so the values print after them, each on
        // its own aligned line.
        values.add(0, "Data Type: " + getDataType());
        values.add(1, "Variability Type: " + getVariabilityType());
        values.add(2, "Unit Type: " + getUnitType());
        values.add(3, "Group Type: " + getGroupType());
        values.add(4, "Is Array: " + isArray);
        if (isArray) {
            // Max Length is listed only for arrays, after the five type lines.
            values.add(5, "Max Length: " + maxLength);
        }

        for (int i=0; i<values.size(); i++) {
            if (i>0) {
                stream.println();
                for (int j=-2; j < name.length(); j++) {
                    stream.print(' ');
                }
            }
            stream.print(values.get(i));
        }
        stream.println();
    }

    /**
     * @param board The current board from which the value will be read.
     * @param type The data type that this attribute should have.
     * @return True if this attribute maps to the given scalar type.
     */
    private boolean isScalarType(byte[] board, AttributeDataType type) {
        // A scalar must have a zero length field; a nonzero one marks the attribute as an array.
        if (getLength(board)>0) return false;
        if (isArray) return false;
        if (type != dataType) return false;
        return true;
    }

    /**
     * @param board The current board from which the value will be read.
     * @param type The data type that this attribute should have.
     * @param length The length of the array.
     * @return True if this attribute maps to the given array type.
     */
    private boolean isValidArray(byte[] board, AttributeDataType type,
            int length) {
        if (!isArray) return false;
        if (type != dataType) return false;
        // Arrays shorter than maxLength are allowed; only a length beyond the value area fails.
        return length <= maxLength;
    }
}
