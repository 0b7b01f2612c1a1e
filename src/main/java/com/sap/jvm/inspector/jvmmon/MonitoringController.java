/*
 * Keeps a live picture of the VMs on one host, read either from a local board provider or from a
 * remote jvmmond server, which is reached through a new-protocol client or, failing that, an RMI
 * board provider. getChanges runs update() at most once per interval. update sets up a board
 * source if needed, works out which boards are new, deleted or changed, hides this process's own
 * board on a local host, and applies the result to vms, currentBoards and toBeRemovedBoards. A
 * deleted VM stays in vms for one more update so callers can still find it, then it is dropped.
 * Debugging and monitoring connections go through the new client, a direct local socket, or a
 * legacy fallback.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.inspector.impl.jvmmon.ControllerFallbacks;
import com.sap.jvm.inspector.impl.jvmmon.LocalBoardProvider;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.internals.InternalsProviderFactory;
import com.sap.jvm.internals.RemoteInternalsProvider;
import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.remoteCluster.RemoteCluster;
import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.SuspendPolicy;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.util.misc.SimpleSocketAdapter;
import com.sap.jvm.util.misc.SocketAdapter;
import com.sap.jvm.util.misc.SocketAdapterForSocket;

import java.io.Closeable;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.NotBoundException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Reads the monitoring board data of the VMs on the local host or on a
 * remote jvmmond host and tracks which VMs appear, change or disappear.
 * 
 * If a VM with some pid disappears and another VM later appears with the
 * same pid, the old VM is treated as dead and the new one as a new VM.
 */
public class MonitoringController implements Closeable {
    /**
     * This class shall contain a set of boards, such that each pid
     * appears only once. If a pid reappears with another start time,
     * than this reflects a VM death and a separate entity is stored
     * in {@link #toBeRemovedBoards}.
     */
    private final HashMap<Integer, BoardWrapper> currentBoards
      = new HashMap<Integer, BoardWrapper>();

    /**
     * This class shall contain the last set of old boards, i.e. boards
     * from VMs that just died (no longer appear on the list of boards)
     * or boards with overwritten pids (the VM that wrote this pid had
     * died).
     */
    private final HashMap<Integer, BoardWrapper> toBeRemovedBoards
      = new HashMap<Integer, BoardWrapper>();
    
    /**
     * Timestamp of the last call to {@link #update()}.  Used to limit
     * load.
     */
    private long lastUpdateTime;
    
    /**
     * How long to wait between calls to {@link #update()}.
     */
    private final long updateInterval;
    
    
    /**
     * MonitoredVm per pid. It holds every pid in currentBoards plus every pid in
     * toBeRemovedBoards; entries for the latter are purged at the start of the next update.
     */
    private final HashMap<Integer, MonitoredVm> vms = new HashMap<Integer, MonitoredVm>();
    
    /**
     * Set only for a local spec (null host), and lazily on the first update. Once set it is never
     * cleared, so a local controller counts as connected even after close.
     */
    private LocalBoardProvider localProvider;
    
    
    /**
     * RMI-based source, created only when no new-protocol client could be set up, so at most one
     * of this and client is non-null. Non-null means old jvmmon mode everywhere below.
     */
    private RemoteBoardProvider remoteProvider;

    /**
     * New-protocol client used to poll board changes. Sessions are opened on separate fresh
     * clients, so this one stays free for polling.
     */
    private JvmmondNewClient client;
    
    /**
     * Changes from the last update not yet handed out. getChanges resets it to an empty set, so
     * each change is delivered once.
     */
    private BoardChanges changes;
    
    /**
     * Whether the host name resolved the last time no source could be connected; read by
     * isHostReachable.
     */
    private boolean isHostReachable;
    
    /**
     * Set by close. Once true, update no longer sets up sources and reports every current board as
     * deleted.
     */
    private boolean isDisabled;
    
    private final HostSpec hostSpec;

