/*
 * Holds two empty marker classes; each adds no members to GenericResourceNameElement and is tagged
 * through @ResourceNameElementTag with a text that names a provider-creation step for the gc
 * trace.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

public final class Elements {
	@ResourceNameElementTag("create gc value statistic provider for the gc trace")
	public static final class CreateGcValueStatisticProvider extends GenericResourceNameElement {};
	
	@ResourceNameElementTag("create time series provider for the gc trace")
	public static final class CreateTimeSeriesProvider extends GenericResourceNameElement {};
}
