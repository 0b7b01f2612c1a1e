package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.ui.editors.SapJvmAnnotationImageProvider;

import org.eclipse.core.runtime.CoreException;

/**
 * Breakpoint inside the disassembly view.
 */
public class ByteCodeBreakpoint extends AbstractSapJvmBreakpoint {
    /**
     * Default ctor.
     */
    public ByteCodeBreakpoint() {
    }

    /**
     * Creates a new breakpoint in the disassembly view.
     * 
     * @param lineNumber Line to set the breakpoint at.
     * @param disassembledClassPacket Disassembled class data.
     * @throws CoreException
     */
    public ByteCodeBreakpoint(int lineNumber, DisassembledClassPacket disassembledClassPacket)
    throws CoreException {
        super(lineNumber, disassembledClassPacket);
    }

    /**
     * @see com.sap.jvm.debugging.ui.model.AbstractSapJvmBreakpoint#getMarkerType()
     */
    protected String getMarkerType() {
        return SapJvmAnnotationImageProvider.SAP_JVM_BC_BREAKPOINT_MARKER;
    }

    /**
     * @see com.sap.jvm.debugging.ui.model.AbstractSapJvmBreakpoint#getMethodByteCodeIndex
     */
    public DisassembledClassPacket.MethodByteCodeIndex getMethodByteCodeIndex(DisassembledClassPacket data, int line) {
        // Lines count in the disassembly listing. This is the same lookup canToggleLineBreakpoints
        // uses for a bytecode editor.
        return data.getDisassemblyMethodByteCodeIndexOfLine(line);
    }

    /**
     * @see com.sap.jvm.debugging.ui.model.AbstractSapJvmBreakpoint#createName
     */
    @Override
    protected String createName(
            String clazz, DisassembledClassPacket.MethodByteCodeIndex bci, int line) {
        // For line 12 at bytecode index 7, the text between the shortened type and method names
        // reads " [line: 12 bci: 7] - ".
        StringBuilder text = new StringBuilder();

        text.append(shortenTypeName(clazz));
        text.append(" [line: ");
        text.append(line);
        text.append(" bci: ");
        text.append(bci.getByteCodeIndex());
        text.append("] - ");
        text.append(shortenMethodName(bci.getMethod()));

        return text.toString();
    }

}
