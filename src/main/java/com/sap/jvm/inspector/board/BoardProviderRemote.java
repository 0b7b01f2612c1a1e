/*
 * Connects to a remote monitoring server over RMI and presents the Java processes it reports as
 * Board objects. The constructor looks up the registry services, authenticates, and then fixes
 * which source get() uses: the board provider if one was found, otherwise the cluster service
 * alone. With the board provider, each refresh sends the pids and start timestamps already known,
 * receives full or dynamic-only content per process, patches cached buffers in place and retires
 * boards whose processes vanished. Maps keyed by pid keep buffers and board objects between calls;
 * a RemoteException drops both services through connectionLost, after which get() returns an empty
 * array. getAllBoards wraps each refreshed board in a BoardWrapper, merging with the previous
 * snapshot.
 */
package com.sap.jvm.inspector.board;

import com.sap.jvm.impl.monitor.transport.JvmmondSocketTools;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfo;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfoEx;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardProvider;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardProviderEx;
import com.sap.jvm.inspector.jvmmon.PasswordSupplier;
import com.sap.jvm.inspector.jvmmon.RMIConnectException;
import com.sap.jvm.internals.RemoteInternalsProvider;
import com.sap.jvm.internals.VmInternals;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.remoteCluster.RemoteCluster;
import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.PortRange;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.monitor.vm.VmDebugInfo;
import com.sap.jvm.monitor.vm.VmMemoryInfo;
import com.sap.jvm.monitor.vm.VmTimeInfo;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.util.misc.ByteConverter;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.rmi.ConnectIOException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BoardProviderRemote implements BoardProvider, BoardContentProvider {

    /**
     * When true, its initial value, the constructor always looks up the cluster service and throws
     * if it is absent, even when a board provider was found; nothing in this class reassigns it.
     */
    private static boolean requireRMICluster = true;

    /**
     * Pairs a remote Vm with the instance id it was listed under; VMs found through process-level
     * cluster entries get -1.
     */
    private class ClusterVm {
        private final int instanceId;

        private final Vm vm;

        private ClusterVm(final int instanceId, final Vm vm) {
            this.instanceId = instanceId;
            this.vm = vm;
        }
    }

    private static final Tracer trc = Trace.get(BoardProvider.class);
    private final String host;
    private final int port;
    /**
     * Null when neither provider name is bound, and set back to null by connectionLost; get()
     * prefers it over remoteCluster whenever it is non-null.
     */
    private RemoteBoardProvider remoteBoardProvider = null;
    /**
     * Decides the delta format: when true, each dynamic char value in an update is preceded by its
     * current 4-byte length.
     */
    private boolean gotExtendedBoardProvider = false;
    private RemoteCluster remoteCluster = null;
    private RemoteInternalsProvider remoteInternals = null;
    /**
     * Controls whether control-area boards (processes without a board of their own) are built and
     * returned at all.
     */
    private boolean includeControlAreas = true;
    private boolean canSearchBoards = false;
    /**
     * Volatile because canUpdateBoards() and isConnected() read it without the lock that get()
     * holds while connectionLost resets it.
     */
    private volatile boolean canUpdateBoards = false;
    /**
     * Snapshot returned by the previous getAllBoards call, used to merge a new wrapper with the
     * old one of the same process.
     */
    private Map<Integer, BoardWrapper> oldBoards = new HashMap<Integer, BoardWrapper>();
    /**
     * Latest content bytes per pid for board-based processes only; the map object is replaced on
     * every provider refresh and read by getContent.
     */
    private Map<Integer, ByteBuffer> boardBuffers = new TreeMap<Integer, ByteBuffer>();
    /**
     * Board-based boards keyed by pid; a pid here is never also added to remoteControlAreaBoards
     * during a provider refresh.
     */
    private Map<Integer, Board> remoteBoards = new TreeMap<Integer, Board>();
    private Map<Integer, Board> remoteControlAreaBoards = new TreeMap<Integer, Board>();

    /**
     * Order matters: the extended provider name is tried first and the plain one only as fallback;
     * the cluster lookup follows, then the optional internals service, then authentication. ex
     * keeps the last NotBoundException so the thrown RMIConnectException carries a cause. Because
     * RemoteException extends IOException, registry failures other than NotBoundException
     * propagate out of this constructor unchanged.
     */
    public BoardProviderRemote(final String host, final int port, final boolean includeControlAreas, final PasswordSupplier passwordSupplier) throws IOException {
        this.host = host;
        this.port = port;
        // A global switch in BoardProviderLocal can force control areas off regardless of the
        // argument.
        this.includeControlAreas = includeControlAreas && !BoardProviderLocal.turnOffControlAreaSearch;
        Exception ex = null;
        // getRegistry only builds a stub and does not contact the server; the first network
        // traffic happens at the lookup below.
        Registry registry = LocateRegistry.getRegistry(host, port);
        try {
            // Both provider variants are stored under the base type; getFromBoardProvider checks
            // with instanceof again to choose the extended call.
            this.remoteBoardProvider = (RemoteBoardProvider) registry.lookup("RemoteBoardProviderEx");
            this.gotExtendedBoardProvider = true;
        }
        catch (NotBoundException e) {
            ex = e;
            trc.warn(e, "Extended RemoteBoardProvider is not bound to RMI server.");
        }
        if(!this.gotExtendedBoardProvider) {
            try {
                this.remoteBoardProvider = (RemoteBoardProvider) registry.lookup("RemoteBoardProvider");
            }
            catch (NotBoundException e) {
                ex = e;
                trc.warn(e, "RemoteBoardProvider is not bound to RMI server.");
            }
        }
        // With requireRMICluster at its initial true value this lookup always happens, so
        // remoteCluster is also available for getVmForBoard and getAllBoards.
        if (this.remoteBoardProvider == null || BoardProviderRemote.requireRMICluster) {
            try {
                this.remoteCluster = (RemoteCluster) registry.lookup("RemoteCluster");
            }
            catch (NotBoundException e) {
                ex = e;
                trc.warn(e, "RemoteCluster is not bound to RMI server.");
            }
        }
        // Example: provider found, cluster name not bound, requireRMICluster true gives the
        // "Remote cluster service not available" exception; provider found with the flag false
        // continues without a cluster.
        if (this.remoteCluster == null) {
            if (this.remoteBoardProvider == null) {
                throw new RMIConnectException("Could not connect to RMI Services on remote server " + host + ":" + port + ".", ex);
            }
            else if (BoardProviderRemote.requireRMICluster) {
                throw new RMIConnectException("Remote cluster service not available on server " + host + ":" + port + ".", ex);
            }
        }
        // Optional service: when missing it is only logged, and getVmInternalsByProcessId then
        // returns null.
        try {
            this.remoteInternals = (RemoteInternalsProvider) registry.lookup("RemoteInternalsProvider");
        }
        catch (NotBoundException e) {
            trc.warn(e, "RemoteInternalsProvider does not exist in jvmmond. Maybe its version is too old.");
        }
        // Authentication probes whichever service get() will use, so a password prompt only
        // happens if that service rejects the unauthenticated call.
        this.doPasswordAuthentication(this.remoteBoardProvider != null, passwordSupplier);
        // With a provider, canUpdateBoards was already set from the remote answer during
        // authentication; only the cluster-only path forces it true.
        if (this.remoteBoardProvider != null) {
            this.canSearchBoards = true;
        }
        else {
            this.canUpdateBoards = true;
        }
    }

    @Override
    public synchronized Board[] get() {
        Board[] result = null;
        if (this.remoteBoardProvider != null) {
            result = this.getFromBoardProvider();
        }
        else if (this.remoteCluster != null) {
            result = this.getFromClusterProvider();
        }
        else {
            // Both services are null after connectionLost, so this branch is reached then; with
            // assertions disabled the method returns an empty array.
            assert false;
        }
        return result != null ? result : new Board[0];
    }

    @Override
    public boolean canUpdateBoards() {
        return this.canUpdateBoards;
    }

    @Override
    public boolean canSearchBoards() {
        return this.canSearchBoards;
    }

    @Override
    public Connectability getConnectability(final Board toBeAttached) {
        BoardDelegateImpl boardAsDelegate = (BoardDelegateImpl) toBeAttached;
        Connectability ret = Connectability.TYPE_UNKNOWN;
        if (boardAsDelegate != null) {
            if (boardAsDelegate.getDelegate() instanceof BoardWithProviderExImpl) {
                ret = ((BoardWithProviderExImpl) boardAsDelegate.getDelegate()).getAttachStatus();
            }
            else if (boardAsDelegate.getDelegate() instanceof BoardDelegateImpl) {
                // In the doubly wrapped case the innermost delegate is cast directly, so it must
                // be a BoardWithProviderExImpl.
                ret = ((BoardWithProviderExImpl) ((BoardDelegateImpl) boardAsDelegate.getDelegate()).getDelegate()).getAttachStatus();
            }
        }
        return ret;
    }

    @Override
    public Connectability getConnectability(final int pid) {
        Board[] boards = this.get();
        for (Board board : boards) {
            if (board.getPid() == pid) {
                return this.getConnectability(board);
            }
        }
        return Connectability.TYPE_UNKNOWN;
    }

    @Override
    public boolean isLocal() {
        return false;
    }

    /**
     * Not synchronized itself, but each board list comes from the synchronized get(). Boards whose
     * format is rejected are silently left out of the result.
     */
    public Map<Integer, BoardWrapper> getAllBoards() {
        Map<Integer, BoardWrapper> result = new HashMap<Integer, BoardWrapper>();
        for (Board board : this.get()) {
            int pid = board.getPid();
            // The clone gives each wrapper its own bytes, so later writes into the backing buffer
            // do not show through to the snapshot.
            byte[] rawBoard = ((BoardDelegateImpl) board).getCurrentByteBuffer().array().clone();
            // A full-content magic number at offset 0 marks a board whose wrapper is rebuilt from
            // its attributes and then topped up with live values from the remote VM.
            if (ByteConverter.readInt32(rawBoard, 0) == BoardControlAreaBasedCommonImpl.magicNumberOfFullContent) {
                try {
                    // The wrapper for this branch is created with a starting timestamp of 0.
                    BoardWrapper newBoard = new BoardWrapper(board.getPid(), 0L);
                    // Attributes are indexed by name; if a name occurs twice, the later one wins.
                    Map<String, Attribute> attributes = new HashMap<String, Attribute>();
                    for (Iterator<Attribute> it = board.getAttributeIterator(); it.hasNext();) {
                        Attribute attr = it.next();
                        attributes.put(attr.getName(), attr);
                    }
                    Attribute systemNrAttr = attributes.get("SAP_SYSTEM");
                    // Missing attributes become -1 for numbers and empty strings for text; vmIndex
                    // is always -1 and vmFlags always empty on this path.
                    int systemNr = systemNrAttr == null ? -1 : systemNrAttr.getIntValue();
                    int vmIndex = -1;
                    Attribute vmVersionAttr = attributes.get("VM_VERSION_STRING");
                    String vmVersion = vmVersionAttr == null ? "" : vmVersionAttr.getValue().getAsString();
                    Attribute workingDirAttr = attributes.get("WORKINGDIR");
                    String workingDir = workingDirAttr == null ? "" : workingDirAttr.getValue().getAsString();
                    String[] vmFlags = new String[0];
                    List<String> vmArgsList = new ArrayList<String>();
                    int index;
                    // Collects indexed attributes from index 0 upwards and stops at the first gap;
                    // for example JVM_ARGUMENT0, JVM_ARGUMENT1 and JVM_ARGUMENT3 give two
                    // arguments, and the third is ignored.
                    for (index = 0; attributes.containsKey("JVM_ARGUMENT" + index); index++) {
                        vmArgsList.add(attributes.get("JVM_ARGUMENT" + index).getValue().getAsString());
                    }
                    String[] vmArgs = vmArgsList.toArray(new String[vmArgsList.size()]);
                    List<String> javaArgsList = new ArrayList<String>();
                    for (index = 0; attributes.containsKey("JAVA_ARGUMENT" + index); index++) {
                        javaArgsList.add(attributes.get("JAVA_ARGUMENT" + index).getValue().getAsString());
                    }
                    String[] javaArgsArray = javaArgsList.toArray(new String[javaArgsList.size()]);
                    Attribute mainClassAttr = attributes.get("JAVA_MAINCLASS");
                    String mainClass = mainClassAttr == null ? "" : mainClassAttr.getValue().getAsString();
                    Attribute vmTagAttr = attributes.get("JVM_TAG");
                    String vmTag = vmTagAttr == null ? "" : vmTagAttr.getValue().getAsString();
                    Attribute javaArgsAttr = attributes.get("JAVA_ARGUMENTS");
                    String javaArgs = javaArgsAttr == null ? "" : javaArgsAttr.getValue().getAsString();
                    newBoard.addMissing(0L, board.getPid(), false, systemNr, vmIndex, vmVersion, workingDir, vmFlags, vmArgs, javaArgsArray, mainClass, vmTag, javaArgs, null);
                    // Two remote calls through the cluster service; null when a RemoteException
                    // occurs, in which case the wrapper is kept without live values.
                    Vm vm = this.getVmForBoard(newBoard);
                    if (vm != null) {
                        try {
                            VmDebugInfo debugInfo = vm.getDebugInfo();
                            PortRange portRange = debugInfo.getDefaultDebugPortRange();
                            VmTimeInfo timeInfo = vm.getTimeInfo();
                            VmMemoryInfo memInfo = vm.getMemoryInfo();
                            String jarFilename = vm.getStartInfo().getJarFilename();
                            if (jarFilename != null) {
                                newBoard.addIfMissing("JAR_FILE_NAME", AttributeGroupType.TYPE_VMINFO, AttributeVariabilityType.TYPE_SYNTHETIC_STATIC, jarFilename);
                            }
                            // Only attributes that the wrapper reports as synthetic are
                            // overwritten with live VM values; each field is checked separately.
                            if (newBoard.isSynthetic("DEBUGGING_PORT")) {
                                newBoard.setInt("DEBUGGING_PORT", debugInfo.getDebugPort());
                            }
                            if (newBoard.isSynthetic("DEBUGGING_DEFAULT_PORT_FROM")) {
                                newBoard.setInt("DEBUGGING_DEFAULT_PORT_FROM", portRange.getFromPort());
                            }
                            if (newBoard.isSynthetic("DEBUGGING_DEFAULT_PORT_TO")) {
                                newBoard.setInt("DEBUGGING_DEFAULT_PORT_TO", portRange.getToPort());
                            }
                            if (newBoard.isSynthetic("DEBUGGING_CLIENT")) {
                                newBoard.setString("DEBUGGING_CLIENT", debugInfo.getDebugClient());
                            }
                            if (newBoard.isSynthetic("DEBUGGING_MODE")) {
                                // Maps the debug state to a flag by ordinal: 0 or 1 gives 0,
                                // anything from 2 upwards gives 1, so ordinal 3 sets
                                // DEBUGGING_MODE to 1.
                                newBoard.setShort("DEBUGGING_MODE", debugInfo.getDebugState().ordinal() >= 2 ? (short) 1 : (short) 0);
                            }
                            if (newBoard.isSynthetic("DEBUGGING_STATE")) {
                                newBoard.setInt("DEBUGGING_STATE", debugInfo.getDebugState().ordinal());
                            }
                            if (newBoard.isSynthetic("SYS_CPU_TIME")) {
                                newBoard.setLong("SYS_CPU_TIME", timeInfo.getSystemTime());
                            }
                            if (newBoard.isSynthetic("USER_CPU_TIME")) {
                                newBoard.setLong("USER_CPU_TIME", timeInfo.getUserTime());
                            }

                            if (newBoard.isSynthetic("ELAPSED_TIME")) {
                                newBoard.setLong("ELAPSED_TIME", timeInfo.getProcessingTime());
                            }
                            if (newBoard.isSynthetic("HEAP_COMMITTED_AFTER_GC")) {
                                newBoard.setLong("HEAP_COMMITTED_AFTER_GC", memInfo.getJavaHeapMemoryConsumption());
                            }
                            if (newBoard.isSynthetic("PERM_COMMITTED_AFTER_GC")) {
                                newBoard.setLong("PERM_COMMITTED_AFTER_GC", memInfo.getPermGenMemoryConsumptionAfterGc());
                            }
                            if (newBoard.isSynthetic("CC_COMMITTED")) {
                                newBoard.setLong("CC_COMMITTED", memInfo.getCodeMemoryAllocation());
                            }
                            if (newBoard.isSynthetic("DEBUGGING_ON_DEMAND_ENABLED")) {
                                newBoard.setBoolean("DEBUGGING_ON_DEMAND_ENABLED", debugInfo.isDebugOnDemandSupported());
                            }
                            if (newBoard.isSynthetic("DEBUGGING_ACCESSIBILITY_ONLY_LOCAL")) {
                                newBoard.setBoolean("DEBUGGING_ACCESSIBILITY_ONLY_LOCAL", debugInfo.isLocalOnly());
                            }
                            if (newBoard.isSynthetic("NUM_GCS")) {
                                newBoard.setLong("NUM_GCS", memInfo.getGcNr());
                            }
                            if (newBoard.isSynthetic("NUM_FULL_GCS")) {
                                newBoard.setLong("NUM_FULL_GCS", memInfo.getFullGcNr());
                            }
                        }
                        catch (InvalidVmException e) {

                        }
                    }
                    // Added even when no live VM was available.
                    result.put(board.getPid(), newBoard);
                }
                catch (MonitorBoardFormatException ex) {
                }
            }
            else {
                try {
                    // Other boards are parsed from the raw bytes copied above.
                    BoardWrapper newBoard = new BoardWrapper(rawBoard);
                    BoardWrapper oldBoard = oldBoards.get(pid);
                    // Merging only happens for the same process; a new process under a reused pid,
                    // or a pid not seen last time, stands alone.
                    if (oldBoard == null || oldBoard.isDifferentProcess(newBoard)) {
                        result.put(pid, newBoard);
                    }
                    else {
                        result.put(pid, new BoardWrapper(oldBoard, newBoard));
                    }
                }
                catch (MonitorBoardFormatException ex) {
                }
            }
        }
        // The previous snapshot is replaced outright, so a pid missing from this call has no old
        // wrapper to merge with next time.
        this.oldBoards = result;
        return result;
    }

    @Override
    public synchronized ByteBuffer getContent(final int pid) {
        return this.boardBuffers.get(pid);
    }

    @Override
    public boolean deliversOnlineData() {
        return true;
    }

    public String getHost() {
        return this.host;
    }

    public int getPort() {
        return this.port;
    }

    /**
     * Mirrors canUpdateBoards: false after connectionLost, and with a board provider it reflects
     * what the remote side answered at connect time.
     */
    public boolean isConnected() {
        return this.canUpdateBoards();
    }

    /**
     * Resolves the pid to a remote handle and the handle to a Vm in two round trips.
     */
    public Vm getVmForBoard(final BoardWrapper board) {
        try {
            RemoteVm remoteVm = this.remoteCluster.getVm(board.getPid());
            return this.remoteCluster.getVm(remoteVm);
        }
        catch (RemoteException e) {
            trc.warn(e, () -> "Could not get remote VM for board" + board);
            return null;
        }
    }

    public ClusterInfo[] getClusterInfo() throws RemoteException {
        // Null when no cluster service is held, including after connectionLost.
        return this.remoteCluster == null ? null : this.remoteCluster.getClusterInfo();
    }

    public RemoteVm getVmOld(final int processId) throws RemoteException {
        return this.remoteCluster == null ? null : this.remoteCluster.getVm(processId);
    }

    public Vm getVmOld(final RemoteVm vm) throws RemoteException {
        return this.remoteCluster == null ? null : this.remoteCluster.getVm(vm);
    }

    public VmInternals getVmInternalsByProcessId(final int processId) throws RemoteException {
        // Null when the internals service was not bound at connect time.
        return this.remoteInternals == null ? null : this.remoteInternals.getVmInternalsByProcessId(processId);
    }

    /**
     * The delta from the server is laid out as the header bytes, then the value of each dynamic
     * attribute in the iteration order of knownBoard, then optionally a CRC. Static values in
     * oldBuffer are left untouched, and oldBuffer is written in place and returned. The delta must
     * follow exactly the attribute order of knownBoard, since values are copied purely by
     * position.
     */
    public static ByteBuffer updateBoardWithDynamicBoardValues(final ByteBuffer oldBuffer, final Board knownBoard, final RemoteBoardInfo remoteInfo, final boolean gotExtendedBoardProvider) {
        int copyPos = 0;
        // The header size is read from the old buffer, so the new header must have the same
        // length.
        int headerSize = BoardImpl.getHeaderSize(oldBuffer);
        oldBuffer.position(0);
        for (int i = 0; i < headerSize; i++) {
            byte headerValue = remoteInfo.boardContentBuffer[copyPos++];
            oldBuffer.put(headerValue);
        }
        Iterator<Attribute> attrs = knownBoard.getAttributeIterator();
        while (attrs.hasNext()) {
            Attribute attr = attrs.next();
            if (attr.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) {
                AttributeImpl attrImpl = (AttributeImpl) attr;
                int pos = attrImpl.getRawValuePosition();
                int size = attrImpl.getRawValueSize();
                // Example with the extended provider: if copyPos is 40 and the int there is 12,
                // copyPos moves to 44, 12 is stored as the array size inside the buffer, and bytes
                // 44 to 55 are copied to the attribute's position.
                if (gotExtendedBoardProvider && attrImpl.getDataType() == AttributeDataType.TYPE_CHAR) {
                    // the size of char values may change, so the current size is transferred in front of the data
                    size = ByteBuffer.wrap(remoteInfo.boardContentBuffer).getInt(copyPos);
                    copyPos += 4;
                    oldBuffer.putInt(attrImpl.getArraySizePositionWithinBuffer(), size);
                }
                // set buffer position for copy operation to put the new data behind the size indication
                oldBuffer.position(pos);
                // For non-char values, or without the extended provider, the size recorded in the
                // old layout is used.
                for (int i = 0; i < size; i++) {
                    byte value = remoteInfo.boardContentBuffer[copyPos++];
                    oldBuffer.put(value);
                }
            }
        }
        byte[] currentCrc = null;
        // Any bytes left after the last dynamic value are copied into an 8-byte CRC array; if
        // fewer than 8 remain, the tail of the array stays zero.
        if (remoteInfo.boardContentBuffer.length > copyPos) {
            currentCrc = new byte[8];
            int pos = 0;
            while (copyPos < remoteInfo.boardContentBuffer.length) {
                currentCrc[pos++] = remoteInfo.boardContentBuffer[copyPos++];
            }
            BoardImpl.setCrc(oldBuffer, currentCrc);
        }
        return oldBuffer;
    }

    /**
     * Makes up to three attempts at one probe call: no password, then the hex-decoded token (or
     * the raw token if it is not hex), then the raw token. Only ConnectIOException counts as an
     * authentication failure; other RemoteExceptions propagate as IOException. The supplier is
     * asked at most once.
     */
    private void doPasswordAuthentication(final boolean useRemoteBoardProvider, final PasswordSupplier passwordSupplier) throws IOException {
        ConnectIOException cioe = null;
        try {
            if (useRemoteBoardProvider) {
                // The probe doubles as the source of canUpdateBoards when the provider is used.
                this.canUpdateBoards = this.remoteBoardProvider.canUpdateBoards();
            }
            else {
                this.remoteCluster.getClusterInfo();
            }
        }
        catch (ConnectIOException e) {
            cioe = e;
        }
        if (cioe == null) {
            return;
        }
        // A rejected unauthenticated call without a supplier ends the connection attempt.
        if (passwordSupplier == null) {
            throw new RMIConnectException("Jvmmond server probably needs a password but no password supplier available.", cioe);
        }

        String passwordToken = passwordSupplier.get();
        String convertedToken = null;
        try {
            // A token that is not valid hex leaves convertedToken null, which later marks the raw
            // token as already tried.
            convertedToken = JvmmondSocketTools.getPasswordFromHexRepresentation(passwordToken);
        }
        catch (IllegalArgumentException iae) {
            trc.debug("Password token could not be interpreted as hex string.");
        }
        JvmmondSocketTools.registerPassword(convertedToken == null ? passwordToken : convertedToken, this.host, this.port);
        cioe = null;
        try {
            if (useRemoteBoardProvider) {
                this.canUpdateBoards = this.remoteBoardProvider.canUpdateBoards();
            }
            else {
                this.remoteCluster.getClusterInfo();
            }
        }
        catch (ConnectIOException e) {
            cioe = e;
        }
        if (cioe == null) {
            return;
        }
        // When the token was not hex, the raw token was just rejected, so there is nothing left to
        // try.
        if (convertedToken == null) {
            throw new RMIConnectException("Could not authenticate with server.", cioe);
        }

        // Second try: the decoded form failed, so the token is registered as given.
        JvmmondSocketTools.registerPassword(passwordToken, this.host, this.port);
        cioe = null;
        try {
            if (useRemoteBoardProvider) {
                this.canUpdateBoards = this.remoteBoardProvider.canUpdateBoards();
            }
            else {
                this.remoteCluster.getClusterInfo();
            }
        }
        catch (ConnectIOException e) {
            throw new RMIConnectException("Could not authenticate with server.", e);
        }
    }

    /**
     * One refresh round: it tells the server what is known, applies full or delta content, drops
     * vanished processes and rebuilds the control-area boards. It returns board-based boards
     * followed by control-area boards, or null when there are none or the connection failed.
     */
    private Board[] getFromBoardProvider() {
        if (this.remoteBoardProvider == null) {
            return null;
        }
        // Re-evaluated on every refresh from the actual type of the provider object.
        this.gotExtendedBoardProvider = false;
        if (this.remoteBoardProvider instanceof RemoteBoardProviderEx) {
            this.gotExtendedBoardProvider = true;
        }
        RemoteBoardInfo[] curRemoteInfo = null;
        try {
            // Each known board is described only by pid, start timestamp and kind, with no
            // content, so the server can answer with deltas or full content.
            RemoteBoardInfoEx[] knownInfo = new RemoteBoardInfoEx[this.remoteBoards.size() + this.remoteControlAreaBoards.size()];
            int j = 0;
            for (Board knownBoard : this.remoteBoards.values()) {
                RemoteBoardInfoEx remoteInfo = null;
                remoteInfo = new RemoteBoardInfoEx();
                remoteInfo.pid = knownBoard.getPid();
                remoteInfo.startingTimestamp = knownBoard.getStartingTimeStamp();
                remoteInfo.boardContentBuffer = null;
                remoteInfo.isBoardBased = knownBoard.isBoardBased();
                knownInfo[j] = remoteInfo;
                j++;
            }
            for (Board knownBoard : this.remoteControlAreaBoards.values()) {
                RemoteBoardInfoEx remoteInfo = null;
                remoteInfo = new RemoteBoardInfoEx();
                remoteInfo.pid = knownBoard.getPid();
                remoteInfo.startingTimestamp = knownBoard.getStartingTimeStamp();
                remoteInfo.boardContentBuffer = null;
                remoteInfo.isBoardBased = knownBoard.isBoardBased();
                knownInfo[j] = remoteInfo;
                j++;
            }
            if (gotExtendedBoardProvider) {
                curRemoteInfo = ((RemoteBoardProviderEx) this.remoteBoardProvider).getRemoteBoardInfoEx(knownInfo);
            }
            else {
                // Without the extended call, only control-area entries are sent, copied into the
                // base type.
                RemoteBoardInfo[] controlAreaBased = new RemoteBoardInfo[this.remoteControlAreaBoards.size()];
                int pos = 0;
                for (int i = 0; i < knownInfo.length; i++) {
                    if (!knownInfo[i].isBoardBased) {
                        controlAreaBased[pos] = new RemoteBoardInfo();
                        controlAreaBased[pos].boardContentBuffer = knownInfo[i].boardContentBuffer;
                        controlAreaBased[pos].fullContent = knownInfo[i].fullContent;
                        controlAreaBased[pos].isBoardBased = knownInfo[i].isBoardBased;
                        controlAreaBased[pos].pid = knownInfo[i].pid;
                        controlAreaBased[pos].startingTimestamp = knownInfo[i].startingTimestamp;
                        pos++;
                    }
                }
                curRemoteInfo = this.remoteBoardProvider.getRemoteBoardInfo(controlAreaBased);
            }
        }
        catch (RemoteException e) {
            this.connectionLost();
            return null;
        }
        // The old map is kept to detect disappeared processes: every pid answered below has its
        // old entry set to null, so entries still non-null afterwards belong to processes that are
        // gone.
        Map<Integer, ByteBuffer> oldBoardBuffers = this.boardBuffers;
        this.boardBuffers = new TreeMap<Integer, ByteBuffer>();
        if (curRemoteInfo != null) {
            // transfer board content bytes from remote info to local buffer and remove already known ones that become invalid
            for (RemoteBoardInfo remoteInfo : curRemoteInfo) {
                if (remoteInfo != null) {
                    if (remoteInfo.isBoardBased) {
                        // The received array is wrapped without copying, so this buffer is the one
                        // later deltas patch.
                        if (remoteInfo.fullContent) {
                            // newly created or replaced board
                            ByteBuffer contentBuffer = ByteBuffer.wrap(remoteInfo.boardContentBuffer);
                            this.boardBuffers.put(remoteInfo.pid, contentBuffer);
                            Board boardToRemove = this.remoteBoards.get(remoteInfo.pid);
                            if (boardToRemove != null) {
                                // An equal start timestamp means the same process, so the existing
                                // board object is updated in place and callers keep their
                                // reference.
                                if (boardToRemove.getStartingTimeStamp() == remoteInfo.startingTimestamp.longValue()) {
                                    ((BoardImpl) ((BoardDelegateImpl) boardToRemove).getDelegate()).update(contentBuffer, remoteInfo.pid.intValue());
                                }
                                else {
                                    // process died and a new process with the same pid was started
                                    ((BoardDelegateImpl) boardToRemove).processOfBoardIsGone();
                                    this.remoteBoards.remove(remoteInfo.pid);
                                    try {
                                        this.remoteBoards.put(remoteInfo.pid, new BoardDelegateImpl(new BoardWithProviderExImpl(this, remoteInfo)));
                                    }
                                    catch (MonitorBoardFormatException ex) {
                                        trc.warn("Catch MonitorBoardFormatException during remoteBoards.put(remoteInfo.pid, new BoardDelegateImpl(new BoardWithProviderExImpl(this, remoteInfo )));");
                                    }
                                }
                            }
                            else {
                                try {
                                    this.remoteBoards.put(remoteInfo.pid, new BoardDelegateImpl(new BoardWithProviderExImpl(this, remoteInfo)));
                                }
                                catch (MonitorBoardFormatException ex) {
                                    trc.warn("Catch MonitorBoardFormatException during remoteBoards.put(remoteInfo.pid, new BoardDelegateImpl(new BoardWithProviderExImpl(this, remoteInfo )));");
                                }
                            }
                            // Marks the pid as handled; this may add a key with a null value,
                            // which the cleanup loop skips.
                            oldBoardBuffers.put(remoteInfo.pid, null);
                        }
                        else {
                            // A delta can only be applied on top of both a cached buffer and a
                            // known board for that pid.
                            ByteBuffer oldBuffer = oldBoardBuffers.get(remoteInfo.pid);
                            Board knownBoard = this.remoteBoards.get(remoteInfo.pid);
                            if (oldBuffer != null && knownBoard != null) {
                                // copy new board byte content into existing buffer with fresh header but old static content
                                oldBuffer = BoardProviderRemote.updateBoardWithDynamicBoardValues(oldBuffer, knownBoard, remoteInfo, this.gotExtendedBoardProvider);
                                this.boardBuffers.put(remoteInfo.pid, oldBuffer);
                                oldBoardBuffers.put(remoteInfo.pid, null);
                            }
                            else {
                                assert false;
                            }
                        }
                    }
                }
            }
        }
        // Example: old buffers for pids 100 and 200 with a reply only for 100 leave 200 non-null,
        // so its board is told its process is gone and is removed.
        Iterator<Integer> oldKeysIter = oldBoardBuffers.keySet().iterator();
        while (oldKeysIter.hasNext()) {
            Integer removeKey = oldKeysIter.next();
            if (oldBoardBuffers.get(removeKey) != null) {
                Board boardToRemove = this.remoteBoards.get(removeKey);
                if ((boardToRemove != null) && boardToRemove.isBoardBased()) {
                    ((BoardDelegateImpl) boardToRemove).processOfBoardIsGone();
                }
                this.remoteBoards.remove(removeKey);
            }
        }
        oldBoardBuffers.clear();
        oldBoardBuffers = null;
        // Skipped when control areas are off or the server gave no reply, leaving the previous
        // control-area map as it was.
        if (this.includeControlAreas && curRemoteInfo != null) {
            Map<Integer, Board> oldControlAreaBoards = this.remoteControlAreaBoards;
            this.remoteControlAreaBoards = new TreeMap<Integer, Board>();
            for (RemoteBoardInfo remoteInfo : curRemoteInfo) {
                if (remoteInfo != null) {
                    if (!remoteInfo.isBoardBased) {
                        try {
                            Integer vmKey = new Integer(remoteInfo.pid);
                            // A pid already served by a board-based board gets no control-area
                            // board.
                            if (!this.remoteBoards.containsKey(vmKey)) {
                                Board vmBoard = oldControlAreaBoards.get(vmKey);
                                if (vmBoard == null) {
                                    vmBoard = new BoardDelegateImpl(new BoardControlAreaBasedOnByteBufferImpl(remoteInfo));
                                }
                                else {
                                    // Full content reinitialises the existing board; otherwise
                                    // only the delta bytes are applied, using the same char
                                    // length-prefix rule as board-based updates.
                                    if (remoteInfo.fullContent) {
                                        // transfer buffer completely
                                        ((BoardControlAreaBasedOnByteBufferImpl) ((BoardDelegateImpl) vmBoard).getDelegate()).init(remoteInfo);
                                    }
                                    else {
                                        // transfer only usable parts of buffer
                                        ((BoardControlAreaBasedOnByteBufferImpl) ((BoardDelegateImpl) vmBoard).getDelegate()).update(remoteInfo.boardContentBuffer, this.gotExtendedBoardProvider);
                                    }
                                }
                                this.remoteControlAreaBoards.put(vmKey, vmBoard);
                                // Control-area boards not reported this round are dropped simply
                                // by not being copied into the new map, without a gone
                                // notification.
                                oldControlAreaBoards.put(vmKey, null);
                            }
                        }
                        catch (MonitorBoardFormatException ex) {
                        }
                    }
                }
            }
            oldControlAreaBoards.clear();
            oldControlAreaBoards = null;
        }
        // Both maps are TreeMaps, so each half of the merged array is ordered by pid.
        int numBoards = this.remoteBoards.values().size() + this.remoteControlAreaBoards.values().size();
        if (numBoards > 0) {
            Board[] mergedRemoteBoards = new Board[numBoards];
            int pos = 0;
            for (Board board : this.remoteBoards.values()) {
                mergedRemoteBoards[pos++] = board;
            }
            for (Board board : this.remoteControlAreaBoards.values()) {
                mergedRemoteBoards[pos++] = board;
            }
            return mergedRemoteBoards;
        }
        return null;
    }

    /**
     * Flattens the cluster information into VMs: attachable process entries give one VM with
     * instance -1, attachable instance entries give all their VMs, and other entries are skipped.
     * A RemoteException drops the connection and returns what was collected so far.
     */
    private List<ClusterVm> getRemoteVms() {
        LinkedList<ClusterVm> result = new LinkedList<BoardProviderRemote.ClusterVm>();
        try {
            ClusterInfo[] info = this.remoteCluster.getClusterInfo();
            for (ClusterInfo current : info) {
                if (current.isAttachable() && current.getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
                    ProcessClusterInfo processInfo = (ProcessClusterInfo) current;
                    RemoteVm remoteVm = this.remoteCluster.getVm(processInfo.getProcessId());
                    Vm vm = this.remoteCluster.getVm(remoteVm);
                    if (vm != null) {
                        result.add(new ClusterVm(-1, vm));
                    }
                }
                else if (current.isAttachable() && current.getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
                    InstanceClusterInfo instanceInfo = (InstanceClusterInfo) current;
                    RemoteVm[] remoteVms = this.remoteCluster.getVms(instanceInfo.getInstanceId());
                    Vm[] vms = this.remoteCluster.getVms(remoteVms);
                    for (Vm vm : vms) {
                        if (vm != null) {
                            result.add(new ClusterVm(instanceInfo.getInstanceId(), vm));
                        }
                    }
                }
            }
        }
        catch (RemoteException e) {
            this.connectionLost();
        }
        return result;
    }

    /**
     * Keeps existing board objects per pid so callers hold stable references, creates boards for
     * new VMs, and drops boards for VMs no longer listed. VMs that throw InvalidVmException are
     * skipped. It returns null when control areas are off.
     */
    private Board[] getFromClusterProvider() {
        if (this.remoteCluster == null) {
            return null;
        }
        if (this.includeControlAreas) {
            // If this call loses the connection, connectionLost has already cleared the map read
            // on the next line, so every board is recreated from the partial list.
            List<ClusterVm> currentVms = this.getRemoteVms();
            Map<Integer, Board> oldControlAreaBoards = this.remoteControlAreaBoards;
            this.remoteControlAreaBoards = new TreeMap<Integer, Board>();
            for (ClusterVm clusterVm : currentVms) {
                Vm vm = clusterVm.vm;
                try {
                    int pid = vm.getStateInfo().getPid();
                    Integer vmKey = new Integer(pid);
                    Board vmBoard = oldControlAreaBoards.get(vmKey);
                    if (vmBoard == null) {
                        vmBoard = new BoardDelegateImpl(new BoardControlAreaBasedImpl(vm, this.host, pid, clusterVm.instanceId));
                    }
                    this.remoteControlAreaBoards.put(vmKey, vmBoard);
                }
                catch (InvalidVmException e) {
                }
            }
            return this.remoteControlAreaBoards.values().toArray(new Board[0]);
        }
        return null;
    }

    /**
     * Notifies every board that the connection is lost, empties all caches and drops both
     * services. Only the constructor sets the services, so from here get() returns empty arrays
     * and isConnected() stays false for the rest of this object's life.
     */
    private void connectionLost() {
        for (Board boardToRemove : this.remoteBoards.values()) {
            assert boardToRemove.isBoardBased();
            if (boardToRemove.isBoardBased()) {
                ((BoardDelegateImpl) boardToRemove).lostConnection();
            }
        }
        for (Board boardToRemove : this.remoteControlAreaBoards.values()) {
            assert !boardToRemove.isBoardBased();
            if (!boardToRemove.isBoardBased()) {
                ((BoardDelegateImpl) boardToRemove).lostConnection();
            }
        }
        this.remoteBoards.clear();
        this.boardBuffers.clear();
        this.remoteControlAreaBoards.clear();
        this.remoteBoardProvider = null;
        this.remoteCluster = null;
        this.canUpdateBoards = false;
    }

}
