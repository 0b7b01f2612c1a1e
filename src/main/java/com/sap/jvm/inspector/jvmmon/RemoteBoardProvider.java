/*
 * Looks up a board provider in a jvmmond RMI registry at construction and then, on each
 * getAllBoards call, fetches every board in full, skips unusable ones and keys the rest by pid.
 * Wrappers from the previous read stay in oldBoards, so a board whose process is unchanged is
 * built on its old wrapper. A failed read clears the connected flag for good. getVmForBoard looks
 * up the remote cluster in the same registry each time it is called.
 */
package com.sap.jvm.inspector.jvmmon;

import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfo;
import com.sap.jvm.monitor.remoteCluster.RemoteCluster;
import com.sap.jvm.monitor.remoteCluster.RemoteVm;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tracing.Trace;

import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.HashMap;

/**
 * The boards of an old jvmmond, read over RMI from its registry. Once a remote call fails the
 * provider counts as disconnected; the controller then drops it and connects again later.
 */
class RemoteBoardProvider {

    private final String host;
    private final int port;
    private final Registry registry;
    private final com.sap.jvm.inspector.impl.board.remote.RemoteBoardProvider provider;
    /**
     * Volatile so that the false written by getAllBoards is seen by every thread that calls
     * isConnected.
     */
    private volatile boolean connected = true;
    /** The wrappers of the last read, keyed by pid, reused while the process stays the same. */
    private HashMap<Integer, BoardWrapper> oldBoards = new HashMap<Integer, BoardWrapper>();

    /**
     * @throws NotBoundException if the registry cannot be reached or holds no board provider
     */
    RemoteBoardProvider(final String host, final int port) throws NotBoundException {
        this.host = host;
        this.port = port;
        try {
            // getRegistry only builds a stub, and the network is first used by lookup. An
            // unreachable host therefore surfaces there as a RemoteException.
            this.registry = LocateRegistry.getRegistry(host, port);
            this.provider = (com.sap.jvm.inspector.impl.board.remote.RemoteBoardProvider) registry
                .lookup(com.sap.jvm.inspector.impl.board.remote.RemoteBoardProvider.rmiName);
        } catch (RemoteException e) {
            NotBoundException notBound = new NotBoundException("No jvmmond at " + host + ":" + port);
            notBound.initCause(e);
            throw notBound;
        }
    }

    String getHost() {
        return host;
    }

    int getPort() {
        return port;
    }

    boolean isConnected() {
        return connected;
    }

    /**
     * Reads the full content of all boards. Corrupt boards are left out; an empty map is returned
     * when the remote call fails.
     */
    HashMap<Integer, BoardWrapper> getAllBoards() {
        HashMap<Integer, BoardWrapper> result = new HashMap<Integer, BoardWrapper>();
        RemoteBoardInfo[] infos;
        try {
            // No known boards are passed, so every board comes with its full content.
            infos = provider.getRemoteBoardInfo(new RemoteBoardInfo[0]);
        } catch (RemoteException e) {
            Trace.warn(e, "Could not read the boards of jvmmond at " + host + ":" + port);
            connected = false;
            return result;
        }
        for (RemoteBoardInfo info : infos) {
            byte[] content = info.boardContentBuffer;
            // Only boards that are board-based and full-content, with a non-null buffer for which
            // BoardUtils.isCorrupt is false, get a wrapper; all others are skipped without a
            // trace.
            if (!info.isBoardBased || !info.fullContent || content == null || BoardUtils.isCorrupt(content)) {
                continue;
            }
            int pid = BoardUtils.getPid(content);
            BoardWrapper old = oldBoards.get(pid);
            // A fresh wrapper is made when no wrapper existed for this pid or isDifferentProcess
            // returns true; otherwise the old wrapper is passed in together with the new content.
            BoardWrapper board = (old == null || old.isDifferentProcess(content)) ? new BoardWrapper(content)
                : new BoardWrapper(old, content);
            result.put(pid, board);
        }
        // Replacing oldBoards forgets every pid that is missing from this read. The caller gets a
        // copy, so changes to its map cannot affect the next comparison.
        oldBoards = result;
        return new HashMap<Integer, BoardWrapper>(result);
    }

    /**
     * Returns the remote VM of the board's process, or null if the remote cluster does not know it.
     */
    Vm getVmForBoard(final BoardWrapper board) {
        try {
            RemoteCluster cluster = (RemoteCluster) registry.lookup(RemoteCluster.rmiName);
            RemoteVm remoteVm = cluster.getVm(board.getPid());
            // The cluster is asked twice: first for the RemoteVm of the pid, then for the Vm of
            // that RemoteVm. A failure here returns null and leaves connected as it was.
            return remoteVm == null ? null : cluster.getVm(remoteVm);
        } catch (RemoteException | NotBoundException e) {
            Trace.warn(e, "Could not get the VM with pid " + board.getPid() + " from jvmmond at " + host + ":" + port);
            return null;
        }
    }
}
