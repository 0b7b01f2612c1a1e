package com.sap.jvm.inspector.board;

import com.sap.jvm.util.misc.ByteConverter;

import java.nio.ByteBuffer;

/**Helper class for calculation of values.
 * 
 */
public class ValueHelperImpl implements Value{

    /** Raw data of the value
     */
    private byte[] valueBuffer;

    /** The type of data for the value.
     */
    private AttributeDataType dataType;
    
    /** The time stamp for the value.
     */
    private long timeStamp;
    
    /**
     * 
     * @param buff the raw data
     * @param dt the data type of the value to decode
     * @param ts the time stamp accociated with the value
     */
    public ValueHelperImpl(final byte[] buff, final AttributeDataType dt, final long ts) {
        // Copies the given array through init(). buff must not be null, since clone() on null
        // throws NullPointerException.
        init(buff, dt, ts);
    }

    /**default constructor
     */
    public ValueHelperImpl() {
        // Leaves dataType null. init() must run before any getter, because a switch on a null enum
        // throws NullPointerException.
        valueBuffer = null;
        dataType = null;
        timeStamp = 0;
    }
    
    /**
     * 
     * @param buff the raw data
     * @param dt the data type of the value to decode
     * @param ts the time stamp accociated with the value
     */
    public synchronized void init(final byte[] buff, final AttributeDataType dt, final long ts) {
        // Cloned so that later changes to the caller's array do not alter this value.
        valueBuffer = buff.clone();
        dataType = dt;
        timeStamp = ts;
    }
    
