/*
 * Declares the single callback that a board's observers receive, with the updated board passed in.
 */
package com.sap.jvm.inspector.board;

/**
 * Is told when a board has taken in new content.
 */
public interface BoardUpdateListener {
    void updateHasBeenProcessed(Board board);
}
