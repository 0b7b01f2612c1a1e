package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * {@inheritDoc}
 */
public final class AddHoverExpressionPacketImpl implements AddHoverExpressionPacket {

    private final long thread;
    private final int frame;
    private final String expression;


    /**
     * Reads a new <code>AddHoverExpressionPacket</code> from the provided
     * data input stream.
     * 
     * @param in Data input stream
     * @return Packet contained in stream
     * @throws IOException If reading the packet from the stream fails
     */
    public static AddHoverExpressionPacketImpl read(DataInputStream in) throws IOException {
        return new AddHoverExpressionPacketImpl(in);
    }


    /** Constructor for reading the packet from the data input stream */
    private AddHoverExpressionPacketImpl(DataInputStream in) throws IOException {
        // Read order mirrors write: thread id, frame index, then the expression in modified UTF-8.
        this.thread = in.readLong();
        this.frame = in.readInt();
        this.expression = in.readUTF();
    }


    /** 
     * Creates a new packet for adding an expression to the list of
     * expressions which can be evaluated on mouse hover.
     * 
     * @param threadId Thread identifier
     * @param frameIndex Stack frame index
     * @param expression Expression
     */
    public AddHoverExpressionPacketImpl(long threadId, int frameIndex, String expression) {
        this.thread = threadId;
        this.frame = frameIndex;
        this.expression = expression;
    }


    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }


    public DebuggingTag getType() {
        return DebuggingTag.ADD_HOVER_EXPRESSION_TAG;
    }


    /**
     * {@inheritDoc}
     */
    public void write(DataOutputStream out) throws IOException {
        // writeUTF throws UTFDataFormatException if the encoded expression exceeds 65535 bytes,
        // and NullPointerException if it is null.
        out.writeLong(thread);
        out.writeInt(frame);
        out.writeUTF(expression);
    }


    /**
     * {@inheritDoc}
     */
    public void print(PrintStream stream) {
        stream.println(getType());
        stream.println("    Thread identifier             : " + this.thread);
        stream.println("    Stack frame index             : " + this.frame);
        stream.println("    Expression                    : " + this.expression);
    }


    /**
     * {@inheritDoc}
     */
    public long getThreadId() {
        return this.thread;
    }


    /**
     * {@inheritDoc}
     */
    public int getFrameIndex() {
        return this.frame;
    }


    /**
     * {@inheritDoc}
     */
    public String getExpression() {
        return this.expression;
    }


    public int hashCode() {
        // The thread id is folded by XORing its halves; 0x100000002 gives 3. A null expression
        // adds 0, consistent with equals treating two nulls as equal.
        return (int) (this.thread >> 32 ^ this.thread) ^
               this.frame ^
               (this.expression == null ? 0 : this.expression.hashCode());
    }


    public boolean equals(Object obj) {

        // Exact class comparison, so this never equals an add expression packet carrying the same
        // fields.
        if (obj == null || this.getClass() != obj.getClass())
            return false;

        final AddHoverExpressionPacketImpl other = (AddHoverExpressionPacketImpl) obj;

        // Null-safe comparison of the expression, done before thread and frame are checked.
        if (this.expression == null) {
            if (other.expression != null)
                return false;
        }
        else if (!this.expression.equals(other.expression))
            return false;

        return (this.thread == other.thread) &&
               (this.frame == other.frame);
    }
}
