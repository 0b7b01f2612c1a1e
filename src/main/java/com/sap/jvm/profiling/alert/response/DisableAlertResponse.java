/*
 * Marker response type for disabling an alert; it adds nothing to Response.
 */
package com.sap.jvm.profiling.alert.response;

import com.sap.jvm.profiling.core.Response;

public interface DisableAlertResponse extends Response {

  
}
