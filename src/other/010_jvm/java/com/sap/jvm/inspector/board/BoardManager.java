/*
 * Keeps one board per pid, taken from a local or remote provider, and reconciles it with the
 * provider on each refresh. New or replaced boards are reported to listeners as added, and retired
 * boards as removed. The map, the listener set and every listener callback share the lock on
 * localBoards. Iteration works on a copy, so callers never hold that lock.
 */
package com.sap.jvm.inspector.board;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BoardManager implements Iterable<Board>{

    /**
     * Keyed by pid in insertion order. It also serves as the lock for listListeners.
     */
    private final Map<Integer, Board> localBoards = new LinkedHashMap<Integer, Board>();
    private final BoardProvider boardProvider;
    private final Set<BoardListListener> listListeners = new LinkedHashSet<BoardListListener>();
    
    /**
     * A null provider is rejected at once with a NullPointerException.
     */
    BoardManager(BoardProvider boardProvider) {
        if (boardProvider == null)
            throw new NullPointerException();
        this.boardProvider = boardProvider;
    }
    
    public static BoardManager createForLocal(boolean includeControlAreaSearch) {
        return new BoardManager(new BoardProviderLocal(includeControlAreaSearch));
    }

    /**
     * Returns null instead of throwing when the remote provider cannot be created, so callers must
     * check the result.
     */
    public static BoardManager createForRemote(String hostname, int port, boolean includeControlAreaSearch) {
        try {
            return new BoardManager(new BoardProviderRemote(hostname, port, includeControlAreaSearch, null));
        }catch (Throwable e) {
            BoardTracing.trace.debug(()-> "Unable to create BoardManager: "+ e.getMessage());
            // remote not available at the moment
            return null;
        }
    }
    
    public void refresh() throws MonitorBoardFormatException {
        // The provider is asked outside the lock; only the reconciliation below holds it.
        Board[] currentBoards = boardProvider.get();
        List<Board> deadBoards = new ArrayList<Board>();
        Set<Integer> currentPids = new HashSet<Integer>();
        synchronized (localBoards) {
            //first: handle new created or changed boards
            for (Board currentBoard : currentBoards) {
                Integer pidKey = currentBoard.getPid();
                currentPids.add(pidKey);
                Board localBoard = localBoards.get(pidKey);
                // A known pid whose board has the same kind (board-based or not) keeps its
                // existing object, and the newly fetched one is dropped.
                if (localBoard == null || localBoard.isBoardBased() != currentBoard.isBoardBased()) {
                    if (localBoard != null) {
                        if (!localBoard.isAlive()) {
                            deadBoards.add(localBoard);
                        } else {
                            // check if it is a transition from control-area to a shared memory based board
                            if(!localBoard.isBoardBased() && currentBoard.isBoardBased()) {
                                ((BoardDelegateImpl)localBoard).setDelegate((BoardInternal)currentBoard);
                                // Switching from control-area to board-based hands the new board
                                // to the existing object through setDelegate. The map and
                                // listeners stay unchanged, so no added event is sent.
                                continue;
                            }
                            //board has been changed
                            deadBoards.add(localBoard);
                        }
                    } 
                    // The retired board is replaced at once. The two-argument remove below then
                    // leaves the new board mapped.
                    localBoards.put(pidKey, currentBoard);

                    for (BoardListListener listener : listListeners) {
                        listener.boardAdded(currentBoard);
                    }
                }
            }
            // second:  check all known boards if they are still available, especially if they are dead
            for (Board localBoard : localBoards.values()) {
                Integer pidKey = localBoard.getPid();
                // A pid the provider no longer reports is retired. So is a board-based entry that
                // is no longer alive, even when its pid is still reported.
                if(!currentPids.contains(pidKey)) {
                    deadBoards.add(localBoard);
                } else {
                    if(localBoard.isBoardBased() && !localBoard.isAlive()) {
                        deadBoards.add(localBoard);
                    }
                }
            }
            // Each retired board is told it is gone and reported as removed. This happens after
            // any added event for its replacement.
            for (Board board : deadBoards) {
                ((BoardInternal) board).processOfBoardIsGone();
                localBoards.remove(board.getPid(), board);
                for (BoardListListener listener : listListeners) {
                    listener.boardRemoved(board);
                }
            }
        }
    }
    
    /**
     * An exception from one board stops the loop, so the boards after it are not updated in that
     * pass.
     */
    public void updateBoards() throws MonitorBoardFormatException {
        synchronized (localBoards) {
            for (Board board : localBoards.values()) {
                board.update();
            }
        }
    }
    
    public int size() {
        synchronized (localBoards) {
            return localBoards.size();
        }
    }    
    
    /**
     * Matches by equals, which for BoardImpl compares the pid and the starting timestamp.
     */
    public boolean contains(Board board) {
        synchronized (localBoards) {
            return localBoards.values().contains(board);
        }
    }
    
    public boolean canUpdateBoards() {
        return boardProvider.canUpdateBoards();
    }
    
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
     * Boards not held by this manager get TYPE_UNKNOWN without asking the provider.
     */
    public Connectability getConnectability(Board toBeAttached) {
        if (contains(toBeAttached))
            return boardProvider.getConnectability(toBeAttached);
        return Connectability.TYPE_UNKNOWN;
    }
    
    public boolean isLocal() {
        return boardProvider.isLocal();
    }

    /**
     * The copy is taken under the lock, so later refreshes do not change what the returned
     * iterator yields.
     */
    @Override
    public Iterator<Board> iterator() {
        List<Board> copiedList;
        synchronized (localBoards) {
             copiedList = new ArrayList<Board>(localBoards.values());
        }
        return copiedList.iterator();
    }
}
