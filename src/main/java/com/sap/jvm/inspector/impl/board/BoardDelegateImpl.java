/*
 * Wraps one BoardInternal and forwards every BoardInternal call to it, so callers keep a single
 * reference while the implementation behind it is replaced through setDelegate. The first delegate
 * comes from a constructor: either a BoardDirectBufferImpl built from a buffer and pid, or an
 * existing control-area, byte-array or provider board. The only state is the current delegate.
 * Listeners are stored in the delegate, and setDelegate copies them to the replacement.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.BoardState;
import com.sap.jvm.inspector.board.BoardUpdateListener;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;

import java.nio.ByteBuffer;
import java.util.Iterator;

/**
 * This is a delegate for JVM Inspector board.Its purpose is to allow dynamically change the delegated
 * board type. In this way you can have any an remove any counterpart, but the access to the board is uninterrupted 
 * 
 * 
 */
public class BoardDelegateImpl implements BoardInternal {
    
    /**
     * Nothing checks it for null; every forwarding method dereferences it directly.
     */
    private  BoardInternal the_delegate = null;

    public BoardDelegateImpl(ByteBuffer boardContentBuffer, int pid) {
        // The BoardDirectBufferImpl constructor reads the buffer at once, so the board content is
        // parsed during construction.
        the_delegate = new BoardDirectBufferImpl(boardContentBuffer, pid);
    }
    
    public BoardDelegateImpl(BoardControlAreaBasedImpl delegate){
        the_delegate = delegate;
    }

    public BoardDelegateImpl(BoardControlAreaBasedOnByteBufferImpl delegate){
        the_delegate = delegate;
    }

    public BoardDelegateImpl(BoardWithProviderExImpl delegate) {
        the_delegate = delegate;
    }

    /**
     * Replaces the delegated board; the update listeners of the old board are added to the new one.
     * 
     * @param newBoard the replacing board
     * @return the old Board
     */
    protected BoardInternal setDelegate(BoardInternal newBoard) {
        // The old board keeps its listeners; they are added to the new board but not removed from
        // the old one.
        BoardInternal old = the_delegate;
        the_delegate = newBoard;
        Iterator<BoardUpdateListener> iter = old.getBoardListener();
        while (iter.hasNext()) {
            newBoard.addBoardUpdateListener(iter.next());
        }
        return old;
    }

    public BoardInternal getDelegate() {
        return the_delegate;
    }
        
    public int getSize() {
        return the_delegate.getSize();
    }
    public long getTimeStamp() {
        return the_delegate.getTimeStamp();
    }
    public int getMajorVersion() {
        return the_delegate.getMajorVersion();
    }
    public int getMinorVersion() {
        return the_delegate.getMinorVersion();
    }
    public int getNumAttributes() {
        return the_delegate.getNumAttributes();
    }
    public int getUpdateTime() {
        return the_delegate.getUpdateTime();
    }    
    public Iterator<Attribute> getAttributeIterator() {
        return the_delegate.getAttributeIterator();
    }
    /**
     * Goes to whichever board is current; a BoardControlAreaBasedOnByteBufferImpl delegate returns
     * false without reading anything.
     */
    public boolean update() throws MonitorBoardFormatException {
        return the_delegate.update();
    }
    public Attribute get(String name) {
        return the_delegate.get(name);
    }
    public boolean isAlive() {
        return the_delegate.isAlive();
    }
    public BoardState getState() {
        return the_delegate.getState();
    } 
    public boolean belongsToOwnProcess() {
        return the_delegate.belongsToOwnProcess();
    }
    public int getPid() {
        return the_delegate.getPid();
    }
    /**
     * Registers only on the current delegate; setDelegate later carries the listener over by
     * reading getBoardListener.
     */
    public void addBoardUpdateListener(BoardUpdateListener listener) {
        the_delegate.addBoardUpdateListener( listener );
    }
    public void removeBoardUpdateListener(BoardUpdateListener listener) {
        the_delegate.removeBoardUpdateListener( listener );
    }
    public long getStartingTimeStamp() {
        return the_delegate.getStartingTimeStamp();
    }

    public boolean isBoardBased() {
        return the_delegate.isBoardBased();
    }

    public void processOfBoardIsGone() {
        the_delegate.processOfBoardIsGone();
    }

    /**
     * Exposes the delegate's own listener iterator, which setDelegate relies on when copying
     * listeners between boards.
     */
    public Iterator<BoardUpdateListener> getBoardListener() {
       return the_delegate.getBoardListener();
    }

    public ByteBuffer getCurrentByteBuffer() {
        return the_delegate.getCurrentByteBuffer();
    }

    public ByteBuffer getDynamicPartsOfBoardAsByteArray(boolean addSize4DynamicCharAttributes) {
        return the_delegate.getDynamicPartsOfBoardAsByteArray(addSize4DynamicCharAttributes);
    }

   
    public void lostConnection() {
        the_delegate.lostConnection();
    }
    
}
