/*
 * Spacing node with a fixed int width. Its string views return a replaceable representation, which
 * is a single space by default whatever the width.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class SpaceNode implements RendererNode {
    private final int width;
    private String representation;
    
    public SpaceNode(int width) {
        this.width = width;
        representation = " ";
    }
    
    public final int getWidth() {
        return width;
    }

    /**
     * @param representation
     *            don't set, unless you know what you are doing!
     */
    public void setStringRepresentation(String representation) {
        this.representation = representation;
    }

    /**
     * Gives the same text for any width: a width of 10 still renders as one space unless
     * setStringRepresentation replaced it.
     */
    public String asString() {
        return representation;
    }

    public String asValueString() {
        return asString();
    }

}