    /**
     * Pid of this process, filtered out by removeOwn when the host is local.
     */
    private final int ownPid;
    private final boolean isHostLocal;

    
    /**
     * Shared by all controllers, keyed by host string (null for local), and guarded by locking the
     * map itself.
     */
    private static final HashMap<String, Boolean> hostLocalCache = new HashMap<String, Boolean>();
    
    /**
     * lastUpdateTime starts two intervals in the past (now − 1000 ms for 500 ms), so the first
     * getChanges sees 1000 >= 500 and updates at once.
     */
    MonitoringController(final HostSpec spec) {
        this.hostSpec = spec;
        this.updateInterval = 500;
        this.lastUpdateTime = System.currentTimeMillis() - 2 * this.updateInterval;
        this.ownPid = InspectorNatives.getOwnProcessId();
        this.isHostLocal = isHostLocal();
    }
    
    /**
     * Memoized per host. The lookup runs outside the lock, so a slow resolution does not block
     * other controllers reading the cache; two threads may both compute it, and the last put wins.
     */
    private boolean isHostLocal() {
        Boolean result;
        synchronized (hostLocalCache) {
            result = hostLocalCache.get(hostSpec.getHost());
        }
        if (result == null) {
            result = isHostLocalImpl();
            synchronized (hostLocalCache) {
                hostLocalCache.put(hostSpec.getHost(), result);
            }
        }
        
        return result;
    }
    
    /**
     * A null host is local. Otherwise every address the name resolves to is checked against every
     * address bound to a local interface; one match makes it local, e.g. a name resolving to a
     * loopback address. Resolution or interface-listing failures count as remote.
     */
    private boolean isHostLocalImpl() {
        if (hostSpec.getHost() == null) {
            return true;
        }
        
        try {
            final HashSet<InetAddress> addrs = new HashSet<InetAddress>(Arrays.asList(InetAddress.getAllByName(hostSpec.getHost())));
            
            final Enumeration<NetworkInterface> it = NetworkInterface.getNetworkInterfaces();
            
            while (it.hasMoreElements()) {
                final NetworkInterface nif = it.nextElement();
                final Enumeration<InetAddress> it2 = nif.getInetAddresses();
                
                while (it2.hasMoreElements()) {
                    if (addrs.contains(it2.nextElement()))
                        return true;
                }
            }
            
            return false;
        } catch (UnknownHostException e) {
            return false;
        } catch (SocketException e) {
            return false;
        }
    }
    
    /**
     * Two passes: count the boards carrying ownPid to size the result, then copy the rest. With 3
     * boards and one own, the result has length 2. The same array is returned when the host is
     * remote or nothing matches.
     */
    private BoardWrapper[] removeOwn(final BoardWrapper[] boards) {
        if (!isHostLocal)
            return boards;
        
        int c = 0;
        for (final BoardWrapper board : boards)
            if (board.getPid() == ownPid)
                ++c;
        if (c == 0)
            return boards;
        
        final BoardWrapper[] result = new BoardWrapper[boards.length - c];
        
        c = 0;
        for (final BoardWrapper board : boards)
            if (board.getPid() != ownPid)
                result[c++] = board;
        
        return result;
    }
    
    /**
     * Same filtering for changes, keyed on the new board's pid.
     */
    private BoardChange[] removeOwn(final BoardChange[] boards) {
        if (!isHostLocal)
            return boards;
        
        int c = 0;
        for (final BoardChange board : boards)
            if (board.newBoard.getPid() == ownPid)
                ++c;
        if (c == 0)
            return boards;
        
        final BoardChange[] result = new BoardChange[boards.length - c];
        
        c = 0;
        for (final BoardChange board : boards)
            if (board.newBoard.getPid() != ownPid)
                result[c++] = board;
        
        return result;
    }
    
    public static MonitoringController getForLocal() { 
        // A null host with port −1 marks the local spec; isHostLocalImpl and update both branch on
        // the null host.
        return new MonitoringController(new HostSpec(null, -1));
    }

    public static MonitoringController getForRemote(final String host, final int port) {
        return new MonitoringController(new HostSpec(host, port));
    }
    
