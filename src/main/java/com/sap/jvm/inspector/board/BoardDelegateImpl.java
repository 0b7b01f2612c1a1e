/*
 * Forwards every BoardInternal call to one replaceable inner board, so callers can keep a single
 * reference while the source behind it changes. The constructors choose a buffer-backed or
 * file-backed inner board, or take one ready-made. setDelegate swaps the inner board and carries
 * the listeners across. The only state held here is the reference, so attributes, state and
 * listeners always come from whichever inner board is current.
 */
package com.sap.jvm.inspector.board;

import java.nio.ByteBuffer;
import java.util.Iterator;

public class BoardDelegateImpl implements BoardInternal {

	/**
	 * Must be non-null before any forwarding method runs, since each one dereferences it directly.
	 */
	private BoardInternal the_delegate = null;
	public BoardDelegateImpl(ByteBuffer boardContentBuffer, int pid) {
		the_delegate = new BoardDirectBufferImpl(boardContentBuffer, pid);
	}
	
	public BoardDelegateImpl(String fileName, int pid) {
		the_delegate = new BoardFileBasedImpl(fileName, pid);
	}	

	public BoardDelegateImpl(BoardInternal delegate) {
		the_delegate = delegate;
	}
	
	/**
	 * Assigns newBoard first, then registers on it each listener the old board reports, so
	 * listeners keep receiving updates after the switch. The listeners are not removed from the
	 * returned old board.
	 */
	public BoardInternal setDelegate(BoardInternal newBoard) {
		BoardInternal old = the_delegate;
		the_delegate = newBoard;
		Iterator<BoardUpdateListener> iter = old.getBoardListener();
		while (iter.hasNext()) {
			the_delegate.addBoardUpdateListener(iter.next());
		}
		return old;
	}
	
	public BoardInternal getDelegate() {
		return the_delegate;
	}
	
	/**
	 * The methods below only forward, so their results follow the current inner board and can
	 * change after setDelegate.
	 */
	@Override
	public int getSize() {
		return the_delegate.getSize();
	}

	@Override
	public long getTimeStamp() {
		return the_delegate.getTimeStamp();
	}

	@Override
	public int getMajorVersion() {
		return the_delegate.getMajorVersion();
	}

	@Override
	public int getMinorVersion() {
		return the_delegate.getMinorVersion();
	}

	@Override
	public int getNumAttributes() {
		return the_delegate.getNumAttributes();
	}

	@Override
	public int getUpdateTime() {
		return the_delegate.getUpdateTime();
	}


	@Override
	public Iterator<Attribute> getAttributeIterator() {
		return the_delegate.getAttributeIterator();
	}

	@Override
	public boolean update() throws MonitorBoardFormatException {
		return the_delegate.update();
	}

	@Override
	public Attribute get(String name) {
		return the_delegate.get(name);
	}

	@Override
	public boolean isAlive() {
		return the_delegate.isAlive();
	}

	@Override
	public BoardState getState() {
		return the_delegate.getState();
	}

	@Override
	public boolean belongsToOwnProcess() {
		return the_delegate.belongsToOwnProcess();
	}

	@Override
	public int getPid() {
		return the_delegate.getPid();
	}

	/**
	 * Registers only on the current inner board; setDelegate is what carries the registration to a
	 * later board.
	 */
	@Override
	public void addBoardUpdateListener(BoardUpdateListener listener) {
		the_delegate.addBoardUpdateListener(listener);
		
	}

	@Override
	public void removeBoardUpdateListener(BoardUpdateListener listener) {
		the_delegate.removeBoardUpdateListener(listener);
	}

	@Override
	public long getStartingTimeStamp() {
		return the_delegate.getStartingTimeStamp();
	}
	@Override
	public boolean isBoardBased() {
		return the_delegate.isBoardBased();
	}

	@Override
	public void processOfBoardIsGone() {
		the_delegate.processOfBoardIsGone();
	}

	@Override
	public Iterator<BoardUpdateListener> getBoardListener() {
		return the_delegate.getBoardListener();
	}

	@Override
	public ByteBuffer getCurrentByteBuffer() {
		return the_delegate.getCurrentByteBuffer();
	}

	@Override
	public ByteBuffer getDynamicPartsOfBoardAsByteArray(boolean addSize4DynamicCharAttributes) {
		return the_delegate.getDynamicPartsOfBoardAsByteArray(addSize4DynamicCharAttributes);
	}

	@Override
	public void lostConnection() {
		the_delegate.lostConnection();
		
	}

}
