/*
 * Renders entries that stand for called methods, registering with the base renderer under the
 * "methodObject.called" tag and supplying each entry's method location and no receiver class.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;

public final class NormalMethodRenderer extends MethodRendererBase
{
	public static final String TAG = "methodObject.called";

	public NormalMethodRenderer(ModelViewer viewer, RendererThemeImpl theme, TypedModelListener listener)
	{
		super(viewer, TAG, theme, listener);
	}

	@Override
	protected MethodLocation getLocation(ProviderEntry entry)
	{
		// Casts without a check, so an entry that is not a NormalMethod throws ClassCastException
		// here.
		return ((NormalMethod) entry).getMethod().asMethodLocation();
	}

	@Override
	protected ClassObject getReceiver(ProviderEntry entry)
	{
		// These entries never supply a receiver class.
		return null;
	}
}