    /**
     * Only the timestamp is compared, so a board whose content changes under the same timestamp is
     * not reported as changed.
     */
    private boolean hasChanged(final BoardWrapper oldBoard, final BoardWrapper newBoard) {
        long oldTimeStamp = oldBoard.getTimeStamp();
        long newTimeStamp = newBoard.getTimeStamp();
        return !(oldTimeStamp == newTimeStamp); 
    }
    
    /**
     * Diffs a fresh snapshot from the active provider against currentBoards without modifying
     * currentBoards; update applies the result. Requires one provider to be non-null, which
     * isConnected guarantees before this is called.
     */
    private BoardChanges getChangesFromBoards() {
        HashMap<Integer, BoardWrapper> boards = new HashMap<Integer, BoardWrapper>();
        if (this.localProvider != null) {
            boards = localProvider.getAllBoards();
        } else {
            boards = remoteProvider.getAllBoards();
        }
        
        HashMap<Integer, BoardWrapper> newBoards = new HashMap<Integer, BoardWrapper>();
        HashMap<Integer, BoardChange> changedBoards = new HashMap<Integer, BoardChange>();
        HashMap<Integer, BoardWrapper> deletedBoards = new HashMap<Integer, BoardWrapper>();
        // Pids present before but missing from the snapshot are deleted.
        for (final Integer pid : this.currentBoards.keySet()) {
            if (!boards.containsKey(pid)) {
                deletedBoards.put(pid, currentBoards.get(pid));
            }
        }
        for (final Integer pid : boards.keySet()) {
            final BoardWrapper board = boards.get(pid);
            
            if (this.currentBoards.containsKey(pid)) {
                final BoardWrapper oldBoard = this.currentBoards.get(pid);
                // Same pid, different process: only the old board is reported, as deleted. update
                // then drops the pid from currentBoards, so the next update reports the new board
                // as new.
                if (oldBoard.isDifferentProcess(board)) {
                    assert !deletedBoards.containsKey(pid);

                    deletedBoards.put(pid, oldBoard);
                } else if (hasChanged(oldBoard, board)) {
                    assert !changedBoards.containsKey(pid);
                    
                    changedBoards.put(pid, new BoardChange(oldBoard, board));
                }
            } else {
                newBoards.put(pid, board);
            }
        }
        
        // Array order follows HashMap iteration, not pid order.
        return new BoardChanges(
                newBoards.values().toArray(new BoardWrapper[newBoards.size()]),
                deletedBoards.values().toArray(new BoardWrapper[deletedBoards.size()]),
                changedBoards.values().toArray(new BoardChange[changedBoards.size()]));
    }
    
    
    private void update() {
        if (isDisabled == false) {
            // pre operation
            if ((hostSpec.getHost() == null) && (localProvider == null)) {
                // Obtained once; later updates reuse it.
                localProvider = LocalBoardProvider.get();
            } else if ((hostSpec.getHost() != null) && 
                    (remoteProvider == null) && (client == null)) {
                try {
                    // The new-protocol client is tried first and kept only if it connected and
                    // reports a new server; an IOException just leaves client null until a later
                    // update.
                    JvmmondNewClient newClient = new JvmmondNewClient(hostSpec.getHost(), hostSpec.getPort());
                    if (newClient.isConnected() && newClient.isNewServer()) {
                        client = newClient;
                    }
                } catch (IOException e) {
                    // Server is down. Try to connect later...
                }

                if (client == null) {
                    try {
                        // RMI fallback; NotBoundException leaves remoteProvider null, so the next
                        // update tries again.
                        remoteProvider = new RemoteBoardProvider(hostSpec.getHost(), hostSpec.getPort());
                    } catch (NotBoundException e) {
                        // Stay unconnected.
                    }
                }
                
                if ((remoteProvider == null) && (client == null)) {
                    try {
                        // With neither source available, only name resolution is recorded, for
                        // isHostReachable.
                        InetAddress.getByName(hostSpec.getHost());
                        isHostReachable = true;
                    } catch (UnknownHostException e) {
                        isHostReachable = false;
                    }
                }
            }
        }
        
        // update
        if (isConnected() && !isDisabled) {
            // An IOException from the client yields null, which becomes an empty change set below.
            if (client != null) {
                try {
                    changes = client.getBoardChanges();
                } catch (IOException e) {
                    changes = null;
                }
            } else {
                changes = getChangesFromBoards();
            }
        } else {
            // Disconnected or disabled: every current board is reported deleted and both remote
            // sources are dropped, so a later enabled update reconnects from scratch.
            changes = new BoardChanges(new BoardWrapper[0],
                    currentBoards.values().toArray(new BoardWrapper[currentBoards.size()]),
                    new BoardChange[0]);
            client = null;
            remoteProvider = null;
        }
        if (changes == null) {
            changes = new BoardChanges(new BoardWrapper[0], new BoardWrapper[0], new BoardChange[0]);
        }

        // Own-process filtering is applied to all three arrays before anything touches vms.
        changes = new BoardChanges(removeOwn(changes.newBoards),
                removeOwn(changes.deletedBoards), removeOwn(changes.changedBoards));
        
        // Run only with assertions enabled; changed boards must belong to the same process and
        // carry the same attribute names.
        for (final BoardChange change : changes.changedBoards) {
            assert !change.oldBoard.isDifferentProcess(change.newBoard);
            assert hasSameAttributes(change.oldBoard, change.newBoard);
        }
        
        // post operation
        for (final int pid : toBeRemovedBoards.keySet()) {
            this.vms.remove(pid);
        }
        toBeRemovedBoards.clear();

        // Deleted VMs get a null board and move to toBeRemovedBoards but stay in vms for one
        // cycle. This assumes vms has an entry for every deleted pid.
        for (final BoardWrapper board : changes.deletedBoards) {
            final int pid = board.getPid();
            final MonitoredVm vm = this.vms.get(pid);
            vm.updateBoard(null);
            this.toBeRemovedBoards.put(pid, board);
            this.currentBoards.remove(pid);
        }
        
        // Changed boards are pushed into the existing MonitoredVm rather than replacing it, so
        // holders of that object see the update.
        for (final BoardChange change : changes.changedBoards) {
            final int pid = change.newBoard.getPid();
            this.vms.get(pid).updateBoard(change.newBoard);
        }
        
        // Each new pid gets a fresh MonitoredVm. The assert relies on deleted pids having just
        // been removed from currentBoards.
        for (final BoardWrapper board : changes.newBoards) {
            final int pid = board.getPid();
            assert !currentBoards.containsKey(pid);

            this.vms.put(pid, new MonitoredVm(this, board, getConnectability(pid)));
            this.currentBoards.put(pid, board);
        }
        
        // Invariant check: currentBoards and toBeRemovedBoards never share a pid.
        for (final int pid : currentBoards.keySet()) {
            assert !toBeRemovedBoards.containsKey(pid);
        }
        for (final int pid : toBeRemovedBoards.keySet()) {
            assert !currentBoards.containsKey(pid);
        }        
    }
    
