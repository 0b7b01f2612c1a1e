/*
 * Fetches the VM's virtualization info as one string delimited by (char) 1 and parses it into
 * Properties, taking tokens in turn as keys and values.
 */
package com.sap.jvm.impl.internals;

import com.sap.jvm.internal.InternalAPIFactory;
import com.sap.jvm.internals.VmInternals;

import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Implementation of {@link VmInternals}.
 */
final class VmInternalsImpl implements VmInternals {

    private final VmSpec vmspec;

    /**
     * Constructor.
     *
     * @param vmId vm spec of vm on which the operations work
     */
    public VmInternalsImpl(final VmSpec vmId) {
        this.vmspec = vmId;
    }

    @Override
    public Properties getVirtualizationInfo() {
        final Properties result = new Properties();

        String splittableAttValues = InternalAPIFactory.getVm(vmspec)
                .getVirtualizationInfo();

        // A null or empty string yields an empty Properties object, never null.
        if (splittableAttValues != null && !"".equals(splittableAttValues)) {
            StringTokenizer st = new StringTokenizer(splittableAttValues,
                    String.valueOf((char) 1));
            while (st.hasMoreTokens()) {
                String key = st.nextToken();
                // Tokens pair up in order as a key and then a value. An odd trailing key has no
                // value and is dropped, so "a␁b␁c" yields only a=b. StringTokenizer skips empty
                // tokens between adjacent delimiters.
                if (st.hasMoreTokens()) {
                    String value = st.nextToken();
                    result.put(key, value);
                }
            }
        }

        return result;
    }
}
