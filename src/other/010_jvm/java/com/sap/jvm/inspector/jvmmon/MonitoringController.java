package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.impl.internals.InternalsProviderImpl;
import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.inspector.board.BoardProviderLocal;
import com.sap.jvm.inspector.board.BoardProviderRemote;
import com.sap.jvm.inspector.board.BoardWrapper;
import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.inspector.cluster.ProfilingCluster;
import com.sap.jvm.inspector.filesocket.FileSocketConnection;
import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.cluster.Cluster;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.misc.PipedSocket;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterFactory;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link MonitoringController} is the central point to get monitoring
 * information either from the local host, or from a remote jvmmond
 * instance (new client or RMI).
 *
 */
@SuppressWarnings("deprecation")
public class MonitoringController implements Closeable {
	
	/**
	 * Written after the change-to-debugging command on the file socket; the reply of the same
	 * length is read back and discarded.
	 */
	private static final byte[] JDWP_HANDSHAKE = {0x4a, 0x44, 0x57, 0x50, 0x2d, 0x48, 0x61, 0x6e, 0x64, 0x73, 0x68, 0x61, 0x6b, 0x65};
	/**
	 * We cache if the hosts are local, because this might be a slow operation
	 */
	private static final Map<String, Boolean> hostLocalCache = new HashMap<>();
	/**
	 * The boards of the VMs that are available to this MonitoringController
	 */
	private final Map<Integer, BoardWrapper> currentBoards = new HashMap<>();
	/**
	 * The boards in this map were known to this MonitoringController. At last
	 * {@link MonitoredVm} were created for them. On the next update run,
	 * corresponding {@link MonitoredVm}s are deleted though.
	 */
	private final Map<Integer, BoardWrapper> toBeRemovedBoards = new HashMap<>();
	/**
	 * The last time when {@link #update(boolean)} was called
	 */
	private long lastUpdateTime;
	/**
	 * Minimum time in milliseconds between two board change checks that are not forced.
	 */
	private final long updateInterval = 500;
	/**
	 * The map of the monitored VMs. Currently, one entry always corresponds to
	 * one board in {@link #currentBoards}.
	 */
	private final Map<Integer, MonitoredVm> vms = new HashMap<>();
	/**
	 * The provider of the local boards
	 */
	private BoardProviderLocal localProvider;
	/**
	 * The provider of the remote boards
	 */
	private BoardProviderRemote remoteProvider;
	/**
	 * The new control client for the {@link #hostSpec}
	 */
	private JvmmondNewClient jvmmondClient;
	/**
	 * Whether this monitoring controller is already disabled.
	 */
	private boolean isDisabled = false;
	/**
	 * The monitored host
	 */
	private final HostSpec hostSpec;
	/**
	 * The pid of the jvm this class is running in
	 */
	private final int ownPid;
	/**
	 * Whether the monitored host is a local host
	 */
	private final boolean isHostLocal;

	/**
	 * Creates a monitoring controller for the local system.
	 *
	 * @throws IOException
	 */
	public MonitoringController() throws IOException {
		this(new HostSpec(null, -1), null, false);
	}

	/**
	 * Creates a monitoring controller for the given host
	 *
	 * @param host
	 * @param port
	 *            If -1, the default port will be used.
	 * @param passwordSupplier 
	 * @param alwaysUseRMI 
	 * @throws IOException
	 */
	public MonitoringController(String host, int port, PasswordSupplier passwordSupplier, boolean alwaysUseRMI) throws IOException {
		this(new HostSpec(host, port), passwordSupplier, alwaysUseRMI);
	}

