package com.sap.jvm.inspector.board;

/**
 * Source of the monitoring boards of the VMs on a host, either the local one or a remote one.
 */
public interface BoardProvider {
    /** @return the boards currently known */
    Board[] get();

    boolean canUpdateBoards();

    boolean canSearchBoards();

    Connectability getConnectability(Board toBeAttached);

    Connectability getConnectability(int pid);

    boolean isLocal();
}
