package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.BoardState;
import com.sap.jvm.inspector.board.BoardUpdateListener;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.natives.InspectorNatives;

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

/**
 * 
 * Reading and updating the monitor board from one pid. Format of the shared memory :
 * magic number              int
 * total monitor board size  int 
 * pid                       int
 * time stamp                long
 * protocol version major    int
 * protocol version minor    int
 * # parameters             int
 * update time               int
 * header size (offset to the first attribute definition) int 
 * starting time stamp (minor version 2 and above)        long
 * ---------------------------------------------------------------------------
 * attr definition 1
 * attr definition n
 * -------------------------------------------------------------------------------------------
 * attr1 
 * ...
 * attrn
 * crc value (8 bytes)
 */
public abstract class BoardImpl implements BoardInternal {

	// Offsets specified in the shared memory
    /**
     * the expected eye catcher at the start of the board
     */
    static final protected int magicNumber = new Integer(0xabcdabcd);
    static final protected int offSetToMagicNumber     = 0;
    static final protected int offSetToBoardSize       = 1 * 4;
    static final protected int offSetToPid             = 2 * 4;
    static final protected int offSetToTimeStamp       = 3 * 4;
    /**
     * Byte offsets into the board, all read big-endian. The time stamp is a long occupying bytes
     * 12..19, so the major version sits at 20 rather than 16.
     */
    static final protected int offSetToMajorVersion    = 5 * 4;
    static final protected int offSetToMinorVersion    = 6 * 4;
    static final protected int offSetToAttributeCount  = 7 * 4;
    static final protected int offSetToUpdateTime      = 8 * 4;
    static final protected int offSetToAttributeStart  = 9 * 4;
    /**
     * The starting time stamp is a long at bytes 40..47 and is present only from minor version 2.
     * Attribute definitions start at the offset stored at byte 36, not at a fixed header end.
     */
    static final protected int offSetToStartingTimeStamp  = 10 * 4;


    // local copy of high level "board" metrics
    private int       boardSize;
    private int       ownPid;
    private long      timeStamp;
    private int       majorVersion;
    private int       minorVersion;
    private int       numAttributes;
    private int       updateTime;
    private int       attributeOffset;
    private long      startingTimeStamp;
    private BoardState boardState;
    
    // attributes of this board by name
    private Map<String,Attribute> attributes   = new LinkedHashMap<String,Attribute>();
    protected Set<BoardUpdateListener> updateListener = new LinkedHashSet<BoardUpdateListener>();
    
    /**
     * Setting this system property disables the check of the board time stamp
     * against the creation time of the process.
     */
    static boolean checkProcessCreationTime = System.getProperty("com.sap.jvm.inspector.impl.board.BoardImpl.OmitProcessCreationTimeCheck") == null;


    /**
     * @return size of monitor board in byte
     */
    public synchronized int getSize() {
        return boardSize;
    }

    /**
     * @return last time when monitor board was changed
     */
    public long getTimeStamp() {
        return timeStamp;
    }

    /**
     * major version of monitor board
     * @return major version number
     */
    public int getMajorVersion() {
        return majorVersion;
    }

    /**
     * minor version information
     * @return minor version number
     */
    public int getMinorVersion() {
        return minorVersion;
    }

    /**
     * How many attributes correspond to this board.<BR>
     * 
     * Note that the access on the attributes must be synchronized with the access on the board.
     * The count of attributes can change between two subsequent method calls.
     * @return number of attributes
     */
    public int getNumAttributes() {
        return numAttributes;
    }

    /**
     * @return update time interval 
     */
    public synchronized int getUpdateTime() {
        return updateTime;
    }

    /**
     * @return java processes id.
     */
    public int getPid() {
        return ownPid;
    }

    /**
     * @return starting time stamp of the process.
     * This information is available in board format starting with minor version 2. 
     * The method returns 0 if board format doesn't contain it. 
     */
    public long getStartingTimeStamp() {
        return startingTimeStamp;
    }
    /**
     * @return true if monitor board can be read by local program instance (Inspector).
     */
    public boolean isAlive() {
        // A board whose content could not be parsed still counts as alive; only the dead and
        // connection-lost states return false.
        return boardState == BoardState.TYPE_ALIVE || boardState == BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
    }


