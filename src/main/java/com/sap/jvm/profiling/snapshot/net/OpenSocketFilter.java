/*
 * Socket filter resource whose getFilter narrows the return type to SocketFilter.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.resource.SocketFilterResource;

public interface OpenSocketFilter extends SocketFilterResource
{
    @Override
    public SocketFilter getFilter();
}
