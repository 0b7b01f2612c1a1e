package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.board.Value;
import com.sap.jvm.internal.util.ByteConverter;

import java.nio.ByteBuffer;

/**
 * Holds one attribute value as raw bytes, with its data type and time stamp. getValue turns the
 * bytes into text according to the type.
 */
public class ValueHelperImpl implements Value{

  private byte[] valueBuffer;
  /**
   * Attribute data type
   */
  private AttributeDataType		dataType;
  private long timeStamp;
  
  public ValueHelperImpl( byte[] buff, AttributeDataType dt, long ts) {
    init(buff, dt, ts);
  }
  
  /**
   * Buffer and type stay null until init is called. Until then, getValue and the typed getters
   * fail with NullPointerException.
   */
  public ValueHelperImpl(){
    valueBuffer = null;
    dataType = null;
    timeStamp = 0;
  }

  public synchronized void init( byte[] buff, AttributeDataType dt, long ts ){
    // Copies the caller's array, so later writes to it do not change this value. A null buff
    // throws NullPointerException.
    this.valueBuffer = buff.clone();
    this.dataType = dt;
    this.timeStamp = ts;
  }
  
  
  /**
   * Both arrays must be non-null. The lengths are compared first, so arrays of different length
   * never reach the byte loop.
   */
  public static boolean buffersAreEqual(byte[] b1, byte[] b2){
    if( b1.length != b2.length ){
      return false;
    }
    for( int i = 0; i < b1.length; i++ ){
      if( b1[ i ] != b2[ i ] ){
        return false;
      }
    }
    return true;
  }
  
  /**
   * Updates the buffer
   * @return  a reference to the buffer, it is within the responsibility of
   * the caller to use it in a thread save manner.
   */ 
  protected synchronized byte[] updatebuffer(byte[] buff, long ts){
    
    // Returns null when the content is unchanged, so callers can skip further work. Otherwise it
    // keeps the given array itself, without a copy.
    if( buffersAreEqual( valueBuffer, buff )){
      return null;
    }
    
    valueBuffer = buff;
    
    return valueBuffer;
  }
  
  protected synchronized void updateTimeStamp(long ts){
      this.timeStamp = ts;
  }

  
  public String getValue() throws MonitorBoardFormatException{

    // switch on data type and call correct conversion function
    // ==========================

    switch(dataType )
    {
    
    // ByteBuffer.wrap reads big-endian by default. For example, bytes 0,0,0,5 read as TYPE_INT32
    // give "5".
    case TYPE_FLOAT:
      return Float.toString(ByteBuffer.wrap(valueBuffer).getFloat());

    case TYPE_DOUBLE:
      return Double.toString(ByteBuffer.wrap(valueBuffer).getDouble());
    
    case TYPE_CHAR:
      {
	int length = valueBuffer.length;
	// Only one trailing zero terminator is removed, and inner zeros stay. For example, {'a','b',0}
	// gives "ab". The text is decoded with the platform default charset.
	if (length > 0 && valueBuffer[length - 1] == 0) {
	  length--;
	}
	return new String(valueBuffer,0,length);
      }
    case TYPE_BOOL:
      // Any non-zero first byte counts as true.
      return Boolean.toString(valueBuffer[0] != 0);

    case TYPE_INT8:
      return Byte.toString(valueBuffer[0]);
      
    case TYPE_INT16:
      return Short.toString(ByteBuffer.wrap(valueBuffer).getShort());

    case TYPE_INT32:
      return Integer.toString(ByteBuffer.wrap(valueBuffer).getInt());

    case TYPE_INT64:
      return Long.toString(ByteBuffer.wrap(valueBuffer).getLong());
      
    default:
      throw new MonitorBoardFormatException("Unknown data type " + dataType);
    }
  }
  // ===================================================
  // special vaues
  // ===================================================

  
  public boolean getBoolValue() throws MonitorBoardFormatException
{
    return getBoolValue(valueBuffer, 0);
}

