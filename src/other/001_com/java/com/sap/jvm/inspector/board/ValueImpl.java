/*
 * Copies one raw monitoring value out of a board's byte buffer. The constructor checks the start
 * offset and sizes the value with getRawDataBuffersize. It then copies those bytes into a private
 * array and passes them, with the type and timestamp, to init in ValueHelperImpl.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.tracing.Trace;

import java.nio.ByteBuffer;

/** 
 * Class encapsulates a monitoring value without child values. The difference value of this and other monitoring value types
 * is either the monitoring value has a parent or not. 
 */
public class ValueImpl extends ValueHelperImpl {

	private final int                startPosition;
	private       int                size;
	private final AttributeDataType dataType;

	protected ValueImpl(final long timeStamp, final AttributeImpl parentAttribute, final ByteBuffer boardContent, final int startPosition, final int arraySize, final AttributeDataType dt) throws MonitorBoardFormatException {

		super();
		this.startPosition = startPosition;
		if (this.startPosition > boardContent.capacity()) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("this.startPosition > boardContent.capacity()");
			Trace.get(ValueImpl.class).error(ex, ex.getMessage());
			throw ex;
		}

		this.dataType = dt;
		// For TYPE_CHAR, an arraySize of 5 yields 4 elements times the char size. Any other type
		// yields one element's size, whatever arraySize is.
		this.size = getRawDataBuffersize(dt, arraySize);
		if (this.size > boardContent.capacity()) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("this.size > boardContent.capacity()");
			Trace.get(ValueImpl.class).error(ex, ex.getMessage());
			throw ex;
		}
		final byte[] valueBuffer = new byte[this.size];
		// Moves the shared buffer's position to the value's offset, and the bulk get then advances
		// it by size, so the caller's buffer position changes.
		boardContent.position(this.startPosition);
		boardContent.get(valueBuffer, 0, this.size);

		init(valueBuffer, dataType, timeStamp);

		final boolean arrayLengthOfPrimitivDoesNotFit = (dataType != AttributeDataType.TYPE_CHAR) & (this.size > dataType.getSizeInBytes());
		if (arrayLengthOfPrimitivDoesNotFit) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Got a byte array of size (" + arraySize + ")" + " for type " + dataType.getId());
			Trace.get(ValueImpl.class).error(ex, ex.getMessage());
			throw ex;
		}

	}

	/**
	 * A char arraySize of 0 or 1 falls back to a single element, so a char value always covers at
	 * least one element.
	 */
	static int getRawDataBuffersize(final AttributeDataType dt, final int arraySize) {
		int size = 0;
		if (dt == AttributeDataType.TYPE_CHAR) {
			final int _arraySize = 1;
			int _elementCount = _arraySize;
			if (arraySize > 1) {
				_elementCount = arraySize - 1; // array size contains the character value and the trailing '\0'
			}
			size = _elementCount * dt.getSizeInBytes();
		}
		else {
			size = dt.getSizeInBytes();
		}
		return size;
	}

	protected int getSize() {
		return size;
	}

}
