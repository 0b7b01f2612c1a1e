/*
 * Connects over RMI to a registry on a given host and port and turns what the remote daemon
 * reports into Board objects. The constructor first tries the extended remote board provider, then
 * the plain one, and falls back to a remote cluster service; get() then dispatches to whichever of
 * these is set. Each board-provider refresh sends the known pids and start timestamps and receives
 * either full or delta content per pid. It then rebuilds the per-pid buffer map and drops boards
 * that were not reported. Boards created here read their bytes back through getContent, so the
 * buffer map and board maps are shared state, guarded by the synchronized get and getContent. A
 * RemoteException clears every map and both providers, after which neither service is set.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.AttributeDataType;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfo;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfoEx;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardProvider;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardProviderEx;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.remoteCluster.RemoteCluster;
import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;

import java.nio.ByteBuffer;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Remote BoardProvider implementation, using remote RMI interfaces.
 *
 */
public class BoardProviderRemoteImpl implements BoardProvider, BoardContentProvider {
    
    /**
     * Set when the registry lookup of a board provider succeeded; null on the cluster path and
     * after connectionLost.
     */
    private RemoteBoardProvider boardProvider;
    /**
     * True when the lookup under the extended name succeeded; getFromBoardProvider recomputes it
     * from the provider's runtime type on every call.
     */
    private boolean gotExtendedBoardProvider;
    
    /**
     * Cluster service, used only when no board provider could be looked up; null otherwise and
     * after connection loss.
     */
    private RemoteCluster clusterProvider;
    /**
     * Host of the RMI registry, also handed to each cluster-based control-area board.
     */
    private String hostname;
    private int daemonPort;
    /**
     * When false, control-area entries from either service are ignored and only board-based
     * entries are kept.
     */
    private boolean includeControlAreas;
    
    /** Cached current board buffers. */
    private Map<Integer, ByteBuffer> boardBuffers = new TreeMap<Integer, ByteBuffer>();
    /** Map active remote Boards: pid -> <board, found during last update> */
    private Map<Integer, Board> remoteBoards = new TreeMap<Integer, Board>();
    /** Map active remote ControlAreas: pid -> <board, found during last update> */
    private Map<Integer, Board> remoteControlAreaBoards = new TreeMap<Integer, Board>();
    
    /** true, if lookup of the remote board provider succeeded. */
    private boolean canSearchBoards;
    /**
     * Volatile because canUpdateBoards() reads it without holding the lock, while connectionLost
     * may clear it inside the synchronized get().
     */
    private volatile boolean canUpdateBoards;
    
    /**
     * Pairs a VM found through the cluster service with the instance id it was listed under;
     * process-type entries use -1.
     */
    private static class ClusterVm {
        private ClusterVm(final int instanceId, final Vm vm) {
            this.instanceId = instanceId;
            this.vm = vm;
        }
        
        private final int instanceId;
        private final Vm vm;
    }
    
    /**
     * Looks up the extended provider name first, then the plain one. If either lookup or the
     * canUpdateBoards call fails, it switches to the cluster service and probes it once with
     * getClusterInfo. Any failure on the cluster path resets both providers and is rethrown as
     * NotBoundException carrying the cause's message. canSearchBoards becomes true only on the
     * board-provider path.
     */
    public BoardProviderRemoteImpl(String hostname, int port, boolean includeControlAreas) throws NotBoundException {
        this.hostname = hostname;
        daemonPort = port;
        this.includeControlAreas = includeControlAreas;
        this.clusterProvider = null;
        this.boardProvider = null;
        canUpdateBoards = false;
        this.gotExtendedBoardProvider = false;
        try {
            Registry registry = LocateRegistry.getRegistry(hostname, daemonPort);
            try {
                try {
                    this.boardProvider = (RemoteBoardProvider)registry.lookup("RemoteBoardProviderEx");
                    gotExtendedBoardProvider = true;
                }
                catch (NotBoundException ex) {
                    this.boardProvider = (RemoteBoardProvider)registry.lookup("RemoteBoardProvider");
                }
                canUpdateBoards = boardProvider.canUpdateBoards();
                canSearchBoards = true;
            } catch (Throwable e) {
                //.. try cluster lookup
                boardProvider = null;
                // Reached on any Throwable from the board-provider path, including a failing
                // canUpdateBoards call after a successful lookup; the board provider has been
                // discarded, so get() takes the cluster path.
                clusterProvider = (RemoteCluster)registry.lookup("RemoteCluster");
                clusterProvider.getClusterInfo(); // make request to find any exception directly.
                // Always refresh content
                canUpdateBoards = true;
            }
        }
        catch (Throwable t) {
            clusterProvider = null;
            boardProvider = null;
            canUpdateBoards = false;
            throw new NotBoundException("Missing remote services: " + t.getMessage() + ". Is jvmmond running on this host with given port?");
        }
    }
    
