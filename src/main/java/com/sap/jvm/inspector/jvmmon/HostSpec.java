/*
 * Immutable host and port pair whose equals, hashCode and toString all accept a null host.
 */
package com.sap.jvm.inspector.jvmmon;

/**
 * Host and port of a monitoring connection; a null host stands for the local machine. Specs
 * with equal host and port are equal, so they can key the controller maps.
 */
public final class HostSpec {
	private final String host;
	private final int port;

	public HostSpec(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof HostSpec)) {
			return false;
		}
		HostSpec other = (HostSpec) obj;
		return port == other.port && (host == null ? other.host == null : host.equals(other.host));
	}

	@Override
	public int hashCode() {
		// A null host counts as 0, so null with port 1099 hashes to 1099; specs that are equal
		// therefore always hash alike.
		return (host == null ? 0 : host.hashCode()) * 31 + port;
	}

	@Override
	public String toString() {
		return (host == null ? "localhost" : host) + ":" + port;
	}
}
