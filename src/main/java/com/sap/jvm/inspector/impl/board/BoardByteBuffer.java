package com.sap.jvm.inspector.impl.board;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Holds a byte array state and builds or applies XOR difference streams against it. In a stream, a
 * decoded 0 introduces an offset entry; any other byte is the XOR value for the next position.
 */
public class BoardByteBuffer {

	byte[]				_myByteBuffer;
	
	
	public BoardByteBuffer(byte[] _byteArray) {
		
		_myByteBuffer = _byteArray.clone();
	}

	public static boolean arraysAreEqual(byte[] b1, byte[] b2)
	{
		for(int i = 0; i < b1.length; i++)
		{
			if(b1[i] != b2[i])
			{
				return false;
			}
		}
		return true;
	}
	
	/**
	 * converts a derived unsigned byte value to a signed byte value ( an unsigned byte has the range 0 ... 255; a signed byte has the range -128 ... 127)
	 * @param unsignedValue 
	 * @return the signed value
	 */
	public static byte convertUnsignedToSignedByte(int unsignedValue)
	{
		// Shifts by -128 rather than reinterpreting bits: 0 maps to byte -128 and 200 maps to 72.
		return (byte) (unsignedValue + Byte.MIN_VALUE);
	}
	
	/**
	 * converts a derived signed byte value to an unsigned byte value ( an unsigned byte has the range 0 ... 255; a signed byte has the range -128 ... 127)
	 * @param signedValue 
	 * @return the unsigned value
	 */
	public static int getUnsignedByteValue(byte signedValue)
	{
		// Inverse of convertUnsignedToSignedByte: -128 gives 0, and 72 gives 200.
		return signedValue + (-Byte.MIN_VALUE);
	}

	/**
	 * Write a new offset position to the result buffer.
	 * The information is written in the format zero_runs * 255 + zeros with following value byte after the offset position
	 * 
	 * zero_runs   - number of possible runs of 255 relative offsets
	 * zeros 	   - number of remaining zeroes to count up
	 * 
	 * e.g. if 600 zeros (relative offset position) were counted => zero_runs = 2 and zeros = 90 
	 * 
	 * each offset entry is introduced by a 0 indicator byte
	 * 
	 * @param countOfZeroRuns zero_runs value
	 * @param countOfZeros zeros value
	 * @param diff byte buffer to save the formatted information
	 */
	public static void writeOffSetToResultBuffer(int countOfZeroRuns, int countOfZeros, ByteArrayOutputStream diff)
	{
		
		int localZeroRuns;
		int localZeroRest;
		byte nullIndicator;
		
		// The offset marker is the byte -128, which getUnsignedByteValue decodes as 0.
		nullIndicator = convertUnsignedToSignedByte(0);

		if (countOfZeroRuns > 0)
		{
			diff.write(nullIndicator); // Indication of an offset
			diff.write(nullIndicator); // a second indicator marks the following value as count of zero runs
			localZeroRuns = countOfZeroRuns;
			diff.write(convertUnsignedToSignedByte(localZeroRuns));
		}
		
		if (countOfZeros > 0)
		{
			diff.write(nullIndicator);
			localZeroRest = countOfZeros;
			diff.write(convertUnsignedToSignedByte(localZeroRest));
		}
	}
	
	
	private static void writeDiffToResultBuffer(ByteArrayOutputStream diff, byte exOrDiff)
	{
		// A nonzero XOR byte never encodes as -128, so a value byte is never taken for an offset
		// marker.
		diff.write(convertUnsignedToSignedByte(exOrDiff));
	}
	
	
	public static ByteArrayOutputStream calculateArrayDiff(byte[] oldValue, byte[] newValue, ByteArrayOutputStream diff)
	{
		// oldValue Alterspeicher (letzter Wert)
		// newValue  Neuspeicher (aktueller Wert)
		
		// zero_runs *255 + zeros 
		int relPosition = 0, zero_runs = 0;
		
		byte exOrDiff;
		
		// newValue darf nicht laenger als oldValue sein
		if (oldValue.length < newValue.length)
		{
			return null;
		}
		
		// berechne alle Byte-Speicher-Unterschiede
		
		int i = 0;
		while(i < newValue.length) {
			exOrDiff = newValue[i];
			exOrDiff ^= oldValue[i]; // exklusive Odere
			// relPosition darf maximal 255 sein
			
			if (relPosition <= ((1 << 8) -1)) // noch kein Ueberlauf
			{
				;
			}
			else
			{	// Ueberlauf
				// Past 255 equal bytes, a block of 255 moves into zero_runs and counting restarts
				// at 1, so both counts fit in one byte. E.g. a change at index 256 is written as
				// runs 1 and zeros 1, and decoded as 1*255 + 1 = 256.
				relPosition = 1;
				if (++zero_runs > (255))
				{	// reset zeros and zero_runs
					// More than 255 blocks: 255 of them are flushed as their own entry. The
					// decoder adds consecutive offset entries together.
					writeOffSetToResultBuffer(255, 0, diff);
					zero_runs = 1;
				}
			}
			
			if (exOrDiff == 0)
			{ // weiter schalten
				i++;
				relPosition++;
			} 
			else
			{
				// A run of differing bytes becomes one offset entry followed by its XOR bytes.
				// Trailing equal bytes produce no output.
				writeOffSetToResultBuffer(zero_runs, relPosition, diff);
				zero_runs = 0; relPosition = 0;
				// suche jetzt nach einer kompletten Null, um mit der Uebernehmerei abzubrechen
				while (exOrDiff != 0)
				{
					writeDiffToResultBuffer(diff, exOrDiff);
					i=i+1;
					if (i >= newValue.length)
					{ break; }
					exOrDiff = newValue[i];
					exOrDiff ^= oldValue[i]; // exklusive Odere
				}
			}
		}
		return diff;
	}
	
	
	/**
	 * Reads the offset to the next value position from the buffer.
	 * @param diff buffer with formatted information:
	 * 			-  offset information with leading zero Byte
	 * 			-  value information without leading zero byte 
	 * @return number of calculated bytes to read up in values and zeros
	 */
	public static int getOffsetToNextPosition(ByteBuffer diff)
	{
		// get the maxium shift from buffer initial: Path from current to next real value
		int nextpos;
		nextpos = getUnsignedByteValue(diff.get());
		
		// if 0 is following => correct next position by following number
		// -> only do one Jump within position (in case of strong differences ...)
		if (nextpos == 0 && diff.hasRemaining())
		{
			int nextVal = getUnsignedByteValue(diff.get());
			// After the introducing marker, a second 0 means the next byte counts blocks of 255.
			// E.g. 0 then 2 gives 510.
			nextpos += nextVal * 255;
		}
		
		return nextpos;
	}

	
	
