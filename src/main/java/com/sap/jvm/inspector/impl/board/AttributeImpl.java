/*
 * Reads one attribute definition straight out of a board's shared ByteBuffer at a fixed absolute
 * offset: a header with an eye catcher, a length, four one-byte type codes and short offsets to
 * the name and to a value block that starts with an int element count. The constructor validates
 * the header and copies the value bytes into rawData4AllValues. update later re-reads them from
 * the same offset once the eye catcher and name still match. Readers split the copy into
 * per-element Values stamped with the board's time, and each raw array doubles as a lock.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeGroupType;
import com.sap.jvm.inspector.board.AttributeUnitType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.board.Value;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class AttributeImpl implements Attribute {

	private final Board board;

	/**
	 * Header length field as read; only getLengthInBytes returns it, and parsing does not use it.
	 */
	private final int length;

	private final AttributeGroupType groupType;
	private final AttributeDataType dataType;
	private final AttributeVariabilityType variabbilityType;
	private final AttributeUnitType unitType;

	/**
	 * Offsets relative to parameter_start_position, read as signed shorts from the header.
	 */
	private final int offsetToValue;
	private final int offsetToName;

	private final String name;

	/**
	 * Absolute position of this attribute's eye catcher within the board buffer; every later read
	 * is relative to it.
	 */
	private final int parameter_start_position;
	private int arrayLength;

	/**
	 * Copy of the value bytes; the array object is also the lock that readers and update share,
	 * and update may replace it with a new array.
	 */
	private byte[] rawData4AllValues;

	private int readPositionOfEyecatcher;
	private int readPositionOfLength;
	private int readPositionOfGroupType;
	private int readPositionOfDataType;
	private int readPositionOfVariabilityType;
	private int readPositionOfUnitType;
	private int readPositionOfOffsetToValue;
	private int readPositionOfOffsetToName;
	private int readPositionOfFirstValuePos;

	/**
	 * Header layout from the start: eye catcher int at +0, length int at +4, group, data,
	 * variability and unit bytes at +8 to +11, name offset short at +12, value offset short at
	 * +14; e.g. a start of 100 puts the value offset at 114.
	 */
	private void calculateOffsets(int startOffset) {
		readPositionOfEyecatcher = startOffset;
		readPositionOfLength = startOffset + 4;
		readPositionOfGroupType = startOffset + 8;
		readPositionOfDataType = startOffset + 9;
		readPositionOfVariabilityType = startOffset + 10;
		readPositionOfUnitType = startOffset + 11;
		readPositionOfOffsetToName = startOffset + 12;
		readPositionOfOffsetToValue = startOffset + 14;
	}

	/**
	 * Takes the lock on this, then on the board, then on the raw array; throws if the eye catcher
	 * or name at the stored offset no longer match, before the raw bytes are touched.
	 */
	protected synchronized void update(ByteBuffer boardContentBuffer) throws MonitorBoardFormatException, IOException {

		synchronized (board) {
			// check magic number ("eye catcher")
			int eyecatcher;
			eyecatcher = boardContentBuffer.getInt(parameter_start_position);
			if (BoardImpl.magicNumber != eyecatcher) {
				MonitorBoardFormatException ex = new MonitorBoardFormatException("Found wrong eye catcher (" + eyecatcher + ") during update of attribute " + this.name);
				BoardTracing.trace.error(ex.getMessage(), ex);
				throw ex;
			}

			// check name

			int name_length = boardContentBuffer.getInt(parameter_start_position + this.offsetToName);
			// The name is an int byte count at the name offset followed by that many bytes, read
			// as a char value.
			ValueImpl name = new ValueImpl(board.getTimeStamp(), this, boardContentBuffer, parameter_start_position + this.offsetToName + 4, name_length, AttributeDataType.TYPE_CHAR);

			if (!this.name.equals(name.getAsString())) {
				MonitorBoardFormatException ex = new MonitorBoardFormatException("Update board: Expected attribute " + this.name + " but got " + name.getAsString() + ".");
				BoardTracing.trace.error(ex.getMessage(), ex);
				throw ex;
			}

			// The element count may change; a dynamic array's raw array then follows it. This moves
			// the shared buffer's position.
			arrayLength = boardContentBuffer.getInt(parameter_start_position + this.offsetToValue);

			synchronized (this.rawData4AllValues) {
				byte[] target = this.rawData4AllValues;
				// A new array is made only for dynamic non-char attributes with a positive count
				// whose byte size has changed, e.g. 5 elements of 4 bytes need 20 bytes where 12
				// are held; otherwise the current array is overwritten in place with as many bytes
				// as it already has.
				if (this.variabbilityType == AttributeVariabilityType.TYPE_DYNAMIC && this.dataType != AttributeDataType.TYPE_CHAR
						&& arrayLength > 0 && arrayLength * this.dataType.getSizeInBytes() != target.length) {
					target = new byte[arrayLength * this.dataType.getSizeInBytes()];
				}
				// A new array is filled under its own lock before it is published.
				synchronized (target) {
					// get the rawBytes and set the new value for this value object
					boardContentBuffer.position((parameter_start_position + this.offsetToValue) + 4);
					// Read value data from board
					boardContentBuffer.get(target);
				}
				this.rawData4AllValues = target;
			}
		}
	}

	/**
	 * Locks the current array, which update also locks while filling it in place, so a copy is
	 * never half old and half new.
	 */
	public byte[] getCopyOfRawData() {
		synchronized (this.rawData4AllValues) {
			return this.rawData4AllValues.clone();
		}
	}

	/**
	 * Absolute position of the first value byte, just after the int count; the same place update
	 * and the constructor read from.
	 */
	public int getRawValuePosition() {
		return this.parameter_start_position + this.offsetToValue + 4;
	}

	public int getRawValueSize() {
		synchronized (this.rawData4AllValues) {

			return this.rawData4AllValues.length;
		}	}

	/**
	 * The offset is absolute in the board buffer. Checks the eye catcher, reads the header at the
	 * calculateOffsets positions, checks the name and value offsets against capacity, then reads
	 * the name, the element count and the value bytes.
	 */
	public AttributeImpl(Board boardAttributeBelongsTo, ByteBuffer boardContentBuffer, int offset, short id) throws MonitorBoardFormatException {

		this.board = boardAttributeBelongsTo;
		this.parameter_start_position = offset;

		this.calculateOffsets(this.parameter_start_position);

		int eyecatcher = boardContentBuffer.getInt(readPositionOfEyecatcher);

		if (BoardImpl.magicNumber != eyecatcher) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Found wrong eye catcher (" + eyecatcher + ") in a attribute definition");
			BoardTracing.trace.error(ex.getMessage(), ex);
			throw ex;
		}

		this.length = boardContentBuffer.getInt(readPositionOfLength);

		this.groupType = AttributeGroupType.getGroupType(boardContentBuffer.get(readPositionOfGroupType));
		this.dataType = AttributeDataType.getDataType(boardContentBuffer.get(readPositionOfDataType));
		this.variabbilityType = AttributeVariabilityType.getVariabilityType(boardContentBuffer.get(readPositionOfVariabilityType));
		this.unitType = AttributeUnitType.getUnitType(boardContentBuffer.get(readPositionOfUnitType));

		this.offsetToName = boardContentBuffer.getShort(readPositionOfOffsetToName);
		this.offsetToValue = boardContentBuffer.getShort(readPositionOfOffsetToValue);

		int nameLength = boardContentBuffer.getInt(this.parameter_start_position + this.offsetToName);

		if ((offset + this.offsetToName) > boardContentBuffer.capacity()) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("(offset +  this.offsetToName) > boardContentBuffer.capacity()");
			BoardTracing.trace.error(ex.getMessage(), ex);
			throw ex;
		}
		if ((offset + this.offsetToValue) > boardContentBuffer.capacity()) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("(offset +  offsetToValue) > boardContentBuffer.capacity()");
			throw ex;
		}

		this.name = new ValueImpl(this.board.getTimeStamp(), this,boardContentBuffer, this.parameter_start_position + this.offsetToName + 4, nameLength, AttributeDataType.TYPE_CHAR).getAsString();

		// This length of the array (only number of values not *
		// getTypeInfo().getSizeInByte)
		this.arrayLength = boardContentBuffer.getInt(this.parameter_start_position + this.offsetToValue);

		// +4 because the value length is also saved at the beginning
		this.readPositionOfFirstValuePos = this.parameter_start_position + this.offsetToValue + 4;

		int valuePos = readPositionOfFirstValuePos;
		// For a non-char type with a positive count, the size from getRawDataBuffersize is
		// multiplied by the count; char data and a count of 0 keep it as is.
		int bufferSize = ValueImpl.getRawDataBuffersize(this.dataType, this.arrayLength);

		boolean thereAreArrayValues = this.arrayLength > 0;
		boolean typeIsNotString = this.dataType != AttributeDataType.TYPE_CHAR;
		
		if (thereAreArrayValues & typeIsNotString) {
			bufferSize *= this.arrayLength;
		}

		// Rejects a size that does not fit between the value position and the limit, e.g. 24 bytes
		// at 180 with a limit of 200; comparing with limit minus position keeps the sum from
		// overflowing int.
		if (bufferSize < 0 || valuePos < 0 || valuePos > boardContentBuffer.limit() || bufferSize > boardContentBuffer.limit() - valuePos) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Invalid value size " + bufferSize + " at position " + valuePos + " for attribute " + this.name);
			BoardTracing.trace.error(ex.getMessage(), ex);
			throw ex;
		}

		// create rawDataBuffer for this Value object
		this.rawData4AllValues = new byte[bufferSize];
		// Later updates reuse this array size unless a dynamic array changes its count.
		boardContentBuffer.position(valuePos);

		// Read value data from board
		boardContentBuffer.get(this.rawData4AllValues);
	}

	public int getLengthInBytes() {
		return this.length;
	}

	public String getName() {
		return this.name;
	}

	public AttributeUnitType getUnitType() {
		return unitType;
	}

	public AttributeDataType getDataType() {
		return dataType;
	}

	public AttributeVariabilityType getVariabilityType() {
		return variabbilityType;
	}

	public AttributeGroupType getGroupType() {
		return groupType;
	}

    /**
     * The int element count sits 4 bytes before getRawValuePosition.
     */
    public int getArraySizePositionWithinBuffer(){
    	// ArraySize just in front of first value
    	return this.parameter_start_position + this.offsetToValue;
    }

	public int getArraySize() {
		return arrayLength;
	}

	/**
	 * Char data is one string, so only non-char attributes with more than one element count as
	 * arrays.
	 */
	public boolean isArray() {
		return getArraySize() > 1 && dataType != AttributeDataType.TYPE_CHAR;
	}

	/**
	 * Char attributes give one Value from getValue; other types give one Value per element, cut
	 * from the raw copy in steps of the type size, e.g. count 3 reads offsets 0, 4 and 8 for
	 * 4-byte elements. A count of 0 still reads one element at offset 0, which throws
	 * BufferUnderflowException if the raw array is shorter than one element.
	 */
	public ListIterator<Value> getValueIterator() throws MonitorBoardFormatException {

		int valuesWeHaveDataFor = arrayLength;
		if (valuesWeHaveDataFor == 0) { // an attribute without elements
			// (an array of size 0) still yields one value
			valuesWeHaveDataFor = 1;
		}

		List<Value> valueList = new ArrayList<Value>(getArraySize());

		// support for string
		if (dataType == AttributeDataType.TYPE_CHAR) {
			valueList.add(getValue());
		} else {
			synchronized (this.rawData4AllValues) {
				// Read once so all elements share one timestamp.
				long boardTimeStamp = this.board.getTimeStamp();

				ByteBuffer tempBuffer = ByteBuffer.wrap(this.rawData4AllValues);
				byte[] rawData = new byte[this.getDataType().getSizeInBytes()];

				int readPosition = 0;

				int counter = 0;
				// The post-increment makes the loop run exactly valuesWeHaveDataFor times.
				while (counter++ < valuesWeHaveDataFor) {
					tempBuffer.position(readPosition);
					// Read value data from board. Read only values size for one value
					tempBuffer.get(rawData, 0, this.getDataType().getSizeInBytes());

					valueList.add(new ValueHelperImpl(rawData, getDataType(), boardTimeStamp));
					readPosition += this.getDataType().getSizeInBytes();
				}
			}
		}
		return valueList.listIterator();
	}

	/**
	 * The values of getValueIterator as an array.
	 */
	public Value[] getValues() throws MonitorBoardFormatException {
		// Drains the iterator, so the array has the same elements in the same order as
		// getValueIterator.
		List<Value> values = new ArrayList<Value>();
		for (ListIterator<Value> it = getValueIterator(); it.hasNext();) {
			values.add(it.next());
		}
		return values.toArray(new Value[values.size()]);
	}

	/**
	 * Synchronized on this like update, so the array wrapped here is not swapped while this runs.
	 * Char attributes get all raw bytes as one value; other types get only the first element.
	 */
	public synchronized Value getValue() throws MonitorBoardFormatException {
		ByteBuffer tempBuffer = ByteBuffer.wrap(this.rawData4AllValues);

		tempBuffer.position(0);
		byte rawData[] = new byte[this.getDataType().getSizeInBytes()];

		synchronized (this.rawData4AllValues) {
			if (dataType == AttributeDataType.TYPE_CHAR) {
				rawData = new byte[this.rawData4AllValues.length];
				tempBuffer.get(rawData, 0, this.rawData4AllValues.length);
			} else {
				// Read value data from board. Read only values size for one
				// value
				tempBuffer.get(rawData, 0, this.getDataType().getSizeInBytes());
			}
		}
		// Stamped with the board's time stamp as read at this call.
		return new ValueHelperImpl(rawData, this.getDataType(), this.board.getTimeStamp());
	}

	/*
	 * The typed getters read the values of getValue and getValues.
	 */
	public boolean getBoolValue() throws MonitorBoardFormatException {
		return getValue().getBoolValue();
	}

	/**
	 * One entry per element of getValues; for char attributes the result has a single entry.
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
