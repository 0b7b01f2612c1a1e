/*
 * Builds the native versus non-native view of a performance hotspot trace as a TypedValueSetModel,
 * named by the base name plus the native-vs-non-native provider and typed value set model
 * elements.
 */
package com.sap.jvm.profiling.controller.impl.model.tbs;

import com.sap.jvm.profiling.controller.model.tbs.NativeVsNonNativeController;
import com.sap.jvm.profiling.presentation.typed.TypedValueSetModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

public class NativeVsNonNativeControllerImpl extends AbstractCalledController<NativeVsNonNativeController, TypedValueSetModel> implements NativeVsNonNativeController {
	
    public NativeVsNonNativeControllerImpl(final ResourceName baseName, final ProgressReporter progressReporter) throws IOException {
        // Passes false to AbstractCalledController and overrides neither selected-name method,
        // unlike the table-backed controllers beside it.
        super(baseName, progressReporter, false);
    }

    @Override
    protected ResourceName getModelName() {
        return this.getBaseName().addElement(new com.sap.jvm.profiling.presentation.typed.tbs.Elements.CreateNativeVsNonNativeProvider()).addElement(new com.sap.jvm.profiling.presentation.typed.Elements.CreateTypedValueSetModel());
    }

}
