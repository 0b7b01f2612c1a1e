package com.sap.jvm.debugging.ui.model;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.ui.editors.SapJvmAnnotationImageProvider;

import org.eclipse.core.runtime.CoreException;

/**
 * Breakpoint inside the source view.
 */
public class DecompiledCodeBreakpoint extends AbstractSapJvmBreakpoint {
    /**
     * Default ctor.
     */
    public DecompiledCodeBreakpoint() {
    }

    /**
     * Creates a new breakpoint in the source view.
     *
     * @param lineNumber Line to set the breakpoint at.
     * @param disassembledClassPacket Disassembled class data.
     * @throws CoreException
     */
    public DecompiledCodeBreakpoint(int lineNumber, DisassembledClassPacket disassembledClassPacket)
    throws CoreException {
        super(lineNumber, disassembledClassPacket);
    }

    /**
     * @see com.sap.jvm.debugging.ui.model.AbstractSapJvmBreakpoint#getMarkerType()
     */
    protected String getMarkerType() {
        // A separate marker type keeps these breakpoints apart from bytecode breakpoints and
        // selects their annotation image.
        return SapJvmAnnotationImageProvider.SAP_JVM_DC_BREAKPOINT_MARKER;
    }

    /**
     * @see com.sap.jvm.debugging.ui.model.AbstractSapJvmBreakpoint#getMethodByteCodeIndex
     */
    public DisassembledClassPacket.MethodByteCodeIndex getMethodByteCodeIndex(DisassembledClassPacket data, int line) {
        return data.getDecompiledCodeMethodByteCodeIndexOfLine(line);
    }
}
