/*
 * Extends SocketFilterResource with a getFilter method that returns the SocketFilter it holds.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.resource.SocketFilterResource;

public interface OpenSocketFilter extends SocketFilterResource {
    SocketFilter getFilter();
}
