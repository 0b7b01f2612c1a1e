/*
 * Exposes a column of NetworkHost values with sub-columns for each host's name as strings and its
 * IpAddress.
 */
package com.sap.jvm.profiling.snapshot.net;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

public interface NetworkHostColumn extends ObjectColumn<NetworkHost> {

    ObjectColumn<String> getHostnameColumn();
    
    ObjectColumn<IpAddress> getAddressColumn();
    
}
