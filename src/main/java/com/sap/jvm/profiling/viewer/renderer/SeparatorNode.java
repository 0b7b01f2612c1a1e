/*
 * Stateless separator node whose two string views are both empty.
 */
package com.sap.jvm.profiling.viewer.renderer;

public class SeparatorNode implements RendererNode {
    public String asString() {
        return "";
    }

    public String asValueString() {
        return asString();
    }
}
