/*
 * Shared base for monitoring board events. It keeps the timestamp, prints a board by decoding its
 * attributes, and applies the byte diff format that the diff events carry. Subclasses supply the
 * raw board or diff bytes and call print with the reconstructed board, or with null to print sizes
 * only.
 */
package com.sap.jvm.profiling.impl.monitoring.event;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardDirectBufferImpl;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Abstract base-class for MonitoringBoard-events.
 *
 */
public abstract class AbstractMonitoringBoardEventImpl extends ProfilingPacketImpl {
	private final long timestamp;

	protected AbstractMonitoringBoardEventImpl(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimeStamp() {
		return timestamp;
	}

	/**
	 * @param board
	 *            content of the board (after diff application) or null
	 * @param diff
	 *            difference to previous board or null
	 */
	public void print(ProfilingPrintStream stream, byte[] board, byte[] diff) {
		stream.printlnPacketHeader(this);
		if (board != null) {
			stream.formatln("BoardSize   : %d", board.length);
		}
		if (diff != null) {
			stream.formatln("DiffSize    : %d", diff.length);
		}
		stream.formatln("Timestamp   : %d", this.timestamp);

		// With no board, only the header, the available sizes and the timestamp are printed.
		if(board == null) {
			return;
		}

		Board board2 = new BoardDirectBufferImpl(board);
		HashMap<String, String> attributes = new HashMap<String, String>();
		Iterator<Attribute> it = board2.getAttributeIterator();
		while(it.hasNext()){
			Attribute attr = it.next();
			String name = null;
			String value = null;
			try {
				name = attr.getName();
				if(attr.isArray()) {
					value = Arrays.toString(attr.getValues());
				} else {
					value = attr.getValue().getAsString();
				}
			} catch (MonitorBoardFormatException e) {
				value = "<unknown>";
			}
			// An attribute whose name failed to read is dropped, and a repeated name keeps the
			// last value seen.
			if(name != null) {
				attributes.put(name, value);
			}
		}

		ArrayList<String> keys = new ArrayList<String>(attributes.keySet());
		// Sorting makes the output order independent of HashMap iteration order.
		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
		for(String key : keys){
			String value = attributes.get(key);
			stream.println(key + " : " + value);
		}

	}

	/**
	 * A zero byte in the diff starts a skip encoded in 1, 2 or 3 following bytes;
	 * any other byte is XORed into the board at the current position.
	 */
	protected byte[] applyDiff(byte [] diff, byte[] board){
		// The board is changed in place and returned, so callers pass a clone when the original
		// must stay intact. Example: diff {0, 5, 0x0F} moves pos to 5 and XORs board[5] with 0x0F,
		// while diff {0, 0, 1, 44} skips 1*256+44 = 300 bytes. A truncated diff, or a position
		// past the board end, throws ArrayIndexOutOfBoundsException.
		int pos = 0;
		int i = 0;
		while(i < diff.length) {
			int c = diff[i++] & 0xFF;
			if(c == 0x00) {
				c = diff[i++] & 0xFF;
				if ( c == 0x00 ) {
					c = diff[i++] & 0xFF;
					if ( c == 0x00 ) {
						pos += (diff[i++] & 0xFF) * 65536;
						pos += (diff[i++] & 0xFF) * 256;
						pos += (diff[i++] & 0xFF);
					} else {
						pos += c * 256;
						pos += diff[i++] & 0xFF;
					}
				} else {
					pos += c;
				}
				continue;
			}
			board[pos] = (byte) (board[pos] ^ c);
			pos++;
		}
		return board;
	}
}
