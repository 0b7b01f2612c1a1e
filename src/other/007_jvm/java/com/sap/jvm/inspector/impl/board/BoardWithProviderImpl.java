/*
 * A board whose raw bytes come from a BoardContentProvider keyed by pid rather than being held by
 * the board itself. Construction parses the provider's current content. update() fetches fresh
 * bytes from the provider, while update(ByteBuffer) takes them from the caller; both reparse and
 * then notify every registered update listener. A board that is no longer alive refuses updates
 * and returns false.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.BoardUpdateListener;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

public class BoardWithProviderImpl extends BoardImpl {
	
	private final BoardContentProvider contentProvider;
	private ByteBuffer currentContent;
	
	public BoardWithProviderImpl(BoardContentProvider contentProvider, int pid) throws MonitorBoardFormatException {
		super(pid);
		// Uses the constructor parameter, since the field is not assigned until the next line.
		init(contentProvider.getContent(pid), pid);
		this.contentProvider = contentProvider;
		// Left null so the first getContent() call pulls fresh bytes through update().
		currentContent = null;
	}
	
	public synchronized boolean update() {
		if (!isAlive()) {
			return false;
		}
		currentContent = contentProvider.getContent(this.getPid());
		return updateInternal();
	}
	
	public synchronized boolean update(ByteBuffer content) {
		if(!isAlive()){
			return false;
		}
		this.currentContent = content;
		return updateInternal();
	}
	
    /**
     * Listeners are notified only when updateBoard returns true. Format and I/O errors are traced
     * and reported as false.
     */
    private synchronized boolean updateInternal() {
        try {
            if(!updateBoard(currentContent, contentProvider.deliversOnlineData())) {
                return false;
            }
            Iterator<BoardUpdateListener> iter = this.updateListener.iterator();
            while(iter.hasNext()) {
                iter.next().updateHasBeenProcessed(this); 
            }
            return true;
        } catch(MonitorBoardFormatException ex) {
            BoardTracing.trace.error("Update failed with MonitorBoardFormatException: " + ex.getMessage(), ex);
            return false;
        } catch(IOException ex) {
            BoardTracing.trace.error("Update failed with IOException : " + ex.getMessage(), ex);
            return false;
        }       
    }
	
	public synchronized ByteBuffer getContent() {
		// If the board is no longer alive, update() does nothing and this still returns null.
		if (currentContent==null) {
			update();
		}
		return currentContent;
	}
	
	public boolean belongsToOwnProcess() {
		return false;
	}
}
