package com.sap.vmc.core.monitor.vm;

/**
 * A PortRange represents a range of TCP port numbers.
 * <p>
 * Its main use case is as a parameter for attaching a VM debugger. To allow multiple debuggers to
 * connect to multiple JVMs running on the same machine, they cannot use the same port for
 * listening. Hence by using a port range a number of different ports can be used and thus enable
 * the listening by multiple debuggers. Please bear in mind that a port can only be opened by a
 * single server at a time. So the range should include as many ports as there are debuggers that
 * connect at the same point in time to the same host.
 * 
 * @deprecated This class is deprecated. Please migrate to the new class
 *             {@link com.sap.jvm.monitor.vm.PortRange}.
 */
@Deprecated
public class PortRange {

	private final int fromPort;
	private final int toPort;

	/**
	 * Creates a new PortRange from its lower and its upper bounds.
	 * <p>
	 * The lower bound of the range must be <= the upper bound.
	 * 
	 * @param fromPort Lower bound of the port range.
	 * @param toPort Upper bound of the port range.
	 * 
	 * @throws IllegalArgumentException If the lower bound of the port range is <= 0 or larger than
	 *             the upper bound.
	 * 
	 * @see java.net.Socket
	 */
	public PortRange(int fromPort, int toPort) { //NOPMD
		// Only the lower bound is tested against zero. The next check gives toPort >= fromPort >
		// 0, so both bounds end up positive.
		if (fromPort <= 0) {
			throw new IllegalArgumentException("The port range ["
					+ fromPort + ":" + toPort + "] includes values <= 0.");
		}
		// Equal bounds are allowed and form a one-port range, e.g. [8000:8000], which matches the
		// single-port constructor. No upper limit such as 65535 is enforced here.
		if (toPort < fromPort) {
			throw new IllegalArgumentException("The upper bound of the port range ["
					+ fromPort + ":"
					+ toPort + "] is lower than the lower bound.");
		}
		this.fromPort = fromPort;
		this.toPort = toPort;
	}

	/**
	 * Creates a new PortRange from a single port number.
	 * <p>
	 * Partial range semantics are supported, which means that the "range" can consist of a single
	 * port number.
	 * 
	 * @param port The single port that shall be used.
	 * 
	 * @throws IllegalArgumentException If the port is <= 0.
	 */
	public PortRange(int port) { //NOPMD
		if (port <= 0) {
			throw new IllegalArgumentException("The port " + port + " is <= 0.");
		}
		// Both bounds hold the same port, so getFromPort and getToPort return the same value.
		this.fromPort = port;
		this.toPort = port;
	}

	/**
	 * Returns the lower bound of this port range.
	 * 
	 * @return The lower bound of this port range.
	 */
	public int getFromPort() {
		return fromPort;
	}

	/**
	 * Returns the upper bound of this port range.
	 * 
	 * @return The upper bound of this port range.
	 */
	public int getToPort() {
		return toPort;
	}

}
