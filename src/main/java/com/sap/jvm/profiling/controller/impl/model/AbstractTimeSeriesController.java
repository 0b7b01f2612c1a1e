package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.controller.impl.AbstractResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceManager;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 *Superclass for resource controllers based on time series data.
 */
public abstract class AbstractTimeSeriesController extends
		AbstractResourceController<TypedTimeSeriesModel> implements
		TimeSeriesResourceController {
	
    protected final TypedTimeSeriesModel model;
    
	protected AbstractTimeSeriesController(ResourceName resourceName,
			ProgressReporter reporter) throws IOException {
		// Loads the model once, so every getModel call returns the same instance. Loading errors
		// are thrown as IOException from the constructor.
		super(resourceName);
		ResourceManager resourceManager = resourceName.getResourceManager();
		// Called from this constructor before subclass fields are initialized, so implementations
		// must not depend on their own instance fields.
		ResourceName modelName = getModelName();
		this.model = (TypedTimeSeriesModel) resourceManager.get(modelName, reporter);
	}
	
    /**
     * Returns the resource name of the time series model.
     * @return the resource name of the model
     */
	protected abstract ResourceName getModelName();

	@Override
	public TypedTimeSeriesModel getModel() {
		return model;
	}

}
