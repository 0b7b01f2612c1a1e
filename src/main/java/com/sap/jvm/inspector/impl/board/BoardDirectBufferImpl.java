package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.BoardUpdateListener;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.util.misc.ByteConverter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * The purpose of this board control area based board is to get a local buffer 
 * the whole board content is continuously copied to it.
 * 
 * 
 */
public class BoardDirectBufferImpl extends BoardImpl {

    /**
     * The direct byte buffer where the whole board content can be read/written to. 
     */
    private final ByteBuffer directBufferContent;

    /**
     * Constructor. Builds the board and fill it with informationen from the direct byte buffer.
     * 
     * @param boardContentBuffer the buffer to read the whole board information
     * @param pid 
     */
    public BoardDirectBufferImpl(ByteBuffer boardContentBuffer, int pid) {
        // The buffer must be assigned before init, because getCurrentByteBuffer reads it.
        super(pid);
        directBufferContent = boardContentBuffer;
        init(getCurrentByteBuffer(), pid);
    }
    
    /**
     * Constructor. Builds the board and fill it with informationen from byte array
     * 
     * @param buffer
     */
    public BoardDirectBufferImpl(byte[] buffer) {
        // The pid is taken as the 32-bit value at byte offset 8 of the array.
        this(ByteBuffer.wrap(buffer), ByteConverter.readInt32(buffer,8));
    }

    /**
     * This method will copy the whole board information to a byte buffer of a heap.
     * Unfortunately it is not atomic, because we have no way to copy bulk amount of memory
     * atomically. Because of this (pseudo) atomic, it is checked, if we got a correct copy of the board.
     * 
     * @return If possible returns pseudo atomic copy. 
     */
    public synchronized ByteBuffer getCurrentByteBuffer() {
        // A board that is no longer alive yields null, and update then returns false.
        if (!isAlive()) {
            return null;
        }
        byte[] content = new byte[directBufferContent.capacity()];
        // The position is reset on every read because get advances it.
        directBufferContent.position(0);
        directBufferContent.get(content);
        // A heap buffer is returned unverified. Only a direct buffer, which can change while it is
        // copied, is checked and re-read.
        if (!directBufferContent.isDirect()) {
            return ByteBuffer.wrap(content);
        }
        // Up to 100 copies with about 1 ms between them. If none verifies, null is returned. An
        // interrupt does not stop the retries.
        int tries = 0;
        do {
            ByteBuffer candidate = ByteBuffer.wrap(content);
            if (verifyByteBuffer(candidate)) {
                return candidate;
            }
            ++tries;
            try {
                // sleep the minimal time period
                Thread.sleep(1);
            } catch (InterruptedException e) {
            // Ignore this one
            }
            directBufferContent.position(0);
            directBufferContent.get(content);
        }
        while (tries < 100);
        return null;
    }
    
    @Override
    public synchronized boolean update() throws MonitorBoardFormatException {
        ByteBuffer buffer = getCurrentByteBuffer();
        if (buffer == null) {
            return false;
        }
        try {
            // ready to crank up the board
            if( updateBoard(buffer, true)) {
                Iterator<BoardUpdateListener> iter = updateListener.iterator();
                while( iter.hasNext() ) {
                    iter.next().updateHasBeenProcessed(this);
                }
            }
            return true;
        }
        catch (MonitorBoardFormatException ex) {
            BoardTracing.trace.tr("MonitorBoardFormatException during update ", ex);
            throw ex;
        }
        catch (IOException ex) {
            BoardTracing.trace.tr("MonitorBoardFormatException during update ", ex);
            // Only the message of the IOException is carried over, not the exception itself.
            MonitorBoardFormatException mbfe = new MonitorBoardFormatException("Got IOException "+ex.getMessage());
            throw mbfe;
        }
    }
    
    /**
     * Checks whether the board belongs to the own process
     * @return if own process
     */
    public boolean belongsToOwnProcess() {
      // True only when the board's pid equals the current process id.
      return InspectorNatives.getOwnProcessId() == getPid();
    }
    
    /**
     * Equal when pid and starting timestamp match. hashCode is built from the same values.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BoardDirectBufferImpl) {
            BoardDirectBufferImpl other = (BoardDirectBufferImpl)obj;
            return this.getPid() == other.getPid() && this.getStartingTimeStamp() == other.getStartingTimeStamp();
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = getPid();
        result = prime * result + (int) (getStartingTimeStamp() ^ (getStartingTimeStamp() >>> 32));
        return result;
    }
}
