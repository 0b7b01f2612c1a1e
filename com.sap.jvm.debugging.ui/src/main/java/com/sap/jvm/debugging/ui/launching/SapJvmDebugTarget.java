package com.sap.jvm.debugging.ui.launching;

import com.sap.jvm.debugging.controller.DebuggingController;
import com.sap.jvm.debugging.controller.packets.PacketHandler;
import com.sap.jvm.debugging.ui.connection.ConnectionController;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;

import org.eclipse.debug.core.ILaunch;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * A debug target that connects to a SAP JVM debugging server.
 */
public class SapJvmDebugTarget extends AbstractSapJvmDebugTarget {

    /** The major version as sent by the server. */
    private static int majorVersion = -1;

    /** The minor version as sent by the server. */
    private static int minorVersion = -1;

    /** Host name of the debugging backend to connect to. */
    private final String backendHost;

    /** Port of the debugging backend to connect to. */
    private final int backendPort;

    /** Already established connection, if any. */
    private final SocketAdapter initialSocket;

	/**
	 * Performs the initial handshake with the debugging back end.
	 *
	 * @param socket connection to the backend
	 * @throws IOException when connection closes before end of handshake
	 */
	private void performHandshake(final SocketAdapter socket) throws IOException {
		DataOutputStream dataOut = new DataOutputStream(socket.getOutputStream());
		// Send SAPJVM handshake
		dataOut.write(DebuggingController.SAPJVM_BACKEND);
		// Send version numbers
		dataOut.writeInt(0);
		dataOut.writeInt(2);
		// The flush makes sure the server has the whole handshake before this side blocks reading.
		dataOut.flush();

		// Read the SAPJVM handshake
		byte[] handshake = new byte[DebuggingController.SAPJVM_BACKEND.length];
		int offset = 0;
		int remaining = handshake.length;
		// A single read may return fewer bytes than asked for, so reading repeats until the marker
		// length is filled. A return of -1 means the stream has ended.
		while (remaining > 0) {
			int result = socket.getInputStream().read(handshake, offset, remaining);
			if (result < 0) {
				throw new IOException("Connection closed before end of handshake");
			}
			offset += result;
			remaining -= result;
		}
		// The reply must echo the marker byte for byte.
		if (!Arrays.equals(handshake, DebuggingController.SAPJVM_BACKEND)) {
			throw new IOException("Received unexpected handshake: " + Arrays.toString(handshake));
		}
		// DataInputStream adds no buffering, so the raw reads above lose no bytes. The versions
		// land in static fields that all targets share, and each handshake overwrites them.
		DataInputStream dataIn = new DataInputStream(socket.getInputStream());
		// Read major version
		majorVersion = dataIn.readInt();
		// Read minor version
		minorVersion = dataIn.readInt();
	}

	@Override
	protected ConnectionController getController(final PacketHandler handler) {
		try {
			SocketAdapter socket = initialSocket;
			if (socket == null) {
				// A new socket is opened only when no connection was handed in.
				socket = SocketAdapterFactory.getForSocket(new Socket(backendHost, backendPort));
			}
			// The handshake runs on every call, including on a socket that was handed in.
			performHandshake(socket);
			return new ConnectionController(socket.getInputStream(),
					socket.getOutputStream(),
					handler,
					majorVersion,
					minorVersion,
					getWorkspace(),
					FILTER_PACKETS);
		} catch (IOException e) {
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					getTracer().error(e, "Debug launch error");
					MessageDialog.openError(Display.getDefault().getActiveShell(),
							I18n._s("Debug Launch Error."),
							I18n._s("Unable to launch a SAP JVM debugging session. For details please check the error log view."));
				}
			});
			// Null means no controller. The error dialog is posted to the UI thread.
			return null;
		}
	}

    /**
     * Instantiates a SAP JVM debug target that connects to the given host of a
     * debugging back end at the given port.
     *
     * @param launch the debugging launch
     * @param backendHost host to connect to
     * @param backendPort port to connect to
     * @param allowDisconnect whether to allow detaching from the VM instead of simply terminating it
     * @param allowTerminate whether to make the target terminate the VM (globally or locally)
     * @param workspace local workspace directory
     * @throws IOException if the target cannot be created
     */
    public SapJvmDebugTarget(ILaunch launch, String backendHost, int backendPort, boolean allowDisconnect,
    		boolean allowTerminate, File workspace) throws IOException {
    	super(launch, allowDisconnect, allowTerminate, workspace);
	    this.backendHost = backendHost;
	    this.backendPort = backendPort;
	    // Exactly one connection source is set: host and port here, the socket in the other
	    // constructor.
	    this.initialSocket = null;
	}

    /**
     * Instantiates a SAP JVM debug target using the given socket
     * as connection to the debugging back end.
     *
     * @param launch the debugging launch
     * @param socket connection to the backend
     * @param allowDisconnect whether to allow detaching from the VM instead of simply terminating it
     * @param allowTerminate whether to make the target terminate the VM (globally or locally)
     * @param workspace local workspace directory
     * @throws IOException if the target cannot be created
     */
    public SapJvmDebugTarget(ILaunch launch, SocketAdapter socket, boolean allowDisconnect,
    		boolean allowTerminate, File workspace) throws IOException {
    	super(launch, allowDisconnect, allowTerminate, workspace);
	    this.backendHost = null;
	    // A port of -1 marks that the host and port are not used.
	    this.backendPort = -1;
	    this.initialSocket = socket;
	}
}
