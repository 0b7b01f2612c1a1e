/*
 * Parses a monitoring board, a big-endian byte layout with a fixed header, a run of attribute
 * definitions and a trailing check block, into pid, versions, timestamps and a name-keyed
 * attribute map. Subclasses implement update() and pass buffers to update(ByteBuffer,int), which
 * calls init to parse the header and rebuild every attribute, then notifies the update listeners.
 * updateBoard is the lighter path: it re-reads only dynamic attribute values, and only when the
 * header timestamp has changed. A parse failure leaves the board alive but unreadable and writes
 * the buffer to the temp directory; the static helpers read single header fields and compute or
 * verify the XOR check block.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public abstract class BoardImpl implements BoardInternal {
	/**
	 * init compares this with the int read at MAGIC_NR_OFFSET; on a mismatch the board becomes
	 * unreadable and the buffer is dumped.
	 */
	public static final int MAGIC_NUMBER				= Integer.valueOf(0xabcdabcd);

	/**
	 * Byte offsets into the header. Int fields are 4 bytes wide, and the longs at
	 * TIME_STAMP_OFFSET (bytes 12..19) and START_TIME_STAMP_OFFSET (bytes 40..47) are 8. The
	 * CRC_SIZE check bytes lie just before the last MAGIC_NUMBER_SIZE bytes of the board.
	 */
	public static final int MAGIC_NR_OFFSET				= 0;
	public static final int BOARD_SIZE_OFFSET			= 4;
	public static final int PID_OFFSET					= 8;
	public static final int TIME_STAMP_OFFSET			= 12;
	public static final int MAJOR_VERSION_OFFSET		= 20;
	public static final int MINOR_VERSION_OFFSET		= 24;
	public static final int ATTRIBUTE_COUNT_OFFSET		= 28;
	public static final int UPDATE_TIME_OFFSET			= 32;
	public static final int ATTRIBUTE_START_OFFSET		= 36;
	public static final int START_TIME_STAMP_OFFSET		= 40; 
	public static final int CRC_SIZE					= 8;
	public static final int MAGIC_NUMBER_SIZE           = 4;

	private static final Tracer 					trc           	 				= Trace.get(BoardImpl.class);

	private int boardSize;
	private int ownPid;
	private long timeStamp;
	private int majorVersion;
	private int minorVersion;
	private int numAttributes;
	private int updateTime;
	/**
	 * Offset of the first attribute definition. getHeaderSize reads the same field, so the header
	 * is taken to end where the attributes begin.
	 */
	private int attributeOffset;
	// The startingTimeStamp can be used to distinguish between two 'boards' with the same pid
	private long startingTimeStamp;
	/**
	 * Starts as alive-unreadable. isAlive accepts both alive states, and updateBoard does nothing
	 * unless the board is alive.
	 */
	private BoardState boardState;
	// Contains all(!) attributes, static and dynamic.
	private Map<String, Attribute> attributes = new LinkedHashMap<String, Attribute>();
	
	/**
	 * Notified after every update(ByteBuffer,int), including parses that end unreadable. The set
	 * drops duplicates and keeps the order in which listeners were added.
	 */
	protected Set<BoardUpdateListener> updateListener = new LinkedHashSet<BoardUpdateListener>();

	/**
	 * Read once when the class loads; setting the property to any value turns off the
	 * process-creation-time check in updateBoard.
	 */
	static boolean checkProcessCreationTime = 
			System.getProperty("com.sap.jvm.inspector.impl.board.BoardImpl.OmitProcessCreationTimeCheck") == null;
	
	@Override
	public synchronized int getSize()
	{
		return boardSize;
	}

	@Override
	public long getTimeStamp()
	{
		return timeStamp;
	}

	@Override
	public int getMajorVersion()
	{
		return majorVersion;
	}

	@Override
	public int getMinorVersion()
	{
		return minorVersion;
	}

	@Override
	public int getNumAttributes()
	{
		return numAttributes;
	}

	@Override
	public synchronized int getUpdateTime()
	{
		return updateTime;
	}

	@Override
	public int getPid()
	{
		return ownPid;
	}

	@Override
	public long getStartingTimeStamp()
    {
    	return startingTimeStamp;
    }

	@Override
	public boolean isAlive()
	{
		return boardState == BoardState.TYPE_ALIVE ||
			boardState == BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
	}

	@Override
	public synchronized Iterator<Attribute> getAttributeIterator()
	{
		// Iterates the live map, not a copy, in the order init read the attributes from the
		// buffer.
		return attributes.values().iterator();
	}

	@Override
	public synchronized Attribute get(String name)
	{
		return attributes.get(name);
	}

	@Override
	public BoardState getState()
	{
		return boardState;
	}
	
	private static int getOffsetToCrc(ByteBuffer boardContentBuffer) {
		// Example: a board size of 1000 gives 988, so the check block occupies bytes 988..995 and
		// the last 4 bytes are 996..999.
		return getBoardSize(boardContentBuffer)- CRC_SIZE - MAGIC_NUMBER_SIZE;
	}

	/**
	 * Moves the buffer's position. Any failure, for example a board size that puts the offset
	 * outside the buffer, yields null instead of an exception.
	 */
	public static byte[] getCrc(ByteBuffer boardContentBuffer) {
		try {
			byte[] crc = new byte[CRC_SIZE];
			boardContentBuffer.position(getOffsetToCrc(boardContentBuffer));
			boardContentBuffer.get(crc,0,CRC_SIZE);
			return crc;
		} catch (Exception ex) {
			return null;
		}
	}
	
	/**
	 * Has no catch, so a bad board size field throws to the caller. Exactly CRC_SIZE bytes are
	 * copied from crc.
	 */
	public static void setCrc(ByteBuffer dest, byte[] crc) {
		dest.position(getOffsetToCrc(dest));
		dest.put(crc, 0, CRC_SIZE);
	}

	/**
	 * Folds every byte before the check block into 8 XOR lanes, with byte i going to lane i mod 8;
	 * bytes 0, 8 and 16 all end up in lane 0. Absolute get(i) leaves the position alone during the
	 * fold, but getCrc moves it afterwards.
	 */
	public static boolean checkCrc(ByteBuffer boardContentBuffer) {
		try {
			int i;
			final byte[] calculatedCrc = new byte[CRC_SIZE];
			final int lengthToBecheck = getOffsetToCrc(boardContentBuffer);
			int crcPosition = 0;
			for (i = 0; i< lengthToBecheck; i++) {
				calculatedCrc[crcPosition++] ^= boardContentBuffer.get(i);
				if (crcPosition == CRC_SIZE)  crcPosition = 0;
			}
			final byte[] currentCrc = getCrc(boardContentBuffer);
			if (currentCrc == null) return false;
			for (i= 0; i < CRC_SIZE; i++) {
				if (calculatedCrc[i] != currentCrc[i]) {
					trc.debug("Crc doesn't match to the board content ....");
					return false;	
				}
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * Accepts only major version 1. For minor above 0 the check block must match. For minor 0 or
	 * below, the long at TIME_STAMP_OFFSET must equal the 8 bytes at boardSize-12, the slot where
	 * later versions hold the check block. Any other case, or a read out of range, returns false.
	 */
	public static boolean verifyByteBuffer(ByteBuffer boardContentBuffer) {
		int majorVersion = -1;
		int minorVersion = -1;
		int boardSize = -1;

		try {
			majorVersion = boardContentBuffer.getInt(MAJOR_VERSION_OFFSET);
			minorVersion = boardContentBuffer.getInt(MINOR_VERSION_OFFSET);
			boardSize	 = getBoardSize(boardContentBuffer);
			// minor versions > 0 of the protocol are protected by crc
			if ((majorVersion == 1) && (minorVersion > 0)) {
				if (checkCrc(boardContentBuffer)) return true;
				return false;
			} 
			// Version 1(minor = 0) verifies if first timeStamp equals last timeStamp field
			else if ((majorVersion == 1) && 
					(boardContentBuffer.getLong(TIME_STAMP_OFFSET) == boardContentBuffer.getLong(boardSize-MAGIC_NUMBER_SIZE-CRC_SIZE))) 
			{
				return true;
			}
		} catch (Exception ex) {
			return false;
		}
		trc.debug("Version major:%s minor:%s is not supported.", majorVersion, minorVersion);
		return false;
	}

	/**
	 * Only a major version above 1 is refused, and minor is ignored. In init this runs after
	 * verifyByteBuffer has already required major 1.
	 */
	private boolean isProtocolVersionSupported(int major, int minor) {
		if (major>1) return false;
		return true;
	}

	/**
	 * The board stays unreadable until a buffer has been parsed. updateTime keeps its default of
	 * 0.
	 */
	protected BoardImpl(int pid)
	{
		boardSize = 0;
		timeStamp = 0;
		ownPid = pid;
		majorVersion = 0;
		minorVersion = 0;
		numAttributes = 0;
		attributeOffset = 0;
		boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
		startingTimeStamp = 0L;
	}

	/**
	 * Parsing and notifying happen under the board's monitor, so no other synchronized method sees
	 * a half-parsed board.
	 */
	public synchronized void update(ByteBuffer boardContentBuffer, int pid)
	{
		init(boardContentBuffer, pid);
		Iterator<BoardUpdateListener> iter = updateListener.iterator();
		while (iter.hasNext()) {
			iter.next().updateHasBeenProcessed(this);
		}
	}
	
	/**
	 * A null buffer resets everything to the constructed state under the given pid. Otherwise the
	 * checks run in order: magic, size against capacity, verifyByteBuffer, pid, version. Each
	 * failure marks the board unreadable and returns, keeping the fields read so far and the
	 * attributes from the previous parse.
	 */
	protected void init(ByteBuffer boardContentBuffer, int pid)
	{
		// full reset
		if (boardContentBuffer == null)
		{
			boardSize = 0;
			timeStamp = 0;
			ownPid = pid;
			majorVersion = 0;
			minorVersion = 0;
			numAttributes = 0;
			attributeOffset = 0;
			boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
			startingTimeStamp = 0L;
		}
		else
		{
			boardState = BoardState.TYPE_ALIVE;
			// Changes the caller's buffer order to big-endian. The static helpers do the same
			// before they read.
			boardContentBuffer.order(ByteOrder.BIG_ENDIAN);

			// check if this is really a SAP JVM monitoring board
			int magicNumberFromBuffer = boardContentBuffer.getInt(MAGIC_NR_OFFSET);

			if (MAGIC_NUMBER != magicNumberFromBuffer)
			{
				trc.warn(String.format("Found wrong eye catcher (%s) in the board header pid: %s",
						magicNumberFromBuffer,
						pid));
				boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
				writeByteBufferToFile(boardContentBuffer, pid,magicNumberFromBuffer,new MonitorBoardFormatException("Found wrong eye catcher"));
				return;
			}

			boardSize = boardContentBuffer.getInt(BOARD_SIZE_OFFSET);
			// Only an upper bound is checked here; verifyByteBuffer catches sizes that make later
			// reads fall outside the buffer.
			if(boardSize>boardContentBuffer.capacity()){
				trc.warn(String.format("Invalid board size  board size(%s) > buffer size(%s), (%s)", boardSize,boardContentBuffer.capacity(), pid));
				boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
				writeByteBufferToFile(boardContentBuffer, pid,magicNumberFromBuffer,new MonitorBoardFormatException("Invalid board size " + boardSize));
				return;
			}

			if (!verifyByteBuffer(boardContentBuffer)) {
				boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
				return;
			}

			// ownPid is taken from the buffer before the pid check, so after a mismatch it holds
			// the buffer's pid rather than the requested one.
			ownPid = boardContentBuffer.getInt(PID_OFFSET);

			updateTime = boardContentBuffer.getInt(UPDATE_TIME_OFFSET);

			// sanity check pid if available (pid = 0 means there is no pid to check)
			if ((pid != 0) & (ownPid != pid))
			{
				// Reached only when the requested pid is nonzero and differs from the buffer's.
				// getDynamicPartsOfBoardAsByteArray passes the buffer's own pid, so that path
				// never gets here.
				trc.warn(String.format("Pid in ByteBuffer(%s) doesn't match to the requested %s", ownPid, pid));
				boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
				writeByteBufferToFile(boardContentBuffer, ownPid, updateTime, new MonitorBoardFormatException("Invalid pid: found " + pid +" instead of " + ownPid));
				return;
			}

			majorVersion = boardContentBuffer.getInt(MAJOR_VERSION_OFFSET);
			minorVersion = boardContentBuffer.getInt(MINOR_VERSION_OFFSET);

			//seems that the protocolversion is not supported we should set the board unreadable
			if (!isProtocolVersionSupported(majorVersion, minorVersion)) {

				boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
				boardSize = 0;
				numAttributes = 0;
				updateTime = 0;
				attributeOffset = 0;
				return;
			}

			// Stays 0 for minor versions of 1 or below. The board size is read again after all
			// checks have passed.
			this.startingTimeStamp = getStartingTimeStamp(boardContentBuffer);
			boardSize = boardContentBuffer.getInt(BOARD_SIZE_OFFSET);
			timeStamp = boardContentBuffer.getLong(TIME_STAMP_OFFSET);
			numAttributes = boardContentBuffer.getInt(ATTRIBUTE_COUNT_OFFSET);
			attributeOffset = boardContentBuffer.getInt(ATTRIBUTE_START_OFFSET);

			trc.debug("Board pid %s (attr count: %s) isControlAreaBased: %s", ownPid, numAttributes, !isBoardBased());

			//read all attributes
			attributes.clear();
			// Attribute definitions lie end to end. With attributeOffset 100 and a first attribute
			// 24 bytes long, the second starts at 124.
			int startOfTheNextParameterDefinition = attributeOffset;
			for (int i = 0 ; i < numAttributes; i++) {
				final AttributeImpl attr;
				final String name;
				try {
					attr = new AttributeImpl(this, boardContentBuffer, startOfTheNextParameterDefinition, (short)-1);
					name = attr.getName();
				} catch (MonitorBoardFormatException ex) {
					trc.warn(String.format("Got a MonitorBoardFormatException during reading attributes for pid (%s)", ownPid));
					boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
					attributes.clear();
					numAttributes = 0;
					writeByteBufferToFile(boardContentBuffer, ownPid, updateTime, ex);
					return;
				}

				startOfTheNextParameterDefinition += attr.getLengthInBytes();
				// When two attributes share a name, the later one replaces the earlier in its
				// original map position, yet numAttributes still counts both.
				attributes.put(name, attr);
			}
		}
	}

	@Override
	abstract public boolean update() throws MonitorBoardFormatException;

	/**
	 * Builds the file name from pid, a fixed marker and the given number; pid 42 and value 7 give
	 * 42_MonitorBoardFormatException_7.board.
	 */
	protected static void writeByteBufferToFile(final ByteBuffer boardContentBuffer, int pid, long timestamp, final Throwable throwable)
	{
		final String filename= pid+"_MonitorBoardFormatException_"+timestamp+".board";
		writeByteBufferToFile(boardContentBuffer,filename,pid,throwable);
	}
	/**
	 * Writes to a directory named after the pid inside java.io.tmpdir, creating it if absent and
	 * overwriting any file of the same name. I/O errors are traced, not thrown.
	 */
	protected static void writeByteBufferToFile(final ByteBuffer boardContentBuffer, final String filename, final int pid, final Throwable throwable)
	{
        final String rootDir = System.getProperty("java.io.tmpdir");
        final String dumpDirectory = rootDir+File.separator+pid;
        new File(dumpDirectory).mkdir();

        FileOutputStream opf;
        try {
        	opf = new FileOutputStream(dumpDirectory+File.separator+filename,false);
		} catch (FileNotFoundException ex) {
			trc.error(ex, "New FileOutputStream ");
			return;
		}
        final FileChannel outChannel = opf.getChannel();
        try {
	        // Earlier reads such as getCrc move the position, so it is reset to 0 to dump the
	        // whole buffer up to its limit.
	        boardContentBuffer.position(0);
	        outChannel.write(boardContentBuffer);
	        if (throwable != null)
	        {
	        	outChannel.write(ByteBuffer.wrap(throwable.getMessage().getBytes()));
	        	outChannel.write(ByteBuffer.wrap(new String(" ownpid:"+pid).getBytes()));
	            FileOutputStream opf2;
        		opf2 = new FileOutputStream(rootDir+File.separator+filename,false);
	     		opf2.close();
	        } else {
	        	// With no throwable, a fixed note follows the board bytes in the file.
	        	outChannel.write(ByteBuffer.wrap(new String("Everything was fine, just record the board  ").getBytes()));
	        }
        } catch (IOException ex) {
			trc.error(ex, "New FileOutputStream ");
			return;
		} finally {
			try {
				outChannel.close();
				opf.close();
			} catch (IOException ex) {
				trc.error(ex, "New FileOutputStream ");
			}
        }
	}

	/**
	 * Returns true when the timestamp is unchanged, when the board has just been marked dead, or
	 * after a refresh. Returns false when the buffer is null or the board is not alive. A pid that
	 * differs from ownPid throws.
	 */
	public synchronized boolean updateBoard(ByteBuffer boardContentBuffer, boolean dataIsOnline) throws MonitorBoardFormatException, IOException
	{
		final boolean boardHasBeenUpdated;
		// We assume, that a board with the same starting time stamp is always identical.
		// If the board has restarted, the the starting time stamp is different
		if (boardContentBuffer != null && this.isAlive())
		{
			long currentTimeStamp = boardContentBuffer.getLong(TIME_STAMP_OFFSET);
			// An unchanged header timestamp means the board has no new data, so no attribute is
			// read.
			if (timeStamp == currentTimeStamp) {
				return true;
			}
			final int pid = boardContentBuffer.getInt(PID_OFFSET);

		    if (ownPid != pid)
		    {
		    	final MonitorBoardFormatException ex = 
		    			new MonitorBoardFormatException("PID in ByteBuffer(" + pid +") doesn't match to the requested " + this.ownPid);
		    	trc.error(ex,ex.getMessage());
		    	throw ex;
		    }

		    // The starting time stamps are only compared if the board has one.
		    if (startingTimeStamp != 0L && startingTimeStamp != getStartingTimeStamp(boardContentBuffer)) {
		    	// Same pid but a different starting timestamp means another board now carries this
		    	// pid; this one is marked dead and nothing is read.
		    	trc.debug(() -> "(starting timestamp of board) != (starting timestamp of byte buffer) for pid " + this.ownPid + " set board state to 'dead'");
		    	this.boardState = BoardState.TYPE_DEAD;
		    	return true;
		    }
		    
		    // Perform an additional check that the board is not older than the process. This check cannot be
		    // performed in case of logs
		    if (checkProcessCreationTime && dataIsOnline) {
				// The creation time is scaled by 1000 before it is compared; a lookup result of 0
				// or less skips the check. A creation time of 1000 and a board timestamp of 999999
				// mark the board dead.
				long processCreationTime = InspectorInfo.getCreationTimeOfProcess(this.getPid());			
			    if (processCreationTime > 0 && currentTimeStamp < processCreationTime*1000L) {
			    	trc.debug("timestamp %s of board for pid %s is older than process creation time %s. set board state to 'dead'",
			    			this.getTimeStamp(), this.ownPid, processCreationTime*1000L);
			    	this.boardState = BoardState.TYPE_DEAD;
			    	return true;
			    }
			}
			
		   // The new timestamp is stored before the attributes are read. If a read then fails, a
		   // later call with the same buffer returns true at once.
		   timeStamp = currentTimeStamp;

		   //read attribute values
		   int i = 0;
		   Iterator<Attribute> attributeIter = this.getAttributeIterator();
		   while (attributeIter.hasNext()) {
			   i++;
			   Attribute attr = attributeIter.next();
			   AttributeImpl attributeImpl = (AttributeImpl) attr;
			   // Static attributes keep the values parsed in init; only dynamic ones are re-read.
			   if (attributeImpl.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) {
				   try {
					   attributeImpl.update(boardContentBuffer);
				   } catch (MonitorBoardFormatException ex) {
					   // The buffer is dumped before rethrowing; i is the 1-based position of the
					   // failing attribute.
					   writeByteBufferToFile(boardContentBuffer, ownPid, timeStamp,ex);
					   trc.error(ex,"List Contains " + attributes.size() + " cur. Pos " + i);
					   throw ex;
				   } catch (OutOfMemoryError ex) {
					   writeByteBufferToFile(boardContentBuffer, ownPid, timeStamp,ex);
					   trc.error(ex,"List Contains " + attributes.size() + " cur. Pos " + i);
					   throw ex;
				   }
			   }
		   }
		   boardHasBeenUpdated = true;
		} else {
			boardHasBeenUpdated = false;
		}

		return boardHasBeenUpdated;
	}

	@Override
	public synchronized void processOfBoardIsGone()
	{
		// check if we have attached with nothing
		if (boardState == BoardState.TYPE_ALIVE_UNREADABLE_BOARD)
		{
			boardState = BoardState.TYPE_DEAD_UNREADABLE_BOARD;
		}

		// The board always ends in TYPE_DEAD, which isAlive reports as not alive.
		// BoardManager.refresh calls this for each board it drops.
		boardState = BoardState.TYPE_DEAD;
	}

	@Override
	public synchronized void lostConnection()
	{
		// After this isAlive is false, so updateBoard returns false.
		boardState = BoardState.TYPE_CONNECTION_LOST;
	}

	/**
	 * Reads the size of a board from a byte buffer.
	 *
	 * @param contentBuffer - the buffer with the content of a board
	 *
	 * @return - board size
	 *
	 */
	public static int getBoardSize(ByteBuffer contentBuffer)
	{
		// Sets the buffer order as a side effect and reads at an absolute index, so the position
		// is not moved.
		contentBuffer.order(ByteOrder.BIG_ENDIAN);
		return contentBuffer.getInt(BOARD_SIZE_OFFSET);
	}

	/**
	 * Reads the pid of a board from a byte buffer.
	 *
	 * @param contentBuffer - the buffer with the content of a board
	 *
	 * @return - the pid of the board
	 *
	 */
	public static int getPid(ByteBuffer contentBuffer)
	{
		contentBuffer.order(ByteOrder.BIG_ENDIAN);
		return contentBuffer.getInt(PID_OFFSET);
	}

	/**
     * Reads the starting time stamp of a board from a byte buffer.
     *
     * @param contentBuffer - the buffer with the content of a board
     *
     * @return the timestamp or if the board is old (minor version < 2) this method returns 0L.
     *
     */
	public static long getStartingTimeStamp(ByteBuffer contentBuffer) {
		contentBuffer.order(ByteOrder.BIG_ENDIAN);
		final int minorVersion = contentBuffer.getInt(MINOR_VERSION_OFFSET);
		// Only boards with minor version 2 or above carry a starting timestamp.
		if(minorVersion > 1) {
			return contentBuffer.getLong(START_TIME_STAMP_OFFSET);
		} else { // return 0L if we have to deal with old boards (smaller minor version)
			return 0L;
		}
	}

	/**
     * Reads the header size of a board from a byte buffer.
     *
     * @param contentBuffer - the buffer with the content of a board
     *
     * @return - the header size of the board
     *
     */
	public static int getHeaderSize(ByteBuffer contentBuffer)
	{
			contentBuffer.order(ByteOrder.BIG_ENDIAN);
			return contentBuffer.getInt(ATTRIBUTE_START_OFFSET);
	}
	
	@Override
	public void addBoardUpdateListener(BoardUpdateListener listener) {
		updateListener.add(listener);
	}
	
	@Override
	public void removeBoardUpdateListener(BoardUpdateListener listener) {
		updateListener.remove(listener);
	}

	@Override
	public boolean isBoardBased() {
	    return true;
    }

	@Override
	public int hashCode() {
		// Mixes the same two fields that equals compares. Boards with equal pids and no starting
		// timestamp (0) are equal, and BoardManager.contains relies on this equality.
		return (int) ((this.ownPid ^ this.startingTimeStamp) & 0xFFFFFFFF);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof BoardImpl) {
			BoardImpl other = (BoardImpl) obj;
			return this.ownPid == other.ownPid && this.startingTimeStamp == other.startingTimeStamp; 
		} else {
			return false;
		}
	}
		
	@Override
	public Iterator<BoardUpdateListener> getBoardListener() {
		return this.updateListener.iterator();
	}
	
	@Override
	public ByteBuffer getDynamicPartsOfBoardAsByteArray(boolean addSize4DynamicCharAttributes) {
		// getCurrentByteBuffer is defined elsewhere; a null result gives null here.
		ByteBuffer contentBuffer=getCurrentByteBuffer();
		if(contentBuffer==null)return null;
		return getDynamicPartsOfBoardAsByteArray(contentBuffer, addSize4DynamicCharAttributes);
	}
	
	/**
	 * Re-parses the buffer through update, which also notifies listeners. The output is the header
	 * bytes, then each dynamic attribute's raw bytes, then the original 8 check bytes. When
	 * addSize4DynamicCharAttributes is set, each dynamic char attribute is preceded by a 4-byte
	 * length. Example: a 100-byte header and one 4-byte dynamic int attribute give 112 bytes.
	 */
	public synchronized ByteBuffer getDynamicPartsOfBoardAsByteArray(ByteBuffer contentBuffer, boolean addSize4DynamicCharAttributes) {
		if (contentBuffer == null){
			return null;
		}
		assert (contentBuffer != null);

		update(contentBuffer, getPid(contentBuffer));

		ByteArrayOutputStream tmpByteArray=new ByteArrayOutputStream();
		// copy the header of the board
		int headerSize=getHeaderSize(contentBuffer);
		byte[] header=new byte[headerSize];
		contentBuffer.position(0);
		contentBuffer.get(header, 0, headerSize);
		tmpByteArray.write(header, 0, headerSize);
		byte[] attrValueRaw=null;

		Iterator<Attribute> attrs=getAttributeIterator();
		while(attrs.hasNext()){
			Attribute attr= attrs.next();
			if(attr.getVariabilityType()==AttributeVariabilityType.TYPE_DYNAMIC){
				attrValueRaw=attr.getCopyOfRawData();
				if(attr.getDataType()==AttributeDataType.TYPE_CHAR && addSize4DynamicCharAttributes){
					// ByteBuffer.allocate starts big-endian, so the length prefix uses the same
					// byte order as the board.
					ByteBuffer sizeBuffer=ByteBuffer.allocate(4);
					sizeBuffer.putInt(attrValueRaw.length);
					tmpByteArray.write(sizeBuffer.array(), 0, sizeBuffer.array().length);
				}
				tmpByteArray.write(attrValueRaw, 0, attrValueRaw.length);
			}
		}
		// Returns null when the check block cannot be read; the check bytes cover the full board,
		// not this reduced copy.
		byte[] crc = getCrc(contentBuffer);
		if (crc == null) {
			return null;
		}
		tmpByteArray.write(getCrc(contentBuffer),0,CRC_SIZE);
		return ByteBuffer.wrap(tmpByteArray.toByteArray());
	}

}
