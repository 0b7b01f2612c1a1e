package com.sap.jvm.profiling.resource;

import com.sap.jvm.util.persistence.TypedReader;

/**
 * <p>
 * A basic resource reader. This resource reader reads packets and provides the necessary functions for reading basic data types
 * <b>only</b>.
 * </p>
 * 
 */
public interface BasicResourceReader extends TypedReader {

}
