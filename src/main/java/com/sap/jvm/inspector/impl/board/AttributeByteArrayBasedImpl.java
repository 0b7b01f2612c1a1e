/*
 * Holds one monitor-board attribute as a name, a block of raw value bytes and its type
 * descriptors, and turns it to and from a self-describing byte layout. getAsByteBuffer writes the
 * version, name, raw data, array length, timestamp and four type indices in that order. The
 * ByteBuffer constructor reads them back in exactly the same order from position 0, so both sides
 * must change together. Values are not decoded up front: getValue wraps the current raw bytes,
 * data type and timestamp in a new ValueHelperImpl on each call, and the single typed getters go
 * through it. The raw array is cloned where it enters or leaves: in the array constructor, update
 * and getCopyOfRawData.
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

public class AttributeByteArrayBasedImpl implements Attribute {
  /**
   * Layout version written first by getAsByteBuffer; the reader accepts any stored version up to
   * this value and rejects only newer ones.
   */
  public final static short byteBufferVersion=0;
  
  private byte[]           rawData4AllValues;
  private final AttributeGroupType groupType;
  private final AttributeDataType dataType;
  private final AttributeVariabilityType variabbilityType;
  private final AttributeUnitType unitType;
  /**
   * Element count as given by the creator or read from the buffer; it is stored and written back
   * but never checked against the raw data length.
   */
  private final int arrayLength;
  
  private long updateTimeStamp;
  
  private final String name;

  /**
   * Creates an attribute from a byte array. The raw data
   * will be cloned.
   */
  public AttributeByteArrayBasedImpl(final String _name, 
                                    final byte[] _rawData4AllValues,
                                    final int _arrayLength, 
                                    final long _updateTimeStamp, 
                                    final AttributeGroupType _groupType, 
                                    final AttributeDataType _dataType, 
                                    final AttributeVariabilityType _variabbilityType,
                                    final AttributeUnitType _unitType) {
    this.name               = _name;
    this.rawData4AllValues  = _rawData4AllValues.clone();
    this.updateTimeStamp    = _updateTimeStamp;
    this.arrayLength        = _arrayLength;
    this.groupType          = _groupType;
    this.dataType           = _dataType;
    this.variabbilityType   = _variabbilityType;
    this.unitType           = _unitType;
  }

  /**
   * Reads the layout written by getAsByteBuffer starting at position 0, so the buffer must begin
   * with this attribute's definition; the container wraps each definition in its own buffer. A
   * buffer too short for a fixed-size field ends in a BufferUnderflowException from the ByteBuffer
   * reads.
   */
  public AttributeByteArrayBasedImpl(final ByteBuffer buffer) throws MonitorBoardFormatException {
    
    // Read an attribute definition from a byte buffer stream
    
    buffer.position(0);
    
    {
      final short bufferVersion=buffer.getShort();
      
      if (bufferVersion>byteBufferVersion) {
        final MonitorBoardFormatException ex = new MonitorBoardFormatException("Version "+bufferVersion+" is not accepted by AttributeControlAreaBasedImpl( "+byteBufferVersion+")");
        BoardTracing.trace.error(ex.getMessage(), ex);
        throw ex;
      }
    }
    
    {
      final int nameLength=buffer.getInt();
      // Checking before allocating turns a negative or oversized length from corrupt input into a
      // MonitorBoardFormatException instead of a huge allocation or a failed read.
      checkLength("Name length", nameLength, buffer);
      final byte[] temp=new byte[nameLength];
      buffer.get(temp);
      // Decodes with the platform default charset, the same one getAsByteBuffer uses to encode, so
      // writer and reader need matching charsets.
      name=new String(temp);
    }
    
    {
      // The length is a signed short, so the layout can describe at most 32767 raw bytes; a
      // negative value is rejected by checkLength.
      final short rawDataLength=buffer.getShort();
      checkLength("Raw data length", rawDataLength, buffer);
      this.rawData4AllValues=new byte[rawDataLength];
      buffer.get(this.rawData4AllValues);
    }
    
    this.arrayLength=buffer.getInt();
    this.updateTimeStamp=buffer.getLong();
    // Each type is stored as an int index and mapped back by its type's lookup method, in the same
    // group, data, variability, unit order that getAsByteBuffer uses.
    this.groupType=AttributeGroupType.getGroupType(buffer.getInt());
    this.dataType=AttributeDataType.getDataType(buffer.getInt());
    this.variabbilityType=AttributeVariabilityType.getVariabilityType(buffer.getInt());
    this.unitType=AttributeUnitType.getUnitType(buffer.getInt());
  }

  /**
   * Accepts lengths from 0 up to the bytes still left: with 20 remaining, 5 and 20 pass, while 21
   * or -1 fail. The error is traced before it is thrown.
   */
  private static void checkLength(final String what, final int length, final ByteBuffer buffer) throws MonitorBoardFormatException {
    if (length<0 || length>buffer.remaining()) {
      final MonitorBoardFormatException ex = new MonitorBoardFormatException(what+" "+length+" is not accepted by AttributeControlAreaBasedImpl (remaining "+buffer.remaining()+")");
      BoardTracing.trace.error(ex.getMessage(), ex);
      throw ex;
    }
  }

  public boolean isArray() {
    // A char attribute with a size above 1 counts as not an array, as does any attribute of size 0
    // or 1.
    return getArraySize()>1 && dataType!=AttributeDataType.TYPE_CHAR;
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
  
  @Override
  public String getName() {
    return name;
  }
  

  @Override
  public Value getValue() throws MonitorBoardFormatException {
    // A new value object is built on each call from whatever array the field holds now, so after
    // update the next call sees the new bytes.
    return new ValueHelperImpl(rawData4AllValues, dataType, updateTimeStamp);
  }

  @Override
  public int getArraySize() {
    return arrayLength; 
  }

  @Override
  public Iterator<Value> getValueIterator()
      throws MonitorBoardFormatException {

    // The list is sized for the array length but receives a single value built from all raw bytes,
    // so the iterator yields exactly one element whatever getArraySize returns.
    final List<Value> valueList = new ArrayList<Value>(getArraySize());
    valueList.add(getValue());
    
    return valueList.listIterator();
  }  
  
  public byte[] getCopyOfRawData() {
    return rawData4AllValues.clone();
  }

  /**
   * Swaps in a copy of the new bytes; the update timestamp, array length and types stay as they
   * were.
   */
  protected void update(final byte[] newContent) {
    this.rawData4AllValues=newContent.clone();
  }
  
  public int getByteBufferArraySize() {
    // Must match the bytes getAsByteBuffer writes: 2 version + 4 name length = 6, the name, 2 raw
    // length, the raw bytes, 4 array length, 8 timestamp and four 4-byte type indices. A 3-byte
    // name with 8 raw bytes gives 6+3+2+8+4+8+16 = 47.
    return 6 + name.getBytes().length + 2 + rawData4AllValues.length + 4 + 8 + 4 + 4 + 4 + 4;
  }
  
  /**
   * The buffer is exactly getByteBufferArraySize bytes, and its position is left at the end, so
   * the container copies array() instead of reading from the current position.
   */
  public ByteBuffer getAsByteBuffer() {
    final ByteBuffer b=ByteBuffer.allocate(getByteBufferArraySize());
    
    b.position(0);
    
    b.putShort(byteBufferVersion);
    
    b.putInt(name.getBytes().length);
    b.put(name.getBytes());
    
    b.putShort((short)rawData4AllValues.length);
    b.put(rawData4AllValues);
    
    b.putInt(getArraySize());
    
    b.putLong(updateTimeStamp);
    
    b.putInt(AttributeGroupType.getIndexFor(groupType));
    b.putInt(AttributeDataType.getIndexFor(dataType));
    b.putInt(AttributeVariabilityType.getIndexFor(variabbilityType));
    b.putInt(AttributeUnitType.getIndexFor(unitType));
    
    return b;
  }

  /**
   * Always returns null; use {@link #getValue()} or {@link #getValueIterator()} instead.
   *
   * @see com.sap.jvm.inspector.board.Attribute#getValues()
   */
  public Value[] getValues() throws MonitorBoardFormatException {
    final Value ret[] = new Value[1];
    
    ret[0]=getValue();
    return null;
  }  

  /*
   * The typed getters read the values of getValue and getValues.
   */
  public boolean getBoolValue() throws MonitorBoardFormatException {
    // Each single typed getter decodes a fresh Value from getValue, so the raw bytes are
    // interpreted anew per call and a format problem surfaces here as MonitorBoardFormatException.
    return getValue().getBoolValue();
  }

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
