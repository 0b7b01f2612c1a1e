/*
 * Lazily creates a single TypedModelRendererImpl under the class lock, then hands every request
 * for a viewer, theme and listener to its getForViewer.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.impl.typed.TypedModelRendererImpl;
import com.sap.jvm.profiling.viewer.ModelViewer;

public class TypedModelRendererFactory {
	private static TypedModelRendererImpl impl;
	
	public static synchronized TypedModelRenderer get(ModelViewer viewer, RendererThemeSpec spec, TypedModelListener listener) {
		if (TypedModelRendererFactory.impl==null) {
			TypedModelRendererFactory.impl = new TypedModelRendererImpl();
		}
		return impl.getForViewer(viewer, spec, listener);
	}
}
