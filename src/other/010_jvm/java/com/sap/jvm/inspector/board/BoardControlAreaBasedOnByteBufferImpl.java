/*
 * Builds a board from a byte snapshot carried by a RemoteBoardInfo, not from live memory or a
 * file. init parses a full-content block and replaces the attribute list. update(byte[], boolean)
 * later applies a dynamic-content block to the dynamic attributes, in the order they were defined.
 * Both run under the object's lock and notify update listeners when they finish. The no-argument
 * update does nothing, so new data only arrives through these two calls.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfo;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfoEx;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

public class BoardControlAreaBasedOnByteBufferImpl extends BoardControlAreaBasedCommonImpl implements BoardEx {

	
	/**
	 * Read from the full content; update(byte[], boolean) rejects any dynamic block whose pid
	 * differs.
	 */
	private int pid;
	/**
	 * Offset just past the last attribute definition parsed by init, reported by getSize.
	 */
	private int sizeOfByteBuffer;
	/**
	 * Fixed at construction; TYPE_UNKNOWN when the info object is not a RemoteBoardInfoEx.
	 */
	private final Connectability  canBeAttached;
	
	public BoardControlAreaBasedOnByteBufferImpl(RemoteBoardInfo boardInfoRar) throws MonitorBoardFormatException {
		if (boardInfoRar instanceof RemoteBoardInfoEx) {
			canBeAttached = ((RemoteBoardInfoEx)boardInfoRar).connectabilityState;
		} else {
			canBeAttached = Connectability.TYPE_UNKNOWN;
		}
		init(boardInfoRar);
	}
	
	
	/**
	 * Reads these fields in order, in ByteBuffer's default big-endian order: int magic, short
	 * version (only 0 or below is accepted), int pid, long timestamp, int state, int attribute
	 * count, then for each attribute an int length followed by that many bytes. Any failed check
	 * is logged and thrown as MonitorBoardFormatException. Fields read before the failure keep
	 * their new values, and the attribute list has already been cleared.
	 */
	synchronized public  void init(RemoteBoardInfo boardInfoRar)  throws MonitorBoardFormatException {
		attributes.clear();
		ByteBuffer buffer = ByteBuffer.wrap(boardInfoRar.boardContentBuffer);
		buffer.position(0);
		int magicNumberOfByteBuffer = buffer.getInt();
		if (magicNumberOfByteBuffer != magicNumberOfFullContent) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Magic number " + magicNumberOfByteBuffer + " is not accepted by BoardControlAreaBasedOnByteBufferImpl( " + magicNumberOfFullContent + ")");
			trace.error(ex, ex.getMessage());
			throw ex;
		}
		int versionOfByteBuffer = buffer.getShort();
		if ( versionOfByteBuffer > 0) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Version " + versionOfByteBuffer+ " is not accepted by BoardControlAreaBasedOnByteBufferImpl( " + 0 + ")");
			trace.error(ex, ex.getMessage());
			throw ex;
		}
		pid = buffer.getInt();
		timeStampLastUpdate = buffer.getLong();
		boardState = BoardState.getGroupType(buffer.getInt());
		int countOfAttributes = buffer.getInt(); 
		// Each attribute needs at least its 4-byte length prefix, so a count above remaining/4
		// cannot fit; with 40 bytes left, at most 10 pass. This check also bounds the capacity
		// allocated next.
		if (countOfAttributes < 0 || countOfAttributes > buffer.remaining() / 4) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Count of attributes " + countOfAttributes + " is not accepted by BoardControlAreaBasedOnByteBufferImpl (remaining " + buffer.remaining() + ")");
			trace.error(ex, ex.getMessage());
			throw ex;
		}
		
		attributes = new ArrayList<Attribute>(countOfAttributes);
		for (int i=0; i < countOfAttributes; i++) {
			int sizeOfAttributeDefinition = buffer.getInt();
			// Rejects a negative or oversized length before the array is allocated.
			checkSize(sizeOfAttributeDefinition, buffer);
			byte[] temp = new byte[sizeOfAttributeDefinition];
			buffer.get(temp);
			attributes.add(new AttributeByteArrayBasedImpl(ByteBuffer.wrap(temp)));
		}
		// Trailing bytes after the last definition are not counted in the size.
		sizeOfByteBuffer = buffer.position();
		callUpdateListener();
	}
	
	
	
	/**
	 * A snapshot is only refreshed by pushing bytes to update(byte[], boolean).
	 */
	@Override
	public  boolean update() throws MonitorBoardFormatException {
		return false;
	}


	

	@Override
	public int getSize() {
		return sizeOfByteBuffer;
	}


	@Override
	public Connectability getAttachStatus() {
		return canBeAttached;
	}


	/**
	 * Reads these fields in order: int magic, int pid (must equal the pid read by init), long
	 * timestamp, int state, then the values of the dynamic attributes in definition order. Each
	 * value takes as many bytes as the attribute's current raw data. When
	 * writeSize4dynamicCharAttributes is set, char values instead carry an int length prefix, so
	 * their length can change; a two-byte char value is read as the int 2 followed by 2 bytes.
	 * Sender and receiver must agree on the flag, or every later read is shifted.
	 */
	synchronized public boolean update(byte[] dynamicContent, boolean writeSize4dynamicCharAttributes) throws MonitorBoardFormatException {
		ByteBuffer buffer = ByteBuffer.wrap(dynamicContent);
		int magicNumberOfContent = buffer.getInt(); 
		if (magicNumberOfContent != magicNumberOfDynamicContent) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Magic number " + magicNumberOfContent + " is not accepted by BoardControlAreaBasedOnByteBufferImpl (update)( " + magicNumberOfDynamicContent + ")");
			trace.error(ex, ex.getMessage());
			throw ex;
		}
		int pid = buffer.getInt();
		if (pid != this.pid) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Pid " + pid + " doesn't match to the boards pid " + this.pid + "(BoardControlAreaBasedCommonImpl)");
			trace.error(ex, ex.getMessage());
			throw ex;
		}
		timeStampLastUpdate = buffer.getLong();
		boardState = BoardState.getGroupType(buffer.getInt());
		
		/* update the dynamic content of all variable attributes */
		Iterator<Attribute> attrs = getAttributeIterator(); 
		attrs = getAttributeIterator();
		while (attrs.hasNext()) {
			// The cast relies on init having filled the list only with
			// AttributeByteArrayBasedImpl.
			AttributeByteArrayBasedImpl attribute = (AttributeByteArrayBasedImpl)attrs.next();
			if (attribute.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC){
				byte[] temp = attribute.getCopyOfRawData();
				if (writeSize4dynamicCharAttributes && attribute.getDataType()== AttributeDataType.TYPE_CHAR) {
					int sizeOfDatas = temp.length;
					sizeOfDatas = buffer.getInt();
					checkSize(sizeOfDatas, buffer);
					temp = new byte[sizeOfDatas];
				}
	    		// Fills temp completely; a block too short for it throws BufferUnderflowException,
	    		// and attributes already updated keep their new values.
	    		buffer.get(temp);
    			attribute.update(temp);
	    	}
		}
		
		callUpdateListener();
		return true;
	}
	
	
	/**
	 * Accepts sizes from 0 up to the number of bytes still unread.
	 */
	private void checkSize(int size, ByteBuffer buffer) throws MonitorBoardFormatException {
		if (size < 0 || size > buffer.remaining()) {
			MonitorBoardFormatException ex = new MonitorBoardFormatException("Size " + size + " is not accepted by BoardControlAreaBasedOnByteBufferImpl (remaining " + buffer.remaining() + ")");
			trace.error(ex, ex.getMessage());
			throw ex;
		}
	}
	
	/**
	 * A snapshot is never reported as the inspector's own process.
	 */
	@Override
	public boolean belongsToOwnProcess() {
		return false;
	}


	@Override
	public int getPid() {
		return pid;
	}

	/**
	 * Identity is pid plus starting timestamp. Two snapshots of the same process run compare equal
	 * even when their content differs, and a later process that reuses the pid does not.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BoardControlAreaBasedOnByteBufferImpl) {
			BoardControlAreaBasedOnByteBufferImpl other = (BoardControlAreaBasedOnByteBufferImpl) obj;
			return (getPid() ==  other.getPid() && getStartingTimeStamp() == other.getStartingTimeStamp()) ;
		}
		return false;
	}


	/**
	 * Consistent with equals: 31 times the pid, plus the starting timestamp folded to 32 bits by
	 * XOR-ing its high and low halves.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 31 * getPid() + (int) (getStartingTimeStamp() ^ (getStartingTimeStamp() >>> 32));
		return result;
	}


}