    /**
     * Update the ByteBuffer oldBuffer with dynamic content for monitor board figures, that are
     * returned by the remote board provider.
     */
    public static ByteBuffer updateBoardWithDynamicBoradValues(ByteBuffer oldBuffer,
            Board knownBoard, RemoteBoardInfo remoteInfo, boolean gotExtendedBoardProvider) {
        //first take over the header
        int copyPos = 0;
        
        // The delta buffer is read sequentially through copyPos: first headerSize header bytes,
        // then the raw bytes of each dynamic attribute in the board's attribute iteration order,
        // then any trailing CRC bytes. That iteration order therefore decides which incoming bytes
        // land at which attribute.
        int headerSize = BoardImpl.getHeaderSize(oldBuffer);
        oldBuffer.position(0);
        for (int i = 0; i < headerSize; ++i) {
            byte headerValue = remoteInfo.boardContentBuffer[copyPos++];
            oldBuffer.put(headerValue);
        }
        //...then update all dynamic values with those in remoteInfo.boardContentBuffer  
        Iterator<Attribute> attrs = knownBoard.getAttributeIterator();
        while (attrs.hasNext()) {
            Attribute attr = attrs.next();
            // Static attributes are skipped entirely, so their bytes in oldBuffer keep the values
            // from the last full load.
            if (attr.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) {
                AttributeImpl attrImpl = (AttributeImpl) attr;
                int pos = attrImpl.getRawValuePosition();
                int size = attrImpl.getRawValueSize();

                if (gotExtendedBoardProvider) {
                    // With the extended provider, a char attribute arrives as a 4-byte length
                    // followed by that many bytes. For example, a length of 5 consumes 9 bytes of
                    // the delta and also writes 5 into the attribute's array-size slot in
                    // oldBuffer. Without the extended provider, the attribute's fixed raw size is
                    // copied.
                    if (attrImpl.getDataType() == AttributeDataType.TYPE_CHAR) {
                        // strings are prefixed with their current length
                        int stringSize = ByteBuffer.wrap(remoteInfo.boardContentBuffer).getInt(copyPos);
                        size = stringSize;
                        copyPos += 4;

                        oldBuffer.putInt(attrImpl.getArraySizePositionWithinBuffer(), stringSize);
                    }
                }
                // Bytes are written at the attribute's own offset, so positions in oldBuffer
                // between attributes keep their previous contents.
                oldBuffer.position(pos);
                for (int i = 0; i < size; ++i) {
                    byte value = remoteInfo.boardContentBuffer[copyPos++];
                    oldBuffer.put(value);
                }
            }
        }
        byte[] currentCrc = null;
        // Leftover bytes after the attributes are copied into an 8-byte array and stored with
        // BoardImpl.setCrc; when nothing is left over, the CRC already in oldBuffer is left
        // unchanged.
        if (remoteInfo.boardContentBuffer.length > copyPos) {
            currentCrc = new byte[8];
            int pos = 0;
            while (copyPos < remoteInfo.boardContentBuffer.length)
                currentCrc[pos++] = remoteInfo.boardContentBuffer[copyPos++];
            BoardImpl.setCrc(oldBuffer, currentCrc);
        }
        return oldBuffer;
    }

    
    /**
     * Get all attached boards.
     */
    public synchronized Board[] get() {
        // Delegates to whichever remote service the constructor set up; a null result from either
        // path becomes an empty array.
        Board[] result = null;
        
        if (this.boardProvider != null) {
            result = getFromBoardProvider();
        }
        else if (this.clusterProvider != null) {
            result = getFromClusterProvider();
        }
        else {
            assert(false);
        }
        
        // return empty array, if we don't have any board data.
        return result != null ? result : new Board[0];
    }


