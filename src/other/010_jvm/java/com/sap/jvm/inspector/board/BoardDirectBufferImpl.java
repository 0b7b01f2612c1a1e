/*
 * Reads a board from a ByteBuffer by copying its whole content and checking the copy with
 * verifyByteBuffer before it is parsed. Because a direct buffer can change while it is being
 * copied, copies of a direct buffer are retried until one verifies. Construction copies and parses
 * once through init. update copies again, hands the copy to updateBoard and notifies listeners
 * only when that succeeds.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.util.misc.ByteConverter;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class BoardDirectBufferImpl extends BoardImpl {

	/**
	 * Its position is reset and advanced by every copy, always under this object's lock.
	 */
	private final ByteBuffer directBufferContent;
	
	
	public BoardDirectBufferImpl(ByteBuffer boardContentBuffer, int pid) {
		super(pid);
		directBufferContent = boardContentBuffer;
		// Receives null here when the process is gone or no verified copy could be made.
		init(getCurrentByteBuffer(), pid);
	}

	/**
	 * Takes the pid from the 4 bytes at offset 8 of the raw array.
	 */
	public BoardDirectBufferImpl(byte[] buffer) {
		this(ByteBuffer.wrap(buffer), ByteConverter.readInt32(buffer,8 ));
	}

	/**
	 *  returns a verified copy of the buffer content, or null if the process is gone
	 *  or no consistent copy could be read
	 */
	synchronized public ByteBuffer getCurrentByteBuffer() {
		if (isAlive()) {
			byte [] content = new byte[directBufferContent.capacity()];
			directBufferContent.position(0);
			try {
				directBufferContent.get(content);
			} catch (BufferUnderflowException ex) {
				trace.debug(ex, "BufferUnderflowException while reading direct buffer values...");
				return null;
			}
			
			// A heap buffer is verified once and gives null on failure. A direct buffer is
			// verified up to 100 times, re-copied about 1 ms apart, so one that never verifies
			// costs roughly 100 ms before null is returned. Interrupts during the sleep are
			// ignored.
			if (!directBufferContent.isDirect()) {
				ByteBuffer candidate =  ByteBuffer.wrap(content); 
				if (verifyByteBuffer(candidate)) {
					return candidate;
				} else {
					return null;
				}
			} else {
				
				int tries = 0;
				do {
					ByteBuffer candidate =  ByteBuffer.wrap(content); 
					if (verifyByteBuffer(candidate)) {
						return candidate;
					} 
					tries++;
					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {						}
					directBufferContent.position(0);
					directBufferContent.get(content);
				} while (tries < 100);
				return null;
			}
		}
		return null;
	}
	
	
	/**
	 * Returns false without notifying when no copy is available or updateBoard returns false. An
	 * IOException is rethrown as MonitorBoardFormatException carrying its message.
	 */
	synchronized public boolean update() throws MonitorBoardFormatException {
		ByteBuffer buffer = getCurrentByteBuffer();
		if (buffer != null) {
			try {
				if (! updateBoard(buffer, true)) {
					return false;
				}
				Iterator<BoardUpdateListener> iter = updateListener.iterator(); 
				while (iter.hasNext()) {
					iter.next().updateHasBeenProcessed(this);
				}
				return true;
			} catch (MonitorBoardFormatException ex) {
				trace.debug(ex, "MonitorBoardFormatException during update");
				throw ex;
			} catch (IOException ex) {
				trace.debug(ex, "IOException during update ");
				throw new MonitorBoardFormatException("Got IOException " + ex.getMessage());
			}
		} else {
			return false;
		}
	}
	
	
	/**
	 * Compares against the pid of the process running the inspector.
	 */
	@Override
	public boolean belongsToOwnProcess() {
		return InspectorInfo.getOwnProcessId() == getPid();
	}

	/**
	 * Identity is pid plus starting timestamp, matching hashCode.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BoardDirectBufferImpl) {
			BoardDirectBufferImpl other = (BoardDirectBufferImpl) obj;
			return (getPid() ==  other.getPid() && getStartingTimeStamp() == other.getStartingTimeStamp()) ;
		}
		return false;
	}


	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 31 * getPid() + (int) (getStartingTimeStamp() ^ (getStartingTimeStamp() >>> 32));
		return result;
	}
}
