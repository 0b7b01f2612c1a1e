package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.inspector.board.BoardManager;

import java.util.Collection;

/**
 * This {@link BoardsControllerListener} gets notified about changes of the list of boards
 * 
 */
public interface BoardsControllerListener {

	/**
	 * The board's aliveness changed.
	 * 
	 * @param newBoards Represents the set of new boards
	 * @param deleredBoards Represents the set of boards to be removed
	 */
	void boardsStatChanged(BoardAccessor[] newBoards, BoardAccessor[] deleredBoards);

	/**
	 * The internal status of the {@link BoardManager}s is checked for consistency
	 * 
	 * @param mgrs The {@link BoardManager}s to be checked.
	 */
	void checkState(Collection<BoardManager> mgrs);
	
	
	
}
