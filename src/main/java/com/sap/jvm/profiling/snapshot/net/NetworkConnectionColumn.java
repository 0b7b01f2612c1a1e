/*
 * Exposes a column of NetworkConnection values together with one sub-column per connection field:
 * IpAddress object columns for both addresses and long value columns for both ports and the socket
 * type.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface NetworkConnectionColumn extends ObjectColumn<NetworkConnection> {

    ObjectColumn<IpAddress> getLocalAddressColumn();
    
    LongValueColumn getLocalPortColumn();
    
    ObjectColumn<IpAddress> getRemoteAddressColumn();
    
    LongValueColumn getRemotePortColumn();
    
    LongValueColumn getSocketTypeColumn();
    
}
