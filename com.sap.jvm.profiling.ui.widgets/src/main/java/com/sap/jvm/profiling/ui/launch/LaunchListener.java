package com.sap.jvm.profiling.ui.launch;

/**
 * A listener for launch events. This means a user has submitted a new live
 * profiling session or chosen a file for an offline profiling session.
 * The listener will then be notified about this event by calling one of the
 * given methods.
 */
public interface LaunchListener
{

	/**
	 * A live profiling session was chosen.
	 * @param name The name of the configuration.
	 * @param host The name of the host to connect to.
	 * @param port The port to connect to.
	 */
	void launched(final String name, final String host, final int port);

	/**
	 * A offline profiling session was chosen.
	 * @param file The path to the trace file to show.
	 */
	void launched(final String file);
}
