/*
 * Keeps a board's bytes in a content provider and pulls them on demand. update() fetches the
 * provider's current buffer for the pid, while update(ByteBuffer) accepts one pushed by the
 * caller, and both run the same parse-and-notify step. Listeners are notified only after a
 * successful parse.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.BoardUpdateListener;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

 /** Internal Board implementation: Return current ByteBuffer from registered
  *  BoardContentProvider.
  */
public class BoardWithProviderImpl extends BoardImpl {
  
  private final BoardContentProvider contentProvider;
  private ByteBuffer currentContent;
  
  public BoardWithProviderImpl (BoardContentProvider contentProvider, int pid)
    throws MonitorBoardFormatException {
    super(pid);
    
    // get first content to combine with pid.
    init(contentProvider.getContent(pid), pid);
    this.contentProvider = contentProvider;
    // currentContent stays null even though init received content, so the first getContent()
    // triggers a fresh fetch.
    currentContent = null;
  }
   
  
  @Override
  public synchronized boolean update() {
    // A board that is no longer alive ignores updates and reports false without touching
    // currentContent.
    if (!isAlive()) {
      return false;
    }
     
    currentContent = contentProvider.getContent(getPid());
    return updateInternal();
  }
  
  
  public synchronized boolean update(ByteBuffer content) {
    if (!isAlive()) {
      return false;
    }
    
    currentContent = content;
    return updateInternal();
  }
   
  
  private synchronized boolean updateInternal() {
     try {
        // The provider's deliversOnlineData flag is passed so parsing can tell live data from file
        // data; a false result skips listener notification.
        if (!updateBoard(currentContent, contentProvider.deliversOnlineData())) {
          return false;
        }

        // Process all update listeners after any updates has been done.
        for (Iterator<BoardUpdateListener> iter = this.updateListener.iterator(); iter.hasNext(); ) {
          iter.next().updateHasBeenProcessed(this);
        }
        return true;
      }
      catch (MonitorBoardFormatException ex) {
        BoardTracing.trace.error("Update failed with MonitorBoardFormatException: " +
                                 ex.getMessage(),
                                 ex);
        return false;
      }
      catch (IOException ex) {
        BoardTracing.trace.error("Update failed with IOException : " + ex.getMessage(), ex);
        return false;
      }
  }
  
  public synchronized ByteBuffer getContent() {
    
    // On first access this fetches through update(); if the board is no longer alive,
    // currentContent stays null and null is returned.
    if (this.currentContent == null) {
      // fetch content lazily on first access
      update(); 
    }
    return this.currentContent;
  }

  /**
   * Always returns "false".
   */
  public boolean belongsToOwnProcess() {
    return false;
  }

  public ByteBuffer getCurrentByteBuffer() {
      return getContent();
  }
}