    /**
     * Compares two byte arrays for equality.
     * 
     * @param b1 first array to be compared
     * @param b2 second array to be compared
     * @return Indicates whether the array contents are equal.
     */
    public static boolean buffersAreEqual(byte[] b1, byte[] b2) {
        // Both arrays must be non-null. A length mismatch returns false without comparing any
        // bytes.
        if (b1.length != b2.length) {
            return false;
        }
        for (int i = 0; i < b1.length; i++) {
            if (b1[i] != b2[i]) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Updates the value of this attribute
     * 
     * @return the updated attribute buffer or <code>null</code> if the buffer
     *         was not updated
     */
    protected synchronized byte[] updatebuffer(final byte[] buff, final long timeStamp) {
        // Returns null when the content is unchanged, so callers can skip further work. Unlike
        // init(), buff is stored without copying, so the caller must not reuse that array.
        if (!buffersAreEqual(valueBuffer, buff)) {
            valueBuffer = buff;
            return valueBuffer;
        }
        return null;
    }
    
    /**Setter for private attribute
     *  
     * @param ts the integer to be seen as the new time stamp for the attribute
     */
    protected synchronized void updateTimeStamp(final long ts) {
        timeStamp = ts;
    }

    public String getValue() throws MonitorBoardFormatException {
        // Numeric types are read with ByteBuffer's default big-endian order. The buffer must hold
        // at least the type's size, or the read throws BufferUnderflowException.
        switch (dataType) {
            case TYPE_CHAR:
                // "hide" trailing zero
                int length = valueBuffer.length;
                if (length > 0 && valueBuffer[length - 1] == 0) {
                    length--;
                }
                return new String(valueBuffer, 0, length);

            case TYPE_BOOL:
                // Any nonzero first byte reads as true.
                return Boolean.toString(valueBuffer[0] != 0);

            case TYPE_INT8:
                return Byte.toString(valueBuffer[0]);

            case TYPE_INT16:
                // Big-endian, e.g. bytes 0x01,0x02 give 258.
                return Short.toString(ByteBuffer.wrap(valueBuffer).getShort());

            case TYPE_INT32:
                return Integer.toString(ByteBuffer.wrap(valueBuffer).getInt());

            case TYPE_INT64:
                return Long.toString(ByteBuffer.wrap(valueBuffer).getLong());

            case TYPE_FLOAT:
                return Float.toString(ByteBuffer.wrap(valueBuffer).getFloat());

            case TYPE_DOUBLE:
                return Double.toString(ByteBuffer.wrap(valueBuffer).getDouble());

            default:
                throw new MonitorBoardFormatException("Unknown data type " + dataType);
        }
    }
    


    
    @Override
    public boolean getBoolValue() throws MonitorBoardFormatException {
        return getBoolValue(valueBuffer, 0);
    }
    
    public static boolean getBoolValue(final byte[] buf, int pos) throws MonitorBoardFormatException {
        return ByteConverter.readBoolean(buf, pos);
    }
   
    @Override
    public double getDoubleValue() throws MonitorBoardFormatException {
        // Only TYPE_DOUBLE is read from the raw bytes. Every other type goes through its string
        // form, e.g. a TYPE_INT32 value of 7 becomes "7" and then 7.0.
        if (dataType == AttributeDataType.TYPE_DOUBLE) {
            return getDoubleValue(valueBuffer, 0);
        }
        return Double.parseDouble(getAsString());
    }

    public static double getDoubleValue(final byte[] buf, int pos) throws MonitorBoardFormatException {
        return ByteConverter.readDouble(buf, pos);
    }

    @Override
    public float getFloatValue() throws MonitorBoardFormatException {
        if (dataType == AttributeDataType.TYPE_FLOAT) {
            return getFloatValue(valueBuffer, 0);
        }
        return Float.parseFloat(getAsString());
    }

    public static float getFloatValue(final byte[] buf, int pos) throws MonitorBoardFormatException {
        return ByteConverter.readFloat(buf, pos);
    }
    
    
    @Override
    public long getLongValue() throws MonitorBoardFormatException {
        if (dataType == AttributeDataType.TYPE_INT64) {
            return getLongValue(valueBuffer, 0);
        }
        // The string path works for integer types, but a TYPE_FLOAT value such as "1.5" makes
        // parseLong throw NumberFormatException, not MonitorBoardFormatException.
        return Long.parseLong(getAsString());
    }
    
    public static long getLongValue(final byte[] buf, int pos) throws MonitorBoardFormatException {
        return ByteConverter.readInt64(buf, pos);
    }
    
    @Override
    public short getShortValue() throws MonitorBoardFormatException {
        if (dataType == AttributeDataType.TYPE_INT16) {
            return getShortValue(valueBuffer, 0);
        }
        return Short.parseShort(getAsString());
    }

    public static short getShortValue(final byte[] buf, int pos) throws MonitorBoardFormatException {
        return ByteConverter.readInt16(buf, pos);
    }

    @Override
    public int getIntValue() throws MonitorBoardFormatException {
        // As above: only TYPE_INT32 is read from the raw bytes, and any other type is parsed from
        // its string form.
        if (dataType == AttributeDataType.TYPE_INT32) {
            return ByteConverter.readInt32(valueBuffer, 0);
        }
        return Integer.parseInt(getAsString());
    }

    public static int getIntValue(final byte[] buf, int pos) throws MonitorBoardFormatException {
        return ByteConverter.readInt32(buf, pos);
    }

    public byte getRawByteValue() throws MonitorBoardFormatException {
        // Returns the first raw byte whatever the type. An empty buffer throws
        // ArrayIndexOutOfBoundsException.
        return valueBuffer[0];
    }

    public static byte getRawByteValue(final byte[] buf, int pos) throws MonitorBoardFormatException {
        return buf[pos];
    }

    @Override
    public byte getByteValue() throws MonitorBoardFormatException {
        // Always goes through the string form, even for TYPE_INT8, e.g. -3 becomes "-3" and then
        // -3. A TYPE_BOOL value gives "true", which does not parse.
        return Byte.parseByte(getAsString());
    }

    @Override
    public String getAsString() throws MonitorBoardFormatException {
        return getValue();
    }

    @Override
    public synchronized byte[] getRawData() {
        // Returns the internal array itself, so any change the caller makes changes this value.
        return valueBuffer;
    }
    
    @Override
    public long getTimeStamp() {
        return timeStamp;
    }
    
    @Override
    public String toString() {
        // Never throws a format error; an undecodable value shows as a placeholder.
        try {
            return getAsString();
        } catch (MonitorBoardFormatException e) {
            return "<invalid value>";
        }
    }
}
