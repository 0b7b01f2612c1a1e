/*
 * Local-variable tree packet that adds no fields to the shared variable-tree data; it only wraps
 * that data in gzip and supplies its tag and handler dispatch. read wraps the input so the
 * superclass parses decompressed bytes, and write mirrors this by handing the superclass a
 * compressing stream.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.controller.packets.variables.LocalVariableTreePacket;
import com.sap.jvm.debugging.presentation.LocalVariableTreeModel;
import com.sap.jvm.debugging.types.ThreadHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class LocalVariableTreePacketImpl extends AbstractVariableTreePacket implements LocalVariableTreePacket {

    public static LocalVariableTreePacketImpl read(DataInputStream in) throws IOException {
        return new LocalVariableTreePacketImpl(new DataInputStream(new GZIPInputStream(in)));
    }
    
    private LocalVariableTreePacketImpl(DataInputStream in) throws IOException {
        super(in);
    }
    
    public LocalVariableTreePacketImpl(LocalVariableTreeModel variables, ThreadHandle thread) {
        super(variables, thread);
    }

    @Override
    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }
    
    @Override
    public DebuggingTag getType() {
        return DebuggingTag.LOCAL_VARIABLE_TREE_TAG;
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        GZIPOutputStream zipOut = new GZIPOutputStream(out);
        DataOutputStream output = new DataOutputStream(zipOut);
        super.write(output);
        // finish ends the compressed data without closing out, and flush then pushes any buffered
        // bytes through.
        zipOut.finish();
        output.flush();
    }
}
