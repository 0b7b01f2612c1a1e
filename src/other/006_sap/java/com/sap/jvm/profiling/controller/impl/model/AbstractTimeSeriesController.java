/*
 * Base for time series controllers: the constructor hands the source resource name to the
 * superclass, then loads the typed time series model from that name's resource manager. getModel
 * returns that same instance for the controller's whole lifetime.
 */
package com.sap.jvm.profiling.controller.impl.model;

import com.sap.jvm.profiling.controller.TimeSeriesResourceController;
import com.sap.jvm.profiling.controller.impl.AbstractResourceController;
import com.sap.jvm.profiling.presentation.typed.TypedTimeSeriesModel;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;

import java.io.IOException;

/**
 * Abstract base class for time series controllers.
 */
public abstract class AbstractTimeSeriesController extends AbstractResourceController<TypedTimeSeriesModel>
    implements TimeSeriesResourceController{
    
    protected final TypedTimeSeriesModel model;

    protected AbstractTimeSeriesController(ResourceName sourceResourceName, ProgressReporter reporter) 
    																			throws IOException {
        super(sourceResourceName);
        // getModelName is abstract and called from this constructor, so a subclass implementation
        // runs before the subclass's own fields are initialized and must not depend on them; the
        // loaded resource must be a TypedTimeSeriesModel or the cast fails.
        model = (TypedTimeSeriesModel) sourceResourceName.getResourceManager().get(getModelName(), reporter);
    }
    
    protected abstract ResourceName getModelName();
    
    /**
     * @see com.sap.jvm.profiling.controller.TimeSeriesResourceController#getModel()
     */
    public TypedTimeSeriesModel getModel() {
        return model;
    }
}
