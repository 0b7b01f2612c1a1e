/*
 * Stores the axis model given at construction and returns it from getAxisModel, leaving the rest
 * of the quantity renderer contract to subclasses and EntryRendererBase.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.AxisModel;
import com.sap.jvm.profiling.presentation.typed.QuantityRenderer;
import com.sap.jvm.profiling.presentation.typed.TypedModelListener;

public abstract class QuantityRendererBase extends EntryRendererBase implements QuantityRenderer {

	private final AxisModel axisModel;

	protected QuantityRendererBase(TypedModelListener modelListener, AxisModel axisModel) {
		super(modelListener);
		this.axisModel = axisModel;
	}

	public AxisModel getAxisModel() {
		return axisModel;
	}
}
