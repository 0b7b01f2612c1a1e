/*
 * Builds a read-only board from the byte array carried by a RemoteBoardInfo, then refreshes its
 * dynamic attributes from smaller update arrays. init parses a full image (magic number, version,
 * pid, timestamp, state, then a count of length-prefixed attribute definitions), wrapping each
 * definition in an AttributeByteArrayBasedImpl. update parses a dynamic image that must carry the
 * same pid. It walks the attributes in the order init created them and reads bytes only for
 * dynamic ones, so both images must list attributes in the same order. Both methods are
 * synchronized and notify update listeners after a successful parse.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.BoardState;
import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfo;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfoEx;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is controlling the access to the Byte Buffer based data.
 * 
 */
public class BoardControlAreaBasedOnByteBufferImpl extends BoardControlAreaBasedCommonImpl implements BoardEx {

    private int pid;
    private int sizeOfByteBuffer;
    /**
     * Set once in the constructor, from RemoteBoardInfoEx when the info is of that type, otherwise
     * TYPE_UNKNOWN; init never changes it.
     */
    private final Connectability canBeAttached;
    
    public BoardControlAreaBasedOnByteBufferImpl(RemoteBoardInfo boardInfoRar) throws MonitorBoardFormatException {
        if(boardInfoRar instanceof RemoteBoardInfoEx) {
            canBeAttached = ((RemoteBoardInfoEx) boardInfoRar).connectabilityState;
        } else {
            canBeAttached = Connectability.TYPE_UNKNOWN;
        }
        init(boardInfoRar);
    }

