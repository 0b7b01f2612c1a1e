package com.sap.jvm.inspector.impl.board.remote;

import java.rmi.RemoteException;

/**
 * remote interface for board provider.
 *
 */
public interface RemoteBoardProviderEx extends RemoteBoardProvider {
	/**
	 * Hides RemoteBoardProvider.rmiName, so the two interfaces carry separate names.
	 */
	public static final String rmiName = "RemoteBoardProviderEx";
	/**
	 * Copied into every RemoteBoardInfoEx that RemoteBoardProviderImpl builds.
	 */
	public static final short version = 1;
	/**
	 * get boards known in the system. a single call to this method will update all boards if necessary.
	 */
	public RemoteBoardInfoEx[] getRemoteBoardInfoEx(RemoteBoardInfo[] fullInfoForTheseBoards) throws RemoteException;
	
	/**
	 *  get information of attributes
	 */
	public byte[] getAdditionalInfo() throws RemoteException;
}
