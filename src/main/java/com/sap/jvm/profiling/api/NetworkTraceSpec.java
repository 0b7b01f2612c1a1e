package com.sap.jvm.profiling.api;

/**
 * A software profiling trace containing information about network activities
 * 
 * 
 * 
 */
public final class NetworkTraceSpec extends ProfilingTraceSpec {

	/**
	 * Hosts are resolved by default. The value is only stored here and does not change the
	 * capabilities needed.
	 */
	private boolean resolveAllHosts = true;

	/**
	 * Create a new Network Trace Spec
	 */
	public NetworkTraceSpec() {
		theImpl = theProfilingCore.createNetworkTraceSpecImpl(this);
	}

	@Override
	public ProfilingCapabilities[] getNeededCapabilities() {
		// Always [NetworkTrace], whatever resolveAllHosts is set to.
		return new ProfilingCapabilities[]{ProfilingCapabilities.NetworkTrace};
	}

	public boolean isResolveAllHosts() {
		return resolveAllHosts;
	}

	public void setResolveAllHosts(boolean resolveAllHosts) {
		this.resolveAllHosts = resolveAllHosts;
	}

}
