package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.board.Value;
import com.sap.jvm.util.misc.ByteConverter;

import java.nio.ByteBuffer;

/**
 * Wrapper class for values within MonitorBoards.
 *
 */
public class ValueHelperImpl implements Value {
	
	private byte[] valueBuffer;
	private AttributeDataType dataType;
	private long timeStamp; 
	
	/**
	 * constructor which accepts a value buffer and a data type
	 * @param buff value buffer
	 * @param dt data type
	 * @param ts timestamp
	 */
	public ValueHelperImpl(byte[] buff, AttributeDataType dt, long ts) {
		init(buff, dt, ts);
	}

	/**
	 * Default constructor; the instance has to be initialized with init afterwards.
	 *
	 */
	public ValueHelperImpl()
	{
		this.valueBuffer = null;
		this.dataType = null;
		this.timeStamp = 0;
	}
	
	/**
	 * extra initializer for instances of this class which have been created with the default constructor.
	 * @param buff the buffer
	 * @param dt the dataype
	 * @param ts the timestamp
	 */
	public synchronized void init(byte[] buff, AttributeDataType dt, long ts)
	{
		// Copied so that later changes to the caller's array do not alter the stored value; a null
		// buff throws NullPointerException.
		this.valueBuffer = buff.clone();
		this.dataType = dt;
		this.timeStamp = ts;
	}

	/**
	 * compare the current buffer holding the current value with a new buffer.<br>
	 * If the new buffer has different content, the internal buffer will be updated to the new buffer and the new buffer is returned.
	 * if both buffer have equal content nothing will take place and null is returned
	 * @param buff the new buffer containing a new attribute value
	 * @return the new buffer
	 */
	protected synchronized byte[] updatebuffer(byte[] buff, long ts)
	{
		// Returns null when the content is unchanged, so a non-null result signals a new value.
		if (buffersAreEqual(this.valueBuffer, buff) == false) {
			this.valueBuffer = buff;
			return this.valueBuffer;
		} else {
			return null;
		}
	}
	
	protected synchronized void updateTimeStamp(long ts)
	{
		this.timeStamp = ts;
	}

	/**
	 * Arrays of different length are never equal; a null argument throws NullPointerException.
	 */
	static public boolean buffersAreEqual(byte[] first, byte[] second) {
		if(first.length != second.length) return false;
		for(int i = 0; i < first.length; ++i) {
			if(first[i] != second[i]) {
				return false;
			}
		}
		return true;
	}

	/**
	 * return the current values value represented as a String
	 * @return the values string representation
	 * @throws MonitorBoardFormatException 
	 */
	public String getValue() throws MonitorBoardFormatException
	{
		// A null dataType, as left by the default constructor without init, throws
		// NullPointerException here.
		switch (dataType) {
		case TYPE_CHAR:
		{
			// A single zero byte is read as an empty string rather than a one-character string.
			if (valueBuffer.length==1 && valueBuffer[0] == 0) {
				return new String("");
			}
			else {
				// Bytes are decoded with the platform default charset.
				return new String(this.valueBuffer);
			}
		}
		case TYPE_BOOL:
		{
			// Any nonzero byte counts as true.
			return Boolean.toString(valueBuffer[0] != 0);
		}
		case TYPE_INT8:
		{
			return Byte.toString(valueBuffer[0]);
		}
		case TYPE_INT16:
		{
			// ByteBuffer reads big-endian from the first bytes, e.g. {0x01, 0x02} gives 258; a
			// shorter buffer throws BufferUnderflowException.
			return Short.toString(ByteBuffer.wrap(this.valueBuffer).getShort());
		}
		case TYPE_INT32:
		{
			return Integer.toString(ByteBuffer.wrap(this.valueBuffer).getInt());
		}
		case TYPE_INT64:
		{
			return Long.toString(ByteBuffer.wrap(this.valueBuffer).getLong());
		}
		case TYPE_FLOAT:
		{
			return Float.toString(ByteBuffer.wrap(this.valueBuffer).getFloat());
		}
		case TYPE_DOUBLE:
		{
			return Double.toString(ByteBuffer.wrap(this.valueBuffer).getDouble());
		}
		default:
			throw new MonitorBoardFormatException("Unknown data type "+dataType.toString());
		}
	}

	public boolean getBoolValue()	
	throws MonitorBoardFormatException
	{
		return ByteConverter.readBoolean(valueBuffer, 0);
	}
	
	public double getDoubleValue()	
	throws MonitorBoardFormatException
	{
		// Raw bytes are read only when the stored type matches; otherwise the value goes through
		// its string form, e.g. INT32 7 parses "7". Non-numeric text throws NumberFormatException.
		if (dataType == AttributeDataType.TYPE_DOUBLE)
			return ByteConverter.readDouble(valueBuffer, 0);
		else
			return Double.parseDouble(this.getAsString());
	}
	
	public float getFloatValue()
	throws MonitorBoardFormatException
	{
		if (dataType == AttributeDataType.TYPE_FLOAT)
			return ByteConverter.readFloat(valueBuffer, 0);
		else
			return Float.parseFloat(this.getAsString());
			
	}
	
	public long getLongValue()	
	throws MonitorBoardFormatException
	{
		if (dataType == AttributeDataType.TYPE_INT64)
			return ByteConverter.readInt64(valueBuffer, 0);
		else
			return Long.parseLong(this.getAsString());
	}
	
	public short getShortValue()	
	throws MonitorBoardFormatException
	{
		if (dataType == AttributeDataType.TYPE_INT16)
			return ByteConverter.readInt16(valueBuffer, 0);
		else
			return Short.parseShort(this.getAsString());
	}
	
	public byte getByteValue() 
	throws MonitorBoardFormatException
	{
		// Always parsed from the string form, so an INT16 value of 300 throws
		// NumberFormatException.
		return Byte.parseByte(getAsString());
	}
	
	public int getIntValue()	
	throws MonitorBoardFormatException
	{
		if (dataType == AttributeDataType.TYPE_INT32)
			return ByteConverter.readInt32(valueBuffer, 0);
		else
			return Integer.parseInt(this.getAsString());
	}
	
	public String getAsString()	
	throws MonitorBoardFormatException
	{
		return this.getValue();
	}
	
	/**
	 * gets the raw, untransformed byte array behind the given value. This buffer contains the most current value at any given time!
	 * @return the current byte buffer for this value
	 */
	public synchronized byte[] getRawData()
	{
		// Returns the internal array itself, so changes by the caller are seen by this value.
		return valueBuffer;
	}

	@Override
	public long getTimeStamp() {
		return timeStamp;
	}

	@Override
	public String toString() {
		try {
			return getAsString();
		} catch (MonitorBoardFormatException e) {
			// Only MonitorBoardFormatException is turned into this placeholder.
			return "<invalid value>";
		}
	}

}
