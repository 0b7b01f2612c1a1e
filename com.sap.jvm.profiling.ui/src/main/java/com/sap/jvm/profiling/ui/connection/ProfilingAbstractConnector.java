package com.sap.jvm.profiling.ui.connection;

import com.sap.jvm.profiling.Connection;
import com.sap.jvm.profiling.i18n.I18n;
import com.sun.jdi.VirtualMachineManager;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.connect.IllegalConnectorArgumentsException;
import com.sun.jdi.connect.Transport;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jdi.Bootstrap;

/**
 * This class is an abstract Connector class used in conjunction with the
 * ProfilingTransportService.
 */
public abstract class ProfilingAbstractConnector implements Connector
{
	/*
	 * Transport name variable.
	 */
	public static final String TRANSPORT_NAME = "dt_socket";
	
	/**
	 * Lower and upper bounds for the port argument; IntegerArgumentImpl.isValid treats both as
	 * inclusive.
	 */
	public static final int MIN_PORT_NUMBER = 0;
	public static final int MAX_PORT_NUMBER = 65536;
	
	/**
	 * The one transport for every connector of this type; it reports TRANSPORT_NAME as its name.
	 */
	private Transport transport = new Transport()
	{
		public String name()
		{
			return TRANSPORT_NAME;
		}
	};

	/*
	 * Transport service used for the connection.
	 */
	protected ProfilingTransportService service;
	
	/*
	 * Variables used to handle connection arguments.
	 */
	protected String hostname;
	/**
	 * Set only by getConnectionArguments. Subclasses read these fields afterwards, so each attach,
	 * accept or listen must read the arguments first.
	 */
	protected int port;
	/**
	 * Stays 0, or at the last value read, when the timeout argument is missing or has no value.
	 */
	protected int timeout;

	/**
	 * Get the virtual machine manager associated with this connection.
	 * 
	 * @return <code>VirtualMachineManager</code> used for this connection.
	 */
	protected VirtualMachineManager getVmManager()
	{
		return Bootstrap.virtualMachineManager();
	}

	/**
	 * Get the connection arguments specified by the user.
	 * 
	 * @param connectionArgs
	 *            the connection arguments to read hostname, port and timeout from.
	 * @throws IllegalConnectorArgumentsException
	 *             if generic error regarding the arguments specified occurs.
	 */
	protected void getConnectionArguments(Map<String, ? extends Argument> connectionArgs) throws IllegalConnectorArgumentsException
	{
		// Names the argument being read so the catch blocks can report it. It must be updated
		// before each lookup, or a failure is blamed on the previous argument.
		String attribute = "hostname"; 
		try
		{
			// A missing hostname entry gives a NullPointerException on value(), reported as
			// "hostname".
			this.hostname = ((StringArgument) connectionArgs.get(attribute)).value();
			
			attribute = "port"; 
			// Port has no default value, so an unset port fails on unboxing in intValue() and is
			// reported as "port".
			this.port = ((IntegerArgument) connectionArgs.get(attribute)).intValue();
			
			attribute = "timeout"; 
			// Timeout is optional: a missing entry leaves this.timeout unchanged.
			Argument argument = connectionArgs.get(attribute);
			if(argument != null) {
			
				IntegerArgument timeoutArg = (IntegerArgument) argument;
				// For IntegerArgumentImpl, value() itself throws NullPointerException when unset,
				// which is then reported against "timeout".
				if(timeoutArg.value() != null)
					this.timeout = timeoutArg.intValue();
			}

		}
		catch (ClassCastException e)
		{
			throw new IllegalConnectorArgumentsException("Connection argument is not of right type.", attribute);
		}
		catch (NullPointerException e)
		{
			throw new IllegalConnectorArgumentsException("Necessary connection argument is null.", attribute);
		}
		catch (NumberFormatException e)
		{
			throw new IllegalConnectorArgumentsException("Argument is not a number", attribute);
		}
	}
	
	/**
	 * service is assigned by the subclass constructors; every delegate below depends on that.
	 */
	public Connection getProfilingConnection() {
		return service.getProfilingConnection();
	}
	
	public void setResumeIgnore() {
		this.service.setResumeIgnore();
	}
	
	public void resumeVM() {
		this.service.resumeVM();
	}

	/**
	 * Defaults are hostname "localhost", port required with no value, and timeout 0.
	 */
	public Map<String, Argument> defaultArguments()
	{
		HashMap<String, Argument> arguments = new HashMap<String, Argument>(2);

		StringArgumentImpl strArg = new StringArgumentImpl("hostname", I18n._s("The name of the host to attach to"), I18n._s("Hostname"), false);
		strArg.setValue("localhost");
		arguments.put(strArg.name(), strArg);

		// No value is set, so the caller must supply a port before connecting.
		IntegerArgumentImpl intArg = new IntegerArgumentImpl("port", I18n._s("The port to attach to"), I18n._s("Port"), true, MIN_PORT_NUMBER, MAX_PORT_NUMBER);
		arguments.put(intArg.name(), intArg);

		// Range 0 to Integer.MAX_VALUE, with 0 as the default value.
		IntegerArgumentImpl timeoutArg = new IntegerArgumentImpl("timeout", I18n._s("The timeout value"), I18n._s("Timeout"), false, 0, Integer.MAX_VALUE);
		timeoutArg.setValue(0);
		arguments.put(timeoutArg.name(), timeoutArg);
		
		return arguments;
	}

