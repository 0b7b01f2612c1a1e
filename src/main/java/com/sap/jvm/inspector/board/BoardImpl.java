/*
 * Parses and tracks a monitoring board held in a big-endian byte buffer: a fixed header, a run of
 * attribute definitions, and an 8-byte checksum placed just before the last MAGIC_NUMBER_SIZE
 * bytes. init checks a buffer step by step (eye catcher, size, checksum, pid, version) and then
 * rebuilds the attribute map. On a format error it marks the board unreadable and, for most
 * checks, dumps the bytes under the temp directory. update runs init and then notifies the
 * listeners. updateBoard later refreshes only dynamic attributes when the header timestamp
 * changes, and marks the board dead when the buffer comes from another start of the process.
 * Subclasses supply getCurrentByteBuffer and the no-argument update.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.InspectorInfo;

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
     * Each header field is a 4-byte int read at these offsets, except the timestamp at 0x0C and
     * the starting timestamp at 0x28, which are 8-byte longs read with getLong.
     */
    public static final int MAGIC_NUMBER = Integer.valueOf(0xABCDABCD);
    public static final int MAGIC_NR_OFFSET = 0x00;
    public static final int BOARD_SIZE_OFFSET = 0x04;
    public static final int PID_OFFSET = 0x08;
    public static final int TIME_STAMP_OFFSET = 0x0C;
    public static final int MAJOR_VERSION_OFFSET = 0x14;
    public static final int MINOR_VERSION_OFFSET = 0x18;
    public static final int ATTRIBUTE_COUNT_OFFSET = 0x1C;
    public static final int UPDATE_TIME_OFFSET = 0x20;
    public static final int ATTRIBUTE_START_OFFSET = 0x24;
    public static final int START_TIME_STAMP_OFFSET = 0x28;
    public static final int CRC_SIZE = 8;
    public static final int MAGIC_NUMBER_SIZE = 4;

    private int boardSize;
    private int ownPid;
    private long timeStamp;
    private int majorVersion;
    private int minorVersion;
    private int numAttributes;
    private int updateTime;
    private int attributeOffset;
    private long startingTimeStamp;
    private BoardState boardState;
    /**
     * Keyed by attribute name in the order the board lists them. A repeated name keeps the first
     * position but holds the last definition read.
     */
    private Map<String, Attribute> attributes = new LinkedHashMap<>();
    /**
     * Notified in the order added after every update(ByteBuffer, int); adding the same listener
     * twice keeps one entry.
     */
    protected Set<BoardUpdateListener> updateListener = new LinkedHashSet<>();
    // property to disable the comparision of timestamp of the communication board and the process creation time
    static boolean checkProcessCreationTime = System.getProperty("com.sap.jvm.inspector.impl.board.BoardImpl.OmitProcessCreationTimeCheck") == null;

    @Override
    public synchronized int getSize() {
        return this.boardSize;
    }

    @Override
    public long getTimeStamp() {
        return this.timeStamp;
    }

    @Override
    public int getMajorVersion() {
        return this.majorVersion;
    }

    @Override
    public int getMinorVersion() {
        return this.minorVersion;
    }

    @Override
    public int getNumAttributes() {
        return this.numAttributes;
    }

    @Override
    public synchronized int getUpdateTime() {
        return this.updateTime;
    }

    @Override
    public int getPid() {
        return this.ownPid;
    }

    @Override
    public long getStartingTimeStamp() {
        return this.startingTimeStamp;
    }

    @Override
    public boolean isAlive() {
        // A board whose buffer could not be parsed still counts as alive, so updateBoard still
        // accepts buffers for it.
        return boardState == BoardState.TYPE_ALIVE || boardState == BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
    }

    /**
     * Iterates the live map values, not a copy; the lock covers only creating the iterator, so an
     * init that clears the map during iteration can disturb it.
     */
    @Override
    public synchronized Iterator<Attribute> getAttributeIterator() {
        return this.attributes.values().iterator();
    }

    @Override
    public synchronized Attribute get(String name) {
        return this.attributes.get(name);
    }

    @Override
    public BoardState getState() {
        return this.boardState;
    }

    /**
     * Example: a board size of 100 gives 100 - 8 - 4 = 88, so the checksum occupies bytes 88 to
     * 95.
     */
    private static int getOffsetToCrc(ByteBuffer boardContentBuffer) {
        return BoardImpl.getBoardSize(boardContentBuffer) - CRC_SIZE - MAGIC_NUMBER_SIZE;
    }

    /**
     * Moves the buffer position to the checksum offset. Returns null instead of throwing when that
     * offset or the 8 bytes after it fall outside the buffer.
     */
    public static byte[] getCrc(ByteBuffer boardContentBuffer) {
        try {
            byte[] crc = new byte[BoardImpl.CRC_SIZE];
            boardContentBuffer.position(getOffsetToCrc(boardContentBuffer));
            boardContentBuffer.get(crc, 0, BoardImpl.CRC_SIZE);
            return crc;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Writes the first CRC_SIZE bytes of crc at the same offset getCrc reads from, and leaves the
     * position just after them.
     */
    public static void setCrc(ByteBuffer dest, byte[] crc) {
        dest.position(getOffsetToCrc(dest));
        dest.put(crc, 0, BoardImpl.CRC_SIZE);
    }

    /**
     * The checksum XORs every byte before the checksum offset into one of 8 slots, taking slot i
     * mod 8. For example, bytes 0 and 8 both fold into slot 0 and byte 9 into slot 1. Returns
     * false on any mismatch with the stored bytes or any exception.
     */
    public static boolean checkCrc(ByteBuffer boardContentBuffer) {
        try {
            byte[] calculatedCrc = new byte[BoardImpl.CRC_SIZE];
            int lengthToBecheck = getOffsetToCrc(boardContentBuffer);

            int crcPosition = 0;
            for (int i = 0; i < lengthToBecheck; i++) {
                calculatedCrc[crcPosition++] ^= boardContentBuffer.get(i);
                if (BoardImpl.CRC_SIZE == crcPosition) {
                    crcPosition = 0;
                }
            }

            byte[] currentCrc = getCrc(boardContentBuffer);
            if (currentCrc == null) {
                return false;
            }

            for (int i = 0; i < BoardImpl.CRC_SIZE; i++) {
                if (calculatedCrc[i] != currentCrc[i]) {
                    BoardTracing.trace.debug("Crc doesn't match to the board content ....");
                    return false;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    public static boolean verifyByteBuffer(ByteBuffer boardContentBuffer) {
        try {
            int majorVersion = boardContentBuffer.getInt(MAJOR_VERSION_OFFSET);
            int minorVersion = boardContentBuffer.getInt(MINOR_VERSION_OFFSET);
            int boardSize = BoardImpl.getBoardSize(boardContentBuffer);

            // Major 1 with a positive minor version is verified by the XOR checksum.
            if ((majorVersion == 1) && (minorVersion > 0)) {
                if (checkCrc(boardContentBuffer)) {
                    return true;
                }
                return false;
            } else {
                // Major 1 with minor 0 or lower stores a copy of the header timestamp where newer
                // boards keep the checksum, so the two longs must be equal.
                if (majorVersion == 1 && boardContentBuffer.getLong(TIME_STAMP_OFFSET) == boardContentBuffer.getLong(boardSize - MAGIC_NUMBER_SIZE - CRC_SIZE)) {
                    return true;
                }
            }
            BoardTracing.trace.debug("Version major:%s minor:%s is not supported.", majorVersion, minorVersion);
        } catch (Exception ex) {
            return false;
        }
        return false;
    }

    /**
     * Only the major version is checked, and any minor value is accepted. verifyByteBuffer has
     * already required major 1 before this runs.
     */
    private boolean isProtocolVersionSupported(int major, int minor) {
        if (major > 1) {
            return false;
        }
        return true;
    }


    /**
     * Starts with zeroed fields in the unreadable state until init or update parses a buffer.
     */
    protected BoardImpl(int pid) {
        boardSize = 0;
        timeStamp = 0;
        ownPid = pid;
        majorVersion = 0;
        minorVersion = 0;
        numAttributes = 0;
        attributeOffset = 0;
        boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
        startingTimeStamp = 0;
    }

    /**
     * Holds the board lock while parsing and while calling every listener, so listeners see a
     * completed init.
     */
    public synchronized void update(ByteBuffer boardContentBuffer, int pid) {
        init(boardContentBuffer, pid);
        Iterator<BoardUpdateListener> iter = this.updateListener.iterator();
        while (iter.hasNext())
            iter.next().updateHasBeenProcessed(this);
    }

    protected void init(ByteBuffer boardContentBuffer, int pid) {
        // A null buffer resets every parsed field and records only the requested pid.
        if (boardContentBuffer == null) {
            boardSize = 0;
            timeStamp = 0;

            ownPid = pid;
            majorVersion = 0;
            minorVersion = 0;
            numAttributes = 0;

            attributeOffset = 0;
            boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
            startingTimeStamp = 0;
        } else {
            this.boardState = BoardState.TYPE_ALIVE;
            // Sets the order on the caller's buffer, so later reads by the caller are big-endian
            // too.
            boardContentBuffer.order(ByteOrder.BIG_ENDIAN);

            int magicNumberFromBuffer = boardContentBuffer.getInt(MAGIC_NR_OFFSET);
            // The early returns below change the state and any fields already read, but leave the
            // attribute map and other fields from the last successful parse.
            if (MAGIC_NUMBER != magicNumberFromBuffer) {
                BoardTracing.trace.warn(String.format("Found wrong eye catcher (%s) in the board header pid: %s", magicNumberFromBuffer, pid));
                boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                writeByteBufferToFile(boardContentBuffer, pid, magicNumberFromBuffer, new MonitorBoardFormatException("Found wrong eye catcher"));
                return;
            }

            boardSize = boardContentBuffer.getInt(BOARD_SIZE_OFFSET);
            // A size beyond the capacity would put the checksum offset outside the buffer, so
            // parsing stops before verification.
            if (boardSize > boardContentBuffer.capacity()) {
                BoardTracing.trace.warn(String.format("Invalid board size " + " board size(%s) > buffer size(%s), (%s)", boardSize, boardContentBuffer.capacity(), pid));
                boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                writeByteBufferToFile(boardContentBuffer, pid, magicNumberFromBuffer, new MonitorBoardFormatException("Invalid board size " + boardSize));
                return;
            }

            // A failed check or version test returns without writing a dump file.
            if (!verifyByteBuffer(boardContentBuffer)) {
                boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                return;
            }

            ownPid = boardContentBuffer.getInt(PID_OFFSET);
            updateTime = boardContentBuffer.getInt(UPDATE_TIME_OFFSET);
            // A requested pid of 0 accepts whatever pid the buffer holds; any other value must
            // match it.
            if ((pid != 0) & (ownPid != pid)) {
                BoardTracing.trace.warn(String.format("Pid in ByteBuffer(%s) doesn't match to the requested %s", ownPid,
                                                      pid));
                boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                writeByteBufferToFile(boardContentBuffer, ownPid, updateTime, new MonitorBoardFormatException("Invalid pid: found " + pid + " instead of " + ownPid));
                return;
            }

            this.majorVersion = boardContentBuffer.getInt(MAJOR_VERSION_OFFSET);
            this.minorVersion = boardContentBuffer.getInt(MINOR_VERSION_OFFSET);
            if (!isProtocolVersionSupported(this.majorVersion, this.minorVersion)) {
                boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                boardSize = 0;
                numAttributes = 0;
                updateTime = 0;
                attributeOffset = 0;
                return;
            }

            // Zero for boards with minor version 1 or lower, which makes updateBoard skip its
            // starting-timestamp comparison.
            this.startingTimeStamp = getStartingTimeStamp(boardContentBuffer);
            this.boardSize = boardContentBuffer.getInt(BOARD_SIZE_OFFSET);
            this.timeStamp = boardContentBuffer.getLong(TIME_STAMP_OFFSET);
            this.numAttributes = boardContentBuffer.getInt(ATTRIBUTE_COUNT_OFFSET);
            this.attributeOffset = boardContentBuffer.getInt(ATTRIBUTE_START_OFFSET);

            BoardTracing.trace.debug("Board pid %s (attr count: %s) isControlAreaBased: %s", ownPid, numAttributes,
                                     (!isBoardBased()));
            attributes.clear();
            // Attribute definitions lie back to back from the header's attribute-start offset, so
            // each one starts where the previous one ended.
            int startOfTheNextParameterDefinition = attributeOffset;
            for (int i = 0; i < numAttributes; i++) {
                AttributeImpl attr;
                String name;
                try {
                    attr = new AttributeImpl(this, boardContentBuffer, startOfTheNextParameterDefinition, (short)-1);
                    name = attr.getName();
                } catch (MonitorBoardFormatException ex) {
                    BoardTracing.trace.warn(String.format("Got a MonitorBoardFormatException during reading attributes for pid (%s)", ownPid));
                    boardState = BoardState.TYPE_ALIVE_UNREADABLE_BOARD;
                    attributes.clear();
                    numAttributes = 0;
                    writeByteBufferToFile(boardContentBuffer, ownPid, updateTime, ex);
                    return;
                }
                // Example: with attributes starting at 0x30 and a first definition 20 bytes long,
                // the second is read at 0x44.
                startOfTheNextParameterDefinition += attr.getLengthInBytes();
                attributes.put(name, attr);
            }
        }
    }

    @Override
    public abstract boolean update() throws MonitorBoardFormatException;

    /**
     * Example: pid 4711 and timestamp 99 give the file name
     * 4711_MonitorBoardFormatException_99.board.
     */
    protected static void writeByteBufferToFile(ByteBuffer boardContentBuffer, int pid, long timestamp, Throwable throwable) {
        String filename = pid + "_MonitorBoardFormatException_" + timestamp + ".board";
        writeByteBufferToFile(boardContentBuffer, filename, pid, throwable);
    }

    /**
     * The dump goes into a directory named after the pid under java.io.tmpdir. The buffer bytes
     * come first, followed by either the error message and the pid or a fixed note.
     */
    protected static void writeByteBufferToFile(ByteBuffer boardContentBuffer, String filename, int pid, Throwable throwable) {
        String rootDir = System.getProperty("java.io.tmpdir");
        String dumpDirectory = rootDir + File.separator + pid;
        // The result of mkdir is ignored, so an existing directory is simply reused.
        new File(dumpDirectory).mkdir();

        FileOutputStream outputFile;
        try {
            outputFile = new FileOutputStream(dumpDirectory + File.separator + filename, false);
        } catch (FileNotFoundException ex) {
            BoardTracing.trace.error(ex, "New FileOutputStream ");
            return;
        }

        FileChannel outChannel = outputFile.getChannel();
        try {
            // Writes from position 0 up to the buffer's limit and leaves the position at the
            // limit.
            boardContentBuffer.position(0);
            outChannel.write(boardContentBuffer);
            if (null != throwable) {
                outChannel.write(ByteBuffer.wrap(throwable.getMessage().getBytes()));
                outChannel.write(ByteBuffer.wrap(new String(" ownpid:" + pid).getBytes()));
                // Only for failures, an empty file with the same name is also created directly in
                // the temp directory.
                FileOutputStream markerFile = new FileOutputStream(rootDir + File.separator + filename, false);
                markerFile.close();
            } else {
                outChannel.write(ByteBuffer.wrap(new String("Everything was fine, just record the board  ").getBytes()));
            }
        } catch (IOException ex) {
            BoardTracing.trace.error(ex, "New FileOutputStream ");
            return;
        } finally {
            try {
                outChannel.close();
                outputFile.close();
            } catch (IOException ex) {
                BoardTracing.trace.error(ex, "New FileOutputStream ");
            }
        }
    }

    /**
     * Returns false only for a null buffer or a board that is no longer alive. Throws when the
     * buffer carries another pid. Otherwise returns true, including when the board is marked dead
     * here.
     */
    public synchronized boolean updateBoard(ByteBuffer boardContentBuffer, boolean dataIsOnline) throws MonitorBoardFormatException, IOException {
        if ((boardContentBuffer == null) || (!isAlive())) {
            return false;
        }

        long currentTimeStamp = boardContentBuffer.getLong(BoardImpl.TIME_STAMP_OFFSET);
        // An unchanged header timestamp means nothing was rewritten, so the attributes are not
        // read again.
        if (timeStamp == currentTimeStamp) {
            return true;
        }
        int pid = boardContentBuffer.getInt(BoardImpl.PID_OFFSET);
        if (ownPid != pid) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("PID in ByteBuffer(" + pid + ") doesn't match to the requested " + ownPid);
            BoardTracing.trace.error(ex, ex.getMessage());
            throw ex;
        }
        // A different starting timestamp for the same pid means the buffer comes from a new
        // process, so this board is marked dead.
        if ((startingTimeStamp != 0) && (startingTimeStamp != getStartingTimeStamp(boardContentBuffer))) {
            BoardTracing.trace.debug(() -> "(starting timestamp of board) != (starting timestamp of byte buffer) for pid " + ownPid + " set board state to 'dead'");
            this.boardState = BoardState.TYPE_DEAD;
            return true;
        }
        //compares the timestamp of the communication board with the PIDs creation time. The timestamp is in ms and the creation time in seconds
        if (checkProcessCreationTime && dataIsOnline) {
            long processCreationTime = InspectorInfo.getCreationTimeOfProcess(this.getPid());
            // The creation time is in seconds and is scaled to milliseconds. For example, a
            // creation time of 1700 gives 1,700,000, and a board stamp of 1,699,999 marks the
            // board dead. A result of 0 or less skips the check.
            if (processCreationTime > 0 && (currentTimeStamp < (processCreationTime * 1000))) {
                BoardTracing.trace.debug("timestamp %s of board for pid %s is older than process creation time %s. set board state to 'dead'", this.getTimeStamp(), ownPid,
                                         processCreationTime * 1000);
                this.boardState = BoardState.TYPE_DEAD;
                return true;
            }
        }
        // The timestamp is stored before the attributes are refreshed. A later call with the same
        // stamp returns at the check above even if a refresh below threw.
        timeStamp = currentTimeStamp;
        
        // 1-based position of the attribute being processed, used only in the error log.
        int i = 0;
        Iterator<Attribute> attributeIter = this.getAttributeIterator();
        while (attributeIter.hasNext()) {
            ++i;
            AttributeImpl attr = (AttributeImpl)attributeIter.next();
            // Static attributes keep the values read by init and are not refreshed here.
            if (attr.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) {
                try {
                    attr.update(boardContentBuffer);
                } catch (MonitorBoardFormatException ex) {
                    writeByteBufferToFile(boardContentBuffer, ownPid, timeStamp, ex);
                    BoardTracing.trace.error(ex, "List Contains " + this.attributes.size() + " cur. Pos " + i);
                    throw ex;
                } catch (OutOfMemoryError ex) {
                    writeByteBufferToFile(boardContentBuffer, ownPid, timeStamp, ex);
                    BoardTracing.trace.error(ex, "List Contains " + this.attributes.size() + " cur. Pos " + i);
                    throw ex;
                }
            }
        }
        return true;
    }

    @Override
    public synchronized void processOfBoardIsGone() {
        if (boardState == BoardState.TYPE_ALIVE_UNREADABLE_BOARD)
            this.boardState = BoardState.TYPE_DEAD_UNREADABLE_BOARD;
        this.boardState = BoardState.TYPE_DEAD;
    }

    @Override
    public synchronized void lostConnection() {
        this.boardState = BoardState.TYPE_CONNECTION_LOST;
    }

    /**
     * Each static helper forces big-endian order on the given buffer and reads at an absolute
     * offset, leaving its position unchanged.
     */
    public static int getBoardSize(ByteBuffer contentBuffer) {
        contentBuffer.order(ByteOrder.BIG_ENDIAN);
        return contentBuffer.getInt(BOARD_SIZE_OFFSET);
    }

    public static int getPid(ByteBuffer contentBuffer) {
        contentBuffer.order(ByteOrder.BIG_ENDIAN);
        return contentBuffer.getInt(PID_OFFSET);
    }

    /**
     * Example: with minor version 1 it returns 0; with minor version 2 it returns the long stored
     * at 0x28.
     */
    public static long getStartingTimeStamp(ByteBuffer contentBuffer) {
        contentBuffer.order(ByteOrder.BIG_ENDIAN);
        int minorVersion = contentBuffer.getInt(MINOR_VERSION_OFFSET);
        if (minorVersion > 1) {
            return contentBuffer.getLong(START_TIME_STAMP_OFFSET);
        }
        return 0;
    }
    
    /**
     * The header is taken to end where the attribute definitions begin.
     */
    public static int getHeaderSize(ByteBuffer contentBuffer) {
        contentBuffer.order(ByteOrder.BIG_ENDIAN);
        return contentBuffer.getInt(ATTRIBUTE_START_OFFSET);
    }
    
    @Override
    public void addBoardUpdateListener(BoardUpdateListener listener) {
        this.updateListener.add(listener);
    }

    @Override
    public void removeBoardUpdateListener(BoardUpdateListener listener) {
        this.updateListener.remove(listener);
    }
    
    @Override
    public boolean isBoardBased() {
        return true;
    }
   
    /**
     * Uses the same two fields as equals, so equal boards hash alike. A pid reused by a process
     * with a new starting timestamp gives an unequal board.
     */
    @Override
    public int hashCode() {
        return (int) ((this.ownPid ^ this.startingTimeStamp) & 0xFFFFFFFF);
    }
    
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof BoardImpl) {
            BoardImpl other = (BoardImpl)obj;
            return this.ownPid == other.ownPid && this.startingTimeStamp == other.startingTimeStamp;
        } else {
            return false;
        }
    }
    @Override
    public Iterator<BoardUpdateListener> getBoardListener() {
        return this.updateListener.iterator();
    }
    
    /**
     * Returns null when the subclass has no current buffer.
     */
    @Override
    public ByteBuffer getDynamicPartsOfBoardAsByteArray(boolean addSize4DynamicCharAttributes) {      
        ByteBuffer contentBuffer = this.getCurrentByteBuffer();
        if(contentBuffer == null) {
            return null;
        }
        
        return getDynamicPartsOfBoardAsByteArray(contentBuffer, addSize4DynamicCharAttributes); 
    }
    
    /**
     * Produces a compact snapshot: the header bytes, the raw bytes of each dynamic attribute in
     * board order, then the 8 checksum bytes.
     */
    public synchronized ByteBuffer getDynamicPartsOfBoardAsByteArray(ByteBuffer contentBuffer, boolean addSize4DynamicCharAttributes) {   
        if(contentBuffer == null) {
            return null;
        }
        assert contentBuffer != null;
        // Fully re-parses the buffer and notifies listeners. The pid is read from the same buffer,
        // so the pid check in init always passes.
        update(contentBuffer, getPid(contentBuffer));
        
        ByteArrayOutputStream tmpByteArray = new ByteArrayOutputStream();
        int headerSize = BoardImpl.getHeaderSize(contentBuffer);
        byte[] header = new byte[headerSize];
        contentBuffer.position(0);
        contentBuffer.get ( header, 0, headerSize );   
        tmpByteArray.write(header, 0, headerSize);
        
        Attribute attr;
        Iterator<Attribute> attrs = this.getAttributeIterator();
        while (attrs.hasNext()) {
            attr = attrs.next();             
            if (attr.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) {
                byte[] attrValueRaw = attr.getCopyOfRawData();               
                // With the flag set, each dynamic char value gets a 4-byte big-endian length
                // prefix, so a reader can split values of varying length.
                if (attr.getDataType() == AttributeDataType.TYPE_CHAR && addSize4DynamicCharAttributes) {
                    ByteBuffer sizeBuffer = ByteBuffer.allocate(4);
                    sizeBuffer.putInt(attrValueRaw.length);  
                    tmpByteArray.write(sizeBuffer.array(), 0, sizeBuffer.array().length);
                }
                tmpByteArray.write(attrValueRaw, 0, attrValueRaw.length);
            }
        }
        byte[] crc = BoardImpl.getCrc(contentBuffer);
        // An unreadable checksum makes the whole snapshot null, even after the header and
        // attributes were copied.
        if(null == crc) {
            return null;
        }
        tmpByteArray.write(crc, 0, BoardImpl.CRC_SIZE);
        // Example: a 48-byte header, a dynamic 4-byte int and a 10-byte dynamic char with the flag
        // set give 48 + 4 + 4 + 10 + 8 = 74 bytes.
        return ByteBuffer.wrap(tmpByteArray.toByteArray());
    }
}
