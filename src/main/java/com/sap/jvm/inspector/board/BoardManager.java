package com.sap.jvm.inspector.board;

import com.sap.jvm.tracing.Trace;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tracks one board per pid, reconciling them with the provider on each refresh and reporting
 * additions and removals to list listeners.
 */
public class BoardManager implements Iterable<Board> {
    private final Map<Integer, Board> localBoards = new LinkedHashMap<>();
    private final BoardProvider boardProvider;
    private final Set<BoardListListener> listListeners = new LinkedHashSet<>();
    
    BoardManager(BoardProvider boardProvider) {
        // The provider is required; refresh and the capability queries use it without a null
        // check.
        if (boardProvider == null) {
            throw new NullPointerException();
        }
        this.boardProvider = boardProvider;
    }

    public static BoardManager createForLocal(boolean includeControlAreaSearch)
    {
        return new BoardManager(new BoardProviderLocal(includeControlAreaSearch));
    }

    public static BoardManager createForRemote(String hostname, int port, boolean includeControlAreaSearch) {
        try {
            return new BoardManager(new BoardProviderRemote(hostname, port, includeControlAreaSearch, null));
        } catch ( Throwable e) {
            Trace.get(BoardManager.class).debug(()->"Unable to create BoardManager: "+e.getMessage());
            // Any failure to reach the remote host yields null, so callers must check the result.
            return null;
        }
    }

    public void refresh() throws MonitorBoardFormatException {
        // The provider is queried before the lock is taken; only the reconciliation runs under it.
        final Board[] currentBoards = boardProvider.get();
        final List<Board> deadBoards = new ArrayList<Board>();
        final Set<Integer> currentPids = new HashSet<>();

        synchronized (localBoards) {
            // Go through all boards which have been refreshed. This can mean:
            // 1. That a new board has been detected 
            // 2. That we try to attach to a board such as a control area board implementation or a shared memory implementation. 
            for (Board currentBoard : currentBoards) {
                final Integer pidKey = currentBoard.getPid();
                currentPids.add(pidKey);
                // Boards are matched by pid alone; the starting time stamp plays no part here.
                final Board localBoard = localBoards.get(pidKey); 
                
                // We have found a board which either cannot be used or is new
                if (localBoard == null || localBoard.isBoardBased() != currentBoard.isBoardBased()) {
                    // We have a new board which is not yet based on a board. We can try an 'upgrade', i.E. re-using
                    // our local board but attach a shared memory implementation on it.
                    if (localBoard != null) {
                        if (!localBoard.isAlive()) {
                            deadBoards.add(localBoard);
                        } else {
                            // An upgrade only happens when the live local board is not board based
                            // and the new one is. In every other mismatch the new board replaces
                            // the local one.
                            if (localBoard.isBoardBased() ||  !currentBoard.isBoardBased()) {
                                deadBoards.add(localBoard);
                            // try to update our local board with a shared memory implementation 
                            } else {
                                ((BoardDelegateImpl) localBoard).setDelegate((BoardInternal) currentBoard);
                                // On an upgrade the local object stays in the map and no
                                // boardAdded is sent. The cast assumes local boards that are not
                                // board based are BoardDelegateImpl.
                                continue;
                            }
                        }
                    }
                    // we must fill the hash map because every board has a unique pid
                    localBoards.put(pidKey, currentBoard);

                    // Listeners run while the board map is locked.
                    for (BoardListListener listener : listListeners) {
                        listener.boardAdded(currentBoard);
                    }
                }
            }

            // Handle all local boards which have been removed
            for(Board localBoard : localBoards.values()) {
                final Integer pidKey = localBoard.getPid();
                if (!currentPids.contains(pidKey)) {
                    deadBoards.add(localBoard);
                } else {
                    // Board has been found; board based boards which are no longer alive are removed
                    if (localBoard.isBoardBased() && !localBoard.isAlive()) {
                        // Board-based boards that are no longer alive are dropped even while the
                        // provider still reports their pid. Boards that are not board based stay.
                        deadBoards.add(localBoard);
                    }
                }
            }
            
         // Clean up the set with the dead/recycled boards
            for (Board board : deadBoards) {
                ((BoardInternal) board).processOfBoardIsGone();
                localBoards.remove(board.getPid(), board);
                // Each dead board is told its process is gone before it is removed and before
                // boardRemoved is sent.
                for (BoardListListener listener : listListeners) {
                    listener.boardRemoved(board);
                }
             }
        }
    }

    /**
     * Updates all the boards that are associated with this provider.
     * 
     * @throws MonitorBoardFormatException  can be thrown from {@link Board#update()} which holds this method. 
     */
    public void updateBoards() throws MonitorBoardFormatException{
		// The lock is held for all updates. An exception from one board skips the boards after it.
		synchronized (localBoards) {
	        for (Board board : localBoards.values()) {
	        	board.update();
	        }
		}
    }
    
    /**
     * @return  Count of local boards.
     */
    public int size() {
    	synchronized (localBoards) {
            return localBoards.size();
    	}
    }

	/**
	 * Checks whether the provided board is contained in the manager.
	 **/
    public boolean contains(Board board) {
    	synchronized (localBoards) {
            return localBoards.values().contains(board);
    	}
    }
    
    /**
     * @return  true if boards associated with this manager can actually be updated.
     */
    public boolean canUpdateBoards() {
    	return boardProvider.canUpdateBoards();
    }
    
    /**
     * @return  true if the board manager can search for boards.
     */
    public boolean canSearchBoards() {
        return boardProvider.canSearchBoards();
    }
    
    public void addListener(BoardListListener listener) {
    	synchronized (localBoards) {
    		listListeners.add(listener);
    	}
    }
    
    public void removeListener(BoardListListener listener) {
    	synchronized (localBoards) {
    		listListeners.remove(listener);
    	}
    }
    
    /**
     * @see com.sap.jvm.inspector.board.BoardProvider#getConnectability(com.sap.jvm.inspector.board.Board)
     */
	public Connectability getConnectability(Board toBeAttached) {
		// Only boards held by this manager are passed to the provider; any other board yields
		// TYPE_UNKNOWN.
		if (this.contains(toBeAttached)) {
			return boardProvider.getConnectability(toBeAttached);
		} else {
			return Connectability.TYPE_UNKNOWN;
		}
	}

	/**
	 * Indicates that boards can be associated with this manager are running locally on this computer/machine.
	 */
	public boolean isLocal() {
		return boardProvider.isLocal();
	}
	
	@Override
	public Iterator<Board> iterator() {
		synchronized(localBoards) {
			// Returns a snapshot, so iterating neither holds the lock nor sees later refreshes.
			return new ArrayList<Board>(localBoards.values()).iterator();
		}
	}
}
