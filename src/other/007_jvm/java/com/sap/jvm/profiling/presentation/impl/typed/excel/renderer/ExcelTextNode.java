/*
 * Excel renderer node for plain text: rendering writes the node's inherited text to the sink, and
 * the alignment is fixed at -1.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class ExcelTextNode extends TextNode implements ExcelRendererNode 
    {

    @Override
    public int getAlignment()
        {
        return -1;
        }

    public void render(ExcelSink sink)
        {
        sink.writeText(getText());
        }

    }
