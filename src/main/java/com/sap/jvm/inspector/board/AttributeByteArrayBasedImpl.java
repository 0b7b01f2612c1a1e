package com.sap.jvm.inspector.board;

import com.sap.jvm.tracing.Trace;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Implements the fixed byte[]-based section of the Attribute interface.
 * 
 */

public class AttributeByteArrayBasedImpl extends AbstractAttributeSpecificationImpl implements Attribute {

	/** Static constants to define AttributeBuffer version */
	public static final short byteBufferVersion = 0;


	/** name of a attribute */
	private final String name;

	/** raw values of a attribute (stored as bytes); possibly array */
	private byte[] rawData4AllValues;

	/** Set to length if stored as array. */
	private final int arrayLength;

	/** Last update timestamp for a value. */
	private long updateTimeStamp;

	/** Specifies the attribute group, the attribute applies to. */
	private final AttributeGroupType groupType;

	/** Data type of an attribute. */
	private final AttributeDataType dataType;

	/** Variability type of an attribute. */
	private final AttributeVariabilityType variabbilityType;

	/** Unit type of an attribute. */
	private final AttributeUnitType unitType;

	/**
	 * Constructor using all values of an attribute
	 * 
	 * @param name
	 *            name of the attribute
	 * @param rawData4AllValues
	 *            raw byte[] to store all values of the attribute
	 * @param arrayLength
	 *            number of values of the attribute
	 * @param updateTimeStamp
	 *            time of the last update of the values
	 * @param groupType
	 *            Specifies the attribute group, the attribute applies to.
	 * @param dataType
	 *            Data type of the attribute.
	 * @param variabbilityType
	 *            Variability type of the attribute (static vs. dynamic).
	 * @param unitType
	 *            Unit type of the attribute value.
	 */
	public AttributeByteArrayBasedImpl(String name, byte[] rawData4AllValues, int arrayLength, long updateTimeStamp,
			AttributeGroupType groupType, AttributeDataType dataType, AttributeVariabilityType variabbilityType,
			AttributeUnitType unitType) {
		this.name = name;
		this.rawData4AllValues = rawData4AllValues.clone();
		this.arrayLength = arrayLength;
		this.updateTimeStamp = updateTimeStamp;
		this.groupType = groupType;
		this.dataType = dataType;
		this.variabbilityType = variabbilityType;
		this.unitType = unitType;
	}

	/**
	 * Constructor based on a byte buffer.
	 * 
	 * @param buffer
	 *            The buffer storing the content
	 * @throws MonitorBoardFormatException
	 *             if the buffer version is not supported
	 */
	public AttributeByteArrayBasedImpl(ByteBuffer buffer) throws MonitorBoardFormatException {
		// Rewinds so reading starts at the version field wherever the caller left the position;
		// the container hands in a buffer wrapping exactly one attribute.
		buffer.position(0);
		
		// Get version
		final short bufferVersion = buffer.getShort();
		// Only newer versions are rejected; this version and older ones are read with the current
		// layout.
		if (bufferVersion > byteBufferVersion) {
			final MonitorBoardFormatException ex = new MonitorBoardFormatException("Version " + bufferVersion + " is not accepted by AttributeControlAreaBasedImpl("
					+ byteBufferVersion + ")");
			Trace.get(AttributeImpl.class).error(ex, ex.getMessage());
			throw ex;
		}

		// Name
		final int nameLength = buffer.getInt();
		// Checks the length before allocating, so a negative or oversized length raises
		// MonitorBoardFormatException instead of NegativeArraySizeException or
		// BufferUnderflowException.
		checkLength(nameLength, buffer, "name");
		final byte[] temp = new byte[nameLength];
		buffer.get(temp);
		// Decoded with the platform default charset, the same one getBytes() uses when writing.
		name = new String(temp);

		// Raw data
		final short rawDataLength = buffer.getShort();
		checkLength(rawDataLength, buffer, "raw data");
		rawData4AllValues = new byte[rawDataLength];
		buffer.get(rawData4AllValues);

		// Array length
		arrayLength = buffer.getInt();

		// Timestamp
		updateTimeStamp = buffer.getLong();

		// Attribute group
		groupType = AttributeGroupType.getGroupType(buffer.getInt());

		// Attribute data type
		dataType = AttributeDataType.getDataType(buffer.getInt());

		// Attribute variability type
		variabbilityType = AttributeVariabilityType.getVariabilityType(buffer.getInt());

		// Attribute unit type
		unitType = AttributeUnitType.getUnitType(buffer.getInt());
	}

