/*
 * Static helpers that find the current process's board and read its attributes, turning lookup
 * failures into null.
 */
package com.sap.jvm.inspector.board;

public class BoardHelpers {
	
	/**
	 * Refreshes a local BoardManager once and returns the last board that belongs to this process,
	 * or null. A refresh format error is printed, and the scan still runs over whatever the
	 * manager holds.
	 */
	public static Board getBoardOfCurrentProcess() {
		Board board = null;
		BoardManager man = BoardManager.createForLocal(false);
		try {
			man.refresh();
		} catch (MonitorBoardFormatException e) {
			e.printStackTrace();
		} 
		for (Board board0: man) {
			if (board0.belongsToOwnProcess()) {
				board = board0;
			}
		}
		return board;
	}
	
	/**
	 * Looks the attribute up by the enum constant's name. Gives null when the attribute is absent
	 * or reading it throws MonitorBoardFormatException or NumberFormatException.
	 */
	public static String getBoardAttributeAsString(Board board, KnownAttribute attrKey) {
		String result = null;
		try {
			Attribute attr = board.get(attrKey.name());
			if (attr != null) {
				result = attr.getValue().getAsString();
			}
		} catch (MonitorBoardFormatException | NumberFormatException e) {
		}
		return result;
	}
	
	public static Long getBoardAttributeAsLong(Board board, KnownAttribute attrKey) {
		Long result = null;
		try {
			Attribute attr = board.get(attrKey.name());
			if (attr != null) {
				result = attr.getValue().getLongValue();
			}
		} catch (MonitorBoardFormatException | NumberFormatException e) {
		}
		return result;
	}
}
