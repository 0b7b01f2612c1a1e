/*
 * Holds one stack frame's method name, return type, native flag, line number, bytecode index,
 * selection flag, source file and source prefix, and writes them as eight plain fields with no
 * compression. One constructor builds it from a FrameHandle, splitting the method text into name
 * and return type; the other reads the fields back in the same order write uses. equals and
 * hashCode cover all eight fields and treat two null strings as equal.
 */
package com.sap.jvm.debugging.controller.impl.packets;

import com.sap.jvm.debugging.controller.packets.ThreadListPacket;
import com.sap.jvm.debugging.types.FrameHandle;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public final class FrameImpl implements ThreadListPacket.Frame {
    private final String fullMethodName;
    private final String returnType;
    private final boolean methodNative;
    private final int lineNr;
    private final int bci;
    private final boolean selected;
    private final String sourceFile;
    private final String sourcePrefix;

    /**
     * The field order here must match write exactly, because a change on one side shifts every
     * later field on the other.
     */
    public FrameImpl(DataInputStream in) throws IOException {
        fullMethodName = in.readUTF();
        returnType     = in.readUTF();
        methodNative   = in.readBoolean();
        lineNr         = in.readInt();
        bci            = in.readInt();
        selected       = in.readBoolean();
        sourceFile     = in.readUTF();
        sourcePrefix   = in.readUTF();
    }

    /**
     * Splits the method handle's text after its last closing parenthesis, so "a.B.m(I)V" becomes
     * name "a.B.m(I)" and return type "V"; text without ')' is kept whole as the name, with an
     * empty return type.
     */
    public FrameImpl(FrameHandle frame, boolean selected) {
        String name = frame.getMethodHandle().toString();
        int lastBracket = name.lastIndexOf(')');
        String returnTypeValue = "";
        if (lastBracket >= 0) {
            returnTypeValue = name.substring(lastBracket + 1);
            name = name.substring(0, lastBracket + 1);
        }
        this.fullMethodName = name;
        returnType = returnTypeValue;
        methodNative = frame.getMethodHandle().isNative();
        lineNr     = frame.getLineNr();
        bci        = frame.getBci();
        this.selected = selected;
        sourceFile = frame.getSourceName();
        sourcePrefix = frame.getSourcePrefix();
    }

    @Override
    public void write(DataOutputStream out) throws IOException {
        out.writeUTF(fullMethodName);
        out.writeUTF(returnType);
        out.writeBoolean(methodNative);
        out.writeInt(lineNr);
        out.writeInt(bci);
        out.writeBoolean(selected);
        out.writeUTF(sourceFile);
        out.writeUTF(sourcePrefix);
    }

    @Override
    public void print(PrintStream stream) {
        // ----- frame
        stream.println("            Method name           : " + fullMethodName);
        // ----- return type
        if (returnType.length() > 0) {
            // The return type line is left out when it is empty, as happens for method text
            // without a parenthesis.
            stream.println("            Return type name      : " + returnType);
        }
        // ----- native
        stream.println("            Native method         : " + (methodNative ? "yes" : "no"));
        // ----- line number
        stream.println("            Line number           : " + lineNr);
        // ----- byte code index
        stream.println("            Byte code index       : " + bci);
        // ----- selected
        stream.println("            Selected              : " + (selected ? "yes" : "no"));
        // ----- source file
        stream.println("            Source file           : " + sourcePrefix + (sourcePrefix.length() > 0 ? "/" : "") + sourceFile);
    }

    /**
     * Returns the method of the frame
     * @return name of method
     */
    @Override
    public String getMethodName() {
        return fullMethodName;
    }
    
    /**
     * Returns the method of the frame together with its return type
     * @return name of method and return type
     */
    @Override
    public String getMethodNameWithReturnType() {
        // Joins with ':' instead of restoring the text as it was split, so "a.B.m(I)" and "V" give
        // "a.B.m(I):V"; an empty return type leaves a trailing colon.
        return fullMethodName + ":" + returnType;
    }
    
    /**
     * @return True if the method is native, False otherwise
     */
    @Override
    public boolean isMethodNative() {
        return methodNative;
    }
    
    /**
     * Returns the line number
     * @return line number
     */
    @Override
    public int getLineNr() {
        return lineNr;
    }
    
    /**
     * Returns the byte code index
     * @return byte code index
     */
    @Override
    public int getByteCodeIndex() {
        return bci;
    }
    
    /**
     * Returns whether the frame is selected in the UI
     * @return True if frame selected, False otherwise
     */
    @Override
    public boolean isSelected() {
        return selected;
    }
    
    /**
     * Returns the file name of the frame
     * @return filename
     */
    @Override
    public String getSourceName() {
        return sourceFile;
    }
    
    /**
     * Returns the file path prefix
     * @return file path prefix
     */
    @Override
    public String getSourcePrefix() {
        return sourcePrefix;
    }

    @Override
    public int hashCode() {
        // 0x17 is 23, the multiplier at each step; booleans add 1231 or 1237, the same values
        // Boolean.hashCode uses.
        final int prime = 0x17;
        int result = 1;
        result = prime * result + lineNr;
        result = prime * result + bci;
        result = prime * result + ((fullMethodName == null) ? 0 : fullMethodName.hashCode());
        result = prime * result + ((returnType == null) ? 0 : returnType.hashCode());
        result = prime * result + (methodNative ? 1231 : 1237);
        result = prime * result + (selected ? 1231 : 1237);
        result = prime * result + ((sourceFile == null) ? 0 : sourceFile.hashCode());
        result = prime * result + ((sourcePrefix == null) ? 0 : sourcePrefix.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        final FrameImpl other = (FrameImpl) obj;
        // Each string field may be null on either side; null matches only null.
        if (fullMethodName == null) {
            if (other.fullMethodName != null)
                return false;
        } else if (!fullMethodName.equals(other.fullMethodName))
            return false;
        if (returnType == null) {
            if (other.returnType != null)
                return false;
        } else if (!returnType.equals(other.returnType))
            return false;
        if (sourceFile == null) {
            if (other.sourceFile != null)
                return false;
        } else if (!sourceFile.equals(other.sourceFile))
            return false;
        if (sourcePrefix == null) {
            if (other.sourcePrefix != null)
                return false;
        } else if (!sourcePrefix.equals(other.sourcePrefix))
            return false;
        // The primitive fields are compared last, after all four strings match.
        return (methodNative == other.methodNative &&
                lineNr == other.lineNr         &&
                bci    == other.bci            &&
                selected == other.selected);
    }

    @Override
    public String toString() {
        // A line number of -1 prints as "not available", for example "a.B.m(I) line: not available
        // [native method]".
        return  fullMethodName + " line: " +
                (lineNr == -1 ? "not available" : Integer.valueOf(lineNr)) +
                (methodNative ? " [native method]" : "");
    }
}
