package com.sap.jvm.debugging.ui.editors;

import com.sap.jvm.debugging.controller.packets.DisassembledClassPacket;
import com.sap.jvm.debugging.ui.model.IStackFrameImpl;

import java.security.InvalidParameterException;

/**
 * Class to store information about the input used for Disassemble Editors.
 */
public class DisassembleEditorInputData {
    private boolean asByteCode = true;
    
    private DisassembledClassPacket packet;
    private IStackFrameImpl frame;
    private int stepOffset;
    private int stepLength;
    private int steppingLine;
    
    /**
     * Constructor.
     * @param packet the source data
     * @param asByteCode if <code>true</code> data is assumed to be bytecode
     */
    public DisassembleEditorInputData(
        DisassembledClassPacket packet, boolean asByteCode) {
        this.packet = packet;
        this.asByteCode = asByteCode;
        // The frame is still null here, so no offsets are computed yet. They stay 0 until setFrame
        // supplies a frame.
        calculateOffsets();
    }
    
    /**
     * Set the frame. This can be called after data was initially received
     * and only if the input was created for a frame.
     * @param frame the frame
     */
    public void setFrame(IStackFrameImpl frame) {
        this.frame = frame;
        // Passing null clears the frame but keeps the previous step offset, length and line.
        if (frame != null) {
            // calculate offsets
            calculateOffsets();
        }
    }
    
    /**
     * Return the offset where stepping should be done for this frame.
     * Calculated when frame is set.
     * @return step offset
     */
    public int getStepOffset() {
        return stepOffset;
    }
    
    /**
     * Return an integer array with two values in which first is the offset of the line in
     * the respective data, e.g. decompiled, and second is the length of that line.
     * @param line line number (first number is 1) for which calculation will be done
     * @return array with two elements -> {offset, length}.
     * @throws InvalidParameterException if intended to retrieve line value 0
     */
    public int[] getOffset(int line) {
        // Lines are 1-based and must lie between 1 and the number of lines; anything outside that
        // range runs off the array.
        if (line == 0) {
            throw new InvalidParameterException("There is no 0 line in the code!");
        }
        int offset = 0;
        
        String[] lines = null;
        if (asByteCode) {
            lines = packet.getDisassembly();
        } else {
            lines = packet.getDecompiledCode();
        }
        
        for (int i = 0; i < line-1; ++i) {
            // The +1 counts the '\n' that getContent appends after each line. For lines "ab",
            // "cde", "f", getOffset(3) gives {7, 1}, because 3 + 4 = 7.
            offset += (lines[i].length() + 1);
        }
        
        return new int[]{offset, lines[line-1].length()};
    }
    
    /**
     * Return the offset length where stepping should be done for this frame.
     * Calculated when frame is set.
     * @return step length
     */
    public int getStepLength() {
        return stepLength;
    }
    
    /**
     * Return the line in the source (1 is first).
     * Calculated when frame is set. 
     * @return the line in the source
     */
    public int getSteppingLine() {
        return steppingLine;
    }
    
    /**
     * Return the (stack) frame associated with this data.
     * @return stack frame, or <code>null</code> if input is just to view a class
     */
    public IStackFrameImpl getFrame() {
        return frame;
    }
    
    /**
     * Return the source data packet.
     * @return source data packet
     */
    public DisassembledClassPacket getPacket() {
        return packet;
    }
    
    /**
     * Return <code>true</code> if data is bytecode.
     * @return <code>true</code> if data should be displayed
     *            as bytecode
     */
    public boolean isAsByteCode() {
        return asByteCode;
    }
    
    /**
     * Returns the source (decompiled or disassembled).
     * @return source as text
     */
    public String getContent() {
        // With no packet the document is empty.
        if (packet == null) {
            return ""; //$NON-NLS-1$
        }
        
        StringBuilder buffer = new StringBuilder();
        // Every line, including the last, ends in '\n'. The offset arithmetic here and in
        // getOffset depends on this.
        if (asByteCode) {
            for (String line : packet.getDisassembly()) {
                buffer.append(line);
                buffer.append('\n');
            }
        } else {
            for (String line : packet.getDecompiledCode()) {
                buffer.append(line);
                buffer.append('\n');
            }
        }
        return buffer.toString();
    }
    
    private void calculateOffsets() {
        if (frame == null) {
            return;
        }
        if (packet == null) {
            return;
        }
        
        // The frame's bytecode index is mapped to a 1-based line in the chosen view for the
        // frame's method.
        int bci = frame.getSapJvmFrame().getByteCodeIndex();
        int lineIdx = 0;
        if (asByteCode) {
            // find stepping line
            lineIdx = packet.getLineOfDisassemblyBci(
                frame.getSapJvmFrame().getMethodNameWithReturnType(), bci);
        } else {
            // find stepping line
            lineIdx = packet.getLineOfDecompiledCode(
                frame.getSapJvmFrame().getMethodNameWithReturnType(), bci);
        }
        
        // store result
        steppingLine = lineIdx;

        // ok, now after having a line to go to, we need the accumulated length
        stepOffset = 0;
        
        // indicator if we found the specific line
        boolean foundLine = false;
        
        // lineIdx counts down while the lengths of earlier lines, plus 1 each, are summed. The
        // line it reaches supplies stepLength. With lineIdx 3 and lines "ab", "cde", "f",
        // stepOffset is 7 and stepLength is 1. A lineIdx of 1 or less gives offset 0 and the first
        // line's length. A lineIdx past the last line leaves stepLength unchanged from before.
        for (String line: (asByteCode ? packet.getDisassembly() : packet.getDecompiledCode())) {
            if (lineIdx > 1) {
                stepOffset = stepOffset + line.length() + 1;
                --lineIdx;
            } else if (!foundLine) {
                foundLine = true;
                stepLength = line.length();
            }
        }
    }
}
