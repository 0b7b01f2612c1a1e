/*
 * Parses one attribute definition from a board ByteBuffer at a given offset and keeps its value
 * bytes in a private cache array. The constructor reads a fixed header (eye catcher, length, four
 * type bytes, name and value offsets), then the length-prefixed name and the element count, and
 * then copies the value bytes. update later re-reads the same region, checks the eye catcher and
 * name, and refreshes the cache, resizing it only for dynamic attributes. Typed getters without
 * arguments decode the cache from index 0, while their byte[] overloads decode a whole board image
 * at the absolute value position.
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

public class AttributeImpl extends AbstractAttributeSpecificationImpl implements
		Attribute {

	/**
	 * board this attribute belongs to
	 */
    private final Board board;

    /**
     * length as stored in the attribute definition.
     */
    private final int length;

    /**
     * group type at row 0, column 8
     */
    private final AttributeGroupType groupType;

    /**
     * data type at row 0, column 9
     */
    private final AttributeDataType dataType;

    /**
     * variability type at row 0, column 10
     */
    private final AttributeVariabilityType variabbilityType;

    /**
     * unit type at row 0, column 11
     */
    private final AttributeUnitType unitType;

    /**
     * Offset from the start of this attribute to its array size and values
     */
    private final int offsetToValue;

    /**
     * Offset from the attribute start to the name's 4-byte length, read as a short from column 12.
     */
    private final int offsetToName;

    /**
     * name of this attribute
     */
    private final String name;

    /**
     * Absolute offset of this attribute within the board buffer; every read position is derived
     * from it.
     */
    private final int parameter_start_position;

    /**
     * Name length read at construction; checkRawData reuses it, while update reads the length
     * afresh.
     */
    private final int nameLength;

    /**
     * Element count read from the int just before the values; update refreshes it, so it is not
     * final.
     */
    private int arrayLength;

    // All individual attribute values are fetched in advance and held in this
    // buffer
    private byte[] rawData4AllValues;

    /**
     * Cache size fixed at construction; checkRawData bounds-checks against this value.
     */
    private final int rawDataBufferSize;

    // first read positions
    private int readPositionOfEyecatcher;
    private int readPositionOfLength;
    private int readPositionOfGroupType;
    private int readPositionOfDataType;
    private int readPositionOfVariabilityType;
    private int readPositionOfUnitType;
    private int readPositionOfOffsetToValue;
    private int readPositionOfOffsetToName;
    /**
     * Set in the constructor rather than in calculateOffsets because it depends on offsetToValue:
     * start + offsetToValue + 4.
     */
    private int readPositionOfFirstValuePos;

    /**
     * Turns the header's fixed columns into absolute positions. For an attribute at 100, the
     * length is read at 104, the four type bytes at 108 to 111, the name offset at 112 and the
     * value offset at 114. Must run before any header field is read.
     */
    private void calculateOffsets(int startOffset) {
        this.readPositionOfEyecatcher = startOffset; // row 0, column 0
        this.readPositionOfLength = startOffset + 4; // row 0, column 4
        this.readPositionOfGroupType = startOffset + 8; // row 0, column 8
        this.readPositionOfDataType = startOffset + 9; // row 0 column 9
        this.readPositionOfVariabilityType = startOffset + 10; // row 0 column 10
        this.readPositionOfUnitType = startOffset + 11; // row 0 column 11
        this.readPositionOfOffsetToName = startOffset + 12; // row 0 column 12
        this.readPositionOfOffsetToValue = startOffset + 14; // row 0 column 14
    }

	/**
	 * Re-reads this attribute's region of a fresh board buffer under this attribute's lock and
	 * then the board's lock. Throws MonitorBoardFormatException, after tracing it, if the eye
	 * catcher or name no longer match, so a shifted layout is rejected before any value is copied.
	 */
	protected synchronized void update(ByteBuffer boardContentBuffer) throws MonitorBoardFormatException,
			IOException {
		
		/*
		 * Board wide synchronization.
		 */

		synchronized (board) {

			int eyecatcher = boardContentBuffer
					.getInt(this.parameter_start_position);
			// Every attribute definition starts with BoardImpl.MAGIC_NUMBER; a mismatch means the
			// stored offset no longer points at an attribute.
			if (BoardImpl.MAGIC_NUMBER != eyecatcher) {
				MonitorBoardFormatException ex = new MonitorBoardFormatException(
						"Found wrong eye catcher (" + eyecatcher
								+ ") during update of attribute " + name);
				BoardTracing.trace.error(ex.getMessage(), ex);
				throw ex;
			}

			// The name length is read fresh here, unlike checkRawData, which uses the stored
			// nameLength.
			int name_length = boardContentBuffer
					.getInt(this.parameter_start_position + this.offsetToName);

			ValueImpl nameValue = new ValueImpl(this.board.getTimeStamp(),
					this, boardContentBuffer, this.parameter_start_position
							+ this.offsetToName + 4, name_length,
					AttributeDataType.TYPE_CHAR);

			
			
			// Check name
			if (!name.equals(nameValue.getAsString())) {
				MonitorBoardFormatException ex = new MonitorBoardFormatException(
						"Update board: Expected attribute "
								+ name 
								+ " but got "
								+ nameValue.getAsString()
								+ ".");
				BoardTracing.trace.error(ex.getMessage(), ex);
				throw ex;
			}

			
			// Updated for every attribute, static or dynamic, but only dynamic attributes get a
			// resized cache below.
			arrayLength = boardContentBuffer.getInt(this.getArraySizePositionWithinBuffer());
			synchronized (rawData4AllValues){
				
				/*
				 * Reallocate only if
				 * 1. dynamic
				 * 2. different length
				 */
				byte[] target = rawData4AllValues;
				// A dynamic char attribute gets a new array of exactly arrayLength bytes when its
				// text length changed. Static attributes always refill the existing array in
				// place.
				if (   this.variabbilityType == AttributeVariabilityType.TYPE_DYNAMIC 
					&& this.dataType == AttributeDataType.TYPE_CHAR 
					&& arrayLength != target.length){
					
					target = new byte[arrayLength];
				}
				if (   this.variabbilityType == AttributeVariabilityType.TYPE_DYNAMIC 
					&& this.dataType != AttributeDataType.TYPE_CHAR){
					// Same sizing as the constructor: the per-type size is multiplied by a
					// positive element count. For example, a result of 8 with arrayLength 3 needs
					// 24 bytes.
					int neededSize = ValueImpl.getRawDataBuffersize(this.dataType, arrayLength);
					if (arrayLength > 0){
						neededSize *= arrayLength;
					}
					if (neededSize != target.length){
						target = new byte[neededSize];
					}
				}
				
				// Values start 4 bytes after the array size int. get() fills exactly
				// target.length bytes, so a shorter buffer throws BufferUnderflowException. A new
				// array is filled under its own lock before it is published.
				synchronized (target){
					boardContentBuffer.position(this.parameter_start_position + this.offsetToValue + 4);
					boardContentBuffer.get(target);
				}
				// Publishes the new array; when target is still the old array, nothing changes.
				rawData4AllValues = target;
			}
		}
    }

    /**
     * Absolute position of the 4-byte element count; the values begin 4 bytes later, at
     * getRawValuePosition.
     */
    public int getArraySizePositionWithinBuffer(){
    	// ArraySize just in front of first value
    	return this.parameter_start_position + this.offsetToValue;
    }
    
    /**
     * Cloning under the cache lock means a caller never sees an update that is only partly copied
     * into the same array.
     */
    public byte[] getCopyOfRawData() {
        synchronized(rawData4AllValues){
            // Never ever return the original byte[]!
            return rawData4AllValues.clone();
        }
    }

    /**
     * Absolute position of the first value byte, equal to readPositionOfFirstValuePos.
     */
    public int getRawValuePosition() {
        return this.parameter_start_position + this.offsetToValue + 4;
    }

    /**
     * Reflects the current cache, which a dynamic update may have resized since construction.
     */
    public int getRawValueSize() {
        synchronized(rawData4AllValues){
            return rawData4AllValues.length;
        }
    }

    /**
     * Reads the definition in header order. Throws MonitorBoardFormatException on a wrong eye
     * catcher or when the name or value offset points past the buffer's capacity. Leaves the
     * buffer's position just after the value bytes because of the final relative get.
     */
    public AttributeImpl(Board boardAttributeBelongsTo, ByteBuffer boardContentBuffer, int offset, short id)
    			throws MonitorBoardFormatException {
        
    	this.board = boardAttributeBelongsTo;
    	
        // Calculate position of columns within this byte buffer
        this.parameter_start_position = offset;
        this.calculateOffsets(this.parameter_start_position);
        
        int eyecatcher = boardContentBuffer.getInt(this.readPositionOfEyecatcher);
        if (BoardImpl.MAGIC_NUMBER != eyecatcher) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("Found wrong eye catcher (" + eyecatcher + ") in a attribute definition");
            BoardTracing.trace.error(ex.getMessage(), ex);
            throw ex;
        }

        // initializing:
        this.length = boardContentBuffer.getInt(this.readPositionOfLength);
        this.groupType = AttributeGroupType.getGroupType(boardContentBuffer.get(this.readPositionOfGroupType));
        this.dataType = AttributeDataType.getDataType(boardContentBuffer.get(this.readPositionOfDataType));
        this.variabbilityType = AttributeVariabilityType.getVariabilityType(boardContentBuffer.get(this.readPositionOfVariabilityType));
        this.unitType = AttributeUnitType.getUnitType(boardContentBuffer.get(this.readPositionOfUnitType));
        // Both offsets are two-byte shorts relative to the attribute start.
        this.offsetToName = boardContentBuffer.getShort(this.readPositionOfOffsetToName);

        this.offsetToValue = boardContentBuffer.getShort(this.readPositionOfOffsetToValue);
        this.nameLength = boardContentBuffer.getInt(this.parameter_start_position + this.offsetToName);
        
        if ((this.parameter_start_position + this.offsetToName) > boardContentBuffer.capacity()){
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(offset +  this.offsetToName) > boardContentBuffer.capacity()");
            BoardTracing.trace.error(ex.getMessage(), ex);
            throw ex;
        }

        if ((this.parameter_start_position + this.offsetToValue) > boardContentBuffer.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(offset +  offsetToValue) > boardContentBuffer.capacity()");
            throw ex;
        }

        // The name bytes follow their 4-byte length at offsetToName and are decoded as char data.
        this.name = new ValueImpl(this.board.getTimeStamp(), this, boardContentBuffer, this.parameter_start_position + this.offsetToName + 4, this.nameLength, AttributeDataType.TYPE_CHAR).getAsString();
        this.arrayLength = boardContentBuffer.getInt(parameter_start_position + offsetToValue);
        this.readPositionOfFirstValuePos = parameter_start_position + offsetToValue + 4;

        // Char data keeps this size as is. Other types multiply it by a positive element count, so
        // an element count of 0 still reserves room for one element.
        int bufferSize = ValueImpl.getRawDataBuffersize(this.dataType, this.arrayLength);
        
        // Non-char arrays need room for every element
        if ((this.dataType != AttributeDataType.TYPE_CHAR) &  (arrayLength > 0))
        {
        	bufferSize *= arrayLength;
        }
        
        this.rawDataBufferSize = bufferSize;
        // Relative get from the first value position; a buffer with fewer than rawDataBufferSize
        // bytes left throws BufferUnderflowException.
        this.rawData4AllValues = new byte[this.rawDataBufferSize];
        boardContentBuffer.position(this.readPositionOfFirstValuePos);
        boardContentBuffer.get(this.rawData4AllValues);
    }

    /**
	 * @return the lengthInBytes
	 */
	public int getLengthInBytes() {
		return length;
	}

	/**
	 * @see Attribute#getName
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the unitType
	 */
	public AttributeUnitType getUnitType() {
		return unitType;
	}

	/**
	 * @return the dataType
	 */
	public AttributeDataType getDataType() {
		return dataType;
	}

	/**
	 * @return the variabbilityType
	 */
	public AttributeVariabilityType getVariabilityType() {
		return variabbilityType;
	}

	/**
	 * @return the groupType
	 */
	public AttributeGroupType getGroupType() {
		return groupType;
	}

	/**
	 * @return the arraySize
	 */
	public int getArraySize() {
		return arrayLength;
	}

	/**
	 * Return true if this attributes contains an array of values.
	 */
	public boolean isArray() {
		// Char text is never an array, and zero or one elements count as a single value.
		return getArraySize() > 1 && this.dataType != AttributeDataType.TYPE_CHAR;
	}

	/**
	 * @see Attribute#getValueIterator()
	 * @return iterator for all values of this attribute
	 */
	public ListIterator<Value> getValueIterator() throws MonitorBoardFormatException {
		// Builds a new list from getValues, so changes made through the iterator do not touch the
		// attribute.
		Value[] valueArray = this.getValues();
		List<Value> valueList = new ArrayList<Value>(valueArray.length);
		for(int counter=0; counter < valueArray.length; counter++){
			valueList.add(valueArray[counter]);
		}
		return valueList.listIterator();
	}

	public Value[] getValues() throws MonitorBoardFormatException
	{
		// An element count of 0 is read as one value, so a non-char attribute always yields at
		// least one Value.
		int valuesWeHaveDataFor = arrayLength;
		
		if (valuesWeHaveDataFor == 0){
			valuesWeHaveDataFor = 1;
		}

		// Char gives one slot. Otherwise Math.max equals valuesWeHaveDataFor, because that is
		// either arrayLength or 1.
		Value[] ret = new Value[this.dataType == AttributeDataType.TYPE_CHAR ? 1 : Math.max(getArraySize(), valuesWeHaveDataFor)];
		
		// The whole text becomes the only value, in slot 0.
		if (this.dataType == AttributeDataType.TYPE_CHAR){
			ret[0] = getValue();
		}else{
			
			synchronized (rawData4AllValues){
				// Taken once, so all values share the same board time stamp.
				long boardTimeStamp = board.getTimeStamp();
				ByteBuffer tempBuffer = ByteBuffer.wrap(rawData4AllValues);
				byte[] rawData = new byte[getDataType().getSizeInBytes()];
				// Steps by the element size: with 4-byte elements and arrayLength 3, it reads
				// cache offsets 0, 4 and 8.
				for(int counter=0, readPosition=0; counter<valuesWeHaveDataFor; counter++, readPosition += getDataType().getSizeInBytes()){
					tempBuffer.position(readPosition);
					tempBuffer.get(rawData,  0,  getDataType().getSizeInBytes());
					ret[counter] = new ValueHelperImpl(rawData, getDataType(), boardTimeStamp);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns the value of this attribute. Only use this method if you expects
	 * char values as no arrays are supported here.
	 * 
	 * @see Attribute#getValue()
	 * @return value
	 */
	public synchronized Value getValue() throws MonitorBoardFormatException {
		// Char attributes return the whole cache as one value; other types return only the first
		// element's bytes.
		ByteBuffer tempBuffer = ByteBuffer.wrap(rawData4AllValues);
		tempBuffer.position(0);
		byte[] rawData = new byte[getDataType().getSizeInBytes()];
		synchronized(rawData4AllValues){
			if (this.dataType == AttributeDataType.TYPE_CHAR){
				rawData = new byte[rawData4AllValues.length];
				tempBuffer.get(rawData, 0, rawData4AllValues.length);
			}else{
				tempBuffer.get(rawData,  0,  getDataType().getSizeInBytes());
				
			}
		}
		return new ValueHelperImpl(rawData, getDataType(), this.board.getTimeStamp());
	}

	/**
	 * Checks a full board image in buf against this attribute's stored definition: eye catcher,
	 * name and value offsets within capacity, an unchanged name, and room for the value bytes
	 * sized at construction. Returns true when all checks pass; every failure throws
	 * MonitorBoardFormatException, so false is never returned.
	 */
	public boolean checkRawData(byte[] buf) throws MonitorBoardFormatException {
		ByteBuffer bb = ByteBuffer.wrap(buf);
        if (this.readPositionOfEyecatcher > bb.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(this.readPositionOfEyecatcher) > bb.capacity() ");
            throw ex;
        }
		
        int eyecatcher = bb.getInt(this.readPositionOfEyecatcher);
        if (BoardImpl.MAGIC_NUMBER != eyecatcher) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("BoardImpl.magicNumber != eyecatcher");
            throw ex;
        }

        if ((this.parameter_start_position + this.offsetToName) > bb.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(offset +  this.offsetToName) > boardContentBuffer.capacity()");
            throw ex;
        }

        if ((this.parameter_start_position + this.offsetToValue) > bb.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(offset +  offsetToValue) > boardContentBuffer.capacity()");
            throw ex;
        }
        
		// Uses the name length stored at construction, so a changed length in buf shows up as a
		// different name.
		String newName = new ValueImpl(
				this.board.getTimeStamp(), 
				this, 
				bb, 
				this.parameter_start_position + this.offsetToName + 4, 
				this.nameLength, 
				AttributeDataType.TYPE_CHAR).getAsString();
		
		if (!this.name.equals(newName)){
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Original name: " + this.name + " doesn't match name: " + newName);
			throw ex;
		}
		
        // Example: values starting at 120 with a 24-byte cache need a buf capacity of at least
        // 144.
        if ((this.readPositionOfFirstValuePos + this.rawDataBufferSize) > bb.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(readPositionOfFirstValuePos + rawDataBufferSize) > bb.capacity()");
            throw ex;
        }
		
		return true;
	}

	
	
	public boolean getBoolValue()throws MonitorBoardFormatException
	{
        // Getters without arguments decode the cached copy from index 0.
        return ValueHelperImpl.getBoolValue(this.rawData4AllValues, 0);
	}

	/**
	 * buf must be a whole board image, because reading starts at the absolute position of the
	 * first value.
	 */
	public boolean getBoolValue(byte[] buf)throws MonitorBoardFormatException{
		return ValueHelperImpl.getBoolValue(buf, this.readPositionOfFirstValuePos);
	}

	public boolean[] getBoolValues(byte[] buf) throws MonitorBoardFormatException
	{
		return getBoolValues(buf, this.readPositionOfFirstValuePos);
	}

	public boolean[] getBoolValues() throws MonitorBoardFormatException
	{
		return getBoolValues(rawData4AllValues, 0);
	}
	
	
	/**
	 * Returns getArraySize() elements, stepping by the data type's size. An element count of 0
	 * gives an empty array, unlike getValues, which yields one value.
	 */
	private boolean[] getBoolValues(byte[] buf, int startPos) throws MonitorBoardFormatException
	{
		boolean[] ret = new boolean[getArraySize()];
		
		for(int i=0 ; i<ret.length; i++){
			ret[i] = ValueHelperImpl.getBoolValue(buf, startPos +i*this.dataType.getSizeInBytes());
		}
		return ret;
	}

	public double getDoubleValue() throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getDoubleValue(rawData4AllValues, 0);
	}

	public double getDoubleValue(byte[] buf) throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getDoubleValue(buf, this.readPositionOfFirstValuePos);
	}

	public double[] getDoubleValues(byte[] buf) throws MonitorBoardFormatException
	{
		return getDoubleValues(buf, this.readPositionOfFirstValuePos);
	}

	public double[] getDoubleValues() throws MonitorBoardFormatException
	{
		return getDoubleValues(this.rawData4AllValues, 0);
	}
	
	private double[] getDoubleValues(byte[] buf, int startPos) throws MonitorBoardFormatException
	{
		// Same stride rule as the other array getters: element i is read at startPos + i times the
		// type's size.
		double[] ret = new double[getArraySize()];
		
		for(int i=0 ; i<ret.length ; i++){
			ret[i] = ValueHelperImpl.getDoubleValue(buf, startPos + i*this.dataType.getSizeInBytes());
		}
		return ret;
	}
	
	public float getFloatValue() throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getFloatValue(this.rawData4AllValues, 0);
	}

	public float getFloatValue(byte[] buf) throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getFloatValue(buf, this.readPositionOfFirstValuePos);
	}

	public float[] getFloatValues(byte[] buf) throws MonitorBoardFormatException
	{
		return getFloatValues(buf, this.readPositionOfFirstValuePos);
	}

	public float[] getFloatValues() throws MonitorBoardFormatException
	{
		return getFloatValues(this.rawData4AllValues,0);
	}

	private float[] getFloatValues(byte[] buf, int startPos) throws MonitorBoardFormatException
	{
		float[] ret = new float[getArraySize()];
		
		for(int i=0 ; i<ret.length ; i++){
			ret[i] = ValueHelperImpl.getFloatValue(buf, startPos + i*this.dataType.getSizeInBytes());
		}
		return ret;
	}

	public long getLongValue() throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getLongValue(this.rawData4AllValues, 0);
	}

	public long getLongValue(byte[] buf) throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getLongValue(buf, this.readPositionOfFirstValuePos);
	}

	public long[] getLongValues(byte[] buf) throws MonitorBoardFormatException
	{
		return getLongValues(buf, this.readPositionOfFirstValuePos);
	}

	public long[] getLongValues() throws MonitorBoardFormatException
	{
		return getLongValues(this.rawData4AllValues, 0);
	}

	/**
	 * When the type's size is 8, element i starting at p is read at p + 8*i.
	 */
	private long[] getLongValues(byte[]buf, int startPos) throws MonitorBoardFormatException
	{
		long[] ret = new long[getArraySize()];
		
		for(int i=0 ; i<ret.length ; i++){
			ret[i] = ValueHelperImpl.getLongValue(buf, startPos + i*this.dataType.getSizeInBytes());
		}
		return ret;
	}
	
	public short getShortValue() throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getShortValue(this.rawData4AllValues, 0);
	}

	public short getShortValue(byte[] buf) throws MonitorBoardFormatException
	{
		return ValueHelperImpl.getShortValue(buf, this.readPositionOfFirstValuePos);
	}

	public short[] getShortValues(byte[] buf) throws MonitorBoardFormatException
	{
		return getShortValues(buf, this.readPositionOfFirstValuePos);
	}

	public short[] getShortValues() throws MonitorBoardFormatException
	{
		return getShortValues(this.rawData4AllValues, 0);
	}

	private short[] getShortValues(byte[] buf, int startPos) throws MonitorBoardFormatException
	{
		short[] ret = new short[getArraySize()];
		
		for(int i=0 ; i<ret.length ; i++){
			ret[i] = ValueHelperImpl.getShortValue(buf, startPos + i*this.dataType.getSizeInBytes());
		}
		return ret;
	}
	
	public int getIntValue()throws MonitorBoardFormatException{
		return ValueHelperImpl.getIntValue(this.rawData4AllValues, 0);
	}

	public int getIntValue(byte[] buf)throws MonitorBoardFormatException{
		return ValueHelperImpl.getIntValue(buf, this.readPositionOfFirstValuePos);
	}

	public int[] getIntValues(byte[] buf) throws MonitorBoardFormatException
	{
		return getIntValues(buf, this.readPositionOfFirstValuePos);
	}

	public int[] getIntValues() throws MonitorBoardFormatException
	{
		return getIntValues(this.rawData4AllValues, 0);
	}

	private int[] getIntValues(byte[] buf, int startPos) throws MonitorBoardFormatException
	{
		int[] ret = new int[getArraySize()];
		
		for(int i=0 ; i<ret.length ; i++){
			ret[i] = ValueHelperImpl.getIntValue(buf, startPos + i*this.dataType.getSizeInBytes());
		}
		return ret;
	}

	public byte getByteValue()throws MonitorBoardFormatException{
		return ValueHelperImpl.getRawByteValue(this.rawData4AllValues, 0);
	}
	/**
	 * Returns the cached array itself, not a copy, so writes by the caller change what later
	 * getters read.
	 */
	public byte[] getByteValues()throws MonitorBoardFormatException{
		return this.rawData4AllValues;
	}
	
	public byte getByteValue(byte[] buf) throws MonitorBoardFormatException{
		return ValueHelperImpl.getRawByteValue(buf, this.readPositionOfFirstValuePos);
	}

	/**
	 * Reads one byte per element but advances by the data type's size, so for wider types it takes
	 * the first byte of each element.
	 */
	public byte[] getByteValues(byte[] buf) throws MonitorBoardFormatException
	{
		byte[] ret = new byte[this.getArraySize()];
		for(int i=0 ; i<ret.length ; i++){
			ret[i] = ValueHelperImpl.getRawByteValue(buf, this.readPositionOfFirstValuePos + i*this.dataType.getSizeInBytes());
		}
		return ret;
	}

}
