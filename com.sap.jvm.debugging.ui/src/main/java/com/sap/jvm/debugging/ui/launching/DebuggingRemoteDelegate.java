package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.debugging.controller.DebuggingController;
import com.sap.jvm.debugging.controller.DebuggingControllerFactory;
import com.sap.jvm.debugging.ui.Plugin;
import com.sap.jvm.debugging.ui.source.SapJvmSourceLookupDirector;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.misc.PipedSocket;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jdt.internal.launching.JavaRemoteApplicationLaunchConfigurationDelegate;
import org.eclipse.jdt.launching.IJavaLaunchConfigurationConstants;

/**
 * Launches java remote applications to debug with SAP JVM backend and attaches a
 * {@link SapJvmDebugTarget} to the launch.
 */
public class DebuggingRemoteDelegate extends JavaRemoteApplicationLaunchConfigurationDelegate {

	/**
	 * Returns true for a JDWP reply, meaning a plain JVM agent listens and a local backend is
	 * needed. Returns false for the SAPJVM_BACKEND reply. Any other reply throws IOException.
	 */
	private static boolean performHandshake (Socket socket) throws IOException {
		// send handshake
		DataOutputStream dataOut = new DataOutputStream(socket.getOutputStream());
		dataOut.write(DebuggingController.JDWP_HANDSHAKE);
		dataOut.flush();

		// read handshake
		byte[] handshake = new byte[DebuggingController.JDWP_HANDSHAKE.length];
		int offset = 0, length = handshake.length;
		// A read may return a partial handshake, so this loops until all bytes have arrived or the
		// peer closes.
		while (length > 0) {
			int result = socket.getInputStream().read(handshake, offset, length);
			if (result < 0)
				throw new IOException("Connection closed before end of handshake");
			offset += result;
			length -= result;
		}

		// check handshake
		boolean isJdwp = Arrays.equals(handshake, DebuggingController.JDWP_HANDSHAKE);
		if (!isJdwp && !Arrays.equals(handshake, DebuggingController.SAPJVM_BACKEND)) {
			throw new IOException("Received unexpected handshake: " + Arrays.toString(handshake));
		}

		return isJdwp;
	}

	/**
	 * Launches a local debugging backend for this debug configuration, specifying a local workspace,
	 * if the configured remote address answers with a JDWP handshake.
	 *
	 * @param configuration The launch configuration
	 * @return A {@link SocketAdapter} that is connected to the backend. Null if a debugging backend
	 *         already seems to be running at the configured remote address.
	 */
	private SocketAdapter launchDebuggingBackend(ILaunchConfiguration configuration, File workspace) throws CoreException {
		@SuppressWarnings("unchecked")
		Map<String, String> argMap = configuration.getAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP,
				(Map<String, String>) null);
		// The connect map must hold "port" and "hostname". A missing map, a missing entry or a
		// non-numeric port fails with a runtime exception, not a CoreException.
		int remotePort = Integer.parseInt(argMap.get("port"));
		String remoteHost = argMap.get("hostname").trim();
		Socket socket = null;
		try {
			socket = new Socket(remoteHost, remotePort);

			// A backend reply means one already answers at this address. The probe socket is
			// closed, and null tells the caller to connect to that address directly.
			if (!performHandshake(socket)) {
				Trace.get(this.getClass()).info(() -> "Not starting local debugging backend because a backend seems to be running at "
						+ remoteHost + ":" + remotePort);
				socket.close();
				return null;
			}
			PipedSocket ps = new PipedSocket();
			// An effectively final copy is needed so the anonymous Runnable can capture the
			// socket.
			Socket s = socket;
			// The daemon thread gives the backend the remote socket and the pipe's left side, and
			// the caller gets the right side. An IOException there ends only that thread.
			Thread starter = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						DebuggingControllerFactory.establishConnectionForEclipseLaunching(ps.leftSide(),
								SocketAdapterFactory.getForSocket(s), workspace);

					} catch (IOException e) {
						throw new RuntimeException("Caught IOException starting local debugging backend", e);
					}
				}
			}, "");
			starter.setDaemon(true);
			starter.start();
			return ps.rightSide();
		} catch (IOException e) {
			// The socket is closed on any IO failure. A failing close is attached as suppressed so
			// the original cause stays first.
			if (socket != null) {
				try {
					socket.close();
				} catch (IOException e1) {
					e.addSuppressed(e1);
				}
			}
			throw new CoreException(new Status(IStatus.ERROR, "com.sap.jvm.debugging.ui.eclipse", "Caught IOException starting local debugging backend.", e));
		}
	}

	/**
	 * Launching the debugger for the current launch configuration.
	 *
	 * @param conf {@link ILaunchConfiguration}
	 * @param mode {@link String}
	 * @param launch {@link ILaunch}
	 * @param monitor {@link IProgressMonitor}
	 * @param backendConnection A {@link SocketAdapter} that is connected to the debugging
	 *        backend. If null, the backend at the configured host and port is used.
	 */
	private void launchSapJvmDebugging(ILaunchConfiguration conf, String mode, ILaunch launch, IProgressMonitor monitor, File workspace,
			SocketAdapter backendConnection) throws CoreException {
		// Modes other than debug do nothing here.
		if (mode.equals(ILaunchManager.DEBUG_MODE)) {
			// create a new source locator for the passed launch and set its source path computer to be the same as on of the Java Director
			ISourceLookupDirector javaDirector = (ISourceLookupDirector) launch.getSourceLocator();
			final SapJvmSourceLookupDirector director = new SapJvmSourceLookupDirector();
			director.setSourcePathComputer(javaDirector.getSourcePathComputer());
			director.initializeDefaults(conf);
			director.setSourceContainers(javaDirector.getSourceContainers());
			launch.setSourceLocator(director);

			@SuppressWarnings("unchecked")
			Map<String, String> argMap = conf.getAttribute(IJavaLaunchConfigurationConstants.ATTR_CONNECT_MAP,
					(Map<String, String>) null);
			int backendPort = Integer.parseInt(argMap.get("port"));
			String backendHost = argMap.get("hostname").trim();
			try {
				SapJvmDebugTarget target;
				// A null connection means a backend already runs at the configured host and port,
				// so the target connects there.
				if (backendConnection == null) {
					target = new SapJvmDebugTarget(launch, backendHost, backendPort, true, false, workspace);
				} else {
					target = new SapJvmDebugTarget(launch, backendConnection, true, false, workspace);
				}
				target.initTarget(monitor);
				launch.addDebugTarget(target);
				target.fireCreationEvent();
				monitor.done();
			} catch (IOException e) {
				// The failed launch is removed so that no launch without a target stays
				// registered.
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
				throw new CoreException(new Status(IStatus.ERROR, "com.sap.jvm.debugging.ui.eclipse", "Unable to launch a SAP JVM debugging session.", e));
			}
		}
	}

	@Override
	public void launch(ILaunchConfiguration conf, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
		String connectorId = getVMConnectorId(conf);
		if (IJavaLaunchConfigurationConstants.ID_SOCKET_ATTACH_VM_CONNECTOR.equals(connectorId)) {
			// Each socket-attach launch gets a fresh session workspace.
			File workspace = Plugin.getDefault().createNextSessionWorkspace();
			launchSapJvmDebugging(conf, mode, launch, monitor, workspace, launchDebuggingBackend(conf, workspace));
		} else {
			// Other connector types use the standard remote launch.
			super.launch(conf, mode, launch, monitor);
		}
	}
}
