package com.sap.jvm.profiling.tools.internal;

import com.sap.jvm.profiling.core.ProfilingPacket;
import com.sap.jvm.profiling.monitoring.event.MonitoringBoardEvent;
import com.sap.jvm.profiling.tools.GenericPacketReader;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * test tool
 */
public class BoardTest {

	/**
	 * test
	 * 
	 * @param args input file followed by three output files
	 * @throws IOException on error
	 */
	public static void main(final String[] args) throws IOException {
		// Arguments are the input, then files for the full boards, the changed bytes and the XOR
		// diff.
		GenericPacketReader reader = new GenericPacketReader(args[0]);
		FileOutputStream fos = new FileOutputStream(args[1]);
		FileOutputStream dfos = new FileOutputStream(args[2]);
		FileOutputStream sdfos = new FileOutputStream(args[3]);
		ProfilingPacket packet = null;
		byte[] last = null;
		int count = 0;
		int written = 0;
		long lastTs = 0;
		while ((packet = reader.nextPacket()) != null) {
			if (packet instanceof MonitoringBoardEvent) {
				MonitoringBoardEvent event = (MonitoringBoardEvent) packet;
				byte[] curr = event.getContent();
				fos.write(curr);
				long ts = event.getTimeStamp();
				if (last != null) {
					assert curr.length == last.length;
					int lnn = 0;
					// Boards are diffed only when more than 60000 time units have passed since the
					// last diff. last still moves on every board, so each diff compares against
					// the previous board rather than the last diffed one.
					if (ts - lastTs > 60000) {
						for (int i = 0; i < curr.length; i++) {
							if (curr[i] != last[i]) {
								// A gap before a changed byte is written as 0 and a one-byte
								// length. Gaps over 255 are written as 0, 0 and a big-endian
								// 16-bit length. Example: a gap of 300 gives 0, 0, 0x01, 0x2C.
								if (lnn != i) {
									if (i - lnn > 255) {
										sdfos.write(0);
										sdfos.write(0);
										sdfos.write((i - lnn) >> 8);
										sdfos.write((i - lnn) & 0xff);
									} else {
										sdfos.write(0);
										sdfos.write((i - lnn) & 0xff);
									}
								}
								// lnn is the position right after the last changed byte.
								lnn = i + 1;
								sdfos.write(curr[i] ^ last[i]);
								dfos.write(curr[i]);
							}
						}
						written++;
						lastTs = ts;
					}
				} else {
					lastTs = ts;
				}
				last = curr;
				count++;
			}
		}
		fos.close();
		dfos.close();
		sdfos.close();
		System.out.println(count + " boards, " + written + " written");
	}

}