    /**
     * Sends the pid, start timestamp and kind of each known board to the remote provider, which
     * answers with entries holding either full content or only dynamic values. Full entries create
     * or re-create board-based boards, delta entries patch the previous buffer in place, and
     * board-based pids missing from the answer are marked gone and dropped. Control-area entries
     * are then merged into a fresh map when includeControlAreas is set. Finally both maps are
     * concatenated, board-based boards first.
     */
    private Board[] getFromBoardProvider() {
        if (this.boardProvider == null ) {
            return null;
        }
        
        // Derived from the provider's runtime type rather than from the registry name it was bound
        // under.
        gotExtendedBoardProvider = false;
        if (boardProvider instanceof RemoteBoardProviderEx) {
            gotExtendedBoardProvider = true;
        }
        
        RemoteBoardInfo[] curRemoteInfo = null;
        try {
            // knownInfo lists board-based boards first, then control-area boards;
            // boardContentBuffer stays null, so only identity data is sent.
            RemoteBoardInfoEx[] knownInfo = new RemoteBoardInfoEx[remoteBoards.size() + remoteControlAreaBoards.size()];
            int j = 0;
            for (Board knownBoard: remoteBoards.values()) {
                RemoteBoardInfoEx remoteInfo = null; 
                remoteInfo = new RemoteBoardInfoEx();
                remoteInfo.pid = knownBoard.getPid();
                remoteInfo.startingTimestamp = knownBoard.getStartingTimeStamp();
                remoteInfo.boardContentBuffer = null;
                remoteInfo.isBoardBased = knownBoard.isBoardBased();
                
                knownInfo[j] = remoteInfo;
                ++j;
            }
            for (Board knownBoard: remoteControlAreaBoards.values()) {
                RemoteBoardInfoEx remoteInfo = null; 
                remoteInfo = new RemoteBoardInfoEx();
                remoteInfo.pid = knownBoard.getPid();
                remoteInfo.startingTimestamp = knownBoard.getStartingTimeStamp();
                remoteInfo.boardContentBuffer = null;
                remoteInfo.isBoardBased = knownBoard.isBoardBased();
                
                knownInfo[j] = remoteInfo;
                ++j;
            }
            if (gotExtendedBoardProvider ) {
                curRemoteInfo = ((RemoteBoardProviderEx)boardProvider).getRemoteBoardInfoEx(knownInfo);
            }
            else {
                // If no extended board provider has been found, use the old one and its method to get the
                // board's information.
                RemoteBoardInfo[] controlAreaBased = new RemoteBoardInfo[remoteControlAreaBoards.size()];
                int pos = 0;
                for (int i = 0; i < knownInfo.length; ++i) {
                    if (!knownInfo[i].isBoardBased)
                    {
                        controlAreaBased[pos] = new RemoteBoardInfo();
                        controlAreaBased[pos].boardContentBuffer = knownInfo[i].boardContentBuffer;
                        controlAreaBased[pos].fullContent = knownInfo[i].fullContent;
                        controlAreaBased[pos].isBoardBased = knownInfo[i].isBoardBased;
                        controlAreaBased[pos].pid = knownInfo[i].pid;
                        controlAreaBased[pos].startingTimestamp = knownInfo[i].startingTimestamp;
                        pos++;
                    }
                }
                curRemoteInfo = boardProvider.getRemoteBoardInfo(controlAreaBased);
            }
        }
        catch (RemoteException e) {
            // A failed remote call invalidates every board and drops both providers, so later
            // get() calls find no service.
            connectionLost();
            return null;
        }
        
        //first, mark all current boards as "to be removed". Only boards found within curRemoteInfo will be kept.
        Map<Integer, ByteBuffer> oldBoardBuffers = boardBuffers;
        boardBuffers = new TreeMap<Integer, ByteBuffer>();
        ByteBuffer contentBuffer;
        if (curRemoteInfo != null) {
            for (RemoteBoardInfo remoteInfo: curRemoteInfo) {
                
                if ((remoteInfo != null) && remoteInfo.isBoardBased) {
                    if (remoteInfo.fullContent) {
                        // The new buffer is stored before the board is built or updated, because
                        // the board constructor pulls its first content back through
                        // getContent(pid).
                        contentBuffer = ByteBuffer.wrap(remoteInfo.boardContentBuffer);
                        boardBuffers.put(remoteInfo.pid, contentBuffer);
                        Board boardToRemove = remoteBoards.get(remoteInfo.pid);
                        if (boardToRemove != null) {
                            // Same pid and same start timestamp means the same process, so the
                            // existing board is refreshed. A different timestamp means the pid was
                            // reused, so the old board is marked gone and replaced.
                            if (boardToRemove.getStartingTimeStamp() == remoteInfo.startingTimestamp.longValue() )
                                ((BoardImpl)((BoardDelegateImpl)boardToRemove).getDelegate()).update(contentBuffer, remoteInfo.pid.intValue());
                            else {
                                ((BoardDelegateImpl)boardToRemove).processOfBoardIsGone();
                                remoteBoards.remove(remoteInfo.pid);
                                try {
                                    remoteBoards.put(remoteInfo.pid, new BoardDelegateImpl(new BoardWithProviderExImpl(this, remoteInfo )));
                                }
                                catch (MonitorBoardFormatException ex) {
                                    // After a format error no board remains for this pid, while
                                    // its buffer stays in boardBuffers.
                                    BoardTracing.trace.warn("Catch MonitorBoardFormatException during remoteBoards.put(remoteInfo.pid, new BoardDelegateImpl(new BoardWithProviderExImpl(this, remoteInfo )));");
                                }
                            }
                        } else {
                            try {
                                remoteBoards.put(remoteInfo.pid, new BoardDelegateImpl(new BoardWithProviderExImpl(this, remoteInfo )));
                            }
                            catch (MonitorBoardFormatException ex) {
                                BoardTracing.trace.warn("Catch MonitorBoardFormatException during remoteBoards.put(remoteInfo.pid, new BoardDelegateImpl(new BoardWithProviderExImpl(this, remoteInfo )));");
                            }
                        }
                        // Nulling the entry marks the pid as found, so the removal pass below
                        // keeps it.
                        oldBoardBuffers.put(remoteInfo.pid, null);
                    }
                    else {
                        // A delta entry is applied only when both the previous buffer and its
                        // board exist; the old buffer object is reused and patched in place.
                        ByteBuffer oldBuffer = oldBoardBuffers.get(remoteInfo.pid);
                        Board knownBoard = remoteBoards.get(remoteInfo.pid);
                        
                        if ((oldBuffer != null) && (knownBoard != null)) {
                            oldBuffer = updateBoardWithDynamicBoradValues(oldBuffer, knownBoard, remoteInfo, gotExtendedBoardProvider);
                            boardBuffers.put(remoteInfo.pid, oldBuffer);
                            oldBoardBuffers.put(remoteInfo.pid, null);
                        }
                        else {
                            assert(false);
                        }
                        
                    }
                }
            }
        }
        
        //delete all boards, that have not been found
        Iterator<Integer> oldKeysIter = oldBoardBuffers.keySet().iterator();
        // Only entries that still hold a buffer were not answered. Their boards are marked gone
        // when board-based, and the pid is removed from remoteBoards in every such case.
        while (oldKeysIter.hasNext()) {
            Integer removeKey = oldKeysIter.next();
            if (oldBoardBuffers.get(removeKey) != null) {
                Board boardToRemove = remoteBoards.get(removeKey);
                if ((boardToRemove != null) && boardToRemove.isBoardBased())
                    ((BoardDelegateImpl)boardToRemove).processOfBoardIsGone();
                remoteBoards.remove(removeKey);
            }
        }
        oldBoardBuffers.clear();
        oldBoardBuffers = null;
        
        // Control-area boards are rebuilt into a fresh map on each refresh; ones not reported this
        // time are simply not carried over and receive no gone notification.
        if (includeControlAreas && (curRemoteInfo != null)) {
            
            Map<Integer, Board> oldControlAreaBoards = remoteControlAreaBoards;
            remoteControlAreaBoards = new TreeMap<Integer, Board>();
            
            for (RemoteBoardInfo remoteInfo: curRemoteInfo) {
                // An entry whose format cannot be parsed is skipped and so drops out of the new
                // map.
                try {
                    if ((remoteInfo != null) && !remoteInfo.isBoardBased)
                    {
                        int pid = remoteInfo.pid;
                        Integer vmKey = new Integer(pid);
                        // A pid that already has a board-based board does not also get a
                        // control-area board.
                        if (!remoteBoards.containsKey(vmKey))
                        {
                            Board vmBoard = oldControlAreaBoards.get(vmKey);
                            // Existing control-area boards are reused: full entries reinitialise
                            // them, and delta entries patch them through update with the
                            // extended-provider flag.
                            if (vmBoard == null)
                            {
                                vmBoard = new BoardDelegateImpl(new BoardControlAreaBasedOnByteBufferImpl(remoteInfo));
                            }
                            else
                            {
                                if (remoteInfo.fullContent)
                                    ((BoardControlAreaBasedOnByteBufferImpl)((BoardDelegateImpl)vmBoard).getDelegate()).init(remoteInfo);
                                else
                                    ((BoardControlAreaBasedOnByteBufferImpl)((BoardDelegateImpl)vmBoard).getDelegate()).update(remoteInfo.boardContentBuffer, gotExtendedBoardProvider);
                            }
                            remoteControlAreaBoards.put(vmKey, vmBoard);
                            oldControlAreaBoards.put(vmKey, null);
                        }
                    }
                }
                catch (MonitorBoardFormatException ive) { }
            }
        
            oldControlAreaBoards.clear();
            oldControlAreaBoards = null;
        }
        
        // Board-based boards come first in the returned array, each group in ascending pid order
        // from its TreeMap; an empty result returns null, which get() turns into an empty array.
        int numBoards = remoteBoards.values().size() + remoteControlAreaBoards.values().size();
        if (numBoards > 0) {
            Board[] mergedRemoteBoards = new Board[numBoards];
            int pos = 0;
            for (Board board: remoteBoards.values()) {
                mergedRemoteBoards[pos++] = board;
            }
            for (Board board: remoteControlAreaBoards.values()) {
                mergedRemoteBoards[pos++] = board;
            }
            return mergedRemoteBoards;
        }
        else
            return null;
    }


