package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardUpdateListener;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * 
 * Interface to "internal" functions not part of the public API.<BR>
 * Among others it makes accessible the byte buffer representing an instance
 * that implements the com.sap.jvm.inspector.board.Board interface.<BR>
 *
 */
public interface BoardInternal extends Board{

    public void processOfBoardIsGone();
    public void lostConnection();
    public Iterator<BoardUpdateListener> getBoardListener();
    public ByteBuffer getCurrentByteBuffer();
    /**
     * Holds the header followed only by dynamic attribute values. With the flag set, each dynamic
     * char value carries a 4-byte length prefix.
     */
    public ByteBuffer getDynamicPartsOfBoardAsByteArray( boolean addSize4DynamicCharAttributes );
}
