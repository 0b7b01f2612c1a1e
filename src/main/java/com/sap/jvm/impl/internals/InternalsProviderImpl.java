/*
 * Resolves a process id to a VmInternals view of the matching VM, using one lazily created
 * instance of this provider that all callers share.
 */
package com.sap.jvm.impl.internals;

import com.sap.jvm.internals.InternalsProvider;
import com.sap.jvm.internals.VmInternals;

/**
 * Implementation of {@link InternalsProvider}.
 */
public class InternalsProviderImpl implements InternalsProvider {
    
    private static InternalsProviderImpl singleton = null;

    /**
     * returns singleton instance of this class
     * @return instance.
     */
    public static InternalsProviderImpl get() {
        // The unlocked check skips the monitor once the instance exists. The second check inside
        // the lock stops two first callers that race each other from both constructing an
        // instance.
        if (singleton == null) {
            synchronized (InternalsProviderImpl.class) {
                if (singleton == null) {
                    singleton = new InternalsProviderImpl();
                }
            }
        }

        return singleton;
    }
    
    /**
     * It is enough to have singleton instance.
     */
    private InternalsProviderImpl()
    {
    }

    @Override
    public VmInternals getVmInternalsByProcessId(int processId) {
        final VmSpec vmSpec = VmSpec.getVmSpecByProcessId(processId);
        // Returns null instead of throwing when VmSpec finds no VM whose reported pid matches the
        // given id.
        return vmSpec != null ? new VmInternalsImpl(vmSpec) : null;
    }

}
