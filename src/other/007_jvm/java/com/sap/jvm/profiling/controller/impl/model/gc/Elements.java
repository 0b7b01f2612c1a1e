/*
 * Declares resource name elements that request GC controllers; each is an empty marker class, told
 * apart by its type and its tag text.
 */
package com.sap.jvm.profiling.controller.impl.model.gc;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

public final class Elements {

	/**
	 * GcControllerResourceHandlerFactory maps this element to GcTimeSeriesControllerImpl.
	 */
	@ResourceNameElementTag("create time series controller for the gc trace")
	public static final class CreateTimeSeriesController extends GenericResourceNameElement
	{
		
	}
	
    @ResourceNameElementTag("gc snapshot controller")
    public static final class CreateGcSnapshotController extends GenericResourceNameElement
    {
        
    }
    
    @ResourceNameElementTag("create gc value statistic controller for the gc trace")
    public static final class CreateGcValueStatisticController extends GenericResourceNameElement
    {
        
    }
}