    /**
     * Returns the same constant for every pid; the argument is not consulted.
     */
    private Connectability getConnectability(final int pid) {
        return Connectability.TYPE_YES_VIA_CONTROL_AREA_OR_DOMAIN_SOCKET;
    }
    

    /**
     * Get the VM changes since the last call to this method.  May force
     * a local or remote query to amass the current board data.
     */
    public synchronized BoardChanges getChanges() {
        // The time is taken before update runs, so update's own duration counts toward the
        // interval. With the last update at 1000 and a call at 1300, 300 < 500 skips the update
        // and only still-pending changes are returned.
        long t = System.currentTimeMillis();
        if (t - this.lastUpdateTime >= this.updateInterval) {
            this.update();
            this.lastUpdateTime = t;
        }

        // Hand out, then reset, so a second call within the interval gets an empty set.
        final BoardChanges result = this.changes;
        
        this.changes = new BoardChanges(new BoardWrapper[0], new BoardWrapper[0], new BoardChange[0]);
        
        return result;
    }
    
    /**
     * Lookup by pid alone, with no check that the board still belongs to the same process.
     */
    synchronized MonitoredVm getMonitoredVm(final BoardWrapper board) {
        return this.vms.get(board.getPid());
    }
    
    /**
     * A forced refresh goes through getChanges, so it is still throttled, and it consumes the
     * pending changes, which another getChanges caller will then not see.
     */
    public synchronized MonitoredVm getVmForPid(final int pid, final boolean forceUpdate) {
        if (forceUpdate)
            this.getChanges();
        return this.vms.get(pid);
    }
    
