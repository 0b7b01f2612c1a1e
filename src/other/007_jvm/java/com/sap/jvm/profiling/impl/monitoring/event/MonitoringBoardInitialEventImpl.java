/*
 * Holds one raw monitoring board snapshot read from a ResourceReader: a 64-bit timestamp followed
 * by a length-prefixed byte block. The static read builds the event and hands it to each handler
 * before returning it. The bytes stay undecoded until print, which parses them with BoardFactory
 * into a sorted attribute listing. write emits the same fields in the same order the constructor
 * consumed them.
 */
package com.sap.jvm.profiling.impl.monitoring.event;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardFactory;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.profiling.core.ProfilingPacketType;
import com.sap.jvm.profiling.core.ProfilingPrintStream;
import com.sap.jvm.profiling.impl.core.ProfilingPacketImpl;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardEvent;
import com.sap.jvm.profiling.monitoring.event.MonitoringEventHandler;
import com.sap.jvm.profiling.resource.PacketResourceWriter;
import com.sap.jvm.profiling.resource.ResourceReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

public class MonitoringBoardInitialEventImpl
	extends ProfilingPacketImpl
	implements MonitoringBoardEvent {
	
	private final long timestamp;
	private final byte[] buffer;

	/**
	 * Handlers see the fully read event, in array order. With an empty array the event is simply
	 * returned.
	 */
	public static MonitoringBoardInitialEventImpl read(ResourceReader reader, MonitoringEventHandler[] handlers) 
		throws IOException {
		MonitoringBoardInitialEventImpl result = new MonitoringBoardInitialEventImpl(reader);
		for(MonitoringEventHandler handler : handlers) {
			handler.handle(result);
		}
		return result;
	}
	
	
	public MonitoringBoardInitialEventImpl(ResourceReader reader) throws IOException {
		this.timestamp = reader.readInt64();
		int boardSize = reader.readInt32();
		
		this.buffer = new byte[boardSize];
		int off = 0;
		int toRead;
		// Reads in slices of at most 32768 bytes, so a size of 70000 is read as 32768, 32768, then
		// 4464. A size of zero leaves an empty buffer and skips the loop.
		while(boardSize > 0) {
			toRead = Math.min(boardSize, 32768);
			reader.readBytes(this.buffer, off, toRead);
			off += toRead;
			boardSize -= toRead;
		}
	}

	@Override
	public ProfilingPacketType getType() {
		return ProfilingPacketType.MONITORING_BOARD_CONTENT_EVENT;
	}

	@Override
	public void print(ProfilingPrintStream stream) {
		stream.printlnPacketHeader(this);
		
		stream.formatln("BoardSize   : %d", this.buffer.length);
		stream.formatln("Timestamp   : %d", this.timestamp);
		
		Board board = BoardFactory.getBoard(this.buffer);
		
		HashMap<String, String> attributes = new HashMap<String, String>();
		
		Attribute attr;
		String name;
		String value;
		for(Iterator<Attribute> it = board.getAttributeIterator();
			it.hasNext();) {
			attr = it.next();
			
			// Both are reset for each attribute. If getName fails, name stays null and the entry
			// is dropped; if a later step fails, the entry is kept with the placeholder value.
			name  = null;
			value = null;
			try {
				name = attr.getName();
				if(attr.isArray()) {
					value = Arrays.toString(attr.getValues());
				}
				else {
					value = attr.getValue().getAsString();
				}
			}
			catch(MonitorBoardFormatException mbfe) {
				value = "<unknown>";
			}
			
			if(name != null) {
				// A repeated name overwrites the earlier value, so only the last one is printed.
				attributes.put(name, value);
			}
		}
		
		ArrayList<String> keys = new ArrayList<String>(attributes.keySet());
		Collections.sort(keys, String.CASE_INSENSITIVE_ORDER);
		
		for(String key : keys) {
			stream.println(key + " : " + attributes.get(key));
		}
	}

	@Override
	public String getPacketName() {
		return "monitoring board initial content event";
	}

	@Override
	public long getTimeStamp() {
		return this.timestamp;
	}

	/**
	 * Returns the internal array itself, so any change a caller makes also alters what print and
	 * write produce.
	 */
	@Override
	public byte[] getContent() {
		return this.buffer;
	}

	@Override
	public void write(PacketResourceWriter writer)
			throws IOException {
		writer.initializePacket((short) 0x2f9);
		
		writer.writeInt64(this.timestamp);
		writer.writeInt32(this.buffer.length);
		
		byte[] buf = this.buffer;
		int off = 0;
		for(int left = this.buffer.length, toWrite;
			left > 0;
			left -= toWrite) {
			toWrite = Math.min(left, 32768);
			
			writer.writeBytes(buf, off, toWrite);
			off += toWrite;
		}
		
		writer.finalizePacket();
	}
}
