package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class DisassembledClassPacketImpl implements DisassembledClassPacket {
    private final String className;
    private final long classObjectId;
    private final String[] disassembly;
    /**
     * Keys are a method name, a colon and a bytecode index, so "m:7" maps bytecode index 7 of
     * method m to a line index into disassembly.
     */
    private final Map<String, Integer> disassemblyMethod2Line = new HashMap<String, Integer>();
    private final String[] decompiledCode;
    private final Map<String, Integer> decompiledCodeMethod2Line = new HashMap<String, Integer>();

    
    public static DisassembledClassPacketImpl read(DataInputStream in) throws IOException {
        return new DisassembledClassPacketImpl(in);
    }
    
    private DisassembledClassPacketImpl(DataInputStream in) throws IOException {
        // Everything in this packet's body is gzip-compressed, so all reads go through this
        // decompressing wrapper rather than the raw stream.
        DataInputStream input = new DataInputStream(new GZIPInputStream(in));
        // ----- class name
        className = input.readUTF();
        // ----- class object id
        classObjectId = input.readLong();
        // ----- sizes
        int disassemblySize = input.readInt();
        int disassemblyMapSize = input.readInt();
        int decompiledSize = input.readInt();
        int decompiledMapSize = input.readInt();
        // ----- source code
        disassembly = readLines(input, disassemblySize);
        decompiledCode = readLines(input, decompiledSize);
        // ----- mapping method:byte_code_idx -> line
        for (int i = 0; i < disassemblyMapSize; ++i) {
            String method = input.readUTF();
            int line = input.readInt();
            // A repeated key overwrites the earlier value, so the map can end up with fewer
            // entries than disassemblyMapSize.
            disassemblyMethod2Line.put(method, line);
        }
        for (int i = 0; i < decompiledMapSize; ++i) {
            String method = input.readUTF();
            int line = input.readInt();
            decompiledCodeMethod2Line.put(method, line);
        }
    }
    
    /**
     * Reads exactly count UTF strings: a count of zero yields an empty array, and a negative count
     * is rejected with IOException.
     */
    private static String[] readLines(DataInputStream input, int count) throws IOException {
        if (count < 0)
            throw new IOException("Invalid line count: " + count);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < count; ++i)
            lines.add(input.readUTF());
        return lines.toArray(new String[lines.size()]);
    }
    
    /**
     * Arrays are cloned and maps copied into this instance's own HashMaps, so later changes by the
     * caller do not reach the packet; a null array or map makes this throw NullPointerException.
     */
    public DisassembledClassPacketImpl(String className, long classObjectId, String[] disassembly, Map<String, Integer> disassemblyMethod2Line, String[] decompiledCode, Map<String, Integer> decompiledCodeMethod2Line) {
        this.className = className;
        this.classObjectId = classObjectId;
        this.disassembly = disassembly.clone();
        this.disassemblyMethod2Line.putAll(disassemblyMethod2Line);
        this.decompiledCode = decompiledCode.clone();
        this.decompiledCodeMethod2Line.putAll(decompiledCodeMethod2Line);
    }

    @Override
    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }

    @Override
    public DebuggingTag getType() {
        return DebuggingTag.DISASSEMBLED_CLASS_TAG;
    }
    
    @Override
    public void write(DataOutputStream out) throws IOException {
        // Wraps the caller's stream in gzip; writeUTF throws UTFDataFormatException for any string
        // whose encoded form exceeds 65535 bytes, so one overly long line fails the whole write.
        GZIPOutputStream zipOut = new GZIPOutputStream(out);
        DataOutputStream output = new DataOutputStream(zipOut);
        // ----- class name
        output.writeUTF(className);
        output.writeLong(classObjectId);
        // ----- sizes
        output.writeInt(disassembly.length);
        output.writeInt(disassemblyMethod2Line.size());
        output.writeInt(decompiledCode.length);
        output.writeInt(decompiledCodeMethod2Line.size());
        // ----- source code
        for (int i = 0; i < disassembly.length; ++i)
            output.writeUTF(disassembly[i]);
        for (int i = 0; i < decompiledCode.length; ++i)
            output.writeUTF(decompiledCode[i]);
        // ----- mapping method:byte_code_index -> line number
        for (Map.Entry<String, Integer> entry : disassemblyMethod2Line.entrySet()) {
            output.writeUTF(entry.getKey());
            output.writeInt(entry.getValue());
        }
        for (Map.Entry<String, Integer> entry : decompiledCodeMethod2Line.entrySet()) {
            output.writeUTF(entry.getKey());
            output.writeInt(entry.getValue());
        }
        // finish writes the remaining compressed data and the gzip trailer without closing out, so
        // the caller can keep using the underlying stream.
        zipOut.finish();
        output.flush();
    }

    @Override
    public void print(PrintStream stream) {
        // ----- packet type
        stream.println(getType());
        // ----- class name
        stream.println("    Class name                    : " + className);
        stream.println("    Class object identifier       : " + classObjectId);
        // ----- disassembly
        stream.println("    Disassembly:");
        // Lines print numbered from 1, while getDisassemblyMethodByteCodeIndexOfLine accepts
        // indexes from 0 to length minus one.
        for (int i = 0; i < disassembly.length; ++i)
            stream.println("    " + (i + 1) + " : " + disassembly[i]);
        // ----- disassembly mapping
        stream.println("    Disassembly mappings:");
        for (Map.Entry<String, Integer> entry : disassemblyMethod2Line.entrySet()) {
            stream.println("        " + entry.getKey() + " => line " + entry.getValue());
        }
        // ----- decompiled code
        stream.println("    Decompiled code:");
        for (int i = 0; i < decompiledCode.length; ++i)
            stream.println("    " + (i + 1) + " : " + decompiledCode[i]);
        // ----- decompiled code mapping
        stream.println("    Decompiled code mappings:");
        for (Map.Entry<String, Integer> entry : decompiledCodeMethod2Line.entrySet()) {
            stream.println("        " + entry.getKey() + " => line " + entry.getValue());
        }
    }

    /**
     * Returns the class name
     * @return className
     */
    @Override
    public String getClassName() {
        return className;
    }

    /**
     * Returns the class object identifier
     * @return the class object identifier
     */
    @Override
    public long getClassObjectId() {
        return classObjectId;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.debugging.controller.packets.DisassembledClassPacket#getDisassembly()
     */
    @Override
    public String[] getDisassembly() {
        return disassembly.clone();
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.debugging.controller.packets.DisassembledClassPacket#getLineOfDisassemblyBci(java.lang.String, int)
     */
    @Override
    public int getLineOfDisassemblyBci(String method, int bci) {
        // Rebuilds the key format the map uses, so method "m" and bci 7 look up "m:7"; a missing
        // key yields -1.
        Integer result = disassemblyMethod2Line.get(method + ":" + bci);
        return (result == null ? -1 : result.intValue());
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.debugging.controller.packets.DisassembledClassPacket#getDisassemblyMethodByteCodeIndexOfLine(int)
     */
    @Override
    public MethodByteCodeIndex getDisassemblyMethodByteCodeIndexOfLine(int line) {
        // Out-of-range lines return null before any scan; within range the first entry whose value
        // equals line wins, so when several keys share a line the result depends on HashMap
        // iteration order. The scan is linear in the map size.
        if (line < 0 || line >= disassembly.length)
            return null;
        for (Map.Entry<String, Integer> entry : disassemblyMethod2Line.entrySet()) {
            Integer value = entry.getValue();
            if (value != null && value.intValue() == line)
                return new MethodByteCodeIndexImpl(entry.getKey());
        }
        return null;
    }

    /* (non-Javadoc)
     * @see com.sap.jvm.debugging.controller.packets.DisassembledClassPacket#getDecompiledCode()
     */
    @Override
    public String[] getDecompiledCode() {
        return decompiledCode.clone();
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.debugging.controller.packets.DisassembledClassPacket#getLineOfDecompiledCode(java.lang.String, int)
     */
    @Override
    public int getLineOfDecompiledCode(String method, int bci) {
        Integer result = decompiledCodeMethod2Line.get(method + ":" + bci);
        return (result == null ? -1 : result.intValue());
    }
    
    /* (non-Javadoc)
     * @see com.sap.jvm.debugging.controller.packets.DisassembledClassPacket#getDecompiledCodeMethodByteCodeIndexOfLine(int)
     */
    @Override
    public MethodByteCodeIndex getDecompiledCodeMethodByteCodeIndexOfLine(int line) {
        if (line < 0 || line >= decompiledCode.length)
            return null;
        for (Map.Entry<String, Integer> entry : decompiledCodeMethod2Line.entrySet()) {
            Integer value = entry.getValue();
            if (value != null && value.intValue() == line)
                return new MethodByteCodeIndexImpl(entry.getKey());
        }
        return null;
    }

    @Override
    public int hashCode() {
        // XORs all six fields onto the seed 23, the same fields equals compares, so equal packets
        // hash alike.
        int result = 23;
        result ^= className.hashCode();
        // Folds the id's high 32 bits onto its low 32 bits; id 0x100000002 gives 1 ^ 2 = 3.
        result ^= (int) ((classObjectId >> 32) ^ classObjectId);
        result ^= Arrays.hashCode(disassembly);
        result ^= disassemblyMethod2Line.hashCode();
        result ^= Arrays.hashCode(decompiledCode);
        result ^= decompiledCodeMethod2Line.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Requires the exact same class rather than a subclass, then all six fields must match,
        // with arrays compared element by element.
        if (obj == null || getClass() != obj.getClass())
            return false;
        DisassembledClassPacketImpl other = (DisassembledClassPacketImpl) obj;
        return 
            className.equals((other.className)) && classObjectId == other.classObjectId &&
            Arrays.equals(disassembly, other.disassembly) && disassemblyMethod2Line.equals(other.disassemblyMethod2Line) &&
            Arrays.equals(decompiledCode, other.decompiledCode) && decompiledCodeMethod2Line.equals(other.decompiledCodeMethod2Line);
    }
    
    /**
     * Splits a map key back into its method and bytecode index for the reverse lookups.
     */
    private static class MethodByteCodeIndexImpl implements MethodByteCodeIndex {
        private final String method;
        private final int bci;
        
        private MethodByteCodeIndexImpl(String name) {
            // Splits at the last colon so any colons inside the method part stay there: "a:b:12"
            // gives method "a:b" and index 12; parseInt throws NumberFormatException when the
            // suffix is not an integer.
            int colon = name.lastIndexOf(':');
            method = name.substring(0, colon);
            bci = Integer.parseInt(name.substring(colon + 1));
        }
        
        @Override
        public String getMethod() {
            return method;
        }
        
        @Override
        public int getByteCodeIndex() {
            return bci;
        }
    }
}
