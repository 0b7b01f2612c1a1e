/*
 * Groups five empty, final, static marker classes extending GenericResourceNameElement, each
 * annotated with a ResourceNameElementTag text naming one provider to create for the gc trace.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

/**
 * Only a namespace; its nested classes carry no fields or methods, so each class's identity plus
 * its tag text is all it adds.
 */
public final class Elements {
    @ResourceNameElementTag("create gc value statistic provider for the gc trace")
    public static final class CreateGcValueStatisticProvider extends GenericResourceNameElement { }

    @ResourceNameElementTag("create gc report provider for the gc trace")
    public static final class CreateGcReportProvider extends GenericResourceNameElement { }

    @ResourceNameElementTag("create gc configuration report provider for the gc trace")
    public static final class CreateGcConfigurationReportProvider extends GenericResourceNameElement { }

    @ResourceNameElementTag("create gc event value statistic provider for the gc trace")
    public static final class CreateGcEventValueStatisticProvider extends GenericResourceNameElement { }

    /**
     * Time series provider is the one entry whose tag text omits the gc prefix.
     */
    @ResourceNameElementTag("create time series provider for the gc trace")
    public static final class CreateTimeSeriesProvider extends GenericResourceNameElement { }
}
