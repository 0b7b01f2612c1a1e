package com.sap.jvm.profiling.ui.connection;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.connect.spi.Connection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class provides an attach connection for the remote virtual machine.
 */
public class ProfilingAttachConnector extends ProfilingAbstractConnector
{

	/**
	 * Constructor.
	 * 
	 * @param profilingController
	 *            the remote controller passed to the transport service.
	 */
	public ProfilingAttachConnector(RemoteController profilingController)
	{
		this.service = new ProfilingTransportService(profilingController);
	}

	/**
	 * @see com.sun.jdi.connect.Connector#name()
	 */
	public String name()
	{
		return "com.sun.jdi.SocketAttach";
	}

	/**
	 * @see com.sun.jdi.connect.Connector#description()
	 */
	public String description()
	{
		return I18n._s("Attach to a remote VM via socket");
	}

	/**
	 * Attaches to the remote virtual machine described by the given arguments.
	 */
	public VirtualMachine attach(Map<String, Argument> connectionArgs) throws IOException, IllegalConnectorArgumentsException
	{
		// Argument errors propagate from here before any connection is attempted.
		this.getConnectionArguments(connectionArgs);
		Connection tmpConnection = null;
		try
		{
			// The timeout comes from the arguments and is 0 when it is not given.
			tmpConnection = this.service.attach(this.hostname, this.port, this.timeout, 0L);
		}
		catch (IllegalArgumentException e)
		{
			// The service's IllegalArgumentException does not say which value was rejected, so
			// both hostname and port are reported.
			List<String> args = new ArrayList<String>();
			args.add("hostname");
			args.add("port");
			throw new IllegalConnectorArgumentsException(e.getMessage(), args);
		}

		return this.getVmManager().createVirtualMachine(tmpConnection);
	}
}