  /**
   * Checks if data in buffer contains true or false value
   * and returns that value.
   * The data type has to be TYPE_BOOL. There are following restrictions:
   * - If data is equal to 0 value false is returned
   * - For all other cases value true is returned
   * @param buf input buffer
   * @param pos position in buffer
   * @return boolean value of buffer content
   */
  public static boolean getBoolValue( byte[] buf, int pos) throws MonitorBoardFormatException
  {
      return ByteConverter.readBoolean( buf, pos );

  }

  public double getDoubleValue() throws MonitorBoardFormatException
  {
      // Only TYPE_DOUBLE is read as binary. Other types are formatted by getValue and then parsed,
      // so INT32 value 5 becomes "5" and then 5.0. Non-numeric CHAR text throws
      // NumberFormatException.
      if ( dataType == AttributeDataType.TYPE_DOUBLE )
      {
          return getDoubleValue(valueBuffer, 0);
      }
      //Backward compatibility
      else
      {
          return Double.parseDouble(getAsString());
      }
  }
  
  
  public static double getDoubleValue( byte[] buf, int pos ) 
    throws MonitorBoardFormatException
{
    return ByteConverter.readDouble( buf, pos );
}

  public float getFloatValue() throws MonitorBoardFormatException
  {
      if ( dataType == AttributeDataType.TYPE_FLOAT )
      {
          return getFloatValue(valueBuffer, 0);
      }
      //Backward compatibility
      else
      {
          return Float.parseFloat(getAsString());
      }

  }
  

  public static float getFloatValue( byte[] buf, int pos ) 
  throws MonitorBoardFormatException
{
    return ByteConverter.readFloat(buf, pos);
}

  public long getLongValue() throws MonitorBoardFormatException
  {
    if(    dataType == AttributeDataType.TYPE_INT64 )
    {
      return getLongValue(valueBuffer, 0);
    }
    //Backward compatibility
    else
    {
    return Long.parseLong(getAsString());
    }
  }


  public static long getLongValue( byte[] buf, int pos )
    throws MonitorBoardFormatException
{
    return ByteConverter.readInt64( buf, pos );
}

  public short getShortValue() throws MonitorBoardFormatException
  {
    
    if(    dataType == AttributeDataType.TYPE_INT16 )
    {
      return getShortValue(valueBuffer, 0);
    }
    //Backward compatibility
    else
    {
    return Short.parseShort(getAsString());
    }
  }
  
  public static short getShortValue( byte[] buf, int pos ) throws MonitorBoardFormatException
{    
      return ByteConverter.readInt16(buf, pos);
}

  public int getIntValue() throws MonitorBoardFormatException
  {
    if(    dataType == AttributeDataType.TYPE_INT32 )
    {
      return ByteConverter.readInt32(valueBuffer, 0);
    }
    //Backward compatibility
    else
    {
    return Integer.parseInt(getAsString());
    }
  }

  
  
  public static int getIntValue( byte[] buf, int pos ) 
  throws MonitorBoardFormatException
{
      return ByteConverter.readInt32( buf, pos );
}
  
  /**
   * returns the first byte as is (signed)
   *
   */
  public byte getRawByteValue() throws MonitorBoardFormatException
  {
      return getRawByteValue(valueBuffer,0);
  }

  /**
   * Returns the byte without conversion. pos must lie inside buf.
   */
  public static byte getRawByteValue( byte[] buf, int pos ) throws MonitorBoardFormatException
  {
      return buf[pos];
  }
  
  
  /**
   * Always goes through the text form. An INT16 value of 300 gives "300", which throws
   * NumberFormatException because it is out of byte range.
   */
  public byte getByteValue() throws MonitorBoardFormatException
  {
    return Byte.parseByte(getAsString());
  }

  
  public String getAsString() throws MonitorBoardFormatException
  {
    return getValue();
  }

  
  /**
   * Returns the internal array, not a copy.
   */
  public synchronized byte[] getRawData(){
    return valueBuffer;
  }


  public long getTimeStamp(){
      return timeStamp;
  }
  
  /**
   * Never throws the format exception; it returns a placeholder instead.
   */
  public String toString(){
      try {
          return getAsString();
      } catch ( MonitorBoardFormatException e ) {
          return "<invalid value>"; // as fallback (should no used).
      }
  }
  
}
