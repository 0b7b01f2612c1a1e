package com.sap.jvm.inspector.impl.board.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * remote interface for board provider.
 *
 */
public interface RemoteBoardProvider extends Remote {
	/**
	 * RemoteBoardProviderEx declares its own rmiName, which hides this one in the subinterface.
	 */
	public static final String rmiName = "RemoteBoardProvider";
	/**
	 * get boards known in the system. a single call to this method will update all boards if necessary.
	 */
	public RemoteBoardInfo[] getRemoteBoardInfo(RemoteBoardInfo[] fullInfoForTheseBoards) throws RemoteException;
	public boolean canUpdateBoards() throws RemoteException;
}
