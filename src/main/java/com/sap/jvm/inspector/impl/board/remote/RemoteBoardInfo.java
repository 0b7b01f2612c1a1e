package com.sap.jvm.inspector.impl.board.remote;

import java.io.Serializable;

/**
 * wrapper class for Information about a monitor board.<br>
 * this class acts as the main data exchange class for the remote board provider.
 *
 */
public class RemoteBoardInfo implements Serializable {
	
	/**
	 * Both sides of the remote call must use the same value to deserialize this class.
	 */
	private static final long serialVersionUID = 2684641950879627863L;
	/**
	 * boolean to indicate whether this Board instance is monitor board based or whether it uses other sources
	 */
	public boolean isBoardBased;
	/**
	 * True when boardContentBuffer holds the whole board, false when it holds only the dynamic
	 * parts.
	 */
	public boolean fullContent;
	public byte[] boardContentBuffer;
	/**
	 * the pid of the monitor board
	 */
	public Integer pid;
	/**
	 * the starting timestamp of the monitor board
	 */
	public Long startingTimestamp;
}
