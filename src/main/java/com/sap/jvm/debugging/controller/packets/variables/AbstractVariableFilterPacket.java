package com.sap.jvm.debugging.controller.packets.variables;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Packet signalling which types of variable should be displayed.
 */
public abstract class AbstractVariableFilterPacket implements VariableFilterPacket {

    private final boolean showStatics;
    private final boolean showConstants;
    private final boolean showSynthetics;
    private final boolean showLogicalStructures;


    /**
     * Reads the packet from the passed data input stream. Since this
     * constructor performs reading from the data input stream, it should be
     * called only from the assiciated <code>read</code> method in the
     * subclass where the subclass has to define this method as public
     * 
     */
    protected AbstractVariableFilterPacket(DataInputStream in) throws IOException {
        // The four flags are read in the order write emits them: statics, constants, synthetics,
        // logical structures. Reordering either side silently swaps flags, because every flag is
        // one byte with no marker.
        this.showStatics = in.readBoolean();
        this.showConstants = in.readBoolean();
        this.showSynthetics = in.readBoolean();
        this.showLogicalStructures = in.readBoolean();
    }


    /**
     * Creates a new package for specifying which types of variable should be
     * displayed.
     * 
     * @param showStatics <code>true</code> if static fields should be
     *            displayed
     * @param showConstants <code>true</code> if constants should be displayed
     * @param showSynthetics <code>true</code> if synthetic variables should
     *            be displayed
     * @param showLogicalStructures <code>true</code> if logical structures
     *            should be displayed
     */
    public AbstractVariableFilterPacket(boolean showStatics, boolean showConstants, boolean showSynthetics, boolean showLogicalStructures) {
        this.showStatics = showStatics;
        this.showConstants = showConstants;
        this.showSynthetics = showSynthetics;
        this.showLogicalStructures = showLogicalStructures;
    }


    /**
     * Writes exactly four one-byte booleans, with no count or header, so the reading side must
     * consume exactly four.
     */
    public void write(DataOutputStream out) throws IOException {
        out.writeBoolean(showStatics);
        out.writeBoolean(showConstants);
        out.writeBoolean(showSynthetics);
        out.writeBoolean(showLogicalStructures);
    }


    /**
     * {@inheritDoc}
     */
    public void print(PrintStream stream) {
        stream.println(getType());
        stream.println("    Show static fields            : " + (showStatics ? "yes" : "no"));
        stream.println("    Show constants                : " + (showConstants ? "yes" : "no"));
        stream.println("    Show synthetic variables      : " + (showSynthetics ? "yes" : "no"));
        stream.println("    Show logical structures       : " + (showLogicalStructures ? "yes" : "no"));
    }


    /**
     * @return <code>true</code> if static fields should be displayed
     */
    public boolean showStatics() {
        return this.showStatics;
    }

    /**
     * @return <code>true</code> if constants should be displayed
     */
    public boolean showConstants() {
        return this.showConstants;
    }

    /**
     * @return <code>true</code> if synthetic variables should be displayed
     */
    public boolean showSyntheticVariables() {
        return this.showSynthetics;
    }

    /**
     * @return <code>true</code> if logical structures should be displayed
     */
    public boolean showLogicalStructure() {
        return this.showLogicalStructures;
    }


    public int hashCode() {
        // Each flag sets its own bit, so the hash is a mask from 0 to 15. For packets of the same
        // class, equal hashes mean equal flags. Statics and synthetics alone give 1 | 4 = 5.
        return (this.showStatics ? 1 : 0) |
               (this.showConstants ? 2 : 0) |
               (this.showSynthetics ? 4 : 0) |
               (this.showLogicalStructures ? 8 : 0);
    }


    public boolean equals(Object obj) {

        // Exact class comparison keeps packets of different subclasses unequal even when all four
        // flags match.
        if (obj == null || this.getClass() != obj.getClass())
            return false;

        final AbstractVariableFilterPacket other = (AbstractVariableFilterPacket) obj;

        return (this.showStatics == other.showStatics) &&
               (this.showConstants == other.showConstants) &&
               (this.showSynthetics == other.showSynthetics) &&
               (this.showLogicalStructures == other.showLogicalStructures);
    }
}