	/**
	 * Creates a monitoring controller for the given host
	 *
	 * @param hostSpec
	 * @param passwordSupplier 
	 * @param alwaysUseRMI whether the old (RMI) jvmmond client is connected as well
	 * @throws IOException
	 */
	private MonitoringController(HostSpec hostSpec, PasswordSupplier passwordSupplier, boolean alwaysUseRMI) throws IOException {
		this.hostSpec = hostSpec;
		// Starts 1000 ms in the past, more than the 500 ms interval, so the first non-forced
		// update() runs instead of returning NOTHING.
		this.lastUpdateTime = System.currentTimeMillis() - 1000;
		this.ownPid = InspectorInfo.getOwnProcessId();
		// Must run after hostSpec is set, because isHostLocal() reads it.
		this.isHostLocal = isHostLocal();
		if (hostSpec.getHost() == null) {
			localProvider = new BoardProviderLocal(true);
		} else {
			// Keeps the first failure. If both clients fail, the new client's exception is the one
			// thrown.
			IOException ioe = null;
			try {
				jvmmondClient = new JvmmondNewClient(hostSpec.getHost(), hostSpec.getPort(), passwordSupplier);
			} catch (IOException e) {
				Trace.get(getClass()).warn(e, "Caught IOException while connecting new jvmmond client.");
				ioe = e;
			}
			if (alwaysUseRMI || jvmmondClient == null) {
				try {
					remoteProvider = new BoardProviderRemote(hostSpec.getHost(), hostSpec.getPort(), true, passwordSupplier);
				} catch (IOException e) {
					Trace.get(getClass()).warn(e, "Caught IOException while connecting old (RMI) jvmmond client.");
					if (ioe == null) {
						ioe = e;
					}
				}
			}
			// Without alwaysUseRMI, construction fails only if both clients failed. With it, an
			// RMI failure is fatal even if the new client connected. Either way ioe was set by a
			// catch above.
			if (remoteProvider == null && (jvmmondClient == null || alwaysUseRMI)) {
				throw ioe;
			}
		}
	}

	/**
	 * Resolves the host and compares its addresses with every local interface address. Results are
	 * cached per host name, including false for unresolvable names. The lookup runs outside the
	 * lock, so two threads may both compute it; the last put wins.
	 */
	private boolean isHostLocal() {
		if (hostSpec.getHost() == null) {
			return true;
		}
		Boolean result;
		synchronized (hostLocalCache) {
			result = hostLocalCache.get(hostSpec.getHost());
		}
		if (result == null) {
			try {
				result = Boolean.FALSE;
				Set<InetAddress> addrs = new HashSet<>(Arrays.asList(InetAddress.getAllByName(hostSpec.getHost())));
				Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
				while (interfaces.hasMoreElements()) {
					NetworkInterface nif = interfaces.nextElement();
					Enumeration<InetAddress> inetAddresses = nif.getInetAddresses();
					while (inetAddresses.hasMoreElements()) {
						if (addrs.contains(inetAddresses.nextElement())) {
							result = Boolean.TRUE;
						}
					}
				}
			} catch (UnknownHostException | SocketException e) {
				result = Boolean.FALSE;
			}
			synchronized (hostLocalCache) {
				hostLocalCache.put(hostSpec.getHost(), result);
			}
		}
		return result;
	}

