/*
 * Decodes a monitor board into header fields and a list of AttributeImpl objects. A board is a
 * big-endian buffer with a fixed header, a run of attribute definitions, and a trailer used for
 * consistency checks. A subclass such as BoardDirectBufferImpl calls the constructor with a pid
 * and then calls init with a copy of the content. init checks the eye catcher, size, trailer, pid
 * and version in that order, and at the first failure it stops with the state set to
 * TYPE_ALIVE_UNREADABLE_BOARD. Later, update(ByteBuffer) re-reads only dynamic attributes, and
 * only when the header time stamp has changed. processOfBoardIsGone moves the board to a dead
 * state, after which isAlive returns false.
 */
package com.sap.jvm.impl.monitor.board;

import com.sap.jvm.monitor.board.Attribute;
import com.sap.jvm.monitor.board.AttributeGroupType;
import com.sap.jvm.monitor.board.AttributeVariabilityType;
import com.sap.jvm.monitor.board.BoardState;
import com.sap.jvm.monitor.board.MonitorBoardFormatException;
import com.sap.vmc.core.Tracer;
import com.sap.vmc.core.TracerFactory;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public abstract class BoardImpl implements BoardInternal {
	/**
	 * Expected at offset 0 of the board and, through AttributeImpl, at the start of every
	 * attribute definition.
	 */
	protected static final int magicNumber = new Integer(0xabcdabcd);
	protected static final int offSetToMagicNumber     = 0;
	protected static final int offSetToBoardSize       = 4;	
	protected static final int offSetToPid             = 8;
	protected static final int offSetToTimeStamp       = 12;
	/**
	 * The time stamp at 12 is 8 bytes long; all other header fields are 4-byte ints.
	 */
	protected static final int offSetToMajorVersion     = 20;
	protected static final int offSetToMinorVersion     = 24;
	protected static final int offSetToAttributeCount   = 28;
	protected static final int offSetToUpdateTime       = 32;
	/**
	 * This header field holds the position of the first attribute definition; it is not where the
	 * definitions start.
	 */
	protected static final int offSetToAttributeStart   = 36;

	private int boardSize;
	/**
	 * Starts as the requested pid. init replaces it with the pid found in the buffer, and update
	 * compares later buffers against it.
	 */
	protected int ownPid;
	private int majorVersion;
	private int minorVersion;
	private int attributeCount;
	private int attributeOffset;
	private BoardState boardState;
	private long timeStamp;
	private int updateTime;
	
	/**
	 * Starts empty so that the iterators work on a board that init could not parse.
	 */
	private List<Attribute> attributes      = new ArrayList<Attribute>(0);


	/**
	 * {@inheritDoc}
	 */
	public synchronized ListIterator<Attribute> getAttributeIterator() {
		return attributes.listIterator();
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized int getSize() {
		return boardSize;
	}

	/**
	 * {@inheritDoc}
	 */
	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getMajorVersion() {
		return majorVersion;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getMinorVersion() {
		return minorVersion;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getAttributeCount() {
		return attributeCount;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public synchronized int getUpdateTime() {
		return updateTime;
	}

	/**
	 * XORs each of the first lengthToBecheck bytes into 8 rolling accumulator bytes, with byte i
	 * going into slot i % 8, then compares the result with the 8 bytes at startOfCrc. Example:
	 * bytes b0 to b9 give slot 0 = b0^b8, slot 1 = b1^b9, and slots 2 to 7 = b2 to b7.
	 */
	private boolean checkCrc(ByteBuffer boardContentBuffer, int lengthToBecheck, int startOfCrc) {
		byte[] crc =new byte[8];
		int crcPosition = 0;
		for (int i = 0; i < lengthToBecheck; i++) {
			crc[crcPosition++] ^= boardContentBuffer.get(i);
			if (crcPosition == 8) {
				crcPosition = 0;
			}
		}
		for (int i = 0; i < crc.length; i++) {
			if (crc[i] !=boardContentBuffer.get(startOfCrc+i)) {
				Tracer tracer = TracerFactory.getTracer(BoardImpl.class);
				tracer.trace("Crc doesn't match to the board content ....");
				return false;
			}
		}
		return true;
	}

	private boolean verifyByteBuffer(ByteBuffer boardContentBuffer) {
		int majorVersion = boardContentBuffer.getInt(offSetToMajorVersion);
		int minorVersion = boardContentBuffer.getInt(offSetToMinorVersion);
		// The 8-byte trailer field sits 12 bytes before the board end. boardSize here is the
		// field, so init must store it first. Example: boardSize 1000 puts the field at 988 to
		// 995, and bytes 0 to 987 are checked.
		int offsetToChecksum = boardSize - 4 - 8;

		// A version 1 board passes if minor > 0 and the checksum matches, or if the time stamp at
		// 12 equals the trailer field. A board that fails the checksum still passes when these two
		// time stamps agree. The single & means checkCrc runs even when minor is 0.
		if (majorVersion ==1 && (minorVersion > 0 & checkCrc(boardContentBuffer, offsetToChecksum, offsetToChecksum))) {
			// do nothing
		} else if (majorVersion == 1 && boardContentBuffer.getLong(offSetToTimeStamp) == boardContentBuffer.getLong(boardSize - 4 - 8)) {
			// do nothing
		} else {
			Tracer tracer = TracerFactory.getTracer(BoardImpl.class);
			tracer.trace("Version major:" + majorVersion + "  minor :" + minorVersion + " is not supported.");
			boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
			return false;
		}
		return true;
	}

	/**
	 * Only major versions above 1 are rejected; the minor version is not looked at.
	 */
	private boolean isProtocolVersionSupported(int major, int minor) {
		if(major > 1) {
			return false;
		}
		return true;
	}

	/**
	 * The board stays unreadable until init succeeds.
	 */
	protected BoardImpl(long pid) {
		boardSize            		= 0;
		timeStamp            		= 0;
		ownPid               		= (int)pid;
		majorVersion         		= 0;
		minorVersion         		= 0;
		attributeCount            = 0;
		attributeOffset         	= 0;
		boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
	}

	/**
	 * Create a board using the content of the specified byte buffer and for 
	 * the given pid.
	 * 
	 * @param boardContentBuffer content of a sub-monitor board as byte buffer
	 * @param pid                pid
	 */
	protected void init(ByteBuffer boardContentBuffer, long pid) {
		// A null buffer means the caller got no consistent copy, so the board is reset to empty
		// values and marked unreadable.
		if (boardContentBuffer == null) {
			boardSize            		= 0;
			timeStamp            		= 0;
			ownPid               		= (int)pid;
			majorVersion         		= 0;
			minorVersion         		= 0;
			attributeCount            = 0;
			attributeOffset         	= 0;
			boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
			return;
		}

		// Set optimistically here; every failure path below overwrites it.
		boardState = BoardState.TYPE_ALIVE;
		// The byte order is set on the buffer itself, and AttributeImpl reads the same buffer
		// during this call.
		boardContentBuffer.order(ByteOrder.BIG_ENDIAN);
		int magicNumber = boardContentBuffer.getInt(offSetToMagicNumber);
		if (BoardImpl.magicNumber != magicNumber) {
			Tracer tracer = TracerFactory.getTracer(BoardImpl.class);			
			tracer.trace("Found wrong eye catcher ("+magicNumber+") in the board header"); 
			boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
			return;
		}
		// Stored before it is validated because verifyByteBuffer reads the field rather than a
		// parameter.
		this.boardSize = boardContentBuffer.getInt(offSetToBoardSize);
		int boardSize = boardContentBuffer.getInt(offSetToBoardSize);

		// A size of at least 12 keeps boardSize - 12 from going negative, and a size within
		// capacity keeps the trailer read inside the buffer.
		if (boardSize > boardContentBuffer.capacity() || boardSize < 4 + 8) {
			Tracer tracer = TracerFactory.getTracer(BoardImpl.class);			
			tracer.trace("Found board size > buffer size  .... ");
			boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
			return;
		}

		if (verifyByteBuffer(boardContentBuffer) == false) {
			//Board is not verifyable
			return;
		}
		
		ownPid = boardContentBuffer.getInt(offSetToPid);

		// A requested pid of 0 accepts whatever pid the board names.
		if (pid != 0 & ownPid != pid) {
			Tracer tracer = TracerFactory.getTracer(BoardImpl.class);
			tracer.trace("PID in ByteBuffer(" + ownPid + ") doesn't match to the requested " + pid);
			boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
			return;
		}

		majorVersion = boardContentBuffer.getInt(offSetToMajorVersion);
		minorVersion = boardContentBuffer.getInt(offSetToMinorVersion);
		
		if(!isProtocolVersionSupported(majorVersion, minorVersion)) {
			boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
			this.boardSize = 0;
			attributeCount = 0;
			updateTime = 0;
			attributeOffset = 0;
			return;
		}
		
		this.boardSize  = boardContentBuffer.getInt(offSetToBoardSize);
		timeStamp       = boardContentBuffer.getLong(offSetToTimeStamp);
		attributeCount  = boardContentBuffer.getInt(offSetToAttributeCount);
		updateTime      = boardContentBuffer.getInt(offSetToUpdateTime);
		attributeOffset = boardContentBuffer.getInt(offSetToAttributeStart);

		// A negative or oversized count is rejected before it is used as the list capacity and
		// loop bound below.
		if (attributeCount < 0 || attributeCount > this.boardSize) {
			Tracer tracer = TracerFactory.getTracer(BoardImpl.class);
			tracer.trace("Found invalid attribute count (" + attributeCount + ") in the board header");
			boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
			attributeCount = 0;
			return;
		}

		// Start reading attributes
		int startOfTheNextParameterDefinition = attributeOffset;
		attributes = new ArrayList<Attribute>(attributeCount);
		// Parsing is all-or-nothing: one format exception clears every attribute already read.
		// Each definition starts where the previous one ended. Example: attributeOffset 40 and a
		// first length of 64 put the second definition at 104.
		for(int i=0;i<attributeCount;i++) {
			AttributeImpl attr;
			try {
				attr = new AttributeImpl(this, boardContentBuffer, startOfTheNextParameterDefinition);
			} catch (MonitorBoardFormatException e) {
				Tracer tracer = TracerFactory.getTracer(BoardImpl.class);			
				tracer.trace("Got a MonitorBoardFormatException during reading attributes for pid  (" + ownPid);
				boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
				attributes.clear();
				attributeCount = 0;
				return;
			}
			startOfTheNextParameterDefinition += attr.getLengthInBytes();
			attributes.add(attr);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public abstract boolean update();
	
	/**
	 * Method for updating dynamic attributes' value using the content of the 
	 * provided byte buffer containing board content.
	 * 
	 * @param boardContentBuffer byte buffer
	 * @return true if update was successful
	 * @throws MonitorBoardFormatException if byte buffer content is corrupted
	 */
	public synchronized boolean update(ByteBuffer boardContentBuffer) throws MonitorBoardFormatException {
		// A null copy returns false and leaves the board unchanged.
		if (boardContentBuffer == null) {
			return false;
		}
		long currentTimeStamp = boardContentBuffer.getLong(offSetToTimeStamp);
		
		// An unchanged time stamp means the content has not changed since the last read, so the
		// attributes are skipped.
		if (timeStamp == currentTimeStamp)  {
			// No need to update. The current timestamp is the same.
			return true;
		}

		int pid =  boardContentBuffer.getInt(offSetToPid);
		if (ownPid != pid) {
			Tracer tracer = TracerFactory.getTracer(BoardImpl.class);			
			MonitorBoardFormatException ex = new MonitorBoardFormatException("PID in ByteBuffer("+pid+") doesn't match to the requested " + ownPid);
			tracer.error(ex.getMessage(), ex);
			throw ex;							
		}
		// Only dynamic attributes are re-read; all others keep the values read by init.
		ListIterator<Attribute> attributeIter = getAttributeIterator();
		while(attributeIter.hasNext()) {
			AttributeImpl attr = (AttributeImpl) attributeIter.next();
			if (attr.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) {
				attr.update(boardContentBuffer);
			}
		}
		
		// The time stamp is stored only after every attribute has updated, so if one throws, the
		// next call tries again.
		timeStamp = currentTimeStamp;
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized ListIterator<Attribute> getAttributeIterator(AttributeGroupType group) {

		// Builds a new list, so the returned iterator is a snapshot of the group's members at call
		// time.
		List<Attribute> groupAttributes  = new ArrayList<Attribute>();
		for (int i = 0; i < attributeCount; i++) {
			Attribute temp= (Attribute) attributes.get(i);		
			if (temp.getGroupType() == group) {
				groupAttributes.add(temp);
			}
		}
		return groupAttributes.listIterator();

	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Attribute get(AttributeGroupType group, String name) {
		// Returns the first attribute in the group with that name. If reading a name fails, it
		// returns null at once and does not check the remaining attributes.
		ListIterator<Attribute> iter = getAttributeIterator(group);
		while(iter.hasNext()) {
			Attribute attr = iter.next();
			try {
				if(attr.getName().equals(name)) {
					return attr;
				}
			} catch (MonitorBoardFormatException e) {
				// Tracing board content
				Tracer tracer = TracerFactory.getTracer(BoardImpl.class);			
				tracer.trace(e.getMessage());
				return null;				
			}
		}
		return null;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public BoardState getState() {
		return boardState;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int getPid() {
		return ownPid;
	}


	/**
	 * {@inheritDoc}
	 */
	public boolean isAlive() {
		// An unreadable board still counts as alive; only the dead states set by
		// processOfBoardIsGone make this false.
		return boardState == BoardState.TYPE_ALIVE || boardState == BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
	}

	/**
	 * Mutates this board to reflect the invalidity of the board contents. 
	 * 
	 * This method is invoked if the process for which the board was valid 
	 * died.
	 */
	public synchronized void processOfBoardIsGone() {
		// The unreadable alive state becomes the unreadable dead state; any other state becomes
		// TYPE_DEAD.
		if (boardState ==  BoardState.TYPE_ALIVE_UNREADABLE_BOARD) {
			boardState = BoardState.TYPE_DEAD_UNREADABLE_BOARD;
		} else {
			boardState = BoardState.TYPE_DEAD;
		}
	}
	
	/**
	 * Returns the size of the byte buffer containing board content.
	 * 
	 * @param contentBuffer buffer for which we need to determine the board size
	 * @return              size of the bytebuffer containing board content
	 */
	public static int getBoardSize(ByteBuffer contentBuffer) {
		// Sets big-endian order on the caller's buffer, so later relative reads on that buffer
		// also use this order.
		contentBuffer.order(ByteOrder.BIG_ENDIAN);
		return contentBuffer.getInt(offSetToBoardSize);
	}
	
	/**
	 * Returns time stamp of the byte buffer containing board content.
	 * 
	 * @param contentBuffer buffer for which we need to get the time stamp
	 * @return              time stamp of the bytebuffer containing board content
	 */
	public static long getTimeStamp(ByteBuffer contentBuffer) {
		contentBuffer.order(ByteOrder.BIG_ENDIAN);
		return contentBuffer.getLong(offSetToTimeStamp);
	}
}
