/*
 * Adds to Board a query for the board's attach status.
 */
package com.sap.jvm.inspector.board;

public interface BoardEx extends Board {

	public abstract Connectability getAttachStatus();

}
