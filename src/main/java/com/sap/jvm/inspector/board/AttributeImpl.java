/*
 * Builds one monitored attribute from a board's binary image and keeps its own copy of the
 * attribute's value bytes. The constructor finds a fixed header at a start offset, decodes the
 * type codes, the name block and the value block, then copies the value bytes. update later
 * rereads the value block from a fresh image under the board's lock, after checking the eye
 * catcher and the name. The typed getters read either the cached copy at index 0 or, through the
 * byte[] overloads, a full board image at the stored value position. checkRawData validates an
 * image without changing any state.
 */
package com.sap.jvm.inspector.board;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class AttributeImpl extends AbstractAttributeSpecificationImpl implements Attribute {    

    /**
     * Board whose lock update holds and whose time stamp is put on every value built here.
     */
    private final Board board;
    /**
     * Length field from the header, read once and only reported by getLengthInBytes.
     */
    private final int length;
    private final AttributeGroupType groupType;
    private final AttributeDataType dataType;
    private final AttributeVariabilityType variabbilityType;
    private final AttributeUnitType unitType;
    private final int offsetToValue, offsetToName;
    private final String name;
    /**
     * Absolute position of this attribute's header in the board image; every other position is
     * derived from it, so each image passed in later must keep the attribute at the same place.
     */
    private final int parameter_start_position;//in stream
    private final int nameLength;
    /**
     * Element count from the value block; update rereads it, and for char data it counts bytes
     * rather than elements.
     */
    private int arrayLength;
    /**
     * Value bytes starting at the first value; update may swap in a new array for dynamic
     * attributes, and readers lock whichever array is current.
     */
    private byte[] rawData4AllValues;  
    /**
     * Size chosen at construction; checkRawData tests against this size even after update has
     * resized the cache.
     */
    final private int rawDataBufferSize;
    
    /**
     * Absolute header field positions, filled by calculateOffsets before the constructor reads
     * anything.
     */
    private int readPositionOfEyecatcher, 
                readPositionOfLength,
                readPositionOfGroupType,
                readPositionOfDataType, 
                readPositionOfVariabilityType, 
                readPositionOfUnitType, 
                readPositionOfOffsetToValue, 
                readPositionOfOffsetToName, 
                readPositionOfFirstValuePos;
    
    /**
     * Header layout: a 4-byte eye catcher, a 4-byte length, four 1-byte type codes (group, data,
     * variability, unit), then two 2-byte offsets to the name and value blocks. With startOffset
     * 100 the fields land at 100, 104, 108, 109, 110, 111, 112 and 114.
     */
    private void calculateOffsets(int startOffset) {
        this.readPositionOfEyecatcher = startOffset;
        this.readPositionOfLength = startOffset + 4;
        this.readPositionOfGroupType = startOffset + 4+4;
        this.readPositionOfDataType = startOffset + 4+4+1;
        this.readPositionOfVariabilityType = startOffset + 4+4+1+1;
        this.readPositionOfUnitType = startOffset + 4+4+1+1+1;
        this.readPositionOfOffsetToName = startOffset + 4+4+1+1+1+1;
        this.readPositionOfOffsetToValue = startOffset + 4+4+1+1+1+1+2;
    }
    
    // use this method only in context of full board update; to validate raw data
    // without updating, use checkRawData(byte[] buf)
    protected synchronized void update(ByteBuffer boardContentBuffer) throws MonitorBoardFormatException, IOException {
        // The nested board lock stops this attribute from reading the buffer while the board
        // changes it.
        synchronized (board) {
          int eyecatcher = boardContentBuffer.getInt(parameter_start_position);
          if (BoardImpl.MAGIC_NUMBER != eyecatcher) {
              MonitorBoardFormatException ex = new MonitorBoardFormatException("Found wrong eye catcher (" + eyecatcher + ") during update of attribute "+ this.name);
              BoardTracing.trace.error(ex, ex.getMessage());
              throw ex;
          }
  
          // The name block is an int length followed by the bytes at +4; comparing the decoded
          // name rejects a shifted or reordered image before any value is copied.
          int name_length = boardContentBuffer.getInt(parameter_start_position + offsetToName);
          ValueImpl name = new ValueImpl(board.getTimeStamp(), this, boardContentBuffer, parameter_start_position + offsetToName + 4, 
                                     name_length, AttributeDataType.TYPE_CHAR);
          if (!this.name.equals(name.getAsString())) {
              MonitorBoardFormatException ex = new MonitorBoardFormatException("Update board: Expected attribute " + this.name + " but got " + name.getAsString() + ".");
              BoardTracing.trace.error(ex, ex.getMessage());
              throw ex;
          }
  
          // The count sits at the start of the value block, and the values follow 4 bytes later.
          this.arrayLength = boardContentBuffer.getInt(getArraySizePositionWithinBuffer());
          
          synchronized (rawData4AllValues) {
            // Dynamic attributes are resized when their length changes. For char data arrayLength
            // counts bytes, for other data elements.
            byte[] target = rawData4AllValues;
            // Only dynamic attributes get a new array; static ones keep their constructed size.
            // Dynamic char data is sized to arrayLength bytes, and other dynamic data to
            // arrayLength times the element size, e.g. 3 elements of 8 bytes give 24. For non-char
            // data an arrayLength of 0 keeps the old array.
            if(variabbilityType == AttributeVariabilityType.TYPE_DYNAMIC && dataType == AttributeDataType.TYPE_CHAR){
                if (arrayLength != target.length) {
                  target = new byte[arrayLength]; //TODO: No re-allocation
                }
            } else if (variabbilityType == AttributeVariabilityType.TYPE_DYNAMIC && arrayLength > 0
                       && arrayLength * dataType.getSizeInBytes() != target.length) {
                target = new byte[arrayLength * dataType.getSizeInBytes()];
            }
            // A new array is filled under its own lock before it is published.
            synchronized (target) {
              // set position to first element in the buffer
              boardContentBuffer.position(parameter_start_position + offsetToValue + 4);
              // read raw data out of the description buffer
              boardContentBuffer.get(target);
            }
            // Published only after the copy; if get threw BufferUnderflowException because the
            // image was too short, the old array stays in place.
            this.rawData4AllValues = target;
          }
        }
    }

    /**
     * Absolute position of the element count; the raw values start 4 bytes after it, as
     * getRawValuePosition shows.
     */
    public int getArraySizePositionWithinBuffer() {
        return parameter_start_position + offsetToValue;
    }

    
    /**
     * The clone is taken under the array lock, so a caller never sees a copy that update has only
     * partly filled.
     */
    @Override
    public byte[] getCopyOfRawData() {
        synchronized (rawData4AllValues) {
          return rawData4AllValues.clone();
        }
    }

    public int getRawValuePosition() {
        return this.parameter_start_position + offsetToValue + 4;
    }

    public int getRawValueSize() {
        synchronized (rawData4AllValues) {
          return rawData4AllValues.length;
        }
    }

    
    /**
     * Reads the eye catcher before any other field, so a wrong start offset fails early; throws
     * MonitorBoardFormatException on a bad eye catcher or on block offsets beyond the buffer
     * capacity.
     */
    public AttributeImpl(Board boardAttributeBelongsTo, ByteBuffer boardContentBuffer, int offset, short id) throws MonitorBoardFormatException{
        board = boardAttributeBelongsTo;
        parameter_start_position = offset;
        calculateOffsets(this.parameter_start_position);
        
        int eyecatcher = boardContentBuffer.getInt(readPositionOfEyecatcher);
        if (BoardImpl.MAGIC_NUMBER != eyecatcher) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("Found wrong eye catcher (" + eyecatcher + ") in a attribute definition");
            BoardTracing.trace.error(ex, ex.getMessage());
            throw ex;
        }
        
        this.length = boardContentBuffer.getInt(readPositionOfLength);
        // Each type code is a single byte mapped by the enum's lookup method; AttributeUnitType
        // maps unknown codes to TYPE_NONE.
        this.groupType = AttributeGroupType.getGroupType(boardContentBuffer.get(readPositionOfGroupType));
        this.dataType = AttributeDataType.getDataType(boardContentBuffer.get(readPositionOfDataType));
        this.variabbilityType = AttributeVariabilityType.getVariabilityType(boardContentBuffer.get(readPositionOfVariabilityType));
        this.unitType = AttributeUnitType.getUnitType(boardContentBuffer.get(readPositionOfUnitType));
        // Both offsets are relative to the header start and are read as signed shorts.
        this.offsetToName = boardContentBuffer.getShort(readPositionOfOffsetToName);
        this.offsetToValue = boardContentBuffer.getShort(readPositionOfOffsetToValue);
        nameLength = boardContentBuffer.getInt(parameter_start_position + offsetToName);
        
        if ((parameter_start_position +  this.offsetToName) > boardContentBuffer.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(offset +  this.offsetToName) > boardContentBuffer.capacity()");
            BoardTracing.trace.error(ex, ex.getMessage());
            throw ex;
        }
        
        if ((parameter_start_position +  offsetToValue) > boardContentBuffer.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(offset +  offsetToValue) > boardContentBuffer.capacity()");
            throw ex;
        }
        
        // The name is decoded as char data from the bytes that follow its 4-byte length.
        this.name = new ValueImpl(board.getTimeStamp(), this, boardContentBuffer, parameter_start_position + offsetToName + 4, 
                                  nameLength, AttributeDataType.TYPE_CHAR).getAsString();
        
        this.arrayLength = boardContentBuffer.getInt(parameter_start_position + offsetToValue);
        this.readPositionOfFirstValuePos=parameter_start_position+offsetToValue+4;
        // For non-char data with at least one element, the size from getRawDataBuffersize is
        // multiplied by arrayLength; char data and a count of 0 keep the size as returned.
        int bufferSize = ValueImpl.getRawDataBuffersize(dataType,arrayLength);
        if((dataType!=AttributeDataType.TYPE_CHAR&arrayLength>0)){
          bufferSize*=arrayLength;
        }
        rawDataBufferSize=bufferSize;
        rawData4AllValues=new byte[rawDataBufferSize];
        // The copy starts at the first value, 4 bytes past the count, and takes exactly
        // rawDataBufferSize bytes.
        boardContentBuffer.position(readPositionOfFirstValuePos);
        boardContentBuffer.get(rawData4AllValues);
    }


    public int getLengthInBytes() {
        return length;
    }


    public String getName() {
        return name;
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


    public int getArraySize() {
        return arrayLength;
    }

    /**
     * Char attributes are never arrays, because their count is a string's byte length; one element
     * counts as a simple value.
     */
    public boolean isArray() {
        return this.getArraySize() > 1  && dataType != AttributeDataType.TYPE_CHAR;
    }


    /**
     * Built from getValues, so it has the same sizing; the iterator walks a fresh list, and edits
     * through it don't reach the attribute.
     */
    public ListIterator<Value> getValueIterator() throws MonitorBoardFormatException {
      Value[] valueArray = this.getValues();
      List<Value> valueList=new ArrayList<Value>(valueArray.length);
      for(int counter=0;counter<valueArray.length;counter++){
        valueList.add(valueArray[counter]);
      }
      return valueList.listIterator();
    }
    
    public Value[] getValues() throws MonitorBoardFormatException {
      // an array length of 0 still holds a single value
      int valuesWeHaveDataFor = arrayLength;
      if(valuesWeHaveDataFor == 0)
        valuesWeHaveDataFor = 1;
      // Char data always gets a single slot, whatever the count.
      Value[] ret = new Value[dataType == AttributeDataType.TYPE_CHAR ? 1 : valuesWeHaveDataFor];
      if(this.dataType == AttributeDataType.TYPE_CHAR){
        //TODO Ask if this special handling is needed (we could use the same as below but internal ValueHelperImpl would return single String)
        ret[0] = getValue();
      } else {
        synchronized (rawData4AllValues) {
          long boardTimeStamp = this.board.getTimeStamp();
          ByteBuffer tempBuffer = ByteBuffer.wrap(this.rawData4AllValues);
          byte[] rawData = new byte[this.getDataType().getSizeInBytes()];
          // Element i is read at i times the element size in the cached bytes, e.g. with 8-byte
          // elements three values come from 0, 8 and 16.
          for (int counter = 0, readPosition = 0; counter < valuesWeHaveDataFor; counter++, readPosition += this.getDataType().getSizeInBytes()) {
            tempBuffer.position(readPosition);
            tempBuffer.get(rawData, 0, this.getDataType().getSizeInBytes());
            ret[counter] = new ValueHelperImpl(rawData, this.getDataType(), boardTimeStamp);
          }
        }
      }
      return ret;
    }

    /**
     * Char data returns the whole cached buffer as one value; other types return only the first
     * element's bytes.
     */
    public synchronized Value getValue() throws MonitorBoardFormatException {
      ByteBuffer tempBuffer = ByteBuffer.wrap(this.rawData4AllValues);
      tempBuffer.position(0);
      byte[] rawData = new byte[this.getDataType().getSizeInBytes()];
      synchronized (rawData4AllValues) {
        if(dataType == AttributeDataType.TYPE_CHAR){
          //TODO Ask if this special handling is needed (we could use the same as below but internal ValueHelperImpl would return single String)
          rawData = new byte[rawData4AllValues.length];
          tempBuffer.get(rawData, 0, rawData4AllValues.length);
        } else {
          tempBuffer.get(rawData, 0, this.getDataType().getSizeInBytes());
        }
      }
      return new ValueHelperImpl(rawData, this.getDataType(), board.getTimeStamp());
    }

    /**
     * Checks a full board image against this attribute's stored positions: the eye catcher, both
     * block offsets within capacity, a matching name, and a value region of the constructed size
     * that fits. Returns true or throws MonitorBoardFormatException, and leaves the attribute
     * unchanged.
     */
    public boolean checkRawData(byte [] buf) throws MonitorBoardFormatException{
        ByteBuffer bb = ByteBuffer.wrap(buf);
        if ((this.readPositionOfEyecatcher)  > bb.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(this.readPositionOfEyecatcher) > bb.capacity() ");
            throw ex;
        }
        
        int eyecatcher = bb.getInt(this.readPositionOfEyecatcher);
        if (BoardImpl.MAGIC_NUMBER != eyecatcher) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("BoardImpl.magicNumber != eyecatcher");
            throw ex;
        }
        
        if ((parameter_start_position +  this.offsetToName) > bb.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(offset +  this.offsetToName) > boardContentBuffer.capacity()");
            throw ex;
        }
        
        if ((parameter_start_position +  offsetToValue) > bb.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(offset +  offsetToValue) > boardContentBuffer.capacity()");
            throw ex;
        }
        
        String newName=new ValueImpl(board.getTimeStamp(), this, bb, parameter_start_position + offsetToName + 4, 
                                  nameLength, AttributeDataType.TYPE_CHAR).getAsString();
        if(!name.equals(newName)){
          MonitorBoardFormatException ex=new MonitorBoardFormatException("Original name: " + name + " doesn't match name: "+ newName);
          throw ex;
        }
        
        // Uses the size fixed at construction, not the current cache length.
        if ((readPositionOfFirstValuePos + rawDataBufferSize) > bb.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("(readPositionOfFirstValuePos + rawDataBufferSize) > bb.capacity()");
            throw ex;
        }
        return true;
    }
    

    /**
     * The no-arg getters read the cached copy from position 0; the byte[] overloads read a whole
     * board image at readPositionOfFirstValuePos.
     */
    public boolean getBoolValue() throws MonitorBoardFormatException {
      return ValueHelperImpl.getBoolValue(this.rawData4AllValues, 0);
    }


    public boolean getBoolValue(byte[] buf) throws MonitorBoardFormatException {
        return ValueHelperImpl.getBoolValue(buf,this.readPositionOfFirstValuePos);
    }

    public boolean[] getBoolValues(byte[] buf) throws MonitorBoardFormatException {
        return getBoolValues(buf,this.readPositionOfFirstValuePos);
    }

    public boolean[] getBoolValues() throws MonitorBoardFormatException {
        return getBoolValues(this.rawData4AllValues, 0);
    }

    /**
     * Element i is read at startPos plus i times the element size, e.g. startPos 120 with 4-byte
     * elements gives 120, 124 and 128. The result has getArraySize entries, so a count of 0 gives
     * an empty array, unlike getValues.
     */
    private boolean[] getBoolValues(byte[] buf, int startPos)
        throws MonitorBoardFormatException {
      boolean[] ret=new boolean[this.getArraySize()];
      for(int i=0;i<ret.length;i++){
        ret[i] = ValueHelperImpl.getBoolValue(buf, startPos+i*this.dataType.getSizeInBytes());
      }
      return ret;
    }


    public double getDoubleValue() throws MonitorBoardFormatException {
        return ValueHelperImpl.getDoubleValue(this.rawData4AllValues, 0);
    }

    public double getDoubleValue(byte[] buf) throws MonitorBoardFormatException {
        return ValueHelperImpl.getDoubleValue(buf,this.readPositionOfFirstValuePos);
    }

    public double[] getDoubleValues(byte[] buf) throws MonitorBoardFormatException {
        return getDoubleValues(buf, this.readPositionOfFirstValuePos);
    }

    public double[] getDoubleValues() throws MonitorBoardFormatException {
        return getDoubleValues(this.rawData4AllValues, 0);
    }

    /**
     * Same stepping as the boolean helper, using the double decoder.
     */
    private double[] getDoubleValues(byte[] buf, int startPos)
        throws MonitorBoardFormatException {
      double[] ret=new double[this.getArraySize()];
      for(int i=0;i<ret.length;i++){
        ret[i] = ValueHelperImpl.getDoubleValue(buf, startPos+i*this.dataType.getSizeInBytes());
      }
      return ret;
    }


    public float getFloatValue() throws MonitorBoardFormatException {
        return ValueHelperImpl.getFloatValue(this.rawData4AllValues, 0);
    }
    
    public float getFloatValue(byte[] buf) throws MonitorBoardFormatException {
        return ValueHelperImpl.getFloatValue(buf,this.readPositionOfFirstValuePos);
    }

    public float[] getFloatValues(byte[] buf) throws MonitorBoardFormatException {
      return getFloatValues(buf, this.readPositionOfFirstValuePos);
    }

    public float[] getFloatValues() throws MonitorBoardFormatException {
      return getFloatValues(this.rawData4AllValues, 0);
    }

    /**
     * Same stepping as the boolean helper, using the float decoder.
     */
    private float[] getFloatValues(byte[] buf, int startPos) throws MonitorBoardFormatException {
      float[] ret=new float[this.getArraySize()];
      for(int i=0;i<ret.length;i++){
        ret[i] = ValueHelperImpl.getFloatValue(buf, startPos + i*this.dataType.getSizeInBytes());
      }
      return ret;
    }

    public long getLongValue() throws MonitorBoardFormatException {
        return ValueHelperImpl.getLongValue(this.rawData4AllValues, 0);
    }
    
    public long getLongValue(byte[] buf) throws MonitorBoardFormatException {
        return ValueHelperImpl.getLongValue(buf,this.readPositionOfFirstValuePos);
    }

    public long[] getLongValues(byte[] buf) throws MonitorBoardFormatException {
        return getLongValues(buf,this.readPositionOfFirstValuePos);
    }

    public long[] getLongValues() throws MonitorBoardFormatException {
        return getLongValues(this.rawData4AllValues, 0);
    }

    /**
     * Same stepping as the boolean helper, using the long decoder.
     */
    private long[] getLongValues(byte[] buf, int startPos) throws MonitorBoardFormatException {
      long[] ret=new long[this.getArraySize()];
      for(int i=0;i<ret.length;i++){
        ret[i] = ValueHelperImpl.getLongValue(buf, startPos+i*this.dataType.getSizeInBytes());
      }
      return ret;
    }


    public short getShortValue() throws MonitorBoardFormatException {
        return ValueHelperImpl.getShortValue(this.rawData4AllValues, 0);
    }
    
    public short getShortValue(byte[] buf) throws MonitorBoardFormatException {
        return ValueHelperImpl.getShortValue(buf,this.readPositionOfFirstValuePos);
    }

    public short[] getShortValues(byte[] buf) throws MonitorBoardFormatException {
        return getShortValues(buf,this.readPositionOfFirstValuePos);
    }

    public short[] getShortValues() throws MonitorBoardFormatException {
        return getShortValues(this.rawData4AllValues, 0);
    }

    /**
     * Same stepping as the boolean helper, using the short decoder.
     */
    private short[] getShortValues(byte[] buf, int startPos)
        throws MonitorBoardFormatException {
      short[] ret=new short[this.getArraySize()];
      for(int i=0;i<ret.length;i++){
        ret[i] = ValueHelperImpl.getShortValue(buf, startPos+i*this.dataType.getSizeInBytes());
      }
      return ret;
    }

    public int getIntValue() throws MonitorBoardFormatException {
        return ValueHelperImpl.getIntValue(this.rawData4AllValues, 0);
    }
    
    public int getIntValue(byte[] buf) throws MonitorBoardFormatException {
        return ValueHelperImpl.getIntValue(buf,this.readPositionOfFirstValuePos);
    }

    public int[] getIntValues(byte[] buf) throws MonitorBoardFormatException {
      return getIntValues(buf,this.readPositionOfFirstValuePos);
    }

    public int[] getIntValues() throws MonitorBoardFormatException {
      return getIntValues(this.rawData4AllValues, 0);
    }

    /**
     * Same stepping as the boolean helper, using the int decoder.
     */
    private int[] getIntValues(byte[] buf, int startPos)
        throws MonitorBoardFormatException {
      int[] ret=new int[this.getArraySize()];
      for(int i=0;i<ret.length;i++){
        ret[i] = ValueHelperImpl.getIntValue(buf, startPos+i*this.dataType.getSizeInBytes());
      }
      return ret;
    }

    public byte getByteValue() throws MonitorBoardFormatException {        
        return ValueHelperImpl.getRawByteValue(this.rawData4AllValues, 0);
    }
    
    /**
     * Returns the cached array itself, not a copy, so its length is the cache size rather than
     * getArraySize.
     */
    public byte[] getByteValues() throws MonitorBoardFormatException {
        return this.rawData4AllValues;
    }
    
    public byte getByteValue(byte[] buf) throws MonitorBoardFormatException {
        return ValueHelperImpl.getRawByteValue(buf,this.readPositionOfFirstValuePos);
    }

    /**
     * Walks the image from readPositionOfFirstValuePos in steps of the data type's size, taking
     * one raw byte per element.
     */
    public byte[] getByteValues(byte[] buf) throws MonitorBoardFormatException {
      byte[] ret = new byte[this.getArraySize()];
      for(int i=0;i<ret.length;i++){
        ret[i] = ValueHelperImpl.getRawByteValue(buf, this.readPositionOfFirstValuePos+i*this.getDataType().getSizeInBytes());
      }
      return ret;
    }

}
