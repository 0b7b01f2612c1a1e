package com.sap.jvm.internals;

import java.util.Properties;

/**
 * Internal information about one VM that the public monitoring API does not give.
 */
public interface VmInternals {
    /** @return what the VM knows about the virtualization it runs in */
    Properties getVirtualizationInfo();
}