    /**
     * @return attribute iterator from monitor board
     */
    public synchronized Iterator<Attribute> getAttributeIterator() {
        return attributes.values().iterator();
    }

    /**
     * get the attribute specified by name. If attribute doesn't exist null is returned
     * @param name specifies the attribute which you would like to have
     * @return the Attribute which you asked for
     */
    public synchronized Attribute get(String name) {
        return attributes.get(name);
    }

    public BoardState getState() {
        return boardState;
    }


    /**
     * Folds the first lengthToBecheck bytes into 8 by XOR, so byte i lands in crc[i % 8]. The
     * result must equal the 8 bytes stored at startOfCrc.
     */
    static private boolean checkCrc(ByteBuffer boardContentBuffer, int lengthToBecheck, int startOfCrc) {
        byte[] crc = new byte[8];
        int crcPosition = 0;

        /*
         * XOR the content into 8 bytes; the position wraps around
         * without a modulo operation to keep the cost low.
         */
        for(int i = 0; i < lengthToBecheck; i++) {
        	crc[crcPosition++] ^= boardContentBuffer.get(i);
            if (crcPosition == 8) {
            	crcPosition = 0;
            }
        }
        
        for(int i = 0; i < 8; i++) {
            if (crc[i] != boardContentBuffer.get(startOfCrc + i)) {
            	BoardTracing.trace.tr("Crc doesn't match to the board content ....");
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the 8 CRC bytes at the checksum offset that verifyByteBuffer reads (12 bytes before
     * the board end). This moves the buffer position.
     */
    public static void setCrc(ByteBuffer dest, byte[] crc) {
        dest.position(getBoardSize(dest) - 4 - 8);
        dest.put(crc, 0, 8);
    }

	/**
	 * The version fields are read before getBoardSize switches the buffer to big-endian, so
	 * callers should set that order first; init does. Major versions other than 1 are always
	 * rejected.
	 */
	public static boolean verifyByteBuffer(ByteBuffer boardContentBuffer) {

        int majorVersion = boardContentBuffer.getInt(offSetToMajorVersion         );
        int minorVersion = boardContentBuffer.getInt(offSetToMinorVersion         );
        int boardSize    = getBoardSize(boardContentBuffer);

        // The checksum sits 12 bytes before the end and the last 4 bytes are not covered. For
        // example, boardSize 1000 gives a checksum at 988..995 over bytes 0..987.
        int offsetToChecksum = boardSize - 4 - 8;
        if ( majorVersion == 1 && minorVersion > 0 ) {
            if (checkCrc(boardContentBuffer, offsetToChecksum, offsetToChecksum)) {
                return true;
            }
            else {
                return false;
            }
        }
        else if ( majorVersion == 1 && boardContentBuffer.getLong(offSetToTimeStamp) == boardContentBuffer.getLong(boardSize - 4 - 8)) {
            return true;
        } else {
            BoardTracing.trace.tr("Version major:%s  minor :%s is not supported.",
                    new Object[]{ majorVersion , minorVersion } ); 
            return false;
        }
	}
       
    /**
     * @param major
     * @param minor
     * @return true if the major version is not greater than 1
     */
    private boolean isProtocolVersionSupported(int major, int minor) {
        // The minor version is ignored, and major 0 is accepted.
        if (major > 1)
            return false;
        else
            return true;
    }

    /**
     * @param pid expected process id
     */
    protected BoardImpl(int pid) {
        boardSize         = 0;
        timeStamp         = 0;
        ownPid            = pid;
        majorVersion      = 0;
        minorVersion      = 0;
        numAttributes     = 0;
        attributeOffset   = 0;
        // Starts as unreadable so that isAlive is true until the first successful init.
        boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
        startingTimeStamp = 0 ;
    }

    /**
     * Listeners are notified under the board lock, even when init left the board unreadable.
     */
    protected synchronized void update(ByteBuffer boardContentBuffer, int pid) {
        init(boardContentBuffer, pid);
        Iterator<BoardUpdateListener> iter = updateListener.iterator(); 
        while(iter.hasNext()) {
            iter.next().updateHasBeenProcessed(this);
        }
    }
    
    /**
     * Each check returns early and leaves the fields already read in place; only the
     * unsupported-version path resets them. Sets the byte order of the caller's buffer.
     */
    protected void init(ByteBuffer boardContentBuffer, int pid) {

            if (boardContentBuffer == null)  {
                boardSize         = 0;
                timeStamp         = 0;
                ownPid            = pid;
                majorVersion      = 0;
                minorVersion      = 0;
                numAttributes     = 0;
                attributeOffset   = 0;
                boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                startingTimeStamp = 0 ;
            }
            else {
                boardState = BoardState.TYPE_ALIVE;
                boardContentBuffer.order(ByteOrder.BIG_ENDIAN);
    
                int magicNumberFromBuffer =  boardContentBuffer.getInt(offSetToMagicNumber);
                if(magicNumber != magicNumberFromBuffer) {
                    BoardTracing.trace.warn("Found wrong eye catcher (%s) in the board header pid: %s ",
                                            new Object[]{ magicNumberFromBuffer, pid  });
                    boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                    MonitorBoardFormatException ex = new MonitorBoardFormatException("Found wrong eye catcher");
                    writeByteBufferToFile(boardContentBuffer, pid, magicNumberFromBuffer, ex);
                    return;
                }
                boardSize = boardContentBuffer.getInt( offSetToBoardSize );
                // Checked before verifyByteBuffer, which reads the checksum near boardSize and
                // would otherwise read past the buffer.
                if (boardSize > boardContentBuffer.capacity()) {
                    BoardTracing.trace.warn("Invalid board size  board size(%s) > buffer size(%s), (%s) ",
                            new Object[]{ boardSize , boardContentBuffer.capacity(), pid  });
                    boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                    MonitorBoardFormatException ex = new MonitorBoardFormatException("Invalid board size  board size");
                    writeByteBufferToFile(boardContentBuffer, pid, magicNumberFromBuffer, ex);
                    return;
                }
	            if (!verifyByteBuffer(boardContentBuffer)) {
	                boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
	                return;
                }
                ownPid    = boardContentBuffer.getInt(offSetToPid       );
                updateTime = boardContentBuffer.getInt(offSetToUpdateTime);
                // A pid of 0 accepts whatever process wrote the board.
                if(pid != 0 & ownPid != pid) {
                        BoardTracing.trace.warn("PID in ByteBuffer(%s) doesn't match to the requested %s",
                                           new Object[]{ ownPid, pid } );
                        boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                        MonitorBoardFormatException ex = new MonitorBoardFormatException("Invalid board size  board size");
                        writeByteBufferToFile(boardContentBuffer, ownPid, updateTime, ex);
                        return;
                }
    
                majorVersion    = boardContentBuffer.getInt(offSetToMajorVersion);
                minorVersion    = boardContentBuffer.getInt(offSetToMinorVersion);
    
                if (! isProtocolVersionSupported(majorVersion, minorVersion)) {
                    boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                    boardSize         = 0;
                    numAttributes     = 0;
                    updateTime        = 0;
                    attributeOffset   = 0;
                    return;
                }
                // Get starting time stamp of process
                startingTimeStamp = getStartingTimeStamp(boardContentBuffer);
                boardSize         = boardContentBuffer.getInt( offSetToBoardSize );
                timeStamp = boardContentBuffer.getLong( offSetToTimeStamp );
                numAttributes = boardContentBuffer.getInt( offSetToAttributeCount );
                attributeOffset = boardContentBuffer.getInt(offSetToAttributeStart);
    
                
                BoardTracing.trace.tr("Board pid %s (attr count : %s) isControlAreaBased: %s", 
                                      new Object[] { ownPid, numAttributes, !isBoardBased() } );
    
    
                attributes.clear();
                // Definitions are packed back to back, so each start is the previous start plus
                // that attribute's length.
                int startOfTheNextParameterDefinition = attributeOffset;
                for (int i = 0 ; i < numAttributes ; i++) {
                    AttributeImpl attr;
                    String name;
                    try {
                        // start object creation attribute
                        attr = new AttributeImpl(this, boardContentBuffer, startOfTheNextParameterDefinition, (short) -1);
    
                        name = attr.getName();
                        
                    }
                    catch(MonitorBoardFormatException ex) {
                        
                        BoardTracing.trace.warn("Got a MonitorBoardFormatException during reading attributes for pid  (%s)",
                                new Object[]{ ownPid  });
                        // A single bad definition discards every attribute, so the board never
                        // exposes a partial set.
                        boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                        attributes.clear();
                        numAttributes = 0 ;
                        writeByteBufferToFile(boardContentBuffer, ownPid, updateTime, ex);
                        return;
                    }
                    // A duplicate name replaces the earlier attribute but keeps its first
                    // iteration position.
                    startOfTheNextParameterDefinition = startOfTheNextParameterDefinition + attr.getLengthInBytes();
                    // end  attribute  object creation 
                    attributes.put(name,attr); 
                }
            }
    }
    
    abstract public boolean update() throws MonitorBoardFormatException;


    protected static void writeByteBufferToFile(ByteBuffer boardContentBuffer, int pid, long timestamp, Throwable throwable) {
        // For example, pid 42 and time stamp 7 give "42_MonitorBoardFormatException_7.board".
        String filename = pid + "_" + MonitorBoardFormatException.class.getSimpleName() + "_" + timestamp + ".board";
        writeByteBufferToFile(boardContentBuffer, filename, pid, throwable);
    }

    protected static void writeByteBufferToFile(ByteBuffer boardContentBuffer, String filename, int pid, Throwable throwable) {
        FileOutputStream outputFile;
        // temporary save the data into a file
        String rootDir = System.getProperty("java.io.tmpdir");
        String dumpDirectory = rootDir + File.separator + pid+"";
        // The mkdir result is ignored; if the directory already exists, the file is still written
        // into it.
        new File(dumpDirectory).mkdir();


        try {
			outputFile = new FileOutputStream(dumpDirectory + File.separator + filename, false);
		} catch (FileNotFoundException ex) {
			BoardTracing.trace.error("New FileOutputStream ", ex);
			return;
		}
       
        FileChannel outChannel = outputFile.getChannel();
        try {
            // Writes from position 0 to the buffer limit and leaves the position at the limit
            // afterwards.
            boardContentBuffer.position(0);
            outChannel.write( boardContentBuffer);
            if ( throwable != null) {
                outChannel.write( ByteBuffer.wrap( throwable.getMessage().getBytes() ));
                outChannel.write( ByteBuffer.wrap( new String( " ownpid:" + pid ).getBytes() ));
                // An empty file with the same name directly under the temp directory marks that a
                // failure was recorded.
                FileOutputStream markerFile = new FileOutputStream(rootDir + File.separator + filename, false);
                markerFile.close();
            } else {
                outChannel.write( ByteBuffer.wrap( new String("Everything was fine, just record the board  ").getBytes() ));
            }
        } catch (IOException ex) {
        	BoardTracing.trace.error("New FileOutputStream ", ex);
        	return;
		} finally {
	        try {
				outChannel.close();
				outputFile.close();
			} catch (IOException ex) {
	        	BoardTracing.trace.error("New FileOutputStream ", ex);
			}
		}
        
    }
    /**
     * Updates the dynamic attributes from the given buffer.
     * 
     * @param boardContentBuffer
     * @param dataIsOnline
     * @return true if the board has been changed
     * @throws MonitorBoardFormatException
     */
    public synchronized boolean updateBoard( ByteBuffer boardContentBuffer, boolean dataIsOnline) throws MonitorBoardFormatException, IOException {

        // Only readable or alive boards are refreshed; dead and connection-lost boards stay as
        // they are.
        if (boardContentBuffer == null || ! isAlive()) {
            return false;
        }

        long currentTimeStamp = boardContentBuffer.getLong( offSetToTimeStamp );

        // The header time stamp is the change marker; an unchanged stamp skips all attribute work.
        if (this.timeStamp == currentTimeStamp) {
            return false;
        }

        int pid = boardContentBuffer.getInt( offSetToPid );
        if(this.ownPid != pid) {
            MonitorBoardFormatException ex = new  MonitorBoardFormatException( "PID in ByteBuffer(" + pid + 
                         ") doesn't match to the requested " + ownPid );
            BoardTracing.trace.error(ex.getMessage(), ex);
            throw ex;
        }
        
        // A different starting time stamp under the same pid means another process now owns the
        // board. A value of 0, meaning before minor version 2, skips this check.
        if ((startingTimeStamp != 0) && (startingTimeStamp != getStartingTimeStamp(boardContentBuffer))) {
            BoardTracing.trace.tr("(starting timestamp of board) != (starting timestamp of byte buffer) for pid %s set board state to 'dead' ",
                    new Object[]{ ownPid });
            boardState = BoardState.TYPE_DEAD;
            return true;
        }
        else {
            // Check if PID has been reused ....
    	    if (checkProcessCreationTime && dataIsOnline) {
			  long processCreationTime = 
				  InspectorNatives.getCreationTimeOfProcess(this.getPid());
			  // getCreationTimeOfProcess returns time stamp in seconds => convert to milliseconds 
			  if (processCreationTime > 0 && currentTimeStamp < processCreationTime * 1000) {
				  BoardTracing.trace.tr("timestamp %s of board for pid %s is older than process creation time %s. set board state to 'dead' ", 
						  new Object[]{ this.getTimeStamp(), ownPid, processCreationTime * 1000 });
		    	  boardState = BoardState.TYPE_DEAD;
		    	  return true;
			  }
			}
        }
		// Stored before the attributes are updated, so after an exception a retry with the same
		// buffer returns false.
		this.timeStamp = currentTimeStamp;
	    int i = 0 ;
        Iterator<Attribute> attributeIter = getAttributeIterator();
        while(attributeIter.hasNext()) {
            i++;
            AttributeImpl attr = (AttributeImpl) attributeIter.next();
            // Static attributes keep the values read in init.
            if(attr.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) {
                try {
                    attr.update(boardContentBuffer);
                } catch ( com.sap.jvm.inspector.board.MonitorBoardFormatException ex) {
                    writeByteBufferToFile(boardContentBuffer, this.ownPid, this.timeStamp, ex);
                    // i is the 1-based position of the failing attribute.
                    BoardTracing.trace.error("List Contains " + attributes.size() + " cur. Pos " + i, ex);
                    throw ex;
                } catch ( java.lang.OutOfMemoryError ex) {
                    writeByteBufferToFile(boardContentBuffer, this.ownPid, this.timeStamp, ex);
                    BoardTracing.trace.error("List Contains " + attributes.size() + " cur. Pos " + i, ex);
                    throw ex;
                }
            }
        }
        return true;
    }

    public synchronized void processOfBoardIsGone() {
		 // Keeps the unreadable distinction when moving to a dead state.
		 if (boardState == BoardState.TYPE_ALIVE_UNREADABLE_BOARD) {
	        	boardState = BoardState.TYPE_DEAD_UNREADABLE_BOARD;
		 }
		 else {
		 	boardState = BoardState.TYPE_DEAD;
         }
	}

	public synchronized void lostConnection() {
		boardState = BoardState.TYPE_CONNECTION_LOST;
	}


    /**
     * @param contentBuffer The ByteBuffer which contains the bytes of the Board
     * @return the size of the board in bytes
     */
    public static int getBoardSize( ByteBuffer contentBuffer) {
    	contentBuffer.order(ByteOrder.BIG_ENDIAN);
        return contentBuffer.getInt( offSetToBoardSize );
    }
    /**
     * @param contentBuffer The ByteBuffer that contains the bytes of the Board
     * @return the id of java processes
     */
    public static int getPid( ByteBuffer contentBuffer) {
    	contentBuffer.order(ByteOrder.BIG_ENDIAN);
        return contentBuffer.getInt( offSetToPid );
    }

    /**
     * @param contentBuffer The ByteBuffer that contains the bytes of the Board
     * @return the starting time stamp of java processes or 0 if this information is not available in the board.
     */
    public static long getStartingTimeStamp( ByteBuffer contentBuffer) {
        contentBuffer.order(ByteOrder.BIG_ENDIAN);
        // starting with minor version 2 the board contains the starting time stamp
        int minor_version = contentBuffer.getInt(offSetToMinorVersion);
        if (minor_version > 1) {
            return contentBuffer.getLong(offSetToStartingTimeStamp);
        }
        else {
            return 0;
        }
    }
    
    /**
     * @param contentBuffer The ByteBuffer that contains the bytes of the Board
     * @return size of the header in bytes
     */
    public static int getHeaderSize(ByteBuffer contentBuffer){
    	contentBuffer.order(ByteOrder.BIG_ENDIAN);
    	return contentBuffer.getInt(offSetToAttributeStart);
    }
    
	public void addBoardUpdateListener(BoardUpdateListener listener) {
		updateListener.add(listener);
	}

	public void removeBoardUpdateListener(BoardUpdateListener listener) {
		updateListener.remove(listener);
	}
	
	public boolean isBoardBased()
	{
	    return true;
	}

	/* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // XOR of the pid with the starting time stamp, keeping the low 32 bits; for example, pid 5
        // with stamp 0 gives 5. This matches equals, which compares the same two fields.
        return (int) ((ownPid ^ startingTimeStamp) & 0x00000000FFFFFFFF);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object obj) {
        if (obj instanceof BoardImpl) {
            BoardImpl other = (BoardImpl)obj;
            return ((ownPid == other.ownPid) && (startingTimeStamp == other.startingTimeStamp));
        }
        else {
            return false;
        }
    }

    public Iterator<BoardUpdateListener> getBoardListener() {
        return updateListener.iterator();
        
    }
    /* (non-Javadoc)
     * @see com.sap.jvm.inspector.impl.board.BoardInternal#getDynamicPartsOfBoardAsByteArray(boolean)
     */
    public ByteBuffer getDynamicPartsOfBoardAsByteArray( boolean addSize4DynamicCharAttributes ) {
    	ByteArrayOutputStream tmpByteArray = new ByteArrayOutputStream();
    	ByteBuffer contentBuffer = getCurrentByteBuffer();
    	if(contentBuffer == null) {
    		return null;
    	}
    	
    	// The buffer position ends at headerSize.
    	int headerSize = getHeaderSize(contentBuffer);
    	byte[] header = new byte[headerSize]; 
    	contentBuffer.position(0);
    	contentBuffer.get(header, 0, headerSize);
    	tmpByteArray.write(header, 0, headerSize);
    	
    	Iterator<Attribute> attrs = getAttributeIterator();
    	// Values follow definition order. Static attributes are left out, so a reader needs the
    	// definitions to decode this layout.
    	while(attrs.hasNext()) {
    		Attribute attr = attrs.next();
    		if(attr.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) {
    			byte[] attrValueRaw = attr.getCopyOfRawData();
    			if( attr.getDataType() == AttributeDataType.TYPE_CHAR && addSize4DynamicCharAttributes ) {
    				// A big-endian 4-byte length before the value, for example 00 00 00 06
    				// followed by 6 bytes.
    				ByteBuffer sizeBuffer = ByteBuffer.allocate(4);
    				sizeBuffer.putInt(attrValueRaw.length);
    				tmpByteArray.write(sizeBuffer.array(), 0, sizeBuffer.array().length);
    			}
    			tmpByteArray.write(attrValueRaw, 0, attrValueRaw.length);
    		}
    	}
    	return ByteBuffer.wrap(tmpByteArray.toByteArray());
    }
    
}
