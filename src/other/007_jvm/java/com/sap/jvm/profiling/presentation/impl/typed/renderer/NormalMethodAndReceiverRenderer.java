/*
 * Adapts the shared method renderer to entries that pair a called method with its receiver class,
 * giving the base class the method's location and the receiver read from each entry.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodAndReceiver;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;

public class NormalMethodAndReceiverRenderer extends MethodRendererBase {

	public static final String TAG = "methodObject.called";
	
	public NormalMethodAndReceiverRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener) {
		super(viewer, TAG, theme, listener);
	}
	
	/**
	 * Accepts only NormalMethodAndReceiver entries; any other ProviderEntry fails the cast with
	 * ClassCastException.
	 */
	@Override protected MethodLocation getLocation(ProviderEntry entry) {
		return ((NormalMethodAndReceiver) entry).getMethod().asMethodLocation();
	}

	/**
	 * Carries the same cast precondition as getLocation.
	 */
	@Override protected ClassObject getReceiver(ProviderEntry entry) {
		return ((NormalMethodAndReceiver) entry).getReceiver();
	}

}
