/*
 * Excel form of the fixed-width node: no width is given, so the base class gets 0, and both
 * alignment and output come straight from the child.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.FixedWidthNode;

public final class ExcelFixedWidthNode extends FixedWidthNode<ExcelRendererNode> implements ExcelRendererNode {
    
    public ExcelFixedWidthNode(ExcelRendererNode child) {
        super(0, child);
    }
    
    @Override
    public int getAlignment() {
        return getChild().getAlignment();
    }
    
    @Override
    public void render(ExcelSink sink) {
        getChild().render(sink);
    }
    
}
