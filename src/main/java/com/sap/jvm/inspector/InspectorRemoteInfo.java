/*
 * Creates the remote file socket connection and the remote debugging backend provider through a
 * static facade over an implementation that is loaded by reflection. When the class is
 * initialized, the nested factory loads the named class and keeps one shared instance. Both public
 * methods pass their RMI client and server socket factories to that instance unchanged.
 */
package com.sap.jvm.inspector;

import com.sap.jvm.inspector.debugging.RemoteDebuggingBackendProvider;
import com.sap.jvm.inspector.filesocket.remote.RemoteFileSocketConnection;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;

import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

public class InspectorRemoteInfo {
	
	/**
	 * The class named here needs a public no-argument constructor and must implement
	 * InspectorRemoteInfoDelegate, because the factory instantiates it reflectively and then casts
	 * it.
	 */
	private static final String IMPLEMENTATION_CLASS = "com.sap.jvm.impl.InspectorRemoteInfoImpl";
	
	
	public interface InspectorRemoteInfoDelegate {
		RemoteFileSocketConnection createRemoteFileSocketConnection(RMIClientSocketFactory csf, RMIServerSocketFactory ssf)
			  throws RemoteException;
		
		RemoteDebuggingBackendProvider createRemoteDebuggingBackendProvider(RMIClientSocketFactory csf, RMIServerSocketFactory ssf)
				  throws RemoteException;
	}
	
	public static RemoteFileSocketConnection createRemoteFileSocketConnection(final RMIClientSocketFactory csf,
			final RMIServerSocketFactory ssf)
     throws RemoteException {
		return delegate.createRemoteFileSocketConnection(csf, ssf);
	}
	
	public static RemoteDebuggingBackendProvider createRemoteDebuggingBackendProvider(final RMIClientSocketFactory csf,
			final RMIServerSocketFactory ssf)
	 throws RemoteException {
		return delegate.createRemoteDebuggingBackendProvider(csf, ssf);
	}
	
	/**
	 * Set once during class initialization, so the first call to either static method is what
	 * triggers the reflective load.
	 */
	private static InspectorRemoteInfoDelegate delegate = Factory.getInstance();
	
	/** This class is to be used in the Singleton pattern to load the class */
	private static class Factory {

		/**
		 * Method to access the instance of the {@link InspectorRemoteInfoDelegate}
		 * @return the instance of the class, or null if it could not be loaded
		 */
		static InspectorRemoteInfoDelegate getInstance() {
			
			try {
				final Class clazz = Class.forName(IMPLEMENTATION_CLASS);
				// A loaded class that does not implement the interface raises ClassCastException,
				// which none of the catch blocks below handle.
				return (InspectorRemoteInfoDelegate) clazz.newInstance();

			} catch (final ClassNotFoundException ex) {
                final Tracer tracer = TracerFactory.get(InspectorRemoteInfo.class);
                tracer.error("Cannot find the implementation class", ex);
			} catch (final InstantiationException ex) {
                final Tracer tracer = TracerFactory.get(InspectorRemoteInfo.class);
                tracer.error("Cannot instantiate the implementation class", ex);
			} catch (final IllegalAccessException ex) {
                final Tracer tracer = TracerFactory.get(InspectorRemoteInfo.class);
                tracer.error("Cannot access the implementation class", ex);
			}

			// Reached only after one of the three caught failures has been logged.
			return null;

		}
		
	}

}