	public Transport transport()
	{
		return transport;
	}

	/**
	 * Non-static inner classes, so every argument holds a reference to its connector instance.
	 */
	public abstract class ArgumentImpl implements Argument
	{

		/** Default serial version UID. */
		private static final long serialVersionUID = 1L;

		/** Name of the argument. */
		private String name;

		/** Description of the argument. */
		private String description;

		/** Label of the argument. */
		private String label;

		/** Flag if the argument must be set. */
		private boolean mustSpecify;

		/**
		 * Constructor.
		 * 
		 * @param name
		 *            Name of the argument.
		 * @param description
		 *            Description of the argument.
		 * @param label
		 *            Label of the argument.
		 * @param mustSpecify
		 *            <code>true</code> if the argument must be set,
		 *            <code>false</code> otherwise.
		 */
		protected ArgumentImpl(String name, String description, String label, boolean mustSpecify)
		{
			this.name = name;
			this.label = label;
			this.description = description;
			this.mustSpecify = mustSpecify;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#name()
		 */
		public String name()
		{
			return name;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#description()
		 */
		public String description()
		{
			return description;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#label()
		 */
		public String label()
		{
			return label;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#mustSpecify()
		 */
		public boolean mustSpecify()
		{
			return mustSpecify;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#value()
		 */
		public abstract String value();

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#setValue(java.lang.String)
		 */
		public abstract void setValue(String value);

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#isValid(java.lang.String)
		 */
		public abstract boolean isValid(String value);

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#toString()
		 */
		public abstract String toString();
	}

	public class StringArgumentImpl extends ArgumentImpl implements StringArgument
	{

		/** Default serial version UID. */
		private static final long serialVersionUID = 1L;

		/** The value of the argument. */
		private String value;

		/**
		 * @see com.sap.jvm.profiling.ui.connection.ProfilingAbstractConnector.ArgumentImpl#ArgumentImpl(java.lang.String,
		 *      java.lang.String, java.lang.String, boolean)
		 */
		protected StringArgumentImpl(String name, String description, String label, boolean mustSpecify)
		{
			super(name, description, label, mustSpecify);
		}

		/**
		 * @see com.sun.jdi.connect.Connector.StringArgument#value()
		 */
		public String value()
		{
			return value;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.StringArgument#setValue(java.lang.String)
		 */
		public void setValue(String value)
		{
			this.value = value;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.StringArgument#isValid(java.lang.String)
		 */
		public boolean isValid(String tmpValue)
		{
			// Accepts any string, including null.
			return true;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.StringArgument#toString()
		 */
		public String toString()
		{
			return value;
		}
	}

	public class IntegerArgumentImpl extends ArgumentImpl implements IntegerArgument
	{

		/** Default serial version UID. */
		private static final long serialVersionUID = 1L;

		/** The value of this argument. */
		private Integer value;

		/** The minimum value this argument can have. */
		private int min;

		/** The maximum value this argument can have. */
		private int max;

		/**
		 * @see com.sap.jvm.profiling.ui.connection.ProfilingAbstractConnector.ArgumentImpl#ArgumentImpl(java.lang.String,
		 *      java.lang.String, java.lang.String, boolean)
		 * 
		 * @param min
		 *            The minimum value this argument can have.
		 * @param max
		 *            The maximum value this argument can have.
		 */
		protected IntegerArgumentImpl(String name, String description, String label, boolean mustSpecify, int min, int max)
		{
			super(name, description, label, mustSpecify);
			this.min = min;
			this.max = max;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#value()
		 */
		public String value()
		{
			// Throws NullPointerException until a value has been set.
			return value.toString();
		}

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#setValue(java.lang.String)
		 */
		public void setValue(String tmpValue)
		{
			// Throws NumberFormatException for null or non-numeric text. It does not check min and
			// max, so "70000" is stored for a port; callers use isValid for the range.
			value = new Integer(tmpValue);
		}

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#isValid(java.lang.String)
		 */
		public boolean isValid(String tmpValue)
		{
			Integer val;
			try
			{
				// A null or non-numeric string ends up here as NumberFormatException and yields
				// false.
				val = new Integer(tmpValue);
			}
			catch (NumberFormatException e)
			{
				return false;
			}
			return isValid(val.intValue());
		}

		/**
		 * @see com.sun.jdi.connect.Connector.Argument#toString()
		 */
		public String toString()
		{
			return value();
		}

		/**
		 * @see com.sun.jdi.connect.Connector.IntegerArgument#intValue()
		 */
		public int intValue()
		{
			// Unboxing throws NullPointerException while no value is set.
			return value;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.IntegerArgument#setValue(int)
		 */
		public void setValue(int value)
		{
			this.value = value;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.IntegerArgument#min()
		 */
		public int min()
		{
			return min;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.IntegerArgument#max()
		 */
		public int max()
		{
			return max;
		}

		/**
		 * @see com.sun.jdi.connect.Connector.IntegerArgument#isValid(int)
		 */
		public boolean isValid(int tmpValue)
		{
			// Inclusive on both ends: for the port argument, both 0 and 65536 pass.
			return (min <= tmpValue) && (tmpValue <= max);
		}

		/**
		 * @see com.sun.jdi.connect.Connector.IntegerArgument#stringValueOf(int)
		 */
		public String stringValueOf(int tmpValue)
		{
			return tmpValue + "";
		}

	}

}