	/**
	 * Applies a stream from calculateArrayDiff to src in place and returns src. Decoding stops at
	 * a trailing marker or at the first position outside src.
	 */
	public static byte[] updateBufferWithDifference(byte[] src, ByteBuffer diff)
	{
		// src muss groesser oder gleich der alten Groesse sein...
		
		byte nextByteValue;
		
		int offset = 0, nextvalue, updatePosition = 0;
		
		diff.position(0);

		while(diff.position() < diff.limit())
		{
			
			nextByteValue = diff.get();
			// convert signed byte to unsigned integer
			nextvalue = getUnsignedByteValue(nextByteValue);

			if (nextvalue == 0) // => offset value
			{ // Also, Nullen werden ueberlesen
				if (!diff.hasRemaining())
				{
					break;
				}
				offset += getOffsetToNextPosition(diff);
				continue;				
			} // else Byte merken

			// Offsets count only skipped bytes, because updatePosition has already moved past the
			// previous value byte.
			updatePosition += offset;
			if (updatePosition < 0 || updatePosition >= src.length)
			{
				break;
			}
			
			byte newValue = src[updatePosition];
			// Applying the -128 shift a second time gives back the original XOR byte.
			newValue ^= convertUnsignedToSignedByte(nextByteValue);
			src[updatePosition] = newValue;
			offset = 0; // reset offset
			
			// increase updatePosition; offset is set after storing unsigned byte value...
			updatePosition++;
		}
		return src;
	}



	/**
	 * Get the current buffer (no filling returned) 
	 * @return current Byte buffer 
	 */
	public byte[] getBuffer()
	{
		return _myByteBuffer;
	}
	
	/**
	 * Gets the differences to the given byte array and stores it as the current state
	 * @param newByteArray actual byte array to compare...
	 * @return the differences
	 */
	public ByteArrayOutputStream getDifferencesAndStore(byte[] newByteArray)
	{
		ByteArrayOutputStream diff = new ByteArrayOutputStream();
		calculateArrayDiff(_myByteBuffer, newByteArray, diff);
		// The given array itself becomes the new state, with no copy. If it is longer than the old
		// one, the returned diff stays empty.
		_myByteBuffer = newByteArray;
		return diff;
	}

	/**
	 * Gets the byte array differences
	 * @param newBytearray byte array to compare with current array
	 * @return ByteArrayOutputStream with formatted information 
	 * -  offset information with leading zero Byte
	 * -  value information without leading zero byte 
	 */
	public ByteArrayOutputStream getDifferences(byte[] newBytearray) 
	{
		ByteArrayOutputStream diff = new ByteArrayOutputStream();
		// do not update local byte array...
		return calculateArrayDiff(_myByteBuffer, newBytearray, diff);
	}

	/**
	 * Gets the differences to the given byte array without storing it
	 * @param newValue byte array to compare with current array
	 * @param diff stream the difference information is written to
	 * @return the differences
	 */
	public ByteArrayOutputStream getDifferences(byte[] newValue, ByteArrayOutputStream diff)
	{
		diff =  calculateArrayDiff(_myByteBuffer, newValue, diff);
		return diff;
	}
	
	/**
	 * Applies the differences to local byte array
	 * @param diff last update which should be applied...
	 * @return myByteBuffer current state of new byte[] array - calculated by current state and...
	 */
	public byte[] applyDifferences(byte[] diff)
	{
		// Changes the held array in place.
		updateBufferWithDifference(_myByteBuffer, ByteBuffer.wrap(diff));
		return _myByteBuffer;
	}

}
