/*
 * Holds one attribute's metadata and the raw bytes of all its values in memory, apart from any
 * board buffer. It is built either from explicit fields or by parsing a ByteBuffer in a versioned
 * layout, and getAsByteBuffer writes that same layout, so a buffer it returns can be parsed again
 * once its position is reset. Values are exposed as a single Value over the whole raw byte array,
 * and every typed getter reads through getValue or getValues.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeGroupType;
import com.sap.jvm.inspector.board.AttributeUnitType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.board.Value;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AttributeControlAreaBasedImpl implements Attribute {

	/**
	 * Written first by getAsByteBuffer; the parsing constructor rejects a buffer whose version is
	 * greater than this and accepts this one or any lower one.
	 */
	public static final short byteBufferVersion = 0;

	/**
	 * Filled from a copy or a fresh read; update replaces the whole array rather than writing into
	 * it.
	 */
	private byte[] rawData4AllValues; // byte array that contains the values of
	// the attribute (array of ...)
	private final AttributeGroupType groupType;
	private final AttributeDataType dataType;
	private final AttributeVariabilityType variabbilityType;
	private final AttributeUnitType unitType;

	/**
	 * Element count as given at construction; it is never derived from the raw byte length and
	 * update does not change it.
	 */
	private final int arrayLength;
	private long updateTimeStamp;

	private final String name;

	/**
	 * Clones the raw bytes so later changes to the caller's array do not reach this attribute.
	 */
	AttributeControlAreaBasedImpl(String _name, byte[] _rawData4AllValues, int _arrayLength, long _updateTimeStamp, AttributeGroupType _groupType, AttributeDataType _dataType, AttributeVariabilityType _variabbilityType, AttributeUnitType _unitType) {
		name = _name;
		rawData4AllValues = _rawData4AllValues.clone();
		updateTimeStamp = _updateTimeStamp;
		arrayLength = _arrayLength;
		groupType = _groupType;
		dataType = _dataType;
		variabbilityType = _variabbilityType;
		unitType = _unitType;
	}

	/**
	 * Reads from position 0 whatever the current position is, in the order getAsByteBuffer writes,
	 * and leaves the position after the last field. Variable lengths are checked before any array
	 * is allocated; a fixed-width field past the end makes ByteBuffer throw
	 * BufferUnderflowException.
	 */
	public AttributeControlAreaBasedImpl(ByteBuffer buffer) throws MonitorBoardFormatException {

		int nameLength;
		int rawDataLength;

		buffer.position(0);
		short bufferVersion = buffer.getShort();

		if (bufferVersion > byteBufferVersion) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Version " + bufferVersion + " is not accepted by AttributeControlAreaBasedImpl( " + AttributeControlAreaBasedImpl.byteBufferVersion + ")");
			BoardTracing.trace.error(ex.getMessage(), ex);
			throw ex;
		} else {
			nameLength = buffer.getInt();
			checkLength(buffer, nameLength, "name");
			byte[] temp = new byte[nameLength];
			buffer.get(temp);
			// Decoded with the platform default charset, the same one getBytes uses when the name
			// is written.
			this.name = new String(temp);
			// The raw length is stored as a signed short, so a negative value read here is
			// rejected by checkLength.
			rawDataLength = buffer.getShort();
			checkLength(buffer, rawDataLength, "raw data");
			rawData4AllValues = new byte[rawDataLength];
			buffer.get(rawData4AllValues);
			arrayLength = buffer.getInt();
			updateTimeStamp = buffer.getLong();
			groupType = AttributeGroupType.getGroupType(buffer.getInt());
			dataType = AttributeDataType.getDataType(buffer.getInt());
			variabbilityType = AttributeVariabilityType.getVariabilityType(buffer.getInt());
			unitType = AttributeUnitType.getUnitType(buffer.getInt());
		}
	}

	/**
	 * Rejects a negative length or one larger than what is left, e.g. 12 with 10 bytes remaining;
	 * the error is traced before it is thrown.
	 */
	private static void checkLength(ByteBuffer buffer, int length, String what) throws MonitorBoardFormatException {
		if (length < 0 || length > buffer.remaining()) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Invalid " + what + " length " + length + " (remaining " + buffer.remaining() + ")");
			BoardTracing.trace.error(ex.getMessage(), ex);
			throw ex;
		}
	}

	/**
	 * Char data counts as one string, so e.g. 3 ints give true but 3 chars give false; a count of
	 * 0 or 1 always gives false.
	 */
	public boolean isArray() {
		return getArraySize() > 1 && dataType != AttributeDataType.TYPE_CHAR;
	}

	public AttributeVariabilityType getVariabilityType() {
		return variabbilityType;
	}

	public AttributeDataType getDataType() {
		return dataType;
	}

	public AttributeGroupType getGroupType() {
		return groupType;
	}

	public AttributeUnitType getUnitType() {
		return unitType;
	}

	public String getName() {
		return name;
	}

	/**
	 * Builds a new Value on each call over the whole raw array, not one element, stamped with the
	 * stored update time.
	 */
	public Value getValue() throws MonitorBoardFormatException {
		return new ValueHelperImpl(rawData4AllValues, dataType, updateTimeStamp);
	}

	public int getArraySize() {
		return arrayLength;
	}

	/**
	 * The list always holds one Value whatever the array size; the capacity is only a sizing hint.
	 */
	public Iterator<Value> getValueIterator() throws MonitorBoardFormatException {
		List<Value> valueList = new ArrayList<Value>(getArraySize());
		valueList.add(getValue());
		return valueList.listIterator();
	}

	/**
	 * Like getValueIterator, the single value holding all raw data.
	 */
	public Value[] getValues() throws MonitorBoardFormatException {
		return new Value[] { getValue() };
	}

	public byte[] getCopyOfRawData() {
		return rawData4AllValues.clone();
	}

	/**
	 * Keeps a copy of the new bytes; arrayLength, the timestamp and the types keep their values.
	 */
	protected void update(byte[] newContent) {
		rawData4AllValues = newContent.clone();
	}

	/**
	 * Must add up the same fields getAsByteBuffer writes, with the name measured in the same
	 * default-charset bytes, or the put calls would overflow or leave unused space.
	 */
	public int getByteBufferArraySize() {
		// The fixed fields take 36 bytes. E.g. a name encoded in 4 bytes and 8 raw bytes give 36 + 4 + 8
		// = 48.
		return 2 + 4 + this.name.getBytes().length + 2 + this.rawData4AllValues.length + 4 + 8 + 4 + 4 + 4 + 4; // version:2 + namelength:4 + name.length + rawdatalength:2 + rawdata.length + arraylength:4 + updatetimestamp:8 + grouptype:4 + datatype:4 + variabilityType:4 + unittype:4
	}

	/**
	 * The returned buffer's position is at its end, so a reader must rewind or flip it first; the
	 * parsing constructor seeks to 0 itself. Types are stored as getIndexFor indices, which the
	 * get...Type lookups turn back into types.
	 */
	public ByteBuffer getAsByteBuffer() {
		ByteBuffer b = ByteBuffer.allocate(getByteBufferArraySize());
		b.position(0);
		b.putShort(AttributeControlAreaBasedImpl.byteBufferVersion);
		b.putInt(this.name.getBytes().length);
		b.put(this.name.getBytes());
		// Narrowed to short to match the getShort read in the parsing constructor.
		b.putShort((short) (this.rawData4AllValues.length));
		b.put(this.rawData4AllValues);
		b.putInt(this.getArraySize());
		b.putLong(updateTimeStamp);
		b.putInt(AttributeGroupType.getIndexFor(groupType));
		b.putInt(AttributeDataType.getIndexFor(dataType));
		b.putInt(AttributeVariabilityType.getIndexFor(variabbilityType));
		b.putInt(AttributeUnitType.getIndexFor(unitType));

		return b;
	}

	/*
	 * The typed getters read the values of getValue and getValues.
	 */
	public boolean getBoolValue() throws MonitorBoardFormatException {
		return getValue().getBoolValue();
	}

	/**
	 * Because getValues yields exactly one Value here, each of these array getters returns a
	 * one-element array.
	 */
	public boolean[] getBoolValues() throws MonitorBoardFormatException {
		Value[] values = getValues();
		boolean[] result = new boolean[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i].getBoolValue();
		}
		return result;
	}

	public byte getByteValue() throws MonitorBoardFormatException {
		return getValue().getByteValue();
	}

	public byte[] getByteValues() throws MonitorBoardFormatException {
		Value[] values = getValues();
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i].getByteValue();
		}
		return result;
	}

	public short getShortValue() throws MonitorBoardFormatException {
		return getValue().getShortValue();
	}

	public short[] getShortValues() throws MonitorBoardFormatException {
		Value[] values = getValues();
		short[] result = new short[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i].getShortValue();
		}
		return result;
	}

	public int getIntValue() throws MonitorBoardFormatException {
		return getValue().getIntValue();
	}

	public int[] getIntValues() throws MonitorBoardFormatException {
		Value[] values = getValues();
		int[] result = new int[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i].getIntValue();
		}
		return result;
	}

	public long getLongValue() throws MonitorBoardFormatException {
		return getValue().getLongValue();
	}

	public long[] getLongValues() throws MonitorBoardFormatException {
		Value[] values = getValues();
		long[] result = new long[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i].getLongValue();
		}
		return result;
	}

	public float getFloatValue() throws MonitorBoardFormatException {
		return getValue().getFloatValue();
	}

	public float[] getFloatValues() throws MonitorBoardFormatException {
		Value[] values = getValues();
		float[] result = new float[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i].getFloatValue();
		}
		return result;
	}

	public double getDoubleValue() throws MonitorBoardFormatException {
		return getValue().getDoubleValue();
	}

	public double[] getDoubleValues() throws MonitorBoardFormatException {
		Value[] values = getValues();
		double[] result = new double[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i].getDoubleValue();
		}
		return result;
	}
}
