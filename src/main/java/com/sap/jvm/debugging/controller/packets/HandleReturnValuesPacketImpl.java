/*
 * Offers a static read method that consumes no bytes from the stream and returns null.
 */
package com.sap.jvm.debugging.controller.packets;

import java.io.DataInputStream;
import java.io.IOException;

public class HandleReturnValuesPacketImpl {

	public static DebuggingPacket read(DataInputStream in) throws IOException {
		return null;
	}

}
