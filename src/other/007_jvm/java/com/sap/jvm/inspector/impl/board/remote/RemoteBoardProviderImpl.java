package com.sap.jvm.inspector.impl.board.remote;

import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardState;
import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.impl.board.AttributeByteBufferBasedContainerImpl;
import com.sap.jvm.inspector.impl.board.BoardDelegateImpl;
import com.sap.jvm.inspector.impl.board.BoardProviderLocalImpl;

import java.nio.ByteBuffer;
import java.rmi.RemoteException;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;

/**
 * implementation for the remote counterpart for the BoardProviderLocalImpl.<br>
 *
 */
public class RemoteBoardProviderImpl extends UnicastRemoteObject implements RemoteBoardProviderEx {

	BoardProviderLocalImpl localBoards = new BoardProviderLocalImpl(true);
	private static final long serialVersionUID = -843083253814192988L;
	private AttributeByteBufferBasedContainerImpl additionaleInformation = null;

	public RemoteBoardProviderImpl() throws RemoteException {
		super();
		additionaleInformation = new AttributeByteBufferBasedContainerImpl(0);
	}
	
	public RemoteBoardProviderImpl(RMIClientSocketFactory csf, RMIServerSocketFactory ssf) throws RemoteException {
		// Port 0 lets RMI pick an anonymous port.
		super(0, csf, ssf);
		additionaleInformation = new AttributeByteBufferBasedContainerImpl(0);
	}

	private RemoteBoardInfo searchBoardInfo(Board board, RemoteBoardInfo[] knownInfo) {
		if(knownInfo == null) return null;
		int curPid = board.getPid();
		long curTimestamp = board.getStartingTimeStamp();
        for (RemoteBoardInfo boardInfo : knownInfo) {
            if (boardInfo == null) continue;
            // pid and startingTimestamp are unboxed for this comparison, so a known entry with
            // either field null throws NullPointerException.
            if ((boardInfo.pid == curPid) && (boardInfo.startingTimestamp == curTimestamp))
                return boardInfo;
        }
		return null;
	}

