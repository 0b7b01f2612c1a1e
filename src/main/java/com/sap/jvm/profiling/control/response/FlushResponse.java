/*
 * Marker response answering a flush command, with no members beyond Response.
 */
package com.sap.jvm.profiling.control.response;

import com.sap.jvm.profiling.core.Response;

public interface FlushResponse extends Response {

}
