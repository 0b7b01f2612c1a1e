package com.sap.jvm.monitor.vm;

import java.io.Serializable;

/**
 * Utility class for defining port ranges.
 * <p>
 * This class is immutable.
 * </p>
 */
public final class PortRange implements Serializable {

    /** Default serial version UID. */
    private static final long serialVersionUID = -171151370434793203L;

    /**
     * Undefined port range.
     */
    public static final PortRange UNDEFINED_PORT_RANGE = new PortRange(-1, -1,
	    true);

    /**
     * Maximum port number allowed.
     */
    private static final int MAX_PORT_NUMBER = 65534;
    
    /** First port number of the defined port range. */
    private final int fromPort;

    /** Last port number of the defined port range. */
    private final int toPort;

    /**
     * Constructor.
     * <p>
     * If the passed port number is <= 0, an {@link IllegalArgumentException} is
     * thrown.
     * </p>
     * 
     * @param port
     *                port number
     * @throws IllegalArgumentException
     *                 if the given port number is <= 0
     */
    public PortRange(int port) {
	// A single port becomes the range port..port. A value of 0 or less is rejected by the private
	// constructor.
	this(port, port, false);
    }

    /**
     * Constructor.
     * <p>
     * If the "from" port is <= 0 or the "to" port is lower than
     * the "from" port, an {@link IllegalArgumentException} is thrown.
     * </p>
     * 
     * @param fromPort
     *                first port number of the defined port range
     * @param toPort
     *                last port number of the defined port range
     * @throws IllegalArgumentException
     *                 if the starting port value is <= 0
     * @throws IllegalArgumentException
     *                 if the "to" port is lower than the "from" port
     */
    public PortRange(int fromPort, int toPort) {
	// Checks that fromPort is greater than 0 and that toPort is not lower than fromPort. There is
	// no upper limit on this path.
	this(fromPort, toPort, false);
    }

    /**
     * Constructor.
     * 
     * @param options
     *                option argument which is parsed
     * @throws IllegalArgumentException
     *                 if parsing of the options requires fails or invalid or
     *                 the port values are out of the valid scope (e.g.
     *                 negative)
     */
    public PortRange(final String options) {
	if (options == null) {
	    throw new IllegalArgumentException(
		    "Input argument to PortRange must not be null.");
	}
	int defaultFromPort;
	int defaultToPort;
	try {
	    // The last '-' splits the range: "8000-8010" gives 8000..8010. A leading '-' has index 0,
	    // so "-5" is read as one number, -5.
	    int index = options.lastIndexOf("-");
	    if (index > 0) {
		defaultFromPort = Integer.parseInt(options.substring(0, index)
			.trim());
		defaultToPort = Integer.parseInt(options.substring(
			index + 1, options.length()).trim());
	    } else {
		// Without a usable '-', the range is open-ended: "8000" gives 8000..65534.
		defaultFromPort = Integer.parseInt(options.trim());
		defaultToPort = MAX_PORT_NUMBER;
	    }
	} catch (NumberFormatException e) {
	    throw new IllegalArgumentException("Port range option \"" + options
		    + "\" seems to be invalid.", e);
	}

	// adapted borders to be valid then...
	if (defaultFromPort < defaultToPort) {
	    this.fromPort = defaultFromPort;
	    this.toPort = defaultToPort;
	} else {
	    // swap if they have not fit together
	    this.fromPort = defaultToPort;
	    this.toPort = defaultFromPort;
	}
	// Here 0 is accepted as a lower bound, while the int constructors require a value above 0.
	if (this.fromPort < 0) {
	    throw new IllegalArgumentException("FromPort(" + this.fromPort
		    + ") must not be lower than 0.");
	}
	// Only this constructor enforces the 65534 limit.
	if (this.toPort > MAX_PORT_NUMBER) {
	    throw new IllegalArgumentException("ToPort(" + this.toPort
		    + ") must not be greater than " + MAX_PORT_NUMBER + ".");
	}
    }

    /**
     * Private constructor.
     * 
     * @param fromPort
     * @param toPort
     * @param allowNegative
     *                if <code>true</code> a negative port numbers are allowed
     * 
     * @see #PortRange(int)
     * @see #PortRange(int, int)
     */
    private PortRange(int fromPort, int toPort, boolean allowNegative) {
	// Only UNDEFINED_PORT_RANGE passes true, which allows its -1..-1 bounds.
	if (!allowNegative) {
	    if (fromPort <= 0) {
		throw new IllegalArgumentException("The port range ["
			+ fromPort + ":" + toPort
			+ "] includes values <= 0.");

	    }
	}
	// Equal bounds are allowed, because they describe a single port.
	if (toPort < fromPort) {
	    throw new IllegalArgumentException("The upper bound of the port range ["
		    + fromPort
		    + ":"
		    + toPort
		    + "] is lower than the lower bound.");
	}
	this.fromPort = fromPort;
	this.toPort = toPort;
    }

    /**
     * Returns the first port value of this port range.
     * 
     * @return first port
     */
    public int getFromPort() {
	return this.fromPort;
    }

    /**
     * Returns the last port value of this port range.
     * 
     * @return the last port
     */
    public int getToPort() {
	return this.toPort;
    }

}
