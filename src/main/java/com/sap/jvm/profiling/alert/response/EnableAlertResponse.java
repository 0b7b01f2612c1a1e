/*
 * Marker response type for enabling an alert, adding no members to Response.
 */
package com.sap.jvm.profiling.alert.response;

import com.sap.jvm.profiling.core.Response;

public interface EnableAlertResponse extends Response {

}
