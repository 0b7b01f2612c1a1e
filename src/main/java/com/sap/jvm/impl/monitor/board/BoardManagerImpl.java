/*
 * Keeps the list of boards the provider reports. refresh adds boards it has not seen before and
 * drops those whose isAlive is false, and updateBoards calls update on each board. All methods
 * lock the manager.
 */
package com.sap.jvm.impl.monitor.board;

import com.sap.jvm.monitor.board.Board;
import com.sap.jvm.monitor.board.BoardManager;
import com.sap.jvm.monitor.board.BoardState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A manager for a list of boards.
 * 
 */
public class BoardManagerImpl implements BoardManager {
	
	final List<Board> localBoards = new ArrayList<Board>();
	final BoardProviderInternal boardProvider;
	
	BoardManagerImpl(BoardProviderInternal boardProvider) {
		this.boardProvider = boardProvider;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized void refresh() {
		Object[] tmp = boardProvider.get();
		
		for (int i = 0; i < tmp.length; i++) {
			Board newBoard=(Board)tmp[i];
			
			// A board already in the list is not updated here; updateBoards does that.
			if (!localBoards.contains(newBoard)) {

				// A board not yet in TYPE_ALIVE gets one update before it is added.
				if (newBoard.getState() != BoardState.TYPE_ALIVE) {
					// This board could be a new one. So update it initially.
					newBoard.update();
				}
				localBoards.add(newBoard);
			}
		}
		
		// Dead boards are collected first and removed afterwards, because removing them while
		// iterating localBoards would break that iterator.
		List<Board> toBeDeleted = new ArrayList<Board>();
		 
		Iterator<Board> iter = iterator();
		while (iter.hasNext()) {
			Board current = iter.next();
			if(!current.isAlive()) {
				toBeDeleted.add(current);
			}
		}
		Iterator<Board> delIter = toBeDeleted.iterator();
		while (delIter.hasNext()) {
			localBoards.remove((Board) delIter.next());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized void updateBoards() {
		Iterator<Board> iter = iterator();
		while (iter.hasNext()) {
			Board current = iter.next();
			current.update();
		}
	}
    
	/**
	 * {@inheritDoc}
	 */
	public synchronized List<Board> getListOfBorads() {
		// Returns the internal list itself, not a copy.
		return localBoards;
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Iterator<Board> iterator() {
		// The lock is held only while the iterator is created, not while the caller walks it.
		return localBoards.iterator();
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized Board get(int index) {
		return localBoards.get(index);
	}

	/**
	 * {@inheritDoc}
	 */
	public synchronized int getSize() {
		return localBoards.size();
	}
	
}