	/**
	 * Checks the VMs of the profiling cluster and updates the {@link MonitoredVm} list accordingly.
	 *
	 * @param force
	 *            If false, the method just returns if the last update call is
	 *            less than {@link #updateInterval} milliseconds ago.
	 * @return The added, changed and deleted boards
	 */
	private synchronized BoardChanges update(boolean force) {
		long now = System.currentTimeMillis();
		// Each update consumes the changes it finds. A caller of getChanges() does not see changes
		// picked up by an update from getVmForPid() or getAllMonitoredVms().
		if (!force && now - lastUpdateTime < updateInterval) {
			return BoardChanges.NOTHING;
		}
		lastUpdateTime = now;

		BoardChanges changes = null;
		// Once disconnected or closed, every current board is reported deleted and both remote
		// clients are dropped. A remote controller then stays disconnected for good.
		if (!isConnected() || isDisabled) {
			changes = new BoardChanges(Collections.emptyMap(), new HashMap<>(currentBoards), Collections.emptyMap());
			jvmmondClient = null;
			remoteProvider = null;
		} else {
			if (jvmmondClient != null) {
				try {
					// Leaves changes null on failure, so this run returns NOTHING and the board
					// maps stay as they were.
					changes = jvmmondClient.getBoardChanges(this);
				} catch (IOException e) {
					// no need to do anything here. jvmmond has just gone down, so we notice on the
					// next update run ...
				}
			} else {
				Map<Integer, BoardWrapper> boards = (localProvider == null ? remoteProvider.getAllBoards() : localProvider.getAllBoards());

				/*
				 * Derive changes from old board list.
				 */
				Map<Integer, BoardWrapper> newBoards = new HashMap<>();
				Map<Integer, BoardWrapper> changedBoards = new HashMap<>();
				Map<Integer, BoardWrapper> deletedBoards = new HashMap<>();
				/*
				 * Old Vms that are not in the new board list shall be cleaned up.
				 */
				for (Integer pid : currentBoards.keySet()) {
					if (!boards.containsKey(pid)) {
						deletedBoards.put(pid, currentBoards.get(pid));
					}
				}
				for (Integer pid : boards.keySet()) {
					BoardWrapper board = boards.get(pid);
					if (currentBoards.containsKey(pid)) {
						BoardWrapper oldBoard = currentBoards.get(pid);
						/*
						 * If the pid now belongs to another process, the old VM is treated as dead.
						 */
						if (oldBoard.isDifferentProcess(board)) {
							assert (!deletedBoards.containsKey(pid));
							deletedBoards.put(pid, oldBoard);
						} else {
							// A timestamp difference counts as a change; the board contents are
							// not compared.
							if (oldBoard.getTimeStamp() != board.getTimeStamp()) {
								assert (!changedBoards.containsKey(pid));
								changedBoards.put(pid, board);
							}
						}
					} else { // VM is new
						newBoards.put(pid, board);
					}
				}
				changes = new BoardChanges(newBoards, deletedBoards, changedBoards);
			}
		}
		if (changes == null) {
			return BoardChanges.NOTHING;
		}
		/*
		 * Do not register the own JVM as monitored VM
		 */
		if (isHostLocal) {
			// Removed from the changes before they are applied, so the own pid never enters
			// currentBoards or vms.
			changes.removePid(ownPid);
		}

		/*
		 * Remove all the VMs that are about to finally die
		 */
		for (int pid : toBeRemovedBoards.keySet()) {
			vms.remove(pid);
		}
		toBeRemovedBoards.clear();
		for (Map.Entry<Integer, BoardWrapper> entry : changes.deletedBoards.entrySet()) {
			int pid = entry.getKey();
			BoardWrapper board = entry.getValue();
			MonitoredVm vm = vms.get(pid);
			/*
			 * fire termination event
			 */
			if (vm != null) {
				// A null board marks the VM as terminated.
				vm.updateBoard(null);
			}
			// Here we do not actually delete the VM yet. This is done on next
			// call. This allows other running threads still to use it.
			toBeRemovedBoards.put(pid, board);
			/*
			 * Now update the list of the current boards
			 */
			currentBoards.remove(pid);
		}
		/*
		 * update all changed VMs
		 */
		for (Map.Entry<Integer, BoardWrapper> entry : changes.changedBoards.entrySet()) {
			BoardWrapper newBoard = entry.getValue();
			int pid = entry.getKey();
			// Every changed pid is in currentBoards, so a MonitoredVm exists for it.
			vms.get(pid).updateBoard(newBoard);
		}
		/*
		 * Create MonitoredVm for new Vms
		 */
		for (Map.Entry<Integer, BoardWrapper> entry : changes.newBoards.entrySet()) {
			int pid = entry.getKey();
			BoardWrapper board = entry.getValue();
			assert (!currentBoards.containsKey(pid));
			vms.put(pid, new MonitoredVm(this, board, Connectability.TYPE_YES_VIA_CONTROL_AREA_OR_DOMAIN_SOCKET));
			currentBoards.put(pid, board);
		}
		// Invariant: a pid is never both current and pending removal.
		for (int pid : currentBoards.keySet()) {
			assert (!toBeRemovedBoards.containsKey(pid));
		}
		for (int pid : toBeRemovedBoards.keySet()) {
			assert (!currentBoards.containsKey(pid));
		}
		return changes;
	}

	/**
	 * Whether the legacy monitoring operations have to be used for the given board.
	 */
	private boolean needsLegacy(BoardWrapper board) {
		// The new client never needs legacy operations and the RMI provider always does. Locally
		// it depends on the board flag, which defaults to legacy when absent.
		if (jvmmondClient != null) {
			return false;
		} else if (remoteProvider != null) {
			return true;
		} else {
			return !board.getBoolean("PROFILING_SERVER_SUPPORTS_LEGACY_MONITORING_OPERATIONS", false);
		}
	}

	/**
	 * This method updates all VMs and returns the changes, if any, to this
	 * controller.
	 *
	 * @return The changes since the last update.
	 */
	public BoardChanges getChanges() {
		return update(false);
	}

