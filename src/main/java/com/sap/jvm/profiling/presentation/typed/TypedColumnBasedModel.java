/*
 * Joins typed title and icon access with column access and resource behaviour.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.resource.Resource;

public interface TypedColumnBasedModel extends TypedModel, ColumnBasedModel, Resource {
}
