/*
 * Describes a column of NetworkService cells with one sub-column per component; the side and the
 * transport flag are exposed as long-valued columns.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface NetworkServiceColumn extends ObjectColumn<NetworkService>
{
    public ObjectColumn<String> getServiceNameColumn();
    
    public LongValueColumn getPortColumn();

    public LongValueColumn getServerClientColumn();

    public LongValueColumn getSocketTypeColumn();
}
