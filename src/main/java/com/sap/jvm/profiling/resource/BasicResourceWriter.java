package com.sap.jvm.profiling.resource;

import com.sap.jvm.util.persistence.TypedWriter;

/**
 * <p>
 * A basic resource writer. This resource writer generates packets and provides the necessary methods for writing basic data types
 * <b>only</b>.
 * </p>
 * 
 */
public interface BasicResourceWriter extends TypedWriter {

}
