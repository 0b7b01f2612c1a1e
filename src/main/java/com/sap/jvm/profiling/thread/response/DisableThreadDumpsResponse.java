/*
 * Response subtype with no members; its type alone carries meaning.
 */
package com.sap.jvm.profiling.thread.response;

import com.sap.jvm.profiling.core.Response;

public interface DisableThreadDumpsResponse extends Response {

}
