/*
 * Mutable text holder whose asString and asValueString both return the raw text, so they yield
 * null until setText is called on a node built with the no-argument constructor.
 */
package com.sap.jvm.profiling.viewer.renderer;

/**
 * A plain text. The text may be null for parts whose content is set later with setText.
 */
public class TextNode implements RendererNode {
    private String text;

    public TextNode() {
        this(null);
    }

    public TextNode(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String asString() {
        return text;
    }

    public String asValueString() {
        return asString();
    }
}
