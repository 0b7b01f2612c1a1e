package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardState;
import com.sap.jvm.inspector.board.BoardUpdateListener;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

/**
 * Abstract Board Implementation just provides common functionality which can be used for updating data from a ByteBuffer and from a buffer file which has been read from a file channel or a stream 
 *	-> common values are magic numbers etc. which are used in both mechanisms... 
 */
public abstract class BoardControlAreaBasedCommonImpl implements Board {
	/**
	 * Boxed and unboxed back to int. 0xABCDDCBA exceeds Integer.MAX_VALUE, so it is a negative
	 * int.
	 */
	protected final static int magicNumberOfFullContent = new Integer(0xABCDDCBA);

	protected final static int magicNumberOfDynamicContent = new Integer(0x1BCDDCB1);

	protected static final short version = 0;
	
	protected List<Attribute> attributes = new ArrayList<Attribute>(0);

	/**
	 * A set, so adding the same listener twice registers it once. Notification order is not
	 * defined.
	 */
	protected Set<BoardUpdateListener> myUpdateListener = new HashSet<BoardUpdateListener>();

	protected long timeStampLastUpdate;

	protected BoardState boardState;

	protected void callUpdateListener()
	{
		// Listeners run on the calling thread. Adding or removing a listener inside
		// updateHasBeenProcessed makes this iterator throw ConcurrentModificationException.
		Iterator<BoardUpdateListener> iter = myUpdateListener.iterator();
		while (iter.hasNext())
		{
			iter.next().updateHasBeenProcessed(this);
		}
	}
	
	/**
	 * adds UpdateListener to the board to be notified if updates are received
	 * @param listener the Listener to add
	 */
	public void addBoardUpdateListener(BoardUpdateListener listener)
	{
		myUpdateListener.add(listener);
	}
	
	
	/**
	 * removes a registered BoardUpdateListener 
	 * @param listener the listener to remove.
	 */
	public void removeBoardUpdateListener(BoardUpdateListener listener)
	{
		myUpdateListener.remove(listener);
	}
	
	
	/**
	 * The returned timeStamp is used as a starting timeStamp for a
	 * start message.
	 * 
	 * Currently always 0 is returned.
	 * 
	 * @return the starting time stamp.
	 */
	public long getStartingTimeStamp() {
		return 0;
	}
	
	/**
	 * @return true, if this Board is based on real data from a monitor board.
	 */
	public boolean isBoardBased() {
		return false;
	}
	
	/**
	 * @return true, if the board is updated
	 */
	public boolean isAlive() {
		// Both alive states count, including the one where the board cannot be read.
		return getState() == BoardState.TYPE_ALIVE || getState() == BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
	}

	/**
	 * Returns the type of the board. 
	 * 
	 * @return the type of the board.
	 */
	public BoardState getState() {
		return boardState;
	}

	/**
	 * Connection was finally lost. Should be only called if the connection will be never reestablished
	 */
	public synchronized void lostConnection() {
		setBoardState(BoardState.TYPE_CONNECTION_LOST);
	}

	public void setBoardState(BoardState bs) {
		// Listeners are notified on every call, even when the state does not change.
		boardState = bs;
		callUpdateListener();
	}

	/**
	 * Returns the size of the ProcessInformationServer's board (size of
	 * Attributes).
	 * 
	 * @return the size of the board
	 */
	public int getSize() {
		return 0;
	}

	/**
	 * TimeStamp of the last update of the board
	 * 
	 * @return the timestamp of the last update of the board
	 */
	public long getTimeStamp() {
		return timeStampLastUpdate;
	}

	/**
	 * Returns the Major Version of the ProcessInformationServer Board.
	 * 
	 * 0
	 * 
	 * @return the major version of the board.
	 */
	public int getMajorVersion() {
		return 0;
	}

	/**
	 * Returns the minor version of the ProcessInformationServer Board.
	 * 
	 * 9
	 * 
	 * @return the minor version of the board.
	 */
	public int getMinorVersion() {
		return 9;
	}

	/**
	 * @return the number of attributes of the board.
	 */
	public int getNumAttributes() {
		return this.attributes.size();
	}

	/**
	 * Returns the update time for the ProcessInformationServer.
	 * 
	 * default: 500
	 * 
	 * @return the update time for the board in milliseconds
	 */
	public int getUpdateTime() {
		return 500;
	}

	/**
	 * Returns an iterator to iterate all the attributes of this object.
	 * 
	 * @return a ListIterator to iterate all the attributes.
	 */
	public ListIterator<Attribute> getAttributeIterator() {
		return this.attributes.listIterator();
	}

	/**
	 * Returns the Attribute with the specified name.
	 * 
	 * @param name the name to search the attribute for
	 * @return attribute with the specified name or null if it is not found or a name cannot be read
	 */	
	public Attribute get(String name) {
		// The first attribute with a matching name wins. The first name that cannot be read ends
		// the search with null, without checking later attributes.
		ListIterator<Attribute> iter = getAttributeIterator();
		while (iter.hasNext()) {
			Attribute attr = iter.next();
			try {
				if (attr.getName().equals(name)) {
					return attr;
				}
			} catch (MonitorBoardFormatException e) {
				BoardTracing.trace.warn(e.getMessage());
				return null;
			}
		}
		return null;
	}
}
