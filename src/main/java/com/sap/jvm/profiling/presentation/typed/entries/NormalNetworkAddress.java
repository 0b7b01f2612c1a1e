/*
 * Wraps an IP address and a flag marking it as local, as a uniquely comparable entry. Both display
 * and uniqueness ordering depend only on the address, through the shared address comparison, while
 * equals and hashCode also take the local flag into account. Persistence goes through a separate
 * persistable object built from both fields.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.core.type.IpAddress;
import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NormalNetworkAddress implements UniqueEntry {

    private final IpAddress address;
    private final boolean isLocal;

    public NormalNetworkAddress(IpAddress address, boolean isLocal) {
        this.address = address;
        this.isLocal = isLocal;
    }

    public int compareToUnique(UniqueEntry other) {
        // Uniqueness uses the same address-only ordering as display, called with no context.
        return compareTo(other, null);
    }

    public int compareTo(ProviderEntry other, EntryContext context) {
        NormalNetworkAddress otherAddress = (NormalNetworkAddress) other;
        return IpAddressUtil.compare(address, otherAddress.address);
    }

    public IpAddress getAddress() {
        return address;
    }

    public boolean isLocal() {
        return isLocal;
    }

    public PersistableProviderEntry getPersistable() {
        // Builds a new persistable object on each call rather than keeping one.
        return new NormalNetworkAddressPers(address, isLocal);
    }

    @Override
	public boolean equals(Object obj) {
        if (this == obj) return true;

        return
            address.equals(((NormalNetworkAddress)obj).getAddress())
            && isLocal == ((NormalNetworkAddress)obj).isLocal();
    }

    @Override
	public int hashCode() {
        int hc = 17;
        int hashMultiplier = 59;
        hc = hc * hashMultiplier + address.hashCode();
        hc = hc * hashMultiplier + (isLocal ? 1 : 0);
        return hc;
    }
}