    /**
     * Linear scan over vms, including VMs pending removal; the first match is returned, null if
     * none. A forced refresh consumes pending changes as in getVmForPid.
     */
    public synchronized MonitoredVm getVmForInstance(final int instanceNr,
            final int clusterIndex, final boolean forceUpdate) {
        if (forceUpdate)
            this.getChanges();
        
        for (final MonitoredVm vm : this.vms.values()) {
            if (vm.getBoard().getInt("", -1) == instanceNr && vm.getBoard().getInt("", -1) == clusterIndex) {
                return vm;
            }
        }
        
        return null;
    }

    /**
     * Not synchronized itself; each inner call locks separately. Only the pid lookup may refresh,
     * so there is at most one update per call.
     */
    public MonitoredVm getVmForPidOrInstance(final int pid, final int instanceNr,
            final int clusterIndex, final boolean forceUpdate) {
        MonitoredVm result = getVmForPid(pid, forceUpdate);
        if (result == null)
            result = getVmForInstance(instanceNr, clusterIndex, false);
        
        return result;
    }
    
    /**
     * A forced refresh bypasses the throttle and discards the resulting changes, so getChanges
     * callers never see them. The shallow clone lets VMs pending removal be dropped from the
     * result without altering vms, so only live VMs are returned.
     */
    public synchronized MonitoredVm[] getAllMonitoredVms(final boolean forceUpdate) {
        if (forceUpdate) {
            update();
            this.lastUpdateTime = System.currentTimeMillis();
            changes = new BoardChanges(new BoardWrapper[0], new BoardWrapper[0], new BoardChange[0]);
        }
        
        final HashMap<Integer, MonitoredVm> copy = (HashMap<Integer, MonitoredVm>) this.vms.clone();
        
        for (final int pid : toBeRemovedBoards.keySet())
            copy.remove(pid);
        
        return copy.values().toArray(new MonitoredVm[copy.size()]);
    }
    
 
    /**
     * False until the first update creates the local provider, even for a local spec.
     */
    public boolean isLocal() {
        return this.localProvider != null;
    }
    
    
    /**
     * In RMI mode always true; otherwise true when the board does not set the named capability to
     * true.
     */
    boolean isOldStyle(final BoardWrapper board) {
        if (remoteProvider != null)
            return true;
        
        return this.needsLegacy(board, "PROFILING_SERVER_SUPPORTS_LEGACY_MONITORING_OPERATIONS");
    }

    public boolean isOldJvmmon() {
        return this.remoteProvider != null;
    }
    
