/*
 * Writes an image, given by its URI, to the sink together with its accessible text; as a leaf node
 * it reports alignment -1.
 */
package com.sap.jvm.profiling.presentation.impl.typed.excel.renderer;

import com.sap.jvm.profiling.presentation.impl.excel.ExcelSink;
import com.sap.jvm.profiling.viewer.renderer.ImageNode;

import java.net.URI;

public final class ExcelImageNode extends ImageNode implements ExcelRendererNode {
	
	public ExcelImageNode(URI image, String accessableString) {
	    super(image, accessableString);
    }
	
	@Override
	public int getAlignment() {
		return -1;
	}
	
	@Override
	public void render(ExcelSink sink) {
		sink.writeImage(getImage(), getAccessibleString());
	}
	
}
