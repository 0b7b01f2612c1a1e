package com.sap.jvm.inspector.impl.board;

import java.nio.ByteBuffer;

/**
 * Provides direct ByteBuffer access to the board
 */
public interface BoardContentProvider {
	/**
	 * Returns a ByteBuffer pointing to the board
	 * 
	 * @param offset
	 *            of the first byte within the board's mapped memory
	 * @return a ByteBuffer
	 */
    public ByteBuffer getContent(int offset);
    
    /**
     * Returns true if this board content provider knows that the application sends updates of the board state.
     * This information is useful if the board doesn't change - i.e., if only static data is used.
     */
    public boolean deliversOnlineData();
}
