/*
 * Carries one error message for the hot code replacement error tag. Unlike the tree packets it
 * writes the message directly with writeUTF and no gzip layer, and read parses it back the same
 * way.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.HotCodeReplacementErrorPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class HotCodeReplacementErrorPacketImpl implements HotCodeReplacementErrorPacket {
    private final String message;
    
    
    public static HotCodeReplacementErrorPacketImpl read(DataInputStream in) throws IOException {
        return new HotCodeReplacementErrorPacketImpl(in);
    }
    
    private HotCodeReplacementErrorPacketImpl(DataInputStream in) throws IOException {
        message = in.readUTF();
    }
    
    public HotCodeReplacementErrorPacketImpl(String message) {
        this.message = message;
    }

    @Override
    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.HOT_CODE_REPLACEMENT_ERROR_TAG;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        // writeUTF prefixes the encoded bytes with a two-byte length, so the message must encode
        // to at most 65535 bytes.
        out.writeUTF(message);
    }
    
    @Override
    public void print(PrintStream stream) {
        // ----- packet type
        stream.println(getType());
        // ----- message
        stream.println("    Message                       : " + message);
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.debugging.controller.packets.HotCodeReplacementErrorPacket#getMessage()
     */
    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public int hashCode() {
        // A null message hashes to the constant 0x29, otherwise to the string's own hash, which
        // keeps it consistent with equals.
        return (message == null ? 0x29 : message.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class, then compares messages, with null matching only null.
        if (obj == null || getClass() != obj.getClass())
            return false;
        HotCodeReplacementErrorPacketImpl other = (HotCodeReplacementErrorPacketImpl) obj;
        if (message == null) {
            if (other.message != null)
                return false;
        } else if (!message.equals(other.message))
            return false;
        return true;
    }
}
