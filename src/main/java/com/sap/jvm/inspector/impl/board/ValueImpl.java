package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;

import java.nio.ByteBuffer;

/**
 * Extends the ValueHelper with helper function to update the buffer.
 * Another thread reads the buffer and makes the conversion afterwards
 * in a save manner.
 * 
 *
 */
public class ValueImpl extends ValueHelperImpl
{

  /**
   * Position inside shared array
   */
  private final int startPosition;
  /**
   * Size in shared array
   */
  private int 			size;

  /**
   * data type of attribute
   */
  private final AttributeDataType dataType;
  
  /**
   * Constructor for transformation
   * @param timeStamp           time stamp of the value
   * @param parentAttribute     AttributeImpl object
   * @param boardContent        buffer holding the board content
   * @param weStart             Position where the value starts
   * @param arraySize           Array size only for char
   * @param dt                  data type of the value
   * @throws MonitorBoardFormatException
   */
  protected ValueImpl( long timeStamp, 
                       AttributeImpl parentAttribute,
                       ByteBuffer boardContent, 
                       int weStart,
                       int arraySize,
                       AttributeDataType dt )
  throws MonitorBoardFormatException
  {
      // The value occupies size bytes of the shared board buffer, starting at weStart.
      this.startPosition = weStart;
      if (this.startPosition > boardContent.capacity()) {
          MonitorBoardFormatException ex = new MonitorBoardFormatException("this.startPosition > boardContent.capacity()");
          BoardTracing.trace.error(ex.getMessage(),ex);
          throw ex;
      }
      this.dataType = dt;
      this.size = getRawDataBuffersize(dt, arraySize);

      if (this.size > boardContent.capacity()) {
          MonitorBoardFormatException ex = new MonitorBoardFormatException("this.size > boardContent.capacity()");
          BoardTracing.trace.error(ex.getMessage(),ex);
          throw ex;
      }
    
      
      byte[] valueBuffer = new byte[this.size];
      // Moves the position of the shared buffer. Afterwards it stands at startPosition + size,
      // which other readers of boardContent will see.
      boardContent.position(this.startPosition);
      boardContent.get(valueBuffer, 0, this.size);
      // init makes its own copy of valueBuffer.
      init(valueBuffer, dataType, timeStamp);
      // Check size
      if( (dataType != AttributeDataType.TYPE_CHAR) 
           & (this.size > dataType.getSizeInBytes()) )
      {
      MonitorBoardFormatException ex = new MonitorBoardFormatException( "Got a byte array of size (" + arraySize
              + ") for type " + dataType.getId() );
      BoardTracing.trace.error(ex.getMessage(),ex);
      throw ex;
      }

  }
  
  /**
   * For TYPE_CHAR, arraySize includes the terminator, so one element less is taken. For example,
   * arraySize 10 gives 9 × getSizeInBytes(). Values of -1, 0 or 1 give one element. Other types
   * ignore arraySize.
   */
  static int getRawDataBuffersize(AttributeDataType dt, int arraySize) {
      int size = 0;
      //TYPE_CHAR is variable width, other types are fixed width.
      if( dt == AttributeDataType.TYPE_CHAR )
      {
          // If in attribute data descriptor no array size was defined then
          // a value of -1 was send instead.
          // -1 is invalid for special fields size but it is usable for
          // char fields
          int _elementCount = 1;
          if(arraySize > 1)
              _elementCount = arraySize - 1;
          size = _elementCount * dt.getSizeInBytes();
      } else
      {
          size = dt.getSizeInBytes();
      }
      return size;
  }
  
  protected int getSize()
  {
    return size;
  }
  
  
    
}
