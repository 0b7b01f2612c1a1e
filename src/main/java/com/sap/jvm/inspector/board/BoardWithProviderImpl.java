package com.sap.jvm.inspector.board;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Iterator;

/** A class for representing the data in a jvm monitor board, if update()
 *  for this class is called, internally the content is retrieved 
 *  via the BoardContentProvider provided in the constructor.
 */
public class BoardWithProviderImpl extends BoardImpl {

    
    /** The provider holding the byte buffer content for this 
     *  jvm monitor board.
     */
    private final BoardContentProvider contentProvider;

    /** The current content of the board instance
     */
    private ByteBuffer currentContent;
    
    /**
     * Constructs a new representation of a board instance
     * 
     * @param contentProvider provider supplying content
     * @param pid pid of the JVM instance
     * @throws MonitorBoardFormatException
     */
    public BoardWithProviderImpl(BoardContentProvider contentProvider, int pid) throws MonitorBoardFormatException {
        super(pid);
        // The first content goes to init() straight from the provider and is not kept, so
        // currentContent stays null and the first getContent() fetches fresh content.
        init(contentProvider.getContent(pid), pid);
        this.contentProvider = contentProvider;
        this.currentContent = null;
    }

    /** Update the known board information
     *  @return <code>true</code> update was successful, 
     *          <code>false</code> otherwise
     */
    @Override
    public synchronized boolean update() {
        // A board that is no longer alive is not refreshed: the provider is not asked and the
        // stored content is left as it was.
        if(!isAlive()) return false;
        currentContent = contentProvider.getContent(getPid());
        return updateInternal();
    }
    
    /** Update the known board information
     *  @return <code>true</code> update was successful, 
     *          <code>false</code> otherwise
     */
    public synchronized boolean update(ByteBuffer currentContent) {
        if(!isAlive()) return false;
        // The buffer passed in replaces the stored content even when the update that follows
        // fails.
        this.currentContent = currentContent;
        return updateInternal();
    }
    
    /** Update the known board information
     *  @return <code>true</code> update was successful, 
     *          <code>false</code> otherwise
     */
    private synchronized boolean updateInternal() {
        try {
            if(updateBoard(currentContent, contentProvider.deliversOnlineData())) {
                // Listeners are told only after updateBoard() reports success, and they run while
                // this board's lock is held.
                for(Iterator<BoardUpdateListener> iter = updateListener.iterator(); iter.hasNext();) {
                    iter.next().updateHasBeenProcessed(this);
                }
                return true;
            } else {
                return false;
            }
        } catch (MonitorBoardFormatException ex) {
            BoardTracing.trace.error(ex, "Update failed with MonitorBoardFormatException: " + ex.getMessage());
            return false;
        } catch (IOException ex) {
            BoardTracing.trace.error(ex, "Update failed with IOException : " + ex.getMessage());
            return false;
        }
    }


    /**
     * Accessor for board content ByteBuffer
     * Board is updated if currentContent equals NULL
     * 
     * @return current ByteBuffer instance
     */
    public synchronized ByteBuffer getContent() {
        // If the board is not alive, update() stores nothing, so this can still return null.
        if(currentContent == null) {
            update();
        }
        return currentContent;
    }

    
    @Override
    public boolean belongsToOwnProcess() {
        // Always false for this class.
        return false;
    }


    @Override
    public ByteBuffer getCurrentByteBuffer() {
        return getContent();
    }



}