	/**
	 * private method to create the remote board information. the private method
	 * makes sure the address space is update so that new readings represent the
	 * most current state
	 * 
	 * @param knownInfo
	 *            the known infos about boards it is allowed to reference.
	 * @return an array of the accessible monitor boards.
	 */
    private RemoteBoardInfoEx[] _getRemoteBoardInfoEx(RemoteBoardInfo[] knownInfo, boolean addSize4DynamicCharAttributes) throws RemoteException {

		// A null board list is passed on as null.
		Board[] boards = localBoards.get();
		if (boards == null)
			return null;

		ArrayList<RemoteBoardInfoEx> resultBoardInfos = new ArrayList<RemoteBoardInfoEx>();
        for (Board board : boards) {
            try {
                // Boards whose update returns false or throws are left out of the result.
                if (board.update() == false)
                    continue;
            } catch (MonitorBoardFormatException e1) {
                continue;
            }

            // When there is an unreadable board, there is no board content to
            // be sent.
            if (board.isBoardBased() && (board.getState() == BoardState.TYPE_ALIVE_UNREADABLE_BOARD || board.getState() == BoardState.TYPE_DEAD_UNREADABLE_BOARD)) {
                continue;
            }

            RemoteBoardInfoEx newBoardInfo = new RemoteBoardInfoEx();
            newBoardInfo.pid = board.getPid();
            newBoardInfo.startingTimestamp = board.getStartingTimeStamp();
            newBoardInfo.isBoardBased = board.isBoardBased();
            
            // A fresh container per board, separate from additionaleInformation.
            AttributeByteBufferBasedContainerImpl addInfo = new AttributeByteBufferBasedContainerImpl();
            
            newBoardInfo.version =  RemoteBoardProviderEx.version;
            newBoardInfo.additionalInfo = addInfo.getAsByteBuffer().array();
            
            // Starting value, replaced by the branches below.
            newBoardInfo.connectabilityState =  Connectability.TYPE_UNKNOWN;
            
            RemoteBoardInfo info = searchBoardInfo(board, knownInfo);
            if (info == null) {
                // completely get new board content, since it was not known yet...
                newBoardInfo.fullContent = true;
                // Boards the caller does not know yet always get their connectability from the
                // local provider.
                newBoardInfo.connectabilityState = this.localBoards.getConnectability(newBoardInfo.pid);
                // Assumes every board from localBoards is a BoardDelegateImpl; any other type
                // throws ClassCastException.
                ByteBuffer currentBuffer = ((BoardDelegateImpl)board).getCurrentByteBuffer();
                if(currentBuffer != null) {
                	newBoardInfo.boardContentBuffer = ((BoardDelegateImpl)board).getCurrentByteBuffer().array();
                } else {
                	newBoardInfo.boardContentBuffer = null;
                }
            } else {
                // known board: only the dynamic parts are sent
            	newBoardInfo.fullContent = false;
                if(info instanceof RemoteBoardInfoEx) 
                {
                	if(newBoardInfo.connectabilityState == Connectability.TYPE_UNKNOWN) {
                		newBoardInfo.connectabilityState = this.localBoards.getConnectability(newBoardInfo.pid);
                	} else {
                		newBoardInfo.connectabilityState = ((RemoteBoardInfoEx)info).connectabilityState;                		
                	}
                }
                else // connectability information is missing, query the local provider
                {
                	newBoardInfo.connectabilityState = this.localBoards.getConnectability(newBoardInfo.pid);                	
                }

                // Size prefixes for dynamic char attributes are added only for
                // getRemoteBoardInfoEx callers.
                ByteBuffer dynamicAttribute = ((BoardDelegateImpl) board).getDynamicPartsOfBoardAsByteArray(addSize4DynamicCharAttributes);
                if (dynamicAttribute != null) {
                	newBoardInfo.boardContentBuffer = dynamicAttribute.array();
                } else {
                	newBoardInfo.boardContentBuffer = null;
                }
            }
            
            // Boards without content are dropped, so the result can be shorter than the board
            // list.
            if(newBoardInfo.boardContentBuffer != null) {
            	resultBoardInfos.add(newBoardInfo);                
            }
        }
        return resultBoardInfos.toArray(new RemoteBoardInfoEx[0]);
    }

	
	public boolean canUpdateBoards() throws RemoteException {
		return localBoards.canUpdateBoards();
	}
	
	/**
	 * creates the remote board information without the size of dynamic char attributes.
	 * 
	 * @param knownInfo
	 *            the known infos about boards it is allowed to reference.
	 * @return an array of the accessible monitor boards.
	 */
	public RemoteBoardInfo[] getRemoteBoardInfo(RemoteBoardInfo[] knownInfo) throws RemoteException 
	{
		RemoteBoardInfoEx[] listOfBoards = _getRemoteBoardInfoEx(knownInfo, false);
		if (listOfBoards == null)
			return new RemoteBoardInfo[0];
		// Only the array type changes; the elements are still RemoteBoardInfoEx objects.
		RemoteBoardInfo[] ret = new RemoteBoardInfo[listOfBoards.length];
		int i = 0;
		for (RemoteBoardInfoEx elem : listOfBoards) {
			ret[i++] = (RemoteBoardInfo)elem;
		}
		return ret;
	}
	
	
	public RemoteBoardInfoEx[] getRemoteBoardInfoEx(RemoteBoardInfo[] knownInfo) throws RemoteException 
	{
		// The only path that asks for sizes of dynamic char attributes.
		return _getRemoteBoardInfoEx(knownInfo, true);
	}
	
	public byte[] getAdditionalInfo() 
	{
		// array() needs an array-backed buffer and throws UnsupportedOperationException otherwise.
		return additionaleInformation.getAsByteBuffer().array();
	}
}