    /**
     * The header is read big-endian as int magic, short version, int pid, long timestamp, int
     * state and int count, which is 26 bytes, followed by the attribute definitions.
     */
    public synchronized void init(RemoteBoardInfo boardInfoRar) throws MonitorBoardFormatException {
        // If a later check throws, the board is left with an empty or partially filled attribute
        // list.
        attributes.clear();
        final ByteBuffer  buffer = ByteBuffer.wrap(boardInfoRar.boardContentBuffer);
        buffer.position(0);
        int magicNumberOfByteBuffer = buffer.getInt();
        if (magicNumberOfByteBuffer != BoardControlAreaBasedCommonImpl.magicNumberOfFullContent) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("Magic number " + 
                                                magicNumberOfByteBuffer + 
                                                " is not accepted by BoardControlAreaBasedOnByteBufferImpl( " + 
                                                BoardControlAreaBasedCommonImpl.magicNumberOfFullContent+ ")");
            BoardTracing.trace.error( ex.getMessage(), ex);
            throw ex;
        }
        // The short is sign-extended, so only values above 0 are rejected; 0 and negative versions
        // pass.
        final int versionOfByteBuffer = buffer.getShort();
        if (versionOfByteBuffer > 0) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("Version " + 
                                            versionOfByteBuffer + 
                                            " is not accepted by BoardControlAreaBasedOnByteBufferImpl( " + 
                                            0 + ")");
            BoardTracing.trace.error( ex.getMessage(), ex);
            throw ex;
        }
        pid = buffer.getInt();
        timeStampLastUpdate = buffer.getLong();
        boardState = BoardState.getGroupType(buffer.getInt());
        final int countOfAttributes = buffer.getInt();
        // Each attribute needs at least a 4-byte size prefix, so 40 remaining bytes allow at most
        // 10 attributes; this also stops a corrupt count from sizing a huge ArrayList.
        checkSize("Count of attributes", countOfAttributes, buffer.remaining() / 4);
        attributes = new ArrayList<Attribute>(countOfAttributes);
        for(int i = 0; i < countOfAttributes; i++) {
            final int sizeOfAttributeDefinition = buffer.getInt();
            // A definition longer than the remaining bytes is rejected before the array is
            // allocated, so the following get cannot run past the end.
            checkSize("Size of attribute definition", sizeOfAttributeDefinition, buffer.remaining());
            final byte[] temp = new byte[sizeOfAttributeDefinition];
            buffer.get(temp);
            attributes.add(new AttributeByteArrayBasedImpl(ByteBuffer.wrap(temp)));
        }
        // Counts only the bytes consumed, not the array length; e.g. one 10-byte definition gives
        // 26 + 4 + 10 = 40, and trailing bytes are ignored.
        sizeOfByteBuffer = buffer.position();
        callUpdateListener();
    }

    public int getSize() {
        return sizeOfByteBuffer;
    }

    /**
     * The dynamic layout is int magic, int pid, long timestamp and int state, 20 bytes in all,
     * then the raw data of each dynamic attribute in list order. Each value is as long as its
     * current raw data, or, for char attributes when the flag is set, it is prefixed by a 4-byte
     * length. Static attributes consume no bytes.
     */
    public synchronized boolean update(byte[] dynamicContent, boolean writeSize4dynamicCharAttributes) throws MonitorBoardFormatException {
        ByteBuffer buffer = ByteBuffer.wrap(dynamicContent);
        int magicNumberOfContent = buffer.getInt();
        if( magicNumberOfContent != BoardControlAreaBasedCommonImpl.magicNumberOfDynamicContent) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("Magic number " + magicNumberOfContent + " is not accepted by BoardControlAreaBasedOnByteBufferImpl (update)( " + BoardControlAreaBasedCommonImpl.magicNumberOfDynamicContent+ ")");
            BoardTracing.trace.error( ex.getMessage(), ex);
            throw ex;
        }
        int pid = buffer.getInt();
        // Checked before timestamp and state are assigned, so a mismatch leaves the board
        // unchanged.
        if( pid != this.pid) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException("Pid " + pid + " doesn't match to the boards pid " + this.pid+ "(BoardControlAreaBasedCommonImpl)");
            BoardTracing.trace.error( ex.getMessage(), ex);
            throw ex;
        }
        timeStampLastUpdate = buffer.getLong();
        boardState = BoardState.getGroupType(buffer.getInt());
        Iterator<Attribute> attrs = getAttributeIterator();
        attrs = getAttributeIterator();
        while (attrs.hasNext() ) {
            // The cast holds because init only ever adds AttributeByteArrayBasedImpl instances.
            AttributeByteArrayBasedImpl attribute = (AttributeByteArrayBasedImpl) attrs.next();
            if(attribute.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC){
                byte[] temp = attribute.getCopyOfRawData();
                if(writeSize4dynamicCharAttributes == true && attribute.getDataType() == AttributeDataType.TYPE_CHAR){
                    int sizeOfDatas = temp.length;
                    // The prefix replaces the old length, so a char value may grow or shrink
                    // between updates.
                    sizeOfDatas= buffer.getInt();
                    checkSize("Size of attribute data", sizeOfDatas, buffer.remaining());
                    temp = new byte[sizeOfDatas];
                }
                // If fewer bytes remain than the array needs, ByteBuffer throws
                // BufferUnderflowException here, after earlier attributes have already been
                // updated.
                buffer.get(temp);
                attribute.update(temp);
            }
        }
        callUpdateListener();
        return true;
    }
    
    @Override
    public boolean update() throws MonitorBoardFormatException {
        return false;
    }
    
    /**
     * Always false, since the content arrives as a copied byte array rather than from this
     * process.
     */
    public boolean belongsToOwnProcess() {
        return false;
    }

    public int getPid() {
        return pid;
    }
    
    @Override
    public boolean equals(Object obj) {
        // Equality uses pid and starting timestamp, matching hashCode, so two boards with the same
        // pid but different starting timestamps are different.
        if (obj instanceof BoardControlAreaBasedOnByteBufferImpl) {
            BoardControlAreaBasedOnByteBufferImpl other = (BoardControlAreaBasedOnByteBufferImpl)obj;
            return this.getPid() == other.getPid() && this.getStartingTimeStamp() == other.getStartingTimeStamp();
        }
        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = getPid();
        // Folds the 64-bit timestamp into 32 bits by XOR-ing its high and low halves.
        result = prime * result + (int) (getStartingTimeStamp() ^ (getStartingTimeStamp() >>> 32));
        return result;
    }

    public Connectability getAttachStatus() {
        return canBeAttached;
    }

    private static void checkSize(String what, int size, int available) throws MonitorBoardFormatException {
        // Rejects negative sizes and sizes above available; e.g. size 12 with available 8 throws,
        // while size 8 passes. The error is traced before it is thrown.
        if (size < 0 || size > available) {
            MonitorBoardFormatException ex = new MonitorBoardFormatException(what + " " + size +
                                            " is not accepted by BoardControlAreaBasedOnByteBufferImpl (available " +
                                            available + ")");
            BoardTracing.trace.error( ex.getMessage(), ex);
            throw ex;
        }
    }
}
