/*
 * Marker response answering a forward command; it adds nothing to Response.
 */
package com.sap.jvm.profiling.control.response;

import com.sap.jvm.profiling.core.Response;

public interface JvmProfForwardResponse extends Response {
  
}
