/*
 * Excel form of the shared align node; the alignment and child stay in the base class, and
 * rendering writes only the child's output to the sink.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.AlignNode;

public final class ExcelAlignNode extends AlignNode<ExcelRendererNode> implements ExcelRendererNode {

    public ExcelAlignNode(int alignment, ExcelRendererNode child) {
        super(alignment, child);
    }

    @Override
    public void render(ExcelSink sink) {
        getChild().render(sink);
    }

}
