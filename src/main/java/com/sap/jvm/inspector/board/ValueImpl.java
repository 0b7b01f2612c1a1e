package com.sap.jvm.inspector.board;

import java.nio.ByteBuffer;

/** The ValueImpl class represents a value in the JVM Monitor board. Every
 *  ValueImpl provides the methods for accessing the raw data in the board.
 */
public class ValueImpl extends ValueHelperImpl{
    
    /**
     * Offset of this value inside the board content.
     */
    private final int startPosition;
    
    private int size;
    
    /**
     * Kept here as well, since the field in ValueHelperImpl is private.
     */
    private final AttributeDataType dataType;
    
    /** Creates a new instance of ValueImpl
     *  @param boardContent the board content from which to retrieve the value
     *  @param startPosition holds start offset of the attribute
     */
    protected ValueImpl(final long timeStamp, final AttributeImpl parentAttribute, final ByteBuffer boardContent, final int startPosition,
            final int arraySize, AttributeDataType dt) throws MonitorBoardFormatException {
        this.startPosition = startPosition;
        // An offset past the end of the buffer is traced and rejected before anything is read.
        if (this.startPosition > boardContent.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException(
                    "this.startPosition > boardContent.capacity()");
            BoardTracing.trace.error(ex, ex.getMessage());
            throw ex;
        }
        dataType = dt;
        size = getRawDataBuffersize(dt, arraySize);
        if (size > boardContent.capacity()) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException(
                    "this.size > boardContent.capacity()");
            BoardTracing.trace.error(ex, ex.getMessage());
            throw ex;
        }
        byte[] valueBuffer = new byte[size];
        // Moves the position of the shared board buffer, so callers must not rely on its position
        // afterwards.
        boardContent.position(this.startPosition);
        // Throws BufferUnderflowException if fewer than size bytes remain after startPosition.
        boardContent.get(valueBuffer, 0, size);
        init(valueBuffer, dataType, timeStamp);
        if ((dataType != AttributeDataType.TYPE_CHAR) & (size > dataType.getSizeInBytes())) {
            MonitorBoardFormatException ex= new MonitorBoardFormatException(
                    "Got a byte array of size (" + arraySize
                    + ") for type " + dataType.getId());
            BoardTracing.trace.error(ex, ex.getMessage());
            throw ex;
        }     

    }
    
    /**
     * For TYPE_CHAR the element count is one less than arraySize, with a minimum of one. If a char
     * is one byte, arraySize 5 gives 4 bytes, and arraySize 0 or 1 gives 1. Other types always use
     * their fixed size.
     */
    static int getRawDataBuffersize(final AttributeDataType dt, final int arraySize) {
        int size = 0;
        if (dt == AttributeDataType.TYPE_CHAR) {
            int _elementCount = 1;
            if (arraySize > 1) {
                _elementCount = arraySize - 1;
            }
            size = _elementCount * dt.getSizeInBytes();
        } else {
            size = dt.getSizeInBytes();
        }
        return size;
    }
    
    /**Get the size of the raw data for the value.
     * 
     * @return the size of the raw data 
     */
    protected int getSize() {
        return size;
    }
}
