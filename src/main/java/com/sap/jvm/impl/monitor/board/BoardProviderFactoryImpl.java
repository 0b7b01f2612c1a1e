package com.sap.jvm.impl.monitor.board;

import com.sap.jvm.monitor.board.BoardManager;
import com.sap.jvm.monitor.board.BoardProvider;

import java.net.InetAddress;

/**
 * An implementation of the BoardProvider interface.
 * 
 * Provides access to the BoardManager class using the Factory pattern
 */
public class BoardProviderFactoryImpl implements BoardProvider {
	
	/**
	 * {@inheritDoc}
	 */
	public BoardManager createBoardManager() {
		// Each manager gets its own provider. The remote variant always returns null.
		BoardProviderInternalImpl localBoards = new BoardProviderInternalImpl();
		return new BoardManagerImpl(localBoards);
		
	}
	
	/**
	 * {@inheritDoc}
	 */
	public BoardManager createBoardManager(InetAddress vmOrMonid, int port) {
		// Remote board managers are not supported.
		return null;
	}
	
}
