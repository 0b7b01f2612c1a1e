/*
 * Declares five empty, final marker classes inside one holder class. Each extends
 * GenericResourceNameElement and differs from the others only by the text of its
 * ResourceNameElementTag annotation, which names a create step for one kind of typed model.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;

/**
 * Holds the definitions for the resource name elements used by this package.
 */
final public class Elements {

    /**
     * The body is empty, so all behaviour comes from GenericResourceNameElement; the four classes
     * below follow the same pattern.
     */
    @ResourceNameElementTag("create typed table model") public static final class CreateTypedTableModel extends GenericResourceNameElement{}

    @ResourceNameElementTag("create typed time series model") public static final class CreateTypedTimeSeriesModel extends GenericResourceNameElement{}

    @ResourceNameElementTag("create typed tree model") public static final class CreateTypedTreeModel extends GenericResourceNameElement{}

    @ResourceNameElementTag("create typed value set model") public static final class CreateTypedValueSetModel extends GenericResourceNameElement{}

    @ResourceNameElementTag("create typed report model") public static final class CreateTypedReportModel extends GenericResourceNameElement{}
}
