package com.sap.jvm.inspector;

import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.util.misc.SocketAdapter;

import java.io.IOException;

/**
 * The <code>InspectorInfo</code> class is a convenience class to access the 
 * information provided by the OS process inspector. All calls are forwarded
 * to a dynamically loaded implementation class.
 */

public class InspectorInfo {

	/**
	 * Loaded by name in Factory. The named class must implement InspectorInfoDelegate and have a
	 * public no-argument constructor.
	 */
	private static final String IMPLEMENTATION_CLASS = "com.sap.jvm.impl.InspectorInfoImpl";


	/** Interface that the dynamic instantiated class must implement */
	public interface InspectorInfoDelegate {
		/**
		 * Retrieves the identifier of the profiling server of the given process.
		 * @param pid process identifyer
		 * @return the profiling server identifyer
		 */
		String getProfilingServerIdentifier(final int pid);
		
		int getOwnProcessId();
		
		boolean couldElevate();

	    int getCpuCount();

    	int isProcessAlive(int pid);

		long getCreationTimeOfProcess(int pid);

		short isFileSocketServerAttachable(String fileSocket);

		void initLocalMonitorBoards(Class monitorBoardClass);

		Object[] getListOfVisibleMonitorBoards();
	}
	
	
	/**
	 * Retrieves the identifier of the profiling server of the given process.
	 * The retrieved string can be used as identifyer for
	 * <code>FileSocketConnection.createFileSocketConnection(String, int)</code>.
	 * @param pid process identifyer
	 * @return the profiling server identifyer
	 */
	public static String getProfilingServerIdentifier(final int pid) {
		// delegate is declared further down, but it is still assigned during class initialization,
		// before this method can be called.
		return delegate.getProfilingServerIdentifier(pid);
	}
	
	
	/**
	 * Get the connection to the file socket server specified by <code>pid</code>.
	 * @param pid the pid of the file socket server to connect to
	 * @param timeout the timeout to wait until giving up connection
	 * @return the socket adapter for the connection
	 * @throws IOException If connection fails or timeout is exceeded
	 */
	public static SocketAdapter getConnectionForPid(final int pid, final int timeout) throws IOException {
			// The identifier is looked up once, and every connection attempt below reuses it.
			final String id = getProfilingServerIdentifier(pid);
			final long t1 = System.currentTimeMillis();
			// Attempts repeat until timeout milliseconds have passed since t1. Each attempt may
			// itself wait up to timeout, so the total time can exceed timeout.
			while (true) {
				try {
					return FileSocketConnection.createFileSocketConnection(id, timeout);
				} catch (final IOException e) {
					// Example: with timeout 1000, a failure at 300 ms retries, and a failure at
					// 1200 ms leads to the final attempt with timeout 0. That attempt's
					// IOException reaches the caller.
					if (System.currentTimeMillis() - t1 < timeout) {
						// not stopped yet - try again
						continue;
					} else {
						// last attempt without timeout, its failure is passed to the caller
						return FileSocketConnection.createFileSocketConnection(id, 0);
					}
				}
			}
	}
	
	public static int getOwnProcessId() {
		return delegate.getOwnProcessId();
	}

	
	/**
	 * Retrieves if the current process runs in a elevated state 
	 * @return true if the process is running elevated
	 */
	public static boolean couldElevate() {
		return delegate.couldElevate();
	}
	
	public static int getCpuCount() {
		return delegate.getCpuCount();
	}
	
	public static int isProcessAlive(final int pid) {
		return delegate.isProcessAlive(pid);
	}

	/**
	 * Time at which the process was created, in seconds since the epoch; 0 if it is unknown.
	 */
	public static long getCreationTimeOfProcess(final int pid) {
		return delegate.getCreationTimeOfProcess(pid);
	}

	/**
	 * Checks if the file socket corresponds to an attachable socket server.
	 * @return 0 no file, 1 no socket, 2 not attachable, 3 attachable, 4/5 UID/version mismatch, -1 unknown
	 */
	public static short isFileSocketServerAttachable(final String fileSocket) {
		return delegate.isFileSocketServerAttachable(fileSocket);
	}
	
	/**
	 * Sets up the local monitor boards; boards are created as instances of the given class.
	 */
	public static void initLocalMonitorBoards(final Class monitorBoardClass) {
		delegate.initLocalMonitorBoards(monitorBoardClass);
	}

	/**
	 * Returns the monitor boards of the local VMs visible to this process.
	 */
	public static Object[] getListOfVisibleMonitorBoards() {
		return delegate.getListOfVisibleMonitorBoards();
	}

	/** The actual implementation */
	private static InspectorInfoDelegate delegate = Factory.getInstance();
	
	/** This class is to be used in the Singleton pattern to load the class */
	private static class Factory {

		/**
		 * Method to access the instance of the {@link InspectorInfoDelegate}
		 * @return the instance of the class, or null if it could not be loaded
		 */
		static InspectorInfoDelegate getInstance() {
			
			// This uses the same loading scheme as FileSocketConnection. Failures are logged and
			// leave delegate null.
			try {
				final Class clazz = Class.forName(IMPLEMENTATION_CLASS);
				return (InspectorInfoDelegate) clazz.newInstance();

			} catch (final ClassNotFoundException ex) {
                final Tracer tracer = TracerFactory.get(InspectorInfo.class);
                tracer.error("Cannot find the implementation class", ex);
			} catch (final InstantiationException ex) {
                final Tracer tracer = TracerFactory.get(InspectorInfo.class);
                tracer.error("Cannot instantiate the implementation class", ex);
			} catch (final IllegalAccessException ex) {
                final Tracer tracer = TracerFactory.get(InspectorInfo.class);
                tracer.error("Cannot access the implementation class", ex);
			}

			return null;

		}
		
	}
}
