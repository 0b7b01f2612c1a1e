/*
 * Holds a board's attributes, state, last-update time stamp and update listeners, and turns them
 * into ByteBuffers. Every state change goes through setBoardState, which notifies each registered
 * listener on the calling thread; lostConnection and processOfBoardIsGone are shortcuts to it.
 * getCurrentByteBuffer writes a full image: a header, then each attribute's bytes with a length
 * prefix. getDynamicPartsOfBoardAsByteArray writes a shorter header followed only by the raw data
 * of dynamic attributes. Nothing here adds attributes, and the list starts empty.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.BoardState;
import com.sap.jvm.inspector.board.BoardUpdateListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public abstract class BoardControlAreaBasedCommonImpl implements
        BoardInternal {
	
	
    /**
     * This magic number is used to identify the content is a so-called "full
     * content" update.
     */
    public static final int magicNumberOfFullContent = new Integer(0xABCDDCBA);

    /**
     * This magic number is used to identify the content as a so-called "dynamic
     * content" update.
     */
    public static final int magicNumberOfDynamicContent = new Integer(0x1BCDDCB1);
    
    /**
     * Written as a two-byte short right after the magic number in the full-content buffer; the
     * dynamic buffer carries no version.
     */
    protected static final short version = 0;
    
    /**
     * All the attributes this board contains
     */
    protected List<Attribute> attributes = new ArrayList<Attribute>(0);
    
    /**
     * To react on updates there is this updateListener.
     */
    protected Set <BoardUpdateListener>myUpdateListener = new HashSet<BoardUpdateListener>();

    /**
     * time stamp of the last update.
     */
    protected long timeStampLastUpdate = 0;
    
    /**
     * state of the board (dead, weird, alive ....)
     */
    protected BoardState boardState;
    
    /**
     * Calls each listener synchronously on the calling thread in no defined order. A listener
     * added or removed from inside a callback makes the HashSet iterator throw
     * ConcurrentModificationException.
     */
    protected void callUpdateListener(){
    	Iterator<BoardUpdateListener> iter = this.myUpdateListener.iterator();
        while (iter.hasNext()){
        	iter.next().updateHasBeenProcessed(this);
        }
    }

    /**
     * Registering the same listener twice keeps one entry, since the set ignores duplicates.
     */
    public void addBoardUpdateListener(BoardUpdateListener listener) {
   		this.myUpdateListener.add(listener);
    }
    
    public void removeBoardUpdateListener(BoardUpdateListener listener){
		this.myUpdateListener.remove(listener);
    }
    
    public long getStartingTimeStamp (){
    	return 0;
    }
    
    public boolean isBoardBased (){
    	return false;
    }
    
    
    public boolean isAlive(){
    	// Both the normal alive state and the alive-but-unreadable state count as alive. Any other
    	// state gives false, including the null state before the first setBoardState.
    	return this.getState() == BoardState.TYPE_ALIVE || this.getState()==BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
    }
      
    public BoardState getState() {
        return boardState;
    }

    public synchronized void lostConnection(){
        this.setBoardState(BoardState.TYPE_CONNECTION_LOST);
    }

    /**
     * Listeners are notified on every call, even when the new state equals the old one.
     */
    public void setBoardState (BoardState bs){
    	boardState = bs;
    	this.callUpdateListener();
    }

	/**
	 * @see com.sap.jvm.inspector.impl.board.BoardInternal#getTimeStamp()
	 */
	public long getTimeStamp() {
		return this.timeStampLastUpdate;
	}
	
	/**
	 * Returns 0
	 * @see Board#getMajorVersion()
	 * @return 0
	 */
	public int getMajorVersion(){
		return 0;
	}
	
	/**
	 * Returns 9
	 * @see Board#getMinorVersion()
	 * @return 9
	 */
	public int getMinorVersion(){
		return 9;
	}

    public int getNumAttributes() {
        return attributes.size();
    }

    public int getUpdateTime() {
        return 500;
    }

    /**
     * @see com.sap.jvm.inspector.board.Board#getAttributeIterator()
     */
    public ListIterator<Attribute> getAttributeIterator() {
        return attributes.listIterator();
    }

    /**
     * @see Board#get(String)
     */
    public Attribute get(String name) {
        // Linear scan that returns the first attribute whose name equals the argument, or null
        // when none matches or the list is empty.
        ListIterator<Attribute> iter = getAttributeIterator();
        while (iter.hasNext())
        {
            Attribute attr = iter.next();
            if (attr.getName().equals(name)){
                return attr;
            }
        }
        return null;
    }
	
	   public void processOfBoardIsGone() {
	        this.setBoardState(BoardState.TYPE_DEAD);
	    }
	
	public Iterator<BoardUpdateListener> getBoardListener(){
		return this.myUpdateListener.iterator();
	}
	
    public ByteBuffer getCurrentByteBuffer(){
        // 26 header bytes: magic 4, version 2, pid 4, time stamp 8, state index 4, attribute count
        // 4.
        int size = 26;            // s. full size of a board
                
        ListIterator<Attribute> iter = this.getAttributeIterator();
        while (iter.hasNext()){
        	// Every attribute must be an AttributeByteArrayBasedImpl, or this cast throws
        	// ClassCastException.
        	AttributeByteArrayBasedImpl attr = (AttributeByteArrayBasedImpl)iter.next();
        	// Example: two attributes of 10 and 6 bytes give 26 + 14 + 10 = 50 bytes.
        	size += attr.getByteBufferArraySize()+4; // plus 4 because of size of buffer
        }
        ByteBuffer buffer = ByteBuffer.allocate(size);
        buffer.position(0);
        buffer.putInt(BoardControlAreaBasedImpl.magicNumberOfFullContent);
        buffer.putShort(version);
        buffer.putInt(this.getPid());
    	buffer.putLong(this.timeStampLastUpdate);
    	buffer.putInt(BoardState.getIndexFor(boardState));
    	buffer.putInt(this.attributes.size());
    	iter = this.getAttributeIterator();

        while (iter.hasNext()){
        	AttributeByteArrayBasedImpl attr = (AttributeByteArrayBasedImpl)iter.next();
        	buffer.putInt(attr.getByteBufferArraySize());
            // The whole backing array is written, so it must be exactly getByteBufferArraySize()
            // bytes for the prefix and the allocated size to match.
            buffer.put(attr.getAsByteBuffer().array());
            size += attr.getByteBufferArraySize()+4;
        }
    	 
    	// Returned with its position after the written data, so callers must flip or rewind before
    	// reading.
    	return buffer; 
    }

    // Return a ByteBuffer with all the dynamic parts of that byte array.
	public ByteBuffer getDynamicPartsOfBoardAsByteArray (boolean addSize4DynamicCharAttributes){
		 int size = 20;            // magic 4, pid 4, time stamp 8, state 4
		  
		 Iterator<Attribute> attrs = this.getAttributeIterator();
		 while (attrs.hasNext() )
		 {
			 Attribute sized = attrs.next();
			 // The size counts raw data of every attribute, static or dynamic, so any bytes past
			 // what the loop below writes stay zero.
			 size += sized.getCopyOfRawData().length;
			 if (sized.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC
					 && sized.getDataType() == AttributeDataType.TYPE_CHAR && addSize4DynamicCharAttributes){
				 size += 4;
			 }
		 }
		  
		 ByteBuffer buffer = ByteBuffer.allocate(size);
		 
		 buffer.position(0);
		 buffer.putInt(BoardControlAreaBasedImpl.magicNumberOfDynamicContent);
		 buffer.putInt(this.getPid());
		 
		 buffer.putLong(this.timeStampLastUpdate);
		 buffer.putInt(BoardState.getIndexFor(boardState));
		 attrs = this.getAttributeIterator();
		 while (attrs.hasNext() )
		 {
			 Attribute attribute = attrs.next();
			 // Only dynamic attributes are written, in list order; a length prefix appears only
			 // for char ones and only when the flag is set.
			 if ( attribute.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC){
				 
				 if (attribute.getDataType() == AttributeDataType.TYPE_CHAR && addSize4DynamicCharAttributes){
					 // If that attribute is char then it is possible that the size has been changed
					 buffer.putInt(attribute.getCopyOfRawData().length);
				 }
				 buffer.put (attribute.getCopyOfRawData());
			 }
				
		 }
		 return buffer;
	 }
}