    /**
     * A non-null legacyHost selects the legacy path. The VM must be alive and owned by this
     * controller.
     */
    SocketAdapter getDebuggingConnection(final MonitoredVm vm, final boolean suspendAll) throws IOException {
        if (vm.isAlive() == false) {
            throw new IOException("The VM is already dead");
        }
        
        if (vm.getController() != this) {
            throw new IOException("Called for wrong controller");
        }
        
        final BoardWrapper board = vm.getBoard();
        
        Vm legacyVm = null;
        String legacyHost = null;

        // In RMI mode the provider supplies both the legacy VM and its host.
        if (this.remoteProvider != null) {
            legacyVm = remoteProvider.getVmForBoard(board);
            legacyHost = remoteProvider.getHost();
        }

        // Without a new protocol client or RMI provider, a board lacking the debugging-on-demand
        // flag falls back to the local legacy VM.
        if (this.client == null && this.remoteProvider == null && !board.getBoolean("DEBUGGING_ON_DEMAND_VIA_PROFILING_SERVER_ENABLED", false)) {
            legacyVm = ControllerFallbacks.getLocalVm(board);
            legacyHost = "localhost";
        }

        // On the legacy path a missing VM is an error rather than falling through to the direct
        // path.
        if (legacyHost != null) {
            if (legacyVm == null) {
                throw new IOException("Could not find the VM with pid " + board.getPid());
            }

            return ControllerFallbacks.getDebuggingConnection(legacyVm, legacyHost, suspendAll);
        } else {
            // Direct path: the board must still be current and belong to the same process, or the
            // VM is treated as dead.
            final int pid = board.getPid();
            
            final BoardWrapper current = this.currentBoards.get(pid);
            
            if (current == null || board.isDifferentProcess(current)) {
                throw new IOException("VM is already dead");
            }
            
            // A separate client is opened and turned into the debugging session, leaving the
            // polling client untouched.
            if (client != null) {
                JvmmondNewClient newClient = new JvmmondNewClient(hostSpec.getHost(),
                        hostSpec.getPort());
                return new SocketAdapterForSocket(newClient.convertToDebuggingSession(pid, suspendAll ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE));
            } else {
                // Local protocol: send the switch-to-debugging command, read a 4-byte reply, then
                // send the JDWP handshake and read the peer's reply into a buffer of the same
                // length. The returned adapter then carries JDWP traffic.
                final SocketAdapter adapter = InspectorInfo.getConnectionForPid(pid, 10000);
                adapter.getOutputStream().write(JvmmondUtils.getChangeToDebuggingCommand(suspendAll ? SuspendPolicy.SUSPEND_ALL : SuspendPolicy.SUSPEND_NONE));
                adapter.getInputStream().read(new byte[4]);
                adapter.getOutputStream().write(JvmmondUtils.getJdwpHandshake());
                adapter.getInputStream().read(JvmmondUtils.getJdwpHandshake().clone());
                
                return adapter;
            }
        }
    }
    
    /**
     * RMI mode always needs legacy handling; otherwise it is needed unless the board sets cap to
     * true, with missing counted as false.
     */
    private boolean needsLegacy(final BoardWrapper board, final String cap) {
        if (remoteProvider != null)
            return true;
        else
            return board.getBoolean(cap, false) == false;
    }
    
