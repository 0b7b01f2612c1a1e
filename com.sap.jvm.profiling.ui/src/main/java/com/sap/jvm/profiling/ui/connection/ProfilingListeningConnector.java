/*
 * Accepts a single incoming socket connection from a target VM through the profiling transport
 * service and turns it into a JDI VirtualMachine. startListening reads the arguments, opens the
 * port and keeps the returned listen key. accept and stopListening then reuse that key, so
 * startListening must come first. Each call to startListening or accept reads hostname, port and
 * timeout into the inherited fields again.
 */
package com.sap.jvm.profiling.ui.connection;

import com.sap.jvm.profiling.controller.RemoteController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sun.jdi.VirtualMachine;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.connect.ListeningConnector;
import com.sun.jdi.connect.spi.TransportService;

import java.io.IOException;
import java.util.Map;

/**
 * This class provides a listen connection for the remote virtual machine.
 */
public class ProfilingListeningConnector extends ProfilingAbstractConnector implements ListeningConnector
{

	/*
	 * Listen key returned when listening is started.
	 */
	private TransportService.ListenKey listenKey;

	/**
	 * Constructor
	 * 
	 * @param profilingController
	 *            the remote controller passed to the transport service.
	 */
	public ProfilingListeningConnector(RemoteController profilingController)
	{
		this.service = new ProfilingTransportService(profilingController);
	}

	/**
	 * @see com.sun.jdi.connect.Connector#description()
	 */
	public String description()
	{
		return I18n._s("Listen to a remote VM via socket");
	}

	/**
	 * @see com.sun.jdi.connect.Connector#name()
	 */
	public String name()
	{
		return "com.sun.jdi.SocketListen";
	}

	/**
	 * @see com.sun.jdi.connect.ListeningConnector#accept(java.util.Map)
	 */
	public VirtualMachine accept(Map<String, ? extends Argument> connectionArgs) throws IOException, IllegalConnectorArgumentsException
	{
		this.getConnectionArguments(connectionArgs);

		// The timeout comes from the arguments just read. If they carry no timeout value, the
		// field keeps its earlier value, which is 0 until first set.
		ProfilingTransportService.JDIDebuggingConnection connection = (ProfilingTransportService.JDIDebuggingConnection) this.service.accept(this.listenKey, this.timeout, 0L);

		return this.getVmManager().createVirtualMachine(connection);
	}

	/**
	 * @see com.sun.jdi.connect.ListeningConnector#startListening(java.util.Map)
	 */
	public String startListening(Map<String, ? extends Argument> connectionArgs) throws IOException, IllegalConnectorArgumentsException
	{
		this.getConnectionArguments(connectionArgs);

		// The result is the port number as given, such as "8000" for port 8000, not an address
		// reported by the service.
		String result = Integer.toString(this.port);

		try
		{
			this.listenKey = this.service.startListening(this.port + "");
		}
		catch (IllegalArgumentException e)
		{
			// A port that the service rejects is reported as an argument error naming "port".
			throw new IllegalConnectorArgumentsException("ListeningConnector Socket Port=", "port");
		}

		return result;
	}

	/**
	 * @see com.sun.jdi.connect.ListeningConnector#stopListening(java.util.Map)
	 */
	public void stopListening(Map<String, ? extends Argument> connectionArgs) throws IOException, IllegalConnectorArgumentsException
	{
		// The arguments are ignored; only the key stored by the last startListening is used.
		this.service.stopListening(this.listenKey);
	}

	/**
	 * @see com.sun.jdi.connect.ListeningConnector#supportsMultipleConnections()
	 */
	public boolean supportsMultipleConnections()
	{
		// Callers are told that one listen serves a single connection.
		return false;
	}

}
