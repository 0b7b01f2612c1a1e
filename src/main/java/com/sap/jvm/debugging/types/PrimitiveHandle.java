/*
 * Marker type grouping primitive value handles; each subtype adds one typed get().
 */
package com.sap.jvm.debugging.types;

public interface PrimitiveHandle extends ValueHandle {

}
