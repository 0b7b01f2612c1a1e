/*
 * Serializes a board's attributes and state into ByteBuffers and notifies listeners whenever the
 * state changes. The board state and last-update timestamp are kept in shared fields that the two
 * serializers write into their headers. getCurrentByteBuffer writes a full snapshot in which every
 * attribute is prefixed by its size. getDynamicPartsOfBoardAsByteArray writes only the raw bytes
 * of dynamic attributes, with an optional length prefix for dynamic char attributes.
 */
package com.sap.jvm.inspector.board;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public abstract class BoardControlAreaBasedCommonImpl implements BoardInternal {
	
	/**
	 * Readers tell the two buffer formats apart by this leading int.
	 */
	public final static int magicNumberOfFullContent    = java.lang.Integer.valueOf(0xABCDDCBA);
	public final static int magicNumberOfDynamicContent = java.lang.Integer.valueOf(0x1BCDDCB1);
	protected static final short version = 0;
	
	protected List<Attribute> attributes = new ArrayList<Attribute>(0);
	protected Set<BoardUpdateListener> myUpdateListener = new HashSet<BoardUpdateListener>();
	protected long timeStampLastUpdate = 0;
	protected BoardState boardState;

	/**
	 * Listeners run in HashSet order, so no listener can rely on running before another.
	 */
	protected void callUpdateListener() {
		for (BoardUpdateListener l : myUpdateListener )
			l.updateHasBeenProcessed(this);
	}

	@Override
	public void addBoardUpdateListener(BoardUpdateListener listener) {
		myUpdateListener.add(listener);	
	}
	
	@Override
	public void removeBoardUpdateListener(BoardUpdateListener listener) {
		myUpdateListener.remove(listener);
	}
	

	
	@Override
	public long getStartingTimeStamp() {
		return 0;
	}
	
	@Override
	public boolean isBoardBased() {
		return false;
	}

	@Override
	public boolean isAlive() {
		
		// Both alive variants count as alive, so a board whose content cannot be read is still
		// treated as a live process.
		return getState() == BoardState.TYPE_ALIVE || getState() == BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
	}
	@Override
	public BoardState getState() {
		return boardState;
	}

	@Override
	public synchronized void lostConnection() {
		setBoardState(BoardState.TYPE_CONNECTION_LOST);	
	}

	/**
	 * Sets the board state and notifies all registered update listeners.
	 * 
	 * @param bs
	 */
	public void setBoardState(BoardState bs) {
		boardState = bs;
		callUpdateListener();
	}
	
	@Override
	public long getTimeStamp() {
		return timeStampLastUpdate;
	}

	@Override
	public int getMajorVersion() {
		return 0;
	}

	@Override
	public int getMinorVersion() {
		return 9;
	}

	@Override
	public int getNumAttributes() {
		return attributes.size();
	}

	@Override
	public int getUpdateTime() {
		return 500;
	}

	@Override
	public ListIterator<Attribute> getAttributeIterator() {
		return attributes.listIterator();
	}
	
	/**
	 * Linear scan that returns the first attribute with an equal name, or null if none matches.
	 */
	@Override
	public Attribute get(String name) {
		for (Attribute attr : attributes) {
			if (attr.getName().equals(name))
				return attr;
		}
		return null;
	}

	@Override
	public void processOfBoardIsGone() {
		setBoardState(BoardState.TYPE_DEAD);
	}
	
	@Override
	public Iterator<BoardUpdateListener> getBoardListener() {
		return myUpdateListener.iterator();
	}
	

	@Override
	public ByteBuffer getCurrentByteBuffer() {
		// header: magic (4) + version (2) + pid (4) + timestamp (8) + state (4) + attribute count (4)
		int size = 26;
		// First pass only sizes the buffer, so every attribute must be an
		// AttributeByteArrayBasedImpl or the cast throws. Each one adds its array size plus a
		// 4-byte size prefix; for example, attributes of 10 and 6 bytes give 26 + 14 + 10 = 50.
		ListIterator<Attribute> iter = getAttributeIterator();
		while (iter.hasNext()) {
			size += ((AttributeByteArrayBasedImpl)iter.next()).getByteBufferArraySize() + 4;
		}

		ByteBuffer buffer = ByteBuffer.allocate(size);
		buffer.position(0);
		buffer.putInt(magicNumberOfFullContent);
		buffer.putShort(version);		
		buffer.putInt(getPid());
		buffer.putLong(timeStampLastUpdate);
		buffer.putInt(BoardState.getIndexFor(boardState));
		buffer.putInt(attributes.size());

		// Second pass writes each size before its bytes. The buffer is returned with its position
		// at the end, so a reader must flip it or use array().
		iter = getAttributeIterator();
		while (iter.hasNext()) {
			AttributeByteArrayBasedImpl attr = (AttributeByteArrayBasedImpl)iter.next();
			buffer.putInt(attr.getByteBufferArraySize());
			buffer.put(attr.getAsByteBuffer().array());
			
			size += attr.getByteBufferArraySize() + 4;
		}

		return buffer;
	}

	@Override
	public ByteBuffer getDynamicPartsOfBoardAsByteArray(boolean addSize4DynamicCharAttributes) {
		// Calculate the size of the ByteBuffer: header (magic, pid, timestamp, state) plus attribute data
		int size = 20;
		Iterator<Attribute> attrs = getAttributeIterator();
		while(attrs.hasNext()) {
			Attribute attribute = attrs.next();
			size += attribute.getCopyOfRawData().length;
			// With the flag set, a dynamic char attribute of 8 bytes takes 4 + 8 bytes.
			if (attribute.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC &&
				attribute.getDataType() == AttributeDataType.TYPE_CHAR &&
				addSize4DynamicCharAttributes)
				size += 4;
		}
		

		ByteBuffer buffer = ByteBuffer.allocate(size);
		buffer.position(0);
		
		buffer.putInt(magicNumberOfDynamicContent);		
		buffer.putInt(getPid());
		buffer.putLong(timeStampLastUpdate);
		buffer.putInt(BoardState.getIndexFor(boardState));

		attrs = getAttributeIterator();
		while(attrs.hasNext()) {
			Attribute attribute = attrs.next();

			// Static attributes are skipped, so only dynamic values follow the header.
			if (attribute.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) {
				if (attribute.getDataType() == AttributeDataType.TYPE_CHAR &&
					addSize4DynamicCharAttributes)
					buffer.putInt(attribute.getCopyOfRawData().length);
				
				buffer.put(attribute.getCopyOfRawData() );
			}
		}

		return buffer;
	}

	
}