    /**
     * The VM comes from the RMI cluster, from the local legacy cluster found by reflection, or not
     * at all. With a VM, the legacy fallback serves one end of an in-memory pipe; without one, a
     * direct or new-protocol socket is returned.
     */
    SocketAdapter getMonitoringConnection(final BoardWrapper board) throws IOException {
        Vm vm = null;
        VmInternals vmInternals = null;

        if (this.remoteProvider != null) {
            RemoteCluster cluster;            
            try {
                // Any failure in registry access or the cluster lookup is rethrown as IOException
                // with the original cause. Missing internals alone is tolerated.
                Registry registry = LocateRegistry.getRegistry(hostSpec.getHost(),
                        hostSpec.getPort());
                
                cluster = (RemoteCluster) registry.lookup("RemoteCluster");

                try {
                    RemoteInternalsProvider remoteInternals = (RemoteInternalsProvider) registry.lookup("RemoteInternalsProvider");
                    vmInternals = remoteInternals.getVmInternalsByProcessId(board.getPid());
                } catch (NotBoundException e) {
                    // Continue without internals.
                }
            } catch (final Throwable t) {
                final IOException e = new IOException("Could not connect jvmmond");
                e.initCause(t);
                throw e;
            }
            // Two-step lookup: pid to RemoteVm, then RemoteVm to Vm.
            RemoteVm remoteVm = cluster.getVm(board.getPid());
            vm = cluster.getVm(remoteVm);
        }
        
        if (client == null && this.remoteProvider == null) {
            if (needsLegacy(board, "PROFILING_SERVER_SUPPORTS_LEGACY_MONITORING_OPERATIONS")) {
                try {
                    // The cluster class is loaded by name, so it is not needed at compile time;
                    // any failure in loading, invoking or fetching internals becomes an
                    // IOException with the cause.
                    final Class<?> vmFactorClass = Class.forName("com.sap.jvm.monitor.cluster.Cluster");
                    vm = (Vm) vmFactorClass.getMethod("getVm", int.class).invoke(null, board.getPid());
                    vmInternals = InternalsProviderFactory.getInternalsProvider().getVmInternalsByProcessId(board.getPid());
                } catch (Exception t) {
                    IOException e = new IOException("Could not get native interface. Not running on SAPJVM?");
                    e.initCause(t);
                    throw e;
                }
            }
        }
        
        // Crosswise pipes: adapter1 writes pos1, which feeds pis2 read by adapter2; adapter2
        // writes pos2, which feeds pis1 read by adapter1. The fallback serves adapter2 and the
        // caller talks over adapter1.
        if (vm != null) {
            final PipedOutputStream pos1 = new PipedOutputStream();
            final PipedInputStream pis1 = new PipedInputStream();
            final PipedOutputStream pos2 = new PipedOutputStream(pis1);
            final PipedInputStream pis2 = new PipedInputStream(pos1);
            final SocketAdapter adapter1 = new SimpleSocketAdapter(pis1, pos1);
            final SocketAdapter adapter2 = new SimpleSocketAdapter(pis2, pos2);

            ControllerFallbacks.simulateProfilingServerForMonitoring(adapter2, vm, vmInternals);

            return adapter1;
        }
        
        // Direct path: the board must still be current and from the same process.
        final int pid = board.getPid();
        
        final BoardWrapper current = this.currentBoards.get(pid);
        if (current == null) {
            throw new IOException("VM is already dead");
        } else if (board.isDifferentProcess(current)) {
            throw new IOException("VM is already dead (process with same pid seems to be different");
        } else {
            // A fresh client is checked for connection and protocol before conversion. A null
            // socket is returned to the caller as null, so callers must handle it.
            if (client != null) {
                JvmmondNewClient newClient = new JvmmondNewClient(hostSpec.getHost(),
                        hostSpec.getPort());
                if (!newClient.isConnected()) {
                    throw new IOException("Is not connected");
                }
                if (!newClient.isNewServer()) {
                    throw new IOException("Is not new server");
                }
                Socket socket = newClient.convertToMonitoringSession(board.getPid());
                if (socket == null) {
                    return null;
                } else {
                    return new SocketAdapterForSocket(socket);
                }
            } else {
                return InspectorInfo.getConnectionForPid(pid, 10000);
            }
        }
    }

    /**
     * Local counts as connected once its provider exists; otherwise the active remote source
     * decides, and false is returned when none exists.
     */
    public boolean isConnected() {
        if (this.localProvider != null) {
            return true;
        }
        if (remoteProvider != null) {
            return remoteProvider.isConnected();
        }

        return (client != null) && (client.isConnected());
    }
    
    /**
     * When not connected, this falls back to the result recorded by the last failed connection
     * attempt, which is false before any update for a remote spec.
     */
    public boolean isHostReachable() {
        if (isConnected()) {
            return true;
        }
        
        if (this.localProvider != null) {
            return true;
        }
        
        return isHostReachable;
    }
    
    
    /**
     * Reports the host and port of the active remote source when one exists, else the configured
     * spec.
     */
    public HostSpec getHostSpec() {
        if (remoteProvider != null) {
            return new HostSpec(remoteProvider.getHost(), remoteProvider.getPort());
        } else if (client != null) {
            return new HostSpec(client.getHost(), client.getPort());
        } else {
            return hostSpec;
        }
    }
    
    /**
     * Checks values including VMs pending removal; not synchronized, unlike the other vms readers.
     */
    public boolean contains(final MonitoredVm vm) {
        return this.vms.containsValue(vm);
    }
    

    /**
     * The first update reports every current board as deleted and moves it to toBeRemovedBoards;
     * the second purges those from vms. Afterwards vms, currentBoards and toBeRemovedBoards are
     * all empty.
     */
    public synchronized void close() {
        isDisabled = true;

        update();
        update();
    }

    public synchronized boolean isDisabled() {
        return isDisabled;
    }
    
