package com.sap.jvm.impl.monitor.board;

import com.sap.jvm.monitor.board.Board;

/**
 * Provide an array of Boards
 *
 */
public interface BoardProviderInternal {
	
	/**
	 * Get the boards
	 * @return An array of Board
	 */
	public Board[] get();
	


}
