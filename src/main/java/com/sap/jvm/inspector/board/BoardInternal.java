/*
 * Adds to Board the lifecycle changes and raw-buffer access used inside the package, such as
 * BoardManager retiring dead boards.
 */
package com.sap.jvm.inspector.board;

import java.nio.ByteBuffer;
import java.util.Iterator;

public interface BoardInternal extends Board {

	public void processOfBoardIsGone();

	public void lostConnection();

	public Iterator<BoardUpdateListener> getBoardListener();

	public ByteBuffer getCurrentByteBuffer();

	public ByteBuffer getDynamicPartsOfBoardAsByteArray(boolean addSize4DynamicCharAttributes);

}