    @Override
    public int hashCode() {
        // Depends on hostSpec only, matching equals, so two controllers for the same host and port
        // are equal.
        return hostSpec.hashCode();
    }
    
    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof MonitoringController) {
            final MonitoringController other = (MonitoringController) obj;
            
            return this.hostSpec.equals(other.hostSpec);
        } else {
            return false;
        }
    }
    
    @Override
    public String toString() {
        // Only the remote form queries isConnected.
        if (this.hostSpec.getHost() == null) {
            return "<local monitoring controller>";
        } else {
            return "<remote monitoring controller, host: " + this.hostSpec.getHost() + ", port: " + hostSpec.getPort() + ", connected: " + isConnected() + ">";
        }
    }




    
    /**
     * Compares the attribute name sets returned for the prefix and prints each one-sided name to
     * stderr. It is called only inside an assert in update, so it runs only with assertions
     * enabled.
     */
    private static boolean hasSameAttributes(final BoardWrapper oldBoard, final BoardWrapper newBoard) {
        final HashSet<String> oldAttr = new HashSet<String>(Arrays.asList(oldBoard.getAttributeNamesForPrefix("")));
        
        final HashSet<String> newAttr = new HashSet<String>(Arrays.asList(newBoard.getAttributeNamesForPrefix("")));
        
        if (!oldAttr.equals(newAttr)) {
            for (final String s : oldAttr)
                if (newAttr.contains(s) == false)
                    System.err.println("New board did not contain attribute " + s);
            
            for (final String s : newAttr)
                if (oldAttr.contains(s) == false)
                    System.err.println("Old board did not contain attribute " + s);
            
            
            return false;
        }
        
        return true;
    }
    
    /**
     * One update's result. The given arrays are stored as passed, without copying.
     */
    public static class BoardChanges {
        public final BoardWrapper[] newBoards;
        public final BoardWrapper[] deletedBoards;
        public final BoardChange[] changedBoards;
        
        public BoardChanges(final BoardWrapper[] newBoards, final BoardWrapper[] deletedBoards,
                final BoardChange[] changedBoards) {
            this.newBoards = newBoards;
            this.deletedBoards = deletedBoards;
            this.changedBoards = changedBoards;
        }
    }
    
    /**
     * Pairs the previous and current board of one pid in the same process.
     */
    public static class BoardChange {
        public final BoardWrapper oldBoard;
        public final BoardWrapper newBoard;
        
        public BoardChange(final BoardWrapper oldBoard, final BoardWrapper newBoard) {
            this.oldBoard = oldBoard;
            this.newBoard = newBoard;
        }
    }
    
    /**
     * The first two constructors hold a text or a raw-bytes result, with the other null and
     * operationSupported true. The third holds neither, marks wasDumpOnly false, and takes
     * operationSupported from the caller.
     */
    public static class LegacyMonitorOperationResult {
        public final String operation;

        public final String errorMessage;

        public final String result;

        public final byte[] rawResult;

        public final boolean operationSupported;

        public final boolean wasDumpOnly;

        public LegacyMonitorOperationResult(final String operation,
                final String errorMessage, final String result,
                final boolean wasDumpOnly) {
            this.operation = operation;
            this.errorMessage = errorMessage;
            this.result = result;
            this.rawResult = null;
            this.operationSupported = true;
            this.wasDumpOnly = wasDumpOnly;
        }
        
        public LegacyMonitorOperationResult(final String operation,
                final String errorMessage, final byte[] result,
                final boolean wasDumpOnly) {
            this.operation = operation;
            this.errorMessage = errorMessage;
            this.result = null;
            this.rawResult = result;
            this.operationSupported = true;
            this.wasDumpOnly = wasDumpOnly;
        }
        
        public LegacyMonitorOperationResult(final String operation,
                final String errorMessage, final boolean operationSupported) {
            this.operation = operation;
            this.errorMessage = errorMessage;
            this.result = null;
            this.rawResult = null;
            this.wasDumpOnly = false;
            this.operationSupported = operationSupported;
        }
    }
}