    /**
     * Flattens the cluster service's view into ClusterVm entries. An attachable process entry
     * yields one VM with instance id -1, and an attachable instance entry yields each of its
     * non-null VMs with that instance id. Other entries are skipped. On RemoteException the
     * connection is dropped and whatever was gathered so far is returned.
     */
    private List<ClusterVm> getRemoteVms() {
        final LinkedList<ClusterVm> result = new LinkedList<ClusterVm>();
        try {
            final ClusterInfo[] info = this.clusterProvider.getClusterInfo();
            
            for (final ClusterInfo current : info) {
                if (current.isAttachable() && (current.getType() == ClusterType.CLUSTER_TYPE_PROCESS)) {
                    final ProcessClusterInfo processInfo = (ProcessClusterInfo) current;
                    final RemoteVm remoteVm = this.clusterProvider.getVm(processInfo.getProcessId());
                    final Vm vm = this.clusterProvider.getVm(remoteVm);
                    
                    if (vm != null) {
                        result.add(new ClusterVm(-1, vm));
                    }
                } else if (current.isAttachable() && (current.getType() == ClusterType.CLUSTER_TYPE_INSTANCE)) {
                    final InstanceClusterInfo instanceInfo = (InstanceClusterInfo) current;
                    final RemoteVm[] remoteVms = this.clusterProvider.getVms(instanceInfo.getInstanceId());
                    final Vm[] vms = this.clusterProvider.getVms(remoteVms);
                    
                    for (final Vm vm : vms) {
                        if (vm != null) {
                            result.add(new ClusterVm(instanceInfo.getInstanceId(), vm));
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            connectionLost();
        }
        
        return result;
    }
    
    /**
     * Returns null when control areas are excluded, because the cluster path yields only
     * control-area boards. Boards are keyed by pid and reused across calls, so a refresh creates
     * boards only for new pids. VMs whose state cannot be read are skipped, and old boards not
     * seen now are dropped from the map.
     */
    private Board[] getFromClusterProvider() {
        if (this.clusterProvider == null) {
            return null;
        }
        if (includeControlAreas) {
            final List<ClusterVm> currentVms = getRemoteVms();
            final Map<Integer, Board> oldControlAreaBoards = remoteControlAreaBoards;
            remoteControlAreaBoards = new TreeMap<Integer, Board>();
            
            for (final ClusterVm clusterVm : currentVms) {
                final Vm vm = clusterVm.vm;
                try {
                    final int pid = vm.getStateInfo().getPid();
                    final Integer vmKey = new Integer(pid);
                    
                    Board vmBoard = oldControlAreaBoards.get(vmKey);
                    if (vmBoard == null) {
                        vmBoard = new BoardDelegateImpl(new BoardControlAreaBasedImpl(vm, hostname, pid, clusterVm.instanceId));
                    }
                    remoteControlAreaBoards.put(vmKey, vmBoard);
                    
                } catch (InvalidVmException ive) {
                }
            }
            
            return remoteControlAreaBoards.values().toArray(new Board[0]);
        }
        
        return null;
    }
    
    /**
     * Notifies each board in both maps that the connection is gone, then empties all maps and
     * clears both providers and canUpdateBoards, so this instance fetches no further data.
     */
    private void connectionLost() {
        //connection lost: set all boards to be invalid
        for (Board boardToRemove: remoteBoards.values())
        {
            assert(boardToRemove.isBoardBased());
                if (boardToRemove.isBoardBased())
                    ((BoardDelegateImpl)boardToRemove).lostConnection();
        }

        for (Board boardToRemove: remoteControlAreaBoards.values())
        {
            assert(!boardToRemove.isBoardBased());
            if (!boardToRemove.isBoardBased()) 
                ((BoardDelegateImpl)boardToRemove).lostConnection();
        }
        
        remoteBoards.clear();
        boardBuffers.clear();
        remoteControlAreaBoards.clear();
        boardProvider = null;
        clusterProvider = null;
        canUpdateBoards = false;
    }
    
    /**
     * Return true, if board provider can check for new / removed boards on the platform.
     */
    public boolean canUpdateBoards() {
        // Holds the remote provider's answer, or true on the cluster path; it becomes false after
        // connection loss.
        return this.canUpdateBoards;
    }
    
    /**
     * Provide contents for board having given pid.
     */
    public synchronized ByteBuffer getContent(int pid) {
        // Returns the buffer stored by the last refresh, or null for a pid not reported then;
        // boards created by this provider call back here for their bytes.
        return boardBuffers.get(new Integer(pid));
    }
    
    /**
     * True, if get() contains "online" data. Data is not online only, if it has to be parsed from file.
     */
    public boolean deliversOnlineData() {
        return true;
    }

    /**
     * Return true, if board provide can check for new / removed boards on the platform.
     */
    public boolean canSearchBoards() {
        // Set only when a board provider was bound, so it stays false on the cluster path and is
        // not cleared by connectionLost.
        return canSearchBoards;
    }
    
    /**
     * Reads the remote attach status from the board's delegate, also looking through one extra
     * level of delegate wrapping; a null board or a delegate of another type yields TYPE_UNKNOWN.
     */
    public Connectability getConnectability(Board toBeAttached) {
        BoardDelegateImpl boardAsDelegate = (BoardDelegateImpl)toBeAttached;
        Connectability ret = Connectability.TYPE_UNKNOWN;
        if (boardAsDelegate != null) {
            if (boardAsDelegate.getDelegate() instanceof BoardWithProviderExImpl) {
                ret = ((BoardWithProviderExImpl)boardAsDelegate.getDelegate() ).getAttachStatus ();
            }
            else if (boardAsDelegate.getDelegate() instanceof BoardDelegateImpl) {
                ret = ( (BoardWithProviderExImpl)((BoardDelegateImpl)boardAsDelegate.getDelegate()).getDelegate()) .getAttachStatus();
            }
        }
        return ret;
    }

    public Connectability getConnectability(int pid) {
        // Runs a full refresh through get() before searching, so the status reflects the latest
        // remote answer; the first board with a matching pid wins.
        Board[] boards = get();
        for (Board board: boards) {
            if (board.getPid() == pid) {
                return getConnectability(board);
            }
        }
        return Connectability.TYPE_UNKNOWN;
    }
    
    public boolean isLocal() {
        return false;
    }
}
