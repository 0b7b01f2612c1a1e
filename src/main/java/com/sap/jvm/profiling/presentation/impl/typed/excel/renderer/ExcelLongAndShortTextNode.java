/*
 * Text node with two forms: the sink receives the short text, while asString returns the long
 * text, so callers that need a string get the full form.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.LongAndShortTextNode;

public final class ExcelLongAndShortTextNode extends LongAndShortTextNode implements ExcelRendererNode {
	
	@Override
	public void render(ExcelSink sink) {
		sink.writeText(getShortText());
	}
	
	@Override
	public int getAlignment() {
		return -1;
	}
    
    @Override
    public String asString() {
        return getLongText();
    }
    
}
