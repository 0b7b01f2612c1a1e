/*
 * Builds the model name for a native-versus-non-native view by extending the base resource name
 * with a provider-creation element and then a typed-value-set-model element; everything else is
 * inherited from the shared called-controller base.
 */
package com.sap.jvm.profiling.controller.impl.model.performance;

import com.sap.jvm.profiling.controller.model.performance.NativeVsNonNativeController;
import com.sap.jvm.profiling.presentation.typed.CreateTypedValueSetModel;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.presentation.typed.performance.CreateNativeVsNonNativeProvider;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public class NativeVsNonNativeControllerImpl extends AbstractCalledController<NativeVsNonNativeController, TypedValueSetModel> implements NativeVsNonNativeController
{

	public NativeVsNonNativeControllerImpl(ResourceName name,
			ProgressReporter reporter) throws IOException {
		// Passes false as the flag to the base, where the parameter-values controller passes true.
		super(name, reporter, false);
	}

	@Override
	protected ResourceName getModelName() 
	{
		return this.getBaseName()
			.addElement(new CreateNativeVsNonNativeProvider())
			.addElement(new CreateTypedValueSetModel());
	}
	
}