	/**
	 * Rejects a length that is negative or exceeds the bytes left after the length field itself.
	 */
	private static void checkLength(int length, ByteBuffer buffer, String what) throws MonitorBoardFormatException {
		if (length < 0 || length > buffer.remaining()) {
			throw new MonitorBoardFormatException("Invalid " + what + " length " + length + " (remaining " + buffer.remaining() + ")");
		}
	}
	
	public boolean isArray() {
		// A TYPE_CHAR attribute never counts as an array, whatever its size; a size of 0 or 1 is
		// never an array either.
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
	 * The returned value wraps all stored raw bytes, not a single element.
	 */
	public Value getValue() throws MonitorBoardFormatException {
		return new ValueHelperImpl(rawData4AllValues, dataType, updateTimeStamp);
	}
	

	public int getArraySize() {
		return arrayLength;
	}
	

	/**
	 * The list always holds exactly one entry, the value over all raw data; getArraySize() only
	 * sets the initial capacity.
	 */
	public Iterator<Value> getValueIterator() throws MonitorBoardFormatException {
		final List<Value> valueList = new ArrayList<Value>(getArraySize());
		valueList.add(getValue());
		return valueList.listIterator();
	}
	

	public byte[] getCopyOfRawData() {
		return rawData4AllValues.clone();
	}

	/**
	 * Stores a copy, so later changes to newContent do not reach this attribute. The array length
	 * and timestamp stay as they were.
	 */
	protected void update(byte[] newContent) {
		rawData4AllValues = newContent.clone();
	}

	/**
	 * @return The required buffer capacity to store all Attrubute components.
	 */
	public int getByteBufferArraySize() {
		// Must equal the bytes getAsByteBuffer writes. Example: name "heap" with 8 raw bytes gives
		// 6 + 4 + 2 + 8 + 12 + 16 = 48.
		return 6 	// version (short) and name length (int)
			+ name.getBytes().length + 2 // name and raw data length (short)
			+ rawData4AllValues.length // rawData4AllValues 
			+ 4 + 8 // arrayLength, updateTimeStamp
			+ 4 + 4 + 4 + 4; // groupType, dataType, variabbilityType, unitType
	}


	/**
	 * Returns attribute object as a byte buffer.
	 * @return Buffer holding the attribute
	 */
	public ByteBuffer getAsByteBuffer() {
		// Field order mirrors the ByteBuffer constructor; changing one requires changing the other
		// and the version.
		ByteBuffer buffer = ByteBuffer.allocate(getByteBufferArraySize()); 
		buffer.position(0);
		
		// Write version
		buffer.putShort(byteBufferVersion);

		// Write name
		final byte[] nameBytes = name.getBytes();
		buffer.putInt(nameBytes.length);
		// Uses the platform default charset, matching the decoding in the ByteBuffer constructor.
		buffer.put(nameBytes);
		
		// Write raw data
		buffer.putShort((short) rawData4AllValues.length);
		buffer.put(rawData4AllValues);
		
		// Write array length
		buffer.putInt(getArraySize());
		
		// Write timestamp
		buffer.putLong(updateTimeStamp);
		
		// Write attribute group
		buffer.putInt(AttributeGroupType.getIndexFor(groupType));

		// Write attribute data type
		buffer.putInt(AttributeDataType.getIndexFor(dataType));

		// Write attribute variability type
		buffer.putInt(AttributeVariabilityType.getIndexFor(variabbilityType));
		
		// Write attribute unit type
		buffer.putInt(AttributeUnitType.getIndexFor(unitType));
		
		// The position is left at the end, so callers read the content through array() or after
		// flip().
		return buffer;
	}
	

	

	@Override
	public Value[] getValues() throws MonitorBoardFormatException {
			// Returns one element holding all raw data, matching getValueIterator.
			Value[] ret = new Value[1];
			ret[0] = getValue();
		return ret;
	}

	@Override
	public boolean getBoolValue() throws MonitorBoardFormatException {
		return ValueHelperImpl.getBoolValue(rawData4AllValues, 0);
	}



	@Override
	public boolean[] getBoolValues() throws MonitorBoardFormatException {
		final boolean[] ret = new boolean[getArraySize()];
		for (int i = 0; i < ret.length; i += 1) {
			ret[i] = ValueHelperImpl.getBoolValue(rawData4AllValues, i * (rawData4AllValues.length / ret.length));
		}
		return ret;
	}
	
	/**
	 * The byte[] overloads always throw; this implementation reads only the bytes it stores
	 * itself.
	 */
	public boolean getBoolValue(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getBoolValue(byte[]) buf is not supported");
	}

	public boolean[] getBoolValues(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getBoolValues(byte[]) buf is not supported");
	}
	
	@Override
	public double getDoubleValue() throws MonitorBoardFormatException {
		return ValueHelperImpl.getDoubleValue(rawData4AllValues, 0);
	}
	


	@Override
	public double[] getDoubleValues() throws MonitorBoardFormatException {
		final double[] ret = new double[getArraySize()];
		for (int i = 0; i < ret.length; i += 1) {
			ret[i] = ValueHelperImpl.getDoubleValue(rawData4AllValues, i * (Double.SIZE / Byte.SIZE));
		}
		return ret;
	}

	public double getDoubleValue(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getDoubleValue(byte[]) buf is not supported");
	}

	public double[] getDoubleValues(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getDoubleValues(byte[]) buf is not supported");
	}
		
	
	@Override
	public float getFloatValue() throws MonitorBoardFormatException {
		return ValueHelperImpl.getFloatValue(rawData4AllValues, 0);
	}
	


	@Override
	public float[] getFloatValues() throws MonitorBoardFormatException {
		final float[] ret = new float[getArraySize()];
		for ( int i =0; i < ret.length; i += 1) {
			ret[i] = ValueHelperImpl.getFloatValue(rawData4AllValues, i * (Float.SIZE / Byte.SIZE));
		}
		return ret;
	}

	public float getFloatValue(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getFloatValue(byte[]) buf is not supported");
	}

	public float[] getFloatValues(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getFloatValues(byte[]) buf is not supported");
	}
	
	

	@Override
	public long getLongValue() throws MonitorBoardFormatException {
		return ValueHelperImpl.getLongValue(rawData4AllValues, 0);
	}
	


	@Override
	public long[] getLongValues() throws MonitorBoardFormatException {
		final long[] ret = new long[getArraySize()];
		for (int i=0; i < ret.length; i += 1) {
			ret[i] = ValueHelperImpl.getLongValue(rawData4AllValues,  i * (Long.SIZE / Byte.SIZE));
		}
		return ret;
	}
	
	public long getLongValue(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getLongValue(byte[]) buf is not supported");
	}
	
	public long[] getLongValues(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getLongValues(byte[]) buf is not supported");
	}
	
	@Override
	public short getShortValue() throws MonitorBoardFormatException {
		return ValueHelperImpl.getShortValue(rawData4AllValues, 0);
	}
	
	@Override
	public short[] getShortValues() throws MonitorBoardFormatException {
		final short[] ret  = new short[getArraySize()];
		for (int i =0; i < ret.length; i += 1) {
			ret[i] = ValueHelperImpl.getShortValue(rawData4AllValues,  i * (Short.SIZE / Byte.SIZE));
		}
		return ret;
	}
	
	public short getShortValue(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getShortValue(byte[]) buf is not supported");
	}

	public short[] getShortValues(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getShortValues(byte[]) buf is not supported");
	}

	@Override
	public int getIntValue() throws MonitorBoardFormatException {
		return ValueHelperImpl.getIntValue(rawData4AllValues, 0);
	}
	
	@Override
	public int[] getIntValues() throws MonitorBoardFormatException {
		final int[] ret = new int[getArraySize()];
		for (int i = 0; i < ret.length; i += 1) {
			ret[i] = ValueHelperImpl.getIntValue(rawData4AllValues, i * (Integer.SIZE / Byte.SIZE));
		}
		return ret;
	}
	

	public int getIntValue(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getIntValue(byte[]) buf is not supported");
	}

	public int[] getIntValues(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getIntValues(byte[]) buf is not supported");
	}
	
	
	@Override
	public byte getByteValue() throws MonitorBoardFormatException  {
		return ValueHelperImpl.getRawByteValue(rawData4AllValues, 0);
	}
	
	@Override
	public byte[] getByteValues() throws MonitorBoardFormatException {
		return rawData4AllValues;
	}
	
	public byte getByteValue(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getByteValue(byte[]) buf is not supported");
	}

	public byte[] getByteValues(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("getByteValues(byte[]) buf is not supported");
	}
	
	/**
	 * Always throws, like the byte[] value overloads.
	 */
	public boolean checkRawData(byte[] buf) throws MonitorBoardFormatException {
		throw new MonitorBoardFormatException("checkRawData(byte[] buf) is not supported");
	}


}