	/**
	 * Creates a monitoring controller for the local system.
	 *
	 * @return the controller or <code>null</code> if it could not be created
	 */
	@Deprecated
	public static MonitoringController getForLocal() {
		try {
			return new MonitoringController();
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Returns a monitored VM for a known board.
	 *
	 * @param board
	 *            a board that must not be dead.
	 * @return the monitored vm
	 */
	synchronized MonitoredVm getMonitoredVm(BoardWrapper board) {
		return vms.get(board.getPid());
	}

	/**
	 * Searches the VM with a given pid in the list of currently running VMs in the
	 * profiling cluster and wraps it in a {@link MonitoredVm}.
	 *
	 * @param pid
	 *            the pid to find
	 * @param forceUpdate if true, immediately calls the {@link #update(boolean)} method. If false, it
	 * 		only does so if the last call is too long ago.
	 * @return The {@link MonitoredVm} for the pid. If there is no vm for the
	 *         given pid, returns <code>null</code>.
	 */
	public synchronized MonitoredVm getVmForPid(int pid, boolean forceUpdate) {
		// Holds the lock across update and lookup, so the result matches the list just updated.
		update(forceUpdate);
		return vms.get(pid);
	}

	/**
	 * Iterates the VMs in the current cluster and returns the first one that matches
	 * both instanceNr and clusterIndex
	 *
	 * @param instanceNr
	 *            the instance nr to be looked for
	 * @param clusterIndex
	 *            the in-cluster index to be looked for
	 * @param forceUpdate whether you want to force an update of the internal list before
	 * @return the first monitored VM that fulfills these conditions or <code>null</code>
	 */
	public synchronized MonitoredVm getVmForInstance(int instanceNr, int clusterIndex, boolean forceUpdate) {
		update(forceUpdate);
		for (MonitoredVm vm : vms.values()) {
			if (vm.getBoard().getInt("", -1) == instanceNr && vm.getBoard().getInt("", -1) == clusterIndex) {
				return vm;
			}
		}
		return null;
	}

	/**
	 * Convenience method to get a MonitoredVm by the given pid or by instance
	 * and cluster index.
	 * @param pid
	 * @param instanceNr
	 * @param clusterIndex
	 * @param forceUpdate
	 * @return the result or <code>null</code>
	 */
	public MonitoredVm getVmForPidOrInstance(int pid, int instanceNr, int clusterIndex, boolean forceUpdate) {
		MonitoredVm result = getVmForPid(pid, forceUpdate);
		if (result == null) {
			// No forced update here, because getVmForPid just ran one.
			result = getVmForInstance(instanceNr, clusterIndex, false);
		}
		return result;
	}

	/**
	 * Updates the VMs and returns all VMs that are not about to be removed.
	 *
	 * @param forceUpdate
	 *            if true, the current vms are searched. If false, they are
	 *            only searched if the last update is too long ago.
	 * @return All the VMs in this monitoring controller
	 *
	 */
	public synchronized MonitoredVm[] getAllMonitoredVms(boolean forceUpdate) {
		update(forceUpdate);
		Map<Integer, MonitoredVm> copy = new HashMap<>(vms);
		// VMs pending removal are already terminated, so they are left out even though they are
		// still in vms.
		for (int pid : toBeRemovedBoards.keySet()) {
			copy.remove(pid);
		}
		return copy.values().toArray(new MonitoredVm[copy.size()]);
	}

	public ClusterInfo[] getClusterInfo() {
		if (remoteProvider == null) {
			return Cluster.getClusterInfo();
		}
		try {
			return remoteProvider.getClusterInfo();
		} catch (RemoteException e) {
			Trace.get(getClass()).warn(e);
			return new ClusterInfo[0];
		}
	}

	/**
	 * Gets the monitorable vm with a given process id. Use only
	 * if you really know what you are doing. Internally, it uses the old API and
	 * not the method {@link #getVmForPid(int, boolean)} which is you should use instead.
	 *
	 * @param pid
	 *            the process id
	 * @return the VM object of the monitoring API or <code>null</code> when
	 *         there is no VM with the desired pid
	 */
	public Vm getVmOld(int pid) {
		if (remoteProvider == null) {
			return Cluster.getVm(pid);
		}
		try {
			RemoteVm remoteVm = remoteProvider.getVmOld(pid);
			return remoteProvider.getVmOld(remoteVm);
		} catch (RemoteException e) {
			Trace.get(getClass()).warn(e);
			return null;
		}
	}

	/**
	 * Slow method to get a VM by the pid. You should always try to use a {@link MonitoringListener}
	 * instead to check for new and vanished VMs.
	 * @param pid of the VM.
	 * @return the found VM or <code>null</code>.
	 */
	public MonitoredVm getVm(int pid) {
		// Forces a board check on every call.
		for (MonitoredVm vm : getAllMonitoredVms(true)) {
			if (vm.getBoard().getPid() == pid) {
				return vm;
			}
		}
		return null;
	}

	/**
	 * Returns the VMs of an instance
	 *
	 * @param instanceId
	 *            the instance id of which we want the vms
	 * @return the VMs of the instance
	 */
	public MonitoredVm[] getInstanceVms(int instanceId) {
		List<MonitoredVm> result = new ArrayList<>();
		for (MonitoredVm vm : getAllMonitoredVms(true)) {
			if (vm.getBoard().getInstanceNr() == instanceId) {
				result.add(vm);
			}
		}
		return result.toArray(new MonitoredVm[result.size()]);
	}

	/**
	 * Get the VM internals of a given VM.
	 *
	 * @param processId
	 *            the processId
	 * @return the VM internals
	 */
	public VmInternals getVmInternalsByProcessId(int processId) {
		if (remoteProvider == null) {
			return InternalsProviderImpl.get().getVmInternalsByProcessId(processId);
		} else {
			try {
				return remoteProvider.getVmInternalsByProcessId(processId);
			} catch (RemoteException e) {
				Trace.get(getClass()).warn(e);
				return null;
			}
		}
	}

	/**
	 * Opens a debugging connection to the given VM.
	 *
	 * @param vm
	 *            the VM to open a connection to
	 * @param suspendAll
	 * 		whether all threads of the VM are suspended when debugging starts
	 * @return a socket connection to the VMs debugging port
	 * @throws IOException if the VM is dead or cannot be connected
	 */
	public SocketAdapter getDebuggingConnection(MonitoredVm vm, boolean suspendAll) throws IOException {
		if (!vm.isAlive()) {
			throw new IOException("The VM is already dead");
		}
		// The VM must come from this controller, because its board is checked against this
		// controller's currentBoards.
		if (vm.getController() != this) {
			throw new IOException("Called for wrong controller");
		}
		BoardWrapper board = vm.getBoard();
		Vm legacyVm = null;
		String legacyHost = null;
		if (remoteProvider != null) { // remote
			legacyHost = remoteProvider.getHost();
			legacyVm = remoteProvider.getVmForBoard(board);
		}
		// Without the new client, the RMI provider and the board flag, the local profiling cluster
		// is used with host "localhost".
		if ((jvmmondClient == null) && (remoteProvider == null) && !board.getBoolean("DEBUGGING_ON_DEMAND_VIA_PROFILING_SERVER_ENABLED", false)) {
			/*
			 * Feature "on-demand debugging via profiling server" not supported by connected server.
			 */
			legacyHost = "localhost";
			legacyVm = ProfilingCluster.getVm(board.getPid());
		}
		if (legacyHost != null) {
			/*
			 * Legacy fallback method
			 */
			if (legacyVm == null) {
				throw new IOException("Could not find the VM with pid " + board.getPid());
			}
			return ControllerFallbacks.getDebuggingConnection(legacyVm, legacyHost, suspendAll);
		}
		int pid = board.getPid();
		BoardWrapper current = currentBoards.get(pid);
		// Rejects a stale board whose pid now belongs to another process.
		if ((current == null) || board.isDifferentProcess(current)) {
			throw new IOException("VM is already dead");
		}

		SuspendPolicy sp = (suspendAll ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE);
		if (jvmmondClient != null) {
			// Opens a second connection for the session. The controller's own client keeps serving
			// board changes.
			JvmmondNewClient newClient = new JvmmondNewClient(hostSpec.getHost(), hostSpec.getPort());
			return SocketAdapterFactory.getForSocket(newClient.convertToDebuggingSession(pid, sp));
		} else {
			SocketAdapter adapter = FileSocketConnection.connectToPid(pid, 10_000);

			// Order matters. The command switches the session to debugging, and its 4-byte reply
			// is consumed. The handshake is then written and its reply read, so the returned
			// adapter is positioned past the handshake.
			adapter.getOutputStream().write(JvmmondUtils.getChangeToDebuggingCommand(sp));
			adapter.getInputStream().read(new byte[4]);

			adapter.getOutputStream().write(JDWP_HANDSHAKE);
			adapter.getInputStream().read(new byte[JDWP_HANDSHAKE.length]);

			return adapter;
		}
	}

	/**
	 * Connects to the given VM. This has to be done by different means
	 * depending on whether we have a local inspector, and old jvmmond or a new one.
	 *
	 * @return a {@link SocketAdapter} for the connection or <code>null</code>
	 * if the new jvmmond client returned no socket.
	 * @throws IOException if the VM is not there any more or cannot be connected
	 */
	public SocketAdapter getMonitoringConnection(BoardWrapper board) throws IOException {
		Vm vm = null;
		VmInternals vmInternals = null;
		int pid = board.getPid();
		// vm is only set for the legacy paths. All other paths go through the board check below.
		if (jvmmondClient == null) {
			if (remoteProvider == null) { // local
				if (needsLegacy(board)) {
					vm = Cluster.getVm(pid);
					vmInternals = InternalsProviderImpl.get().getVmInternalsByProcessId(pid);
				}
			} else { // remote
				vm = remoteProvider.getVmForBoard(board);
				vmInternals = remoteProvider.getVmInternalsByProcessId(pid);
			}
		}
		if (vm != null) {
			/*
			 * Connect pipe to simulated profiling server. All the magic happens there.
			 */
			PipedSocket ps = new PipedSocket();
			ControllerFallbacks.simulateProfilingServerForMonitoring(ps.rightSide(), vm, vmInternals);
			return ps.leftSide();
		} else {
			BoardWrapper current = currentBoards.get(pid);
			if (current == null) {
				throw new IOException("VM is already dead");
			}
			if (board.isDifferentProcess(current)) {
				throw new IOException("VM is already dead (process with same pid seems to be different");
			}
			if (jvmmondClient == null) {
				return FileSocketConnection.connectToPid(pid, 10_000);
			} else {
				JvmmondNewClient newClient = new JvmmondNewClient(hostSpec.getHost(), hostSpec.getPort());
				if (!newClient.isConnected()) {
					throw new IOException("Could not connect another jvmmond client");
				}
				Socket socket = newClient.convertToMonitoringSession(pid);
				
				// May return null when the new client hands back no socket.
				return socket == null ? null : SocketAdapterFactory.getForSocket(socket);
			}
		}
	}

	/**
	 * True only for the no-argument constructor, which passes a null host.
	 */
	public boolean isLocal() {
		return localProvider != null;
	}

	public boolean isOldStyle(BoardWrapper board) {
		if ((jvmmondClient == null) && (remoteProvider != null)) {
			return true;
		} else {
			return needsLegacy(board);
		}
	}

	/**
	 * @return Whether the connected jvmmond is an old (RMI) one.
	 */
	public boolean isOldJvmmond() {
		return (jvmmondClient == null) && (remoteProvider != null);
	}
	
	public boolean isConnected() {
		if (localProvider != null) {
			return true;
		} else if (remoteProvider != null) {
			return remoteProvider.isConnected();
		} else {
			return (jvmmondClient != null) && jvmmondClient.isConnected();
		}
	}

	public HostSpec getHostSpec() {
		return hostSpec;
	}

	public String getHost() {
		return hostSpec.getHost();
	}

	/**
	 * Only returns a value if this is a remote monitoring controller.
	 *
	 * @return the port if this is a remote monitor else -1.
	 */
	public int getPort() {
		// The local constructor passes -1.
		return hostSpec.getPort();
	}

	/**
	 * Disables this instance and forgets all monitored VMs.
	 */
	@Override
	public synchronized void close() {
		// currentBoards is kept. The next update reports those boards as deleted, but fires no
		// termination events, because vms is already empty.
		isDisabled = true;
		vms.clear();
		toBeRemovedBoards.clear();
	}

	public synchronized boolean isDisabled() {
		return isDisabled;
	}

	@Override
	public int hashCode() {
		// Identity is the host spec only, so two controllers for the same host and port are equal.
		return hostSpec.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof MonitoringController) {
			MonitoringController other = (MonitoringController) obj;
			return hostSpec.equals(other.hostSpec);
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		if (hostSpec.getHost() == null) {
			return "<local monitoring controller>";
		} else {
			return "<remote monitoring controller, host: " + hostSpec.getHost() + ", port: " + hostSpec.getPort() + ", connected: " + isConnected() + ">";
		}
	}
}
