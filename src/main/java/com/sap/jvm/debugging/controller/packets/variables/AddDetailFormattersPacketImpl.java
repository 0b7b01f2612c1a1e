package com.sap.jvm.debugging.controller.packets.variables;

import com.sap.jvm.debugging.controller.packets.DebuggingTag;
import com.sap.jvm.debugging.controller.packets.PacketHandler;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * {@inheritDoc}
 */
public final class AddDetailFormattersPacketImpl implements AddDetailFormattersPacket {

    /** Array with class names */
    private final String[] classNames;

    /** Array with formatter expressions */
    private final String[] expressions;


    /**
     * Reads a new <code>AddDetailFormattersPacket</code> from the provided
     * data input stream.
     * 
     * @param in Data input stream
     * @return Packet contained in stream
     * @throws IOException If reading the packet from the stream fails
     */
    public static AddDetailFormattersPacketImpl read(DataInputStream in) throws IOException {
        return new AddDetailFormattersPacketImpl(in);
    }


    /** Constructor for reading the packet from the data input stream */
    private AddDetailFormattersPacketImpl(DataInputStream in) throws IOException {

        // The stream holds a count followed by that many interleaved pairs: a class name, then its
        // expression.
        final int size = in.readInt();
        // A negative count is rejected. Zero gives a packet with no formatters.
        if (size < 0)
            throw new IOException("Invalid number of detail formatters: " + size);

        final List<String> names = new ArrayList<String>();
        final List<String> codes = new ArrayList<String>();

        for (int i = 0; i < size; i++) {
            names.add(in.readUTF());
            codes.add(in.readUTF());
        }

        classNames = names.toArray(new String[names.size()]);
        expressions = codes.toArray(new String[codes.size()]);
    }


    /** 
     * Creates a new packet for adding detail formatters. 
     * 
     * @param formatters Mapping between class names and expressions
     */
    public AddDetailFormattersPacketImpl(Map<String, String> formatters) {
        // Both arrays are sized from the same map, so their lengths always match. Their order
        // follows the map's entry iteration order.
        classNames = new String[formatters.size()];
        expressions = new String[formatters.size()];

        int i = 0;
        // Map keys are unique, so this constructor never produces duplicate class names; the array
        // constructor can.
        for (Map.Entry<String, String> entry : formatters.entrySet()) {
            classNames[i] = entry.getKey();
            expressions[i] = entry.getValue();
            i++;
        }
    }


    /**
     * Creates a new packet for adding detail formatters.
     * Both arrays must contain the same number of elements. A fully qualified
     * class name at a position in the array accepts the expression at the
     * same position in the other array.
     * 
     * @param classNames Array with class names
     * @param expressions Array with formatter expressions
     * @throws IllegalArgumentException If lengths of arrays differ
     */
    public AddDetailFormattersPacketImpl(String[] classNames, String[] expressions) {

        // Checked up front because write, print and the getters index both arrays at the same
        // position.
        if (classNames.length != expressions.length)
            throw new IllegalArgumentException("Number of class names (" + classNames.length +
                                               ") and expressions (" + expressions.length + ") must be the same");

        // Copying keeps later changes to the caller's arrays out of the packet.
        this.classNames = classNames.clone();
        this.expressions = expressions.clone();
    }


    public void dispatch(PacketHandler handler) {
        handler.handle(this);
    }


    public DebuggingTag getType() {
        return DebuggingTag.ADD_DETAIL_FORMATTERS_TAG;
    }


    /**
     * {@inheritDoc}
     */
    public void write(DataOutputStream out) throws IOException {

        // This is only checked when assertions are enabled. Every constructor already guarantees
        // equal lengths.
        assert this.classNames.length == this.expressions.length;

        out.writeInt(this.classNames.length);

        // Pairs are written interleaved, in the order the reading constructor expects them.
        for (int i = 0; i < this.classNames.length; i++) {
            out.writeUTF(this.classNames[i]);
            out.writeUTF(this.expressions[i]);
        }
    }


    /**
     * {@inheritDoc}
     */
    public void print(PrintStream stream) {

        stream.println(getType());

        for (int i = 0; i < this.classNames.length; i++) {
            // Formatters are numbered from 0 here.
            stream.println("    " + i + ". Detail Formatter            : " + this.classNames[i]);
            stream.println("    Expression                    : " + this.expressions[i]);
        }
    }


    /**
     * {@inheritDoc}
     */
    public int getNumberOfFormatters() {
        assert this.classNames.length == this.expressions.length;
        return this.classNames.length;
    }


    /**
     * {@inheritDoc}
     */
    public String getClassName(int index) {
        return this.classNames[index];
    }


    /**
     * {@inheritDoc}
     */
    public String getExpression(int index) {
        return this.expressions[index];
    }


    public int hashCode() {
        return Arrays.hashCode(this.classNames) ^
               Arrays.hashCode(this.expressions);
    }


    public boolean equals(Object obj) {

        if (obj == null || this.getClass() != obj.getClass())
            return false;

        final AddDetailFormattersPacketImpl other = (AddDetailFormattersPacketImpl) obj;

        // Arrays.equals is order-sensitive, so packets holding the same pairs in a different order
        // are not equal.
        return Arrays.equals(this.classNames, other.classNames) &&
               Arrays.equals(this.expressions, other.expressions);
    }
}
