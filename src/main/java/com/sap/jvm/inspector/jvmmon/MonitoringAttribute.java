/*
 * Decodes the header of one attribute record inside a monitoring board byte array, then reads or
 * writes that attribute's value in place. The constructor checks the eyecatcher and sizes, records
 * the metadata bytes and name, and keeps only absolute offsets of the value length field and value
 * data. It never holds the board itself, so every accessor takes the board array and works on
 * whatever bytes it holds at that moment. Typed getters and setters guard their use with
 * assertions on scalar or array shape, and getValuesAsString dispatches on type to those getters,
 * feeding toString, print and printDetailed.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeGroupType;
import com.sap.jvm.inspector.board.AttributeUnitType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.BoardImpl;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.util.misc.ByteConverter;
import com.sap.jvm.util.misc.UTF8Util;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class MonitoringAttribute
{
	/**
	 * Capacity of the value area counted in elements of the data type, not in bytes; it bounds
	 * array writes and string writes.
	 */
	private final int                       maxLength;
	/**
	 * Absolute board index of the int32 current-length field of the value; the value data follow
	 * it directly.
	 */
	private final int                       valueLengthOffset;
	/**
	 * Absolute board index of the first value byte, always valueLengthOffset + 4.
	 */
	private final int                       valueOffset;
	/**
	 * Fixed at construction from the type, the length field and the capacity; later length changes
	 * on the board do not change it.
	 */
	private final boolean                   isArray;
	private final AttributeGroupType        groupType;
	private final AttributeDataType         dataType;
	private final AttributeVariabilityType  variabilityType;
	private final AttributeUnitType         unitType;

	private final String                    name;

	/**
	 * Parses the record header starting at position. Relative to position, the layout is an int32
	 * eyecatcher at 0, an int32 record size at 4, group, data, variability and unit type bytes at
	 * 8 to 11, a uint16 name offset at 12 and a uint16 value offset at 14. The name is an int32
	 * length followed by UTF-8 bytes, and the value is an int32 length followed by data. Any
	 * inconsistency throws MonitorBoardFormatException.
	 */
	public MonitoringAttribute( byte[] board, int position )
			throws MonitorBoardFormatException
	{
		// The fixed header is 16 bytes, so it must fit before any field is read.
		if( board.length < position + 16 )
			throw new MonitorBoardFormatException(
					"Board size is too small for offset " + position );

		int magic = ByteConverter.readInt32( board, position );
		if( magic != BoardImpl.MAGIC_NUMBER )
			throw new MonitorBoardFormatException( "Invalid eyecatcher 0x"
					+ Integer.toHexString( magic ) );

		// The record size covers header, name and value area; it must be non-negative and fit
		// inside the board from position.
		int size = ByteConverter.readInt32( board, position + 4 );
		if( size < 0 )
			throw new MonitorBoardFormatException( "Invalid maximum length "
					+ size );
		if( board.length < position + size )
			throw new MonitorBoardFormatException(
					"Board size is too small for size " + size );

		this.groupType = AttributeGroupType.getGroupType( board[position + 8] );
		this.dataType = AttributeDataType.getDataType( board[position + 9] );
		this.variabilityType = AttributeVariabilityType
				.getVariabilityType( board[position + 10] );
		this.unitType = AttributeUnitType.getUnitType( board[position + 11] );

		int nameOffset = ByteConverter.readUint16( board, position + 12 );
		if( board.length < nameOffset + 4 )
			throw new MonitorBoardFormatException(
					"Board too small for name offset " + nameOffset );
		// Stored as an absolute index so the accessors never need position again.
		this.valueLengthOffset = position
				+ ByteConverter.readUint16( board, position + 14 );
		if( board.length < this.valueLengthOffset + 4 )
			throw new MonitorBoardFormatException(
					"Board too small for value offset " + valueLengthOffset );

		// The name offset is relative to position, and the name must be at least one byte long.
		int nameLength = ByteConverter.readInt32( board, position
				+ nameOffset );
		if( nameLength <= 0 )
			throw new MonitorBoardFormatException( "Name length is invalid: "
					+ nameLength );
		if( board.length < position + nameOffset + nameLength + 4 )
			throw new MonitorBoardFormatException(
					"Board too small for name length " + nameLength );

		// Strip a trailing '\0' character, if present
		if( nameLength > 0
				&& board[position + nameOffset + 4 + nameLength - 1] == 0 )
			nameLength--;
		// The name bytes start after their own 4-byte length prefix, hence the + 4; a stripped
		// trailing zero byte is not part of the name.
		this.name = UTF8Util.asString( board, position + nameOffset + 4,
				nameLength );

		// Value capacity in bytes is the record size minus the relative value-length offset minus
		// the 4-byte length field. For example, size 64 with the length field at relative offset
		// 40 leaves 64 - 40 - 4 = 20 bytes.
		int valueSize = size - this.valueLengthOffset - 4 + position;
		if( valueSize < 0 )
			throw new MonitorBoardFormatException( "Invalid value size for "
					+ name );
		this.valueOffset = valueLengthOffset + 4;
		// Converts bytes to elements, and the area must be an exact multiple. With 20 bytes, a
		// 4-byte type gives 5 elements, while an 8-byte type gives 2 elements with 4 bytes left
		// over and is rejected.
		this.maxLength = valueSize / this.dataType.getSizeInBytes();
		if( maxLength * this.dataType.getSizeInBytes() != valueSize )
			throw new MonitorBoardFormatException( "Value size " + valueSize
					+ " not multiple of data type size "
					+ this.dataType.getSizeInBytes() );

		// Char data is always treated as a single string. Otherwise the attribute is an array if
		// the board already holds a positive length or if there is room for more than one element.
		// getLength works here because valueLengthOffset was assigned above.
		if( dataType == AttributeDataType.TYPE_CHAR )
			this.isArray = false;
		else if( getLength( board ) > 0 )
			this.isArray = true;
		else if( maxLength > 1 )
			this.isArray = true;
		else
			this.isArray = false;
	}

	public String getName()
	{
		return name;
	}

	public boolean isArray()
	{
		return isArray;
	}

	public AttributeGroupType getGroupType()
	{
		return groupType;
	}

	public AttributeDataType getDataType()
	{
		return dataType;
	}

	public AttributeVariabilityType getVariabilityType()
	{
		return variabilityType;
	}

	public AttributeUnitType getUnitType()
	{
		return unitType;
	}

  public boolean isBoolean()
  {
    return !isArray() && getDataType() == AttributeDataType.TYPE_BOOL;
  }

  public boolean isByte()
  {
    return !isArray() && getDataType() == AttributeDataType.TYPE_INT8;
  }

  public boolean isShort()
  {
    return !isArray() && getDataType() == AttributeDataType.TYPE_INT16;
  }

  public boolean isInt()
  {
    return !isArray() && getDataType() == AttributeDataType.TYPE_INT32;
  }

  public boolean isLong()
  {
    return !isArray() && getDataType() == AttributeDataType.TYPE_INT64;
  }

  public boolean isFloat()
  {
    return !isArray() && getDataType() == AttributeDataType.TYPE_FLOAT;
  }

  public boolean isDouble()
  {
    return !isArray() && getDataType() == AttributeDataType.TYPE_DOUBLE;
  }

  public boolean isBooleanArray()
  {
    return isArray() && getDataType() == AttributeDataType.TYPE_BOOL;
  }

  public boolean isByteArray()
  {
    return isArray() && getDataType() == AttributeDataType.TYPE_INT8;
  }

  public boolean isShortArray()
  {
    return isArray() && getDataType() == AttributeDataType.TYPE_INT16;
  }

  public boolean isIntArray()
  {
    return isArray() && getDataType() == AttributeDataType.TYPE_INT32;
  }

  public boolean isLongArray()
  {
    return isArray() && getDataType() == AttributeDataType.TYPE_INT64;
  }

  public boolean isFloatArray()
  {
    return isArray() && getDataType() == AttributeDataType.TYPE_FLOAT;
  }

  public boolean isDoubleArray()
  {
    return isArray() && getDataType() == AttributeDataType.TYPE_DOUBLE;
  }

  public boolean isString()
  {
    return getDataType() == AttributeDataType.TYPE_CHAR;
  }

	/**
	 * Reads the live int32 length from the board, so the result can change between calls as the
	 * board is updated.
	 */
	public int getLength( byte[] board )
	{
		return ByteConverter.readInt32( board, valueLengthOffset );
	}

	/**
	 * Scalar getters and setters access the value at valueOffset directly. The assertion runs only
	 * when assertions are enabled, and it requires a non-array attribute of this type whose length
	 * field is not positive.
	 */
	public boolean getBoolean( byte[] board )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_BOOL ) );

		return board[this.valueOffset] != 0;
	}

	public void setBoolean( byte[] board, boolean value )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_BOOL ) );

		board[this.valueOffset] = value ? (byte) 1 : (byte) 0;
	}

	/**
	 * The element count comes from the board's length field, not from maxLength; each element is
	 * one byte, and non-zero means true.
	 */
	public boolean[] getBooleanArray( byte[] board )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_BOOL, getLength( board ) ) );

		boolean[] result = new boolean[ getLength( board ) ];
		for( int i = 0; i < result.length; i++ )
		{
			result[i] = board[valueOffset + i] != 0;
		}
		return result;
	}

	/**
	 * Writes the elements only and leaves the board's length field unchanged, so the getter still
	 * returns as many elements as that field says. The assertion limits value.length to maxLength.
	 */
	public void setBooleanArray( byte[] board, boolean[] value )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_BOOL, value.length ) );

		for( int i = 0; i < value.length; i++ )
		{
			board[valueOffset + i] = value[i] ? (byte) 1 : (byte) 0;
		}
	}

	public byte getByte( byte[] board )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_INT8 ) );

		return board[valueOffset];
	}

	public void setByte( byte[] board, byte value )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_INT8 ) );

		board[valueOffset] = value;
	}

	public byte[] getByteArray( byte[] board )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_INT8, getLength( board ) ) );

		byte[] result = new byte[ getLength( board ) ];
		for( int i = 0; i < result.length; i++ )
		{
			result[i] = board[valueOffset + i];
		}
		return result;
	}

	public void setByteArray( byte[] board, byte[] value )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_INT8, value.length ) );

		for( int i = 0; i < value.length; i++ )
		{
			board[valueOffset + i] = value[i];
		}
	}

	public short getShort( byte[] board )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_INT16 ) );

		return ByteConverter.readInt16( board, valueOffset );
	}

	public void setShort( byte[] board, short value )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_INT16 ) );

		ByteConverter.writeInt16( board, valueOffset, value );
	}

	/**
	 * Elements are 2 bytes apart, so element i starts at valueOffset + 2 * i; the int and float
	 * variants step by 4, and the long and double variants by 8.
	 */
	public short[] getShortArray( byte[] board )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_INT16, getLength( board ) ) );

		short[] result = new short[ getLength( board ) ];
		for( int i = 0; i < result.length; i++ )
		{
			result[i] = ByteConverter.readInt16( board, valueOffset + i * 2 );
		}
		return result;
	}

	public void setShortArray( byte[] board, short[] value )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_INT16, value.length ) );

		for( int i = 0; i < value.length; i++ )
		{
			ByteConverter.writeInt16( board, valueOffset + 2 * i, value[i] );
		}
	}

	public int getInt( byte[] board )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_INT32 ) );

		return ByteConverter.readInt32( board, valueOffset );
	}

	public void setInt( byte[] board, int value )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_INT32 ) );

		ByteConverter.writeInt32( board, valueOffset, value );
	}

	public int[] getIntArray( byte[] board )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_INT32, getLength( board ) ) );

		int[] result = new int[ getLength( board ) ];
		for( int i = 0; i < result.length; i++ )
		{
			result[i] = ByteConverter.readInt32( board, valueOffset + i * 4 );
		}
		return result;
	}

	public void setIntArray( byte[] board, int[] value )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_INT32, value.length ) );

		for( int i = 0; i < value.length; i++ )
		{
			ByteConverter.writeInt32( board, valueOffset + 4 * i, value[i] );
		}
	}

	public long getLong( byte[] board )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_INT64 ) );

		return ByteConverter.readInt64( board, valueOffset );
	}

	public void setLong( byte[] board, long value )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_INT64 ) );

		ByteConverter.writeInt64( board, valueOffset, value );
	}

	public long[] getLongArray( byte[] board )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_INT64, getLength( board ) ) );

		long[] result = new long[ getLength( board ) ];
		for( int i = 0; i < result.length; i++ )
		{
			result[i] = ByteConverter.readInt64( board, valueOffset + i * 8 );
		}
		return result;
	}

	public void setLongArray( byte[] board, long[] value )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_INT64, value.length ) );

		for( int i = 0; i < value.length; i++ )
		{
			ByteConverter.writeInt64( board, valueOffset + 8 * i, value[i] );
		}
	}

	public float getFloat( byte[] board )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_FLOAT ) );

		return ByteConverter.readFloat( board, valueOffset );
	}

	public void setFloat( byte[] board, float value )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_FLOAT ) );

		ByteConverter.writeFloat( board, valueOffset, value );
	}

	public float[] getFloatArray( byte[] board )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_FLOAT, getLength( board ) ) );

		float[] result = new float[ getLength( board ) ];
		for( int i = 0; i < result.length; i++ )
		{
			result[i] = ByteConverter.readFloat( board, valueOffset + i * 4 );
		}
		return result;
	}

	public void setFloatArray( byte[] board, float[] value )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_FLOAT, value.length ) );

		for( int i = 0; i < value.length; i++ )
		{
			ByteConverter.writeFloat( board, valueOffset + 4 * i, value[i] );
		}
	}

	public double getDouble( byte[] board )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_DOUBLE ) );

		return ByteConverter.readDouble( board, valueOffset );
	}

	public void setDouble( byte[] board, double value )
	{
		assert( isScalarType( board, AttributeDataType.TYPE_DOUBLE ) );

		ByteConverter.writeDouble( board, valueOffset, value );
	}

	public double[] getDoubleArray( byte[] board )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_DOUBLE, getLength( board ) ) );

		double[] result = new double[ getLength( board ) ];
		for( int i = 0; i < result.length; i++ )
		{
			result[i] = ByteConverter.readDouble( board, valueOffset + i * 8 );
		}
		return result;
	}

	public void setDoubleArray( byte[] board, double[] value )
	{
		assert( isValidArray( board, AttributeDataType.TYPE_DOUBLE, value.length ) );

		for( int i = 0; i < value.length; i++ )
		{
			ByteConverter.writeDouble( board, valueOffset + 8 * i, value[i] );
		}
	}

	/**
	 * Reads exactly getLength bytes, drops the last one if it is a zero byte, and decodes the rest
	 * as UTF-8.
	 */
	public String getString( byte[] board )
	{
		assert( dataType == AttributeDataType.TYPE_CHAR );

		int len = getLength( board );

		// Strip a trailing '\0' character, if present
		if( len > 0 && board[valueOffset + len - 1] == 0 )
			len--;

		return UTF8Util.asString( board, valueOffset, len );
	}

	/**
	 * Encodes with modified UTF-8, writes the byte count to the length field, then copies the
	 * bytes, and null becomes an empty string. Input longer than maxLength is cut to maxLength
	 * bytes, and no terminating zero is written.
	 */
	public void setString( byte[] board, String value )
	{
		byte[] asBytes = value == null ? new byte[0]
				: UTF8Util.modifiedUTF8( value );
		int len = Math.min( asBytes.length, maxLength );
		ByteConverter.writeInt32( board, valueLengthOffset, len );
		System.arraycopy( asBytes, 0, board, valueOffset, len );
	}

  @Override
  public String toString()
  {
    return name;
  }

  /**
   * Arrays print in list form such as "name: [1, 2, 3]", while scalars and strings print the
   * single first entry.
   */
  public String toString( byte[] board )
  {
    if( isArray )
      return name + ": " + getValuesAsString( board ).toString();
    else
      return name + ": " + getValuesAsString( board ).get( 0 );
  }

	/**
	 * A string yields one entry, an array yields one entry per element up to the board's current
	 * length, and a scalar yields one entry from the matching getter.
	 */
	public List<String> getValuesAsString( byte[] board )
	{
		List<String> result = new ArrayList<String>();

		if( getDataType() == AttributeDataType.TYPE_CHAR )
		{
			result.add( getString( board ) );
		}
		else if( isArray )
		{
			switch( getDataType() )
			{
			case TYPE_BOOL:
				for( boolean v : getBooleanArray( board ) )
				{
					result.add( v ? "true" : "false" );
				}
				break;
			case TYPE_INT8:
				for( byte v : getByteArray( board ) )
				{
					result.add( Byte.toString( v ) );
				}
				break;
			case TYPE_INT16:
				for( short v : getShortArray( board ) )
				{
					result.add( Short.toString( v ) );
				}
				break;
			case TYPE_INT32:
				for( int v : getIntArray( board ) )
				{
					result.add( Integer.toString( v ) );
				}
				break;
			case TYPE_INT64:
				for( long v : getLongArray( board ) )
				{
					result.add( Long.toString( v ) );
				}
				break;
			case TYPE_FLOAT:
				for( float v : getFloatArray( board ) )
				{
					result.add( Float.toString( v ) );
				}
				break;
			case TYPE_DOUBLE:
				for( double v : getDoubleArray( board ) )
				{
					result.add( Double.toString( v ) );
				}
				break;
			}
    }
    else
    {
      switch( getDataType() )
      {
      case TYPE_BOOL:
      	result.add( getBoolean( board ) ? "true" : "false" );
        break;
      case TYPE_INT8:
      	result.add( Byte.toString( getByte( board ) ) );
        break;
      case TYPE_INT16:
      	result.add( Short.toString( getShort( board ) ) );
        break;
      case TYPE_INT32:
      	result.add( Integer.toString( getInt( board ) ) );
        break;
      case TYPE_INT64:
      	result.add( Long.toString( getLong( board ) ) );
        break;
      case TYPE_FLOAT:
      	result.add( Float.toString( getFloat( board ) ) );
        break;
      case TYPE_DOUBLE:
      	result.add( Double.toString( getDouble( board ) ) );
        break;
      }
    }
    return result;
  }

  public void print(byte[] board, PrintStream stream) {
    stream.print( name + ": " );
    List<String> values = getValuesAsString(board);
    for (int i = 0; i < values.size(); i++) {
      if (i > 0) {
        stream.println();
        // Indents continuation lines by name.length() + 2 spaces so values line up after "name: ".
        // For the name "heap" the loop runs from -2 to 3 and prints 6 spaces.
        for (int j = -2; j < name.length(); j++) {
          stream.print(' ');
        }
      }
      stream.print(values.get(i));
    }
    stream.println();
  }

  /**
   * Prepends metadata lines at indexes 0 to 4, plus Max Length at index 5 for arrays, ahead of the
   * values, then prints everything with the same layout as print.
   */
  public void printDetailed(byte[] board, PrintStream stream) {
    stream.print( name + ": " );
    List<String> values = getValuesAsString(board);
    values.add(0, "Data Type: " + getDataType());
    values.add(1, "Variability Type: " + getVariabilityType());
    values.add(2, "Unit Type: " + getUnitType());
    values.add(3, "Group Type: " + getGroupType());
    values.add(4, "Is Array: " + isArray);
    if (isArray) {
      values.add(5, "Max Length: " + maxLength);
    }
    for (int i = 0; i < values.size(); i++) {
      if (i > 0) {
        stream.println();
        for (int j = -2; j < name.length(); j++) {
          stream.print(' ');
        }
      }
      stream.print(values.get(i));
    }
    stream.println();
  }

	/**
	 * True only for a non-array attribute of the given type whose board length field is zero or
	 * negative.
	 */
	private boolean isScalarType( byte[] board, AttributeDataType type )
	{
		if( getLength( board ) > 0 ) return false;
		if( isArray ) return false;
		if( type != this.dataType ) return false;
		return true;
	}

	/**
	 * Checks shape and type, and checks that the requested element count fits the capacity fixed
	 * at construction; it does not read the board's length field.
	 */
	private boolean isValidArray( byte[] board, AttributeDataType type,
			int length )
	{
		if( !isArray )
			return false;
		if( type != dataType )
			return false;
		return length <= maxLength;
	}
}
