/*
 * Parses one attribute definition from a monitor board byte buffer and later refreshes its values
 * in place. The constructor reads a fixed 16-byte header at the given offset. It then follows two
 * relative offsets in that header to a length-prefixed name and a length-prefixed value area, and
 * builds one ValueImpl per element, or a single one for character data. BoardImpl creates these
 * objects while walking the board and calls update with a fresh copy of the content. update
 * re-reads the name to confirm the same attribute still sits at that offset before it refreshes
 * the existing ValueImpl objects. All reads use absolute indexes, so the buffer position does not
 * matter.
 */
package com.sap.jvm.impl.monitor.board;

import com.sap.jvm.monitor.board.Attribute;
import com.sap.jvm.monitor.board.AttributeDataType;
import com.sap.jvm.monitor.board.AttributeGroupType;
import com.sap.jvm.monitor.board.AttributeUnitType;
import com.sap.jvm.monitor.board.AttributeVariabilityType;
import com.sap.jvm.monitor.board.Board;
import com.sap.jvm.monitor.board.MonitorBoardFormatException;
import com.sap.jvm.monitor.board.Value;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public  class AttributeImpl implements Attribute {

	private final Board board;  // Used as lock for the synchronized() blocks
	/**
	 * Total byte size of this definition, taken from the header and required to be positive;
	 * BoardImpl adds it to the start offset to find the next definition.
	 */
	private final int length;
	private final AttributeGroupType groupType;
	private final AttributeDataType dataType;
	private final AttributeVariabilityType variabbilityType;
	private final AttributeUnitType unitType;	
	/**
	 * Both offsets are read as signed 16-bit values and are relative to parameter_start_position,
	 * not to the start of the buffer.
	 */
	private final int offsetToValue;
	private final int offsetToName;
	private final ValueImpl name;
	private final int parameter_start_position;
	/**
	 * Element count from the 4-byte prefix of the value area. update overwrites it, but
	 * objectValueList keeps the elements the constructor created.
	 */
	private int arrayLength;
	private List<Value> objectValueList;

	// Absolute read positions of the fields of the attribute definition header.
	private int readPositionOfEyecatcher;
	private int readPositionOfLength;
	private int readPositionOfGroupType;
	private int readPositionOfDataType;
	private int readPositionOfVariabilityType;
	private int readPositionOfUnitType;
	private int readPositionOfOffsetToValue;
	private int readPositionOfOffsetToName;


	/**
	 * Turns the fixed header layout into absolute positions for a definition that starts at
	 * startOffset; it must run before any header field is read. Example: startOffset 200 puts the
	 * name offset at 212 and the value offset at 214.
	 */
	private void calculateOffsets(int startOffset) {
		// 0 - 3: eye catcher
		readPositionOfEyecatcher		= startOffset;
		// 4 - 7: Length int el
		readPositionOfLength				= startOffset + 4;
		// 8: AttributeType
		readPositionOfGroupType			= startOffset + 8;
		// 9: Datatype
		readPositionOfDataType 			= startOffset + 9;
		// 10: Variability Type
		readPositionOfVariabilityType	= startOffset + 10;
		// 11: Unit Type 
		readPositionOfUnitType  			= startOffset + 11;
		// 12 - 13: offset of name
		readPositionOfOffsetToName		= startOffset + 12;
		// 14 - 15: offset of first value 
		readPositionOfOffsetToValue		= startOffset + 14;
	}

	/**
	 * Checks that size bytes starting at position lie within the buffer's capacity. Comparing
	 * position with capacity - size avoids the int overflow that position + size could cause.
	 * Example: capacity 100, position 90, size 16 gives 90 > 84, so it throws; size 10 passes.
	 */
	private static void checkRange(ByteBuffer boardContentBuffer, int position, int size) throws MonitorBoardFormatException {
		if (position < 0 || size < 0 || position > boardContentBuffer.capacity() - size) {
			throw new MonitorBoardFormatException("Attribute data at position " + position + " with size " + size + " exceeds the board content");
		}
	}

	
	/**
	 * Locks this attribute and then the board, and reads the name and array length again at the
	 * offsets fixed by the constructor. A different name means the layout no longer matches, so it
	 * throws rather than reading values from the wrong place.
	 */
	protected synchronized void update(ByteBuffer boardContentBuffer) throws MonitorBoardFormatException {
		synchronized (board) {

			int eyecatcher = boardContentBuffer.getInt(parameter_start_position);
			if (BoardImpl.magicNumber != eyecatcher) {
				Tracer tracer = TracerFactory.getTracer(BoardImpl.class);			
				MonitorBoardFormatException ex = new MonitorBoardFormatException("Found wrong eye catcher ("+eyecatcher+") during update of attribute "+ name.getAsString());
				tracer.error(ex.getMessage(), ex);
			}

			int name_length = boardContentBuffer.getInt(parameter_start_position+offsetToName);
			checkRange(boardContentBuffer, parameter_start_position+offsetToName+4, name_length);
			ValueImpl name = new ValueImpl(board, this, boardContentBuffer, parameter_start_position+offsetToName+4, name_length, AttributeDataType.TYPE_CHAR);
			
			// Check the name if it matches the requested one. If not, trace an error and throw the exception.
			if (!this.name.getAsString().equals(name.getAsString())) {
				Tracer tracer = TracerFactory.getTracer(AttributeImpl.class);
				MonitorBoardFormatException ex = new MonitorBoardFormatException("Update board: Expected attribute "+this.name.getAsString()+" but got "+name.getAsString()+".");
				tracer.error(ex.getMessage(), ex);
				throw ex;
			}


			// The new length is stored only after its range check passes, so a rejected buffer
			// leaves the previous arrayLength in place.
			int newArrayLength = boardContentBuffer.getInt(parameter_start_position+offsetToValue);
			checkRange(boardContentBuffer, parameter_start_position+offsetToValue+4, newArrayLength);
			arrayLength = newArrayLength;
			// The loop refreshes only elements that the constructor created. If the length grew,
			// the extra elements are not read. Character data always refreshes just the first
			// value, and element 0 is refreshed even when the new length is 0.
			int readArrayElement       = 0;
			
			// Iterate over each element 
			do {
				((ValueImpl)objectValueList.get(readArrayElement)).update(boardContentBuffer);
				readArrayElement++;
			} while ((dataType != AttributeDataType.TYPE_CHAR) && (arrayLength > readArrayElement) && (readArrayElement < objectValueList.size()));
		}

	}
	
	public AttributeImpl(Board boardAttributeBelongsTo, ByteBuffer boardContentBuffer, int offset) throws MonitorBoardFormatException {
		
		board = boardAttributeBelongsTo;
		parameter_start_position = offset;
		
		calculateOffsets(parameter_start_position);
		// The header occupies bytes 0 to 15 of the definition, so 16 bytes must be in range before
		// any header read.
		checkRange(boardContentBuffer, parameter_start_position, 16);

		// 0 - 3: eye catcher
		int eyecatcher = boardContentBuffer.getInt(readPositionOfEyecatcher);
		// A wrong eye catcher is only traced here and parsing continues; the length and range
		// checks below are what stop on bad data.
		if (BoardImpl.magicNumber != eyecatcher) {
			Tracer tracer = TracerFactory.getTracer(BoardImpl.class);			
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Found wrong eye catcher ("+eyecatcher+") in a attribute definition");
			tracer.error(ex.getMessage(), ex);
		}
	
		// 4 - 7: Length int el
		length  = boardContentBuffer.getInt(readPositionOfLength);
		// BoardImpl steps to the next definition by this length, so the value must be positive.
		if (length <= 0) {
			throw new MonitorBoardFormatException("Found invalid length (" + length + ") in a attribute definition");
		}
	
		// 8: AttributeType
		groupType = AttributeGroupType.getGroupType(boardContentBuffer.get(readPositionOfGroupType));		

		// 9: Datatype
		dataType = AttributeDataType.getDataType(boardContentBuffer.get(readPositionOfDataType));

		// 10: Variability Type
		variabbilityType = AttributeVariabilityType.getVariabilityType(boardContentBuffer.get(readPositionOfVariabilityType));

		// 11: Unit Type 
		unitType = AttributeUnitType.getUnitType(boardContentBuffer.get(readPositionOfUnitType));

		// 12 - 13: offset of name
		offsetToName = boardContentBuffer.getShort(readPositionOfOffsetToName);

		// 14 - 15: offset of first value 
		offsetToValue = boardContentBuffer.getShort(readPositionOfOffsetToValue);

		
		// Read the name
		checkRange(boardContentBuffer, parameter_start_position+offsetToName, 4);
		// The name is stored as a 4-byte length followed by that many bytes.
		int nameLength = boardContentBuffer.getInt(parameter_start_position+offsetToName);
		checkRange(boardContentBuffer, parameter_start_position+offsetToName+4, nameLength);
		name = new ValueImpl(board,this, boardContentBuffer, parameter_start_position+offsetToName+4, nameLength, AttributeDataType.TYPE_CHAR);		

		
		// Read the value

		checkRange(boardContentBuffer, parameter_start_position+offsetToValue, 4);
		arrayLength = boardContentBuffer.getInt(parameter_start_position+offsetToValue);
		int firstValuePos = parameter_start_position+offsetToValue+4;
		checkRange(boardContentBuffer, firstValuePos, arrayLength);
		objectValueList = new ArrayList<Value>(arrayLength+1);
		int readArrayElement    = 0;

		// Iterate over each element 
		do {
			// The do-while always creates at least one value, so getValue's get(0) finds an
			// element even when arrayLength is 0. For TYPE_CHAR it stops after one value. For
			// other types each value starts where the previous one ended, so arrayLength 3 creates
			// three consecutive values.
			ValueImpl newValue = new ValueImpl(board, this, boardContentBuffer, firstValuePos, arrayLength, dataType);
			objectValueList.add(newValue);
			firstValuePos += newValue.getSize();
			readArrayElement++;
		} while ((dataType != AttributeDataType.TYPE_CHAR) && (arrayLength > readArrayElement));
	}
	
	
	public synchronized int getLengthInBytes() {
		return length;
	}
	
	public synchronized String getName() throws MonitorBoardFormatException {
		return name.getAsString();
	}
	
	public synchronized AttributeUnitType getUnitType() {
		return unitType;
	}
	
	public synchronized AttributeDataType getDataType() {
		return dataType;
	}

	public synchronized AttributeVariabilityType getVariabilityType() {
		return variabbilityType;
	}
	
	public synchronized AttributeGroupType getGroupType() {
		return groupType;
	}

	public synchronized int getArraySize() {
		return arrayLength;
	}
	
	public synchronized boolean isAnArray() {
		// A character attribute is held as a single value, so it is never reported as an array,
		// whatever its length.
		return (getArraySize() > 1) && dataType != AttributeDataType.TYPE_CHAR;
	}
	
	public synchronized ListIterator<Value> getValueIterator() {
		// The iterator runs over the internal list; its elements are the objects that update
		// refreshes in place.
		return objectValueList.listIterator();
	}
	
	
	/**
	 * Takes the board lock just as update does, so the first value is not fetched while an update
	 * holds the board.
	 */
	public synchronized Value getValue() throws MonitorBoardFormatException {
		synchronized(board) {
			return objectValueList.get(0);
		}
	}

}
