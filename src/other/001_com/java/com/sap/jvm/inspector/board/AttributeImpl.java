/*
 * Reads one attribute record out of a board's content buffer and keeps a private copy of its value
 * bytes, which the typed getters then decode. The record sits at a given start offset. It holds a
 * fixed header (eye catcher, length, four type bytes, and two 16-bit offsets relative to the
 * record start) that points to a length-prefixed name and a length-prefixed value block. The
 * constructor checks the eye catcher and offsets, reads the name and copies the value bytes.
 * update later re-reads the value bytes from a newer buffer, but only after the eye catcher and
 * name still match. Getters without arguments decode from the cached copy starting at byte 0,
 * while overloads taking a byte[] decode straight from a whole board image at the absolute value
 * position.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class AttributeImpl extends AbstractAttributeSpecificationImpl implements Attribute
{
	// ============================================================================================
	// Variables
	// ============================================================================================
	private final Board board;
	/**
	 * Total record length as read from the header; it is only handed out by getLengthInBytes.
	 */
	private final int length;
	private final AttributeGroupType groupType;

	private final AttributeDataType dataType;
	private final AttributeVariabilityType variabbilityType;
	private final AttributeUnitType unitType;
	/**
	 * Relative to parameter_start_position; at that spot comes an int array length, followed by
	 * the value bytes.
	 */
	private final int offsetToValue;
	private final int offsetToName;
	private final String name;
	/**
	 * Absolute offset of this record's eye catcher within the board buffer; every other position
	 * is derived from it.
	 */
	private final int parameter_start_position;
	private final int nameLength;
	/**
	 * Not final because update re-reads it from each new buffer.
	 */
	private int arrayLength;

	/**
	 * Cached value bytes, also used as the lock object for reads; update may swap in a new array
	 * for dynamic char attributes.
	 */
	private byte[] rawData4AllValues;
	/**
	 * Fixed at construction, so checkRawData keeps using this size even after update has swapped
	 * in a resized array.
	 */
	private final int rawDataBufferSize;
	/**
	 * Absolute position of the first value byte: start + offsetToValue + 4, skipping the array
	 * length int.
	 */
	private int readPositionOfFirstValuePos;

	private int readPositionOfEyecatcher;
	private int readPositionOfLength;
	private int readPositionOfGroupType;
	private int readPositionOfDataType;
	private int readPositionOfVariabilityType;
	private int readPositionOfUnitType;
	private int readPositionOfOffsetToValue;
	private int readPositionOfOffsetToName;

	/**
	 * Fixed header layout; for a start of 100 the fields sit at 100 (eye catcher), 104 (length),
	 * 108 to 111 (group, data, variability, unit) and 112 (name offset), with the value offset at
	 * 114.
	 */
	private void calculateOffsets(int startOffset)
	{
		this.readPositionOfEyecatcher = startOffset;
		this.readPositionOfLength = startOffset + 4;
		this.readPositionOfGroupType = startOffset + 8;
		this.readPositionOfDataType = startOffset + 9;
		this.readPositionOfVariabilityType = startOffset + 10;
		this.readPositionOfUnitType = startOffset + 11;
		this.readPositionOfOffsetToName = startOffset + 12;
		this.readPositionOfOffsetToValue = startOffset + 14;
	}

	// ============================================================================================
	// Methods
	// ============================================================================================
	protected synchronized void update(ByteBuffer boardContentBuffer) throws MonitorBoardFormatException,
			IOException
	{
		// Locks the board first and then the raw array; keeping this order stops update from
		// interleaving with other board-level work.
		synchronized (board)
		{
			// Checking the eye catcher again at the stored start position detects a buffer whose
			// layout no longer matches this record.
			int eyecatcher = boardContentBuffer.getInt(parameter_start_position);
			if (BoardImpl.MAGIC_NUMBER != eyecatcher)
			{
				MonitorBoardFormatException ex = new MonitorBoardFormatException(
						"Found wrong eye catcher (" + eyecatcher + ") during update of attribute " + name);
				Trace.get(AttributeImpl.class).error(ex, ex.getMessage());
				throw ex;
			}

			// The name is stored as an int length followed by the chars; comparing it to the name
			// read at construction rejects a buffer where another attribute now occupies this
			// offset.
			int name_length = boardContentBuffer.getInt(parameter_start_position + offsetToName);
			ValueImpl nameValue = new ValueImpl(board.getTimeStamp(), this, boardContentBuffer,
					parameter_start_position + offsetToName + 4, name_length, AttributeDataType.TYPE_CHAR);

			if (!name.equals(nameValue.getAsString()))
			{
				MonitorBoardFormatException ex = new MonitorBoardFormatException(
						"Update board: Expected attribute " + name + " but got " + nameValue.getAsString() + ".");
				Trace.get(AttributeImpl.class).error(ex, ex.getMessage());
				throw ex;
			}

			/* Get the array size */
			arrayLength = boardContentBuffer.getInt(getArraySizePositionWithinBuffer());
			synchronized (rawData4AllValues)
			{
				/* Dynamic char attributes may change their length: resize the raw data buffer */
				byte[] target = rawData4AllValues;
				// Only dynamic char attributes get a new array, sized arrayLength; every other
				// type keeps the size fixed at construction, so a changed arrayLength never
				// changes how many bytes are copied.
				if (this.variabbilityType == AttributeVariabilityType.TYPE_DYNAMIC
						&& this.dataType == AttributeDataType.TYPE_CHAR
						&& arrayLength != target.length)
					target = new byte[arrayLength];

				/* Read in the new values; a new array is filled under its own lock before it is published */
				synchronized (target)
				{
					// get(byte[]) reads target.length bytes from this absolute position and moves
					// the shared buffer's position; if fewer bytes remain it throws
					// BufferUnderflowException and nothing is published.
					boardContentBuffer.position(parameter_start_position + offsetToValue + 4);
					boardContentBuffer.get(target);
				}
				// Published only after the copy, so readers never see a new array that is still
				// empty.
				rawData4AllValues = target;
			}
		}
	}

	/**
	 * Absolute position of the int array length that precedes the value bytes.
	 */
	public int getArraySizePositionWithinBuffer()
	{
		return parameter_start_position + offsetToValue;
	}

	/**
	 * Cloned under the array's lock so the caller gets one consistent snapshot that update cannot
	 * change afterwards.
	 */
	@Override
	public byte[] getCopyOfRawData()
	{
		synchronized (this.rawData4AllValues)
		{
			return this.rawData4AllValues.clone();
		}
	}

	/**
	 * Same position as readPositionOfFirstValuePos, computed fresh from the stored offsets.
	 */
	public int getRawValuePosition()
	{
		return parameter_start_position + offsetToValue + 4;
	}

	public int getRawValueSize()
	{
		synchronized (this.rawData4AllValues)
		{
			return rawData4AllValues.length;
		}
	}

	/**
	 * Reads the header at offset_, rejects a wrong eye catcher or offsets beyond the buffer
	 * capacity, then decodes the name and copies the value bytes.
	 */
	public AttributeImpl(Board boardAttributeBelongsTo, ByteBuffer boardContentBuffer, int offset_, short id)
			throws MonitorBoardFormatException
	{
		/*
		 * An attribute listed in the address table looks like this: | eye catcher (4) | lenght (4) |
		 * group type (1) | data type (1) | variability type (1) | unit type (1) | 16 bit - offset to name |
		 * 16 bit - offset to value |
		 */

		this.board = boardAttributeBelongsTo;

		this.parameter_start_position = offset_;
		this.calculateOffsets(parameter_start_position);

		// Read attribute information
		int eyecatcher = boardContentBuffer.getInt(this.readPositionOfEyecatcher);
		if (BoardImpl.MAGIC_NUMBER != eyecatcher)
		{
			MonitorBoardFormatException ex = new MonitorBoardFormatException(
					"Found wrong eye catcher (" + eyecatcher + ") in a attribute definition");
			Trace.get(AttributeImpl.class).error(ex, ex.getMessage());
			throw ex;
		}

		this.length = boardContentBuffer.getInt(this.readPositionOfLength);
		this.groupType = AttributeGroupType.getGroupType(boardContentBuffer.get(this.readPositionOfGroupType));
		this.dataType = AttributeDataType.getDataType(boardContentBuffer.get(this.readPositionOfDataType));
		this.variabbilityType = AttributeVariabilityType
				.getVariabilityType(boardContentBuffer.get(this.readPositionOfVariabilityType));
		this.unitType = AttributeUnitType.getUnitType(boardContentBuffer.get(this.readPositionOfUnitType));

		// Both offsets are 16-bit signed values relative to the record start, not absolute
		// positions.
		offsetToName = boardContentBuffer.getShort(this.readPositionOfOffsetToName);
		offsetToValue = boardContentBuffer.getShort(this.readPositionOfOffsetToValue);
		nameLength = boardContentBuffer.getInt(parameter_start_position + this.offsetToName);

		/* Check the offsets */
		if ((parameter_start_position + this.offsetToName) > boardContentBuffer.capacity())
		{
			MonitorBoardFormatException ex = new MonitorBoardFormatException(
					"(offset +  this.offsetToName) > boardContentBuffer.capacity()");
			Trace.get(AttributeImpl.class).error(ex, ex.getMessage());
			throw ex;
		}

		if ((parameter_start_position + this.offsetToValue) > boardContentBuffer.capacity())
		{
			MonitorBoardFormatException ex = new MonitorBoardFormatException(
					"(offset +  offsetToValue) > boardContentBuffer.capacity()");
			throw ex;
		}

		// Read name
		name = new ValueImpl(board.getTimeStamp(), this, boardContentBuffer,
				parameter_start_position + this.offsetToName + 4, nameLength, AttributeDataType.TYPE_CHAR)
						.getAsString();

		// Read value header
		this.arrayLength = boardContentBuffer.getInt(parameter_start_position + this.offsetToValue);
		this.readPositionOfFirstValuePos = parameter_start_position + this.offsetToValue + 4;

		/*
		 * Copy the raw data of all values in the array
		 */
		int bufferSize = ValueImpl.getRawDataBuffersize(this.dataType, this.arrayLength);

		if (this.dataType != AttributeDataType.TYPE_CHAR & this.arrayLength > 0)
		{
			bufferSize *= this.arrayLength;
		}

		this.rawDataBufferSize = bufferSize;
		this.rawData4AllValues = new byte[this.rawDataBufferSize];
		// Moves the shared buffer's position as a side effect; the absolute reads above do not
		// depend on it.
		boardContentBuffer.position(this.readPositionOfFirstValuePos);
		boardContentBuffer.get(this.rawData4AllValues);
	}

	public int getLengthInBytes()
	{
		return length;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public AttributeUnitType getUnitType()
	{
		return unitType;
	}

	@Override
	public AttributeDataType getDataType()
	{
		return dataType;
	}

	@Override
	public AttributeVariabilityType getVariabilityType()
	{
		return variabbilityType;
	}

	@Override
	public AttributeGroupType getGroupType()
	{
		return groupType;
	}

	@Override
	public int getArraySize()
	{
		return arrayLength;
	}

	@Override
	public boolean isArray() // TODO: Check the whole board spec for character array
	{
		// Single-element arrays and char attributes, whose array length counts bytes of one
		// string, are treated as scalars.
		return (this.getArraySize() > 1) && (this.dataType != AttributeDataType.TYPE_CHAR);
	}

	@Override
	public ListIterator<Value> getValueIterator() throws MonitorBoardFormatException
	{
		// Builds a fresh list from getValues, so changes made through the iterator do not touch
		// this attribute.
		Value[] valueArray = getValues();
		List<Value> valueList = new ArrayList<Value>(valueArray.length);

		for (int counter = 0; counter < valueArray.length; counter++)
		{
			valueList.add(valueArray[counter]);
		}

		return valueList.listIterator();
	}

	@Override
	public Value[] getValues() throws MonitorBoardFormatException
	{
		// An array length of 0 still produces one value, decoded from the cached bytes.
		int valuesWeHaveDataFor = arrayLength;
		if (valuesWeHaveDataFor == 0)
		{
			valuesWeHaveDataFor = 1;
		}

		/* Create an ret value in the correct array size */
		Value[] ret = new Value[valuesWeHaveDataFor];

		// Char data becomes one value holding every byte; when arrayLength is above 1, the
		// remaining slots of ret stay null.
		if (this.dataType == AttributeDataType.TYPE_CHAR)
		{
			ret[0] = this.getValue();
		}
		else
		{
			synchronized (this.rawData4AllValues)
			{
				/* Wrap the raw data buffer */
				long boardTimeStamp = this.board.getTimeStamp();
				ByteBuffer tempBuffer = ByteBuffer.wrap(this.rawData4AllValues); // TODO: Costly
				// One scratch array of element size is refilled for each element.
				byte[] rawData = new byte[getDataType().getSizeInBytes()];
				int readPosition = 0;

				/* Create the values */
				for (int counter = 0; counter < valuesWeHaveDataFor; counter++)
				{
					tempBuffer.position(readPosition);
					tempBuffer.get(rawData, 0, getDataType().getSizeInBytes());
					ret[counter] = new ValueHelperImpl(rawData, getDataType(), boardTimeStamp);
					// Steps by element size; for 4-byte elements the reads start at 0, 4, 8 and so
					// on.
					readPosition += getDataType().getSizeInBytes();
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the first element for numeric types, or the whole byte array as a single value for
	 * char.
	 */
	@Override
	public synchronized Value getValue() throws MonitorBoardFormatException
	{
		/* Wrap the raw data buffer */
		ByteBuffer tempBuffer = ByteBuffer.wrap(this.rawData4AllValues);
		tempBuffer.position(0);

		byte[] rawData = new byte[getDataType().getSizeInBytes()];
		synchronized (this.rawData4AllValues)
		{
			/* Special treatment for char arrays. There we make one char with n bytes */
			if (this.dataType == AttributeDataType.TYPE_CHAR)
			{
				// Char attributes take every cached byte, not just one element's worth.
				rawData = new byte[this.rawData4AllValues.length];
				tempBuffer.get(rawData, 0, this.rawData4AllValues.length);
			}
			else
			{
				tempBuffer.get(rawData, 0, getDataType().getSizeInBytes());
			}
		}
		return new ValueHelperImpl(rawData, getDataType(), board.getTimeStamp());
	}

	/**
	 * Validates a full board image against this record's stored positions and name, and returns
	 * true or throws; it never returns false.
	 */
	@Override
	public boolean checkRawData(byte[] buf) throws MonitorBoardFormatException
	{
		/* Check rawdata */
		ByteBuffer bb = ByteBuffer.wrap(buf);
		// Compared with capacity alone, so an eye catcher in the last three bytes passes this
		// check and then fails in getInt.
		if (this.readPositionOfEyecatcher > bb.capacity())
		{
			MonitorBoardFormatException ex = new MonitorBoardFormatException(
					"(this.readPositionOfEyecatcher) > bb.capacity() ");
			throw ex;
		}
		int eyecatcher = bb.getInt(this.readPositionOfEyecatcher);
		if (BoardImpl.MAGIC_NUMBER != eyecatcher)
		{
			MonitorBoardFormatException ex = new MonitorBoardFormatException("BoardImpl.magicNumber != eyecatcher");
			throw ex;
		}

		if ((parameter_start_position + this.offsetToName) > bb.capacity())
		{
			MonitorBoardFormatException ex = new MonitorBoardFormatException(
					"(offset +  this.offsetToName) > boardContentBuffer.capacity()");
			throw ex;
		}

		if ((parameter_start_position + this.offsetToValue) > bb.capacity())
		{
			MonitorBoardFormatException ex = new MonitorBoardFormatException(
					"(offset +  offsetToValue) > boardContentBuffer.capacity()");
			throw ex;
		}

		// Compare names
		String newName = new ValueImpl(board.getTimeStamp(), this, bb,
				parameter_start_position + this.offsetToName + 4, this.nameLength, AttributeDataType.TYPE_CHAR)
						.getAsString();
		if (!this.name.equals(newName))
		{
			MonitorBoardFormatException ex = new MonitorBoardFormatException(
					"Original name: " + this.name + " doesn't match name: " + newName);
			throw ex;
		}

		// TODO: Check array size

		// Check offsets
		if ((this.readPositionOfFirstValuePos + this.rawDataBufferSize) > bb.capacity())
		{
			MonitorBoardFormatException ex = new MonitorBoardFormatException(
					"(readPositionOfFirstValuePos + rawDataBufferSize) > bb.capacity()");
			throw ex;
		}
		return true;
	}

	@Override
	public boolean getBoolValue() throws MonitorBoardFormatException
	{
		// The cached copy starts at the first value, so offset 0 is element 0.
		return ValueHelperImpl.getBoolValue(this.rawData4AllValues, 0);
	}

	@Override
	public boolean getBoolValue(byte[] buf) throws MonitorBoardFormatException
	{
		// buf is a whole board image, hence the absolute first-value position instead of 0.
		return ValueHelperImpl.getBoolValue(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public boolean[] getBoolValues(byte[] buf) throws MonitorBoardFormatException
	{
		return getBoolValues(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public boolean[] getBoolValues() throws MonitorBoardFormatException
	{
		return getBoolValues(this.rawData4AllValues, 0);
	}

	/**
	 * Element i is read at startPos + i × element size; with size 1 and startPos 50 that gives 50,
	 * 51, 52. The count comes from getArraySize, so a length of 0 yields an empty array, unlike
	 * getValues.
	 */
	private boolean[] getBoolValues(byte[] buf, int startPos) throws MonitorBoardFormatException
	{
		boolean[] ret = new boolean[getArraySize()];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = ValueHelperImpl.getBoolValue(buf, startPos + (i * this.dataType.getSizeInBytes()));
		}
		return ret;
	}

	@Override
	public double getDoubleValue() throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getDoubleValue(this.rawData4AllValues, 0);
	}

	@Override
	public double getDoubleValue(byte[] buf) throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getDoubleValue(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public double[] getDoubleValues(byte[] buf) throws MonitorBoardFormatException
	{
		return getDoubleValues(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public double[] getDoubleValues() throws MonitorBoardFormatException
	{
		return getDoubleValues(this.rawData4AllValues, 0);
	}

	/**
	 * Same stride scheme as the bool helper; 8-byte elements at startPos 120 are read at 120, 128
	 * and 136.
	 */
	private double[] getDoubleValues(byte[] buf, int startPos) throws MonitorBoardFormatException
	{
		double[] ret = new double[getArraySize()];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = ValueHelperImpl.getDoubleValue(buf, startPos + (i * this.dataType.getSizeInBytes()));
		}
		return ret;
	}

	@Override
	public float getFloatValue() throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getFloatValue(this.rawData4AllValues, 0);
	}

	@Override
	public float getFloatValue(byte[] buf) throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getFloatValue(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public float[] getFloatValues(byte[] buf) throws MonitorBoardFormatException
	{
		return getFloatValues(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public float[] getFloatValues() throws MonitorBoardFormatException
	{
		return getFloatValues(this.rawData4AllValues, 0);
	}

	/**
	 * Decodes getArraySize floats at the data type's stride from startPos.
	 */
	private float[] getFloatValues(byte[] buf, int startPos) throws MonitorBoardFormatException
	{
		float[] ret = new float[getArraySize()];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = ValueHelperImpl.getFloatValue(buf, startPos + (i * this.dataType.getSizeInBytes()));
		}
		return ret;
	}

	@Override
	public long getLongValue() throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getLongValue(this.rawData4AllValues, 0);
	}

	@Override
	public long getLongValue(byte[] buf) throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getLongValue(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public long[] getLongValues(byte[] buf) throws MonitorBoardFormatException
	{
		return getLongValues(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public long[] getLongValues() throws MonitorBoardFormatException
	{
		return getLongValues(this.rawData4AllValues, 0);
	}

	/**
	 * Decodes getArraySize longs at the data type's stride from startPos.
	 */
	private long[] getLongValues(byte[] buf, int startPos) throws MonitorBoardFormatException
	{
		long[] ret = new long[getArraySize()];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = ValueHelperImpl.getLongValue(buf, startPos + (i * this.dataType.getSizeInBytes()));
		}
		return ret;
	}

	@Override
	public short getShortValue() throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getShortValue(this.rawData4AllValues, 0);
	}

	@Override
	public short getShortValue(byte[] buf) throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getShortValue(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public short[] getShortValues(byte[] buf) throws MonitorBoardFormatException
	{
		return this.getShortValues(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public short[] getShortValues() throws MonitorBoardFormatException
	{
		return this.getShortValues(this.rawData4AllValues, 0);
	}

	/**
	 * Decodes getArraySize shorts at the data type's stride from startPos.
	 */
	private short[] getShortValues(byte[] buf, int startPos) throws MonitorBoardFormatException
	{
		short[] ret = new short[getArraySize()];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = ValueHelperImpl.getShortValue(buf, startPos + (i * this.dataType.getSizeInBytes()));
		}
		return ret;
	}

	@Override
	public int getIntValue() throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getIntValue(this.rawData4AllValues, 0);
	}

	@Override
	public int getIntValue(byte[] buf) throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getIntValue(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public int[] getIntValues(byte[] buf) throws MonitorBoardFormatException
	{
		return getIntValues(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public int[] getIntValues() throws MonitorBoardFormatException
	{
		return getIntValues(this.rawData4AllValues, 0);
	}

	/**
	 * Decodes getArraySize ints at the data type's stride from startPos.
	 */
	private int[] getIntValues(byte[] buf, int startPos) throws MonitorBoardFormatException
	{
		int[] ret = new int[getArraySize()];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = ValueHelperImpl.getIntValue(buf, startPos + (i * this.dataType.getSizeInBytes()));
		}
		return ret;
	}

	@Override
	public byte getByteValue() throws MonitorBoardFormatException
	{
		// Reads the first cached byte as a raw byte value.
		return ValueHelperImpl.getRawByteValue(this.rawData4AllValues, 0);
	}

	@Override
	public byte[] getByteValues() throws MonitorBoardFormatException
	{
		// Returns the cached array itself rather than a clone, so callers see later swaps by
		// update only if they call again, and their writes reach this attribute's cache.
		return this.rawData4AllValues;
	}

	@Override
	public byte getByteValue(byte[] buf) throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getRawByteValue(buf, this.readPositionOfFirstValuePos);
	}

	@Override
	public byte[] getByteValues(byte[] buf) throws MonitorBoardFormatException
	{
		// One byte per element, taken at the data type's stride from the absolute first-value
		// position in the board image.
		byte[] ret = new byte[getArraySize()];
		for (int i = 0; i < ret.length; i++)
		{
			ret[i] = ValueHelperImpl.getRawByteValue(buf,
					this.readPositionOfFirstValuePos + (i * this.dataType.getSizeInBytes()));
		}
		return ret;
	}
}
