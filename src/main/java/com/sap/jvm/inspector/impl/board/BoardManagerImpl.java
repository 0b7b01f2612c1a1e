package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardListListener;
import com.sap.jvm.inspector.board.BoardManager;
import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps at most one board per pid in discovery order. Every access to that map and the listener
 * notifications in refresh happen under the map's lock.
 */
public class BoardManagerImpl implements BoardManager {

    private final Map<Integer, Board> localBoards = new LinkedHashMap<Integer, Board>();
    private final BoardProvider boardProvider;
    private final Set<BoardListListener> listListeners = new LinkedHashSet<BoardListListener>();

    /**
     * creates a new BoardManagerImpl instance with the specified BoardProvider
     * 
     * @param boardProvider
     */
    public BoardManagerImpl(BoardProvider boardProvider) {
        if (boardProvider == null) {
            throw new NullPointerException();
        }
        this.boardProvider = boardProvider;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.inspector.board.BoardManager#refresh()
     */
    public void refresh() throws MonitorBoardFormatException {
        // The provider is queried before the lock is taken.
        Board[] currentBoards = boardProvider.get();

        List<Board> deadBoards = new ArrayList<Board>();
        Set<Integer> currentPids = new HashSet<Integer>();

        synchronized (localBoards) {
            for (Board currentBoard : currentBoards) {
                Integer pidKey = new Integer(currentBoard.getPid());
                currentPids.add(pidKey);
                Board localBoard = localBoards.get(pidKey);
                // An existing board of the same kind is kept even when the provider returns a new
                // object for that pid.
                if (localBoard == null || localBoard.isBoardBased() != currentBoard.isBoardBased()) {
                    // new board found
                    if (localBoard != null) {
                        if (!localBoard.isAlive()) {
                            deadBoards.add(localBoard);
                        } else {
                            if (!localBoard.isBoardBased() && currentBoard.isBoardBased()) {
                                // local board is based on a control area, and the
                                // current board is board based -> we override
                                // the local board with the current one - just
                                // delegate the methods to the current one
                                ((BoardDelegateImpl)localBoard).setDelegate((BoardInternal)currentBoard);
                                continue;
                            } else {
                                // localBoard is alive and is BoardImpl => remove the old one first
                                deadBoards.add(localBoard);
                            }
                        }
                    }

                    // add the new board
                    localBoards.put(pidKey, currentBoard);
                    for (BoardListListener listener : listListeners) {
                        listener.boardAdded(currentBoard);
                    }
                }
            }
        
            // check for boards to be removed
            for (Board localBoard : localBoards.values()) {
                Integer pidKey = new Integer(localBoard.getPid());
                if (!currentPids.contains(pidKey)) {
                    deadBoards.add(localBoard);
                    continue;
                }
                
                // Control-area boards are kept while their pid is still listed, even when not
                // alive.
                if (localBoard.isBoardBased() && !localBoard.isAlive()) {
                    // local board is based on a board, and is not alive anymore => remove
                    deadBoards.add(localBoard);
                }
            }


            for (Board board: deadBoards) {
                ((BoardInternal) board).processOfBoardIsGone();
                if (localBoards.get(board.getPid()) == board) {
                    localBoards.remove(board.getPid());
                }
                for (BoardListListener listener : listListeners) {
                    listener.boardRemoved(board);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.inspector.board.BoardManager#updateBoards()
     */
    public void updateBoards() throws MonitorBoardFormatException {
        synchronized (localBoards) {
            for (Board board : localBoards.values()) {
                // The first exception stops the loop, and later boards are not updated.
                board.update();
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.inspector.board.BoardManager#canUpdateBoards()
     */
    public boolean canUpdateBoards() {
        return this.boardProvider.canUpdateBoards();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.inspector.board.BoardManager#canSearchBoards()
     */
    public boolean canSearchBoards() {
        return this.boardProvider.canSearchBoards();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.inspector.board.BoardManager#iterator()
     */
    public Iterator<Board> iterator() {
        synchronized (localBoards) {
            // A copy lets callers iterate without the lock and unaffected by later refresh calls.
            ArrayList<Board> copiedList = new ArrayList<Board>(localBoards.values());
            return copiedList.iterator();
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.inspector.board.BoardManager#size()
     */
    public int size() {
        synchronized (localBoards) {
            return localBoards.size();
        }
    }
    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.inspector.board.BoardManager#contains(com.sap.jvm.inspector.board.Board)
     */
    public boolean contains(Board board) {
        synchronized (localBoards) {
            return localBoards.values().contains(board);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.inspector.board.BoardManager#addListener(com.sap.jvm.inspector.board.BoardListListener)
     */
    public synchronized void addListener(BoardListListener listener) {
        this.listListeners.add(listener);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.sap.jvm.inspector.board.BoardManager#removeListener(com.sap.jvm.inspector.board.BoardListListener)
     */
    public synchronized void removeListener(BoardListListener listener) {
        this.listListeners.remove(listener);
    }

    public Connectability getConnectability(Board toBeAttached) {
        // Uses equals, which matches on pid and starting time stamp. Boards this manager does not
        // hold are never passed to the provider.
        if (contains(toBeAttached)) {
            return boardProvider.getConnectability(toBeAttached);
        } else {
            return Connectability.TYPE_UNKNOWN;
        }
    }

    /**
     * @return <code>true</code>, if and only if <code>this</code> board
     *         manager is local (i.e. it monitors JVMs on the local machine).
     */
    public boolean isLocal() {
        return boardProvider.isLocal();
    }

}
