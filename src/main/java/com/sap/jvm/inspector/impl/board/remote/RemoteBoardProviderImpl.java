/*
 * Serves this JVM's local boards to remote JVMs over RMI as RemoteBoardInfoEx records. Both query
 * methods go through one builder. It updates each local board, drops boards whose update returns
 * false or throws, drops unreadable board-based boards, and matches each remaining board against
 * the caller's knownInfo. Boards the caller has not seen are sent with their full current buffer.
 * Known boards are sent with only their dynamic parts, and a connectability state the caller
 * already knows is kept. Every call reads the single shared localBoards provider.
 */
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
 * Implementation of a RemoteBoardProvider.
 * Remote Jvms can then access this Jvms local boards through an RMI connection.
 */
public class RemoteBoardProviderImpl 
                  extends UnicastRemoteObject implements RemoteBoardProviderEx
{
   BoardProviderLocalImpl localBoards = new BoardProviderLocalImpl(true);

	private static final long serialVersionUID = -843083253814192988L;

/**
	 * Additional information for the remote board provider,
	 * this information will be stored in an AttributeByteBufferBasedContainerImpl for backward compatibility.
	 */
	private AttributeByteBufferBasedContainerImpl additionaleInformation = null;
  
  /**
   * Constructor which needs to be used in case specific socket factories are needed for an RMI communication.
   * @throws RemoteException
   */
  public RemoteBoardProviderImpl(
                                      RMIClientSocketFactory csf,
                                      RMIServerSocketFactory ssf
                                 )
   throws RemoteException
   {
       // Port 0 lets RMI export this object on an anonymous port, using the given client and
       // server socket factories.
       super( 0, csf, ssf );
       additionaleInformation = new AttributeByteBufferBasedContainerImpl(0);
   }
    
  /**
   * Constructor which needs to be used in case no specific socket factories are needed for an RMI communication.
   * @throws RemoteException
   */
  public RemoteBoardProviderImpl() throws RemoteException
  {
	  // The implicit super() of UnicastRemoteObject exports this object on an anonymous port with
	  // the default socket factories.
	  additionaleInformation = new AttributeByteBufferBasedContainerImpl(0);
  }
 
  /**
   * A board matches only when both pid and starting timestamp are equal. A later process that
   * reuses an old pid with a different start time therefore counts as unseen and gets full
   * content. Null entries are skipped, and the result is null for a null array or no match.
   */
  private RemoteBoardInfo searchBoardInfo( Board board, RemoteBoardInfo [] knownInfo )
  {
    if ( knownInfo == null )
      return null;
        
    int curPid = board.getPid();
    long curTimestamp = board.getStartingTimeStamp();
    
    for ( RemoteBoardInfo boardInfo : knownInfo )
    {
      if ( boardInfo != null )
      {
        if ( boardInfo.pid == curPid && boardInfo.startingTimestamp == curTimestamp )
        {
          return boardInfo;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Returns null only when the local provider returns null, and otherwise returns a possibly empty
   * array. The flag is passed unchanged to getDynamicPartsOfBoardAsByteArray for boards the caller
   * already knows.
   */
  private RemoteBoardInfoEx [] _getRemoteBoardInfoEx( RemoteBoardInfo [] knownInfo, boolean addSize4DynamicCharAttributes ) throws RemoteException
  {
    Board [] boards = localBoards.get();
    
    if ( boards == null )
      return null;
        
    ArrayList<RemoteBoardInfoEx> resultBoardInfos = new ArrayList<RemoteBoardInfoEx>();
    for ( int i = 0; i < boards.length; ++i )
    {
      Board board = boards[i];
      // update() runs first so the buffers read below are current. A false result or a format
      // exception leaves the board out of the result.
      try {
          if ( !board.update() )
            continue;
      } catch ( MonitorBoardFormatException e1 ) {
          // In case of an Exception on Update() don't add the board.
          // It will no be usable!
          continue;
      }
        
        // Only board-based boards in one of the two unreadable states are skipped. Other boards in
        // those states still pass.
        if( board.isBoardBased() && 
            ( ( board.getState() == BoardState.TYPE_ALIVE_UNREADABLE_BOARD ) 
              || ( board.getState() == BoardState.TYPE_DEAD_UNREADABLE_BOARD )
            ) 
          )
          {
            // ignore unreadable boards
        	  continue;
          }
        RemoteBoardInfoEx newBoardInfo = new RemoteBoardInfoEx();
      
        newBoardInfo.pid = board.getPid();
        newBoardInfo.startingTimestamp = board.getStartingTimeStamp();
        newBoardInfo.isBoardBased = board.isBoardBased();
      
        AttributeByteBufferBasedContainerImpl addInfo = new AttributeByteBufferBasedContainerImpl();
      
        newBoardInfo.version = 1;

        newBoardInfo.additionalInfo = addInfo.getAsByteBuffer().array();
      
        newBoardInfo.connectabilityState = Connectability.TYPE_UNKNOWN;
        
        // A null result here selects the full-content branch, and a match selects the partial
        // branch.
        RemoteBoardInfo info = searchBoardInfo( board, knownInfo );
      
        if ( info == null )
        {
          newBoardInfo.fullContent = true;
          newBoardInfo.connectabilityState =
                                             localBoards.getConnectability(
                                                   newBoardInfo.pid );
          // This cast requires every board from localBoards to be a BoardDelegateImpl, or it
          // throws ClassCastException.
          ByteBuffer currentBuffer =
                                     ((BoardDelegateImpl)board).getCurrentByteBuffer();
        
          if( currentBuffer != null ) {
            newBoardInfo.boardContentBuffer = currentBuffer.array();
          } else {
            newBoardInfo.boardContentBuffer = null;
          }
        } else {
          newBoardInfo.fullContent = false;
        
        //Keep a known connectability state from the caller's information
          if ( info instanceof RemoteBoardInfoEx )
          {
            // A caller's TYPE_UNKNOWN is queried again locally. Any other state the caller sent is
            // reused without a local lookup.
            if ( ((RemoteBoardInfoEx)info).connectabilityState == Connectability.TYPE_UNKNOWN )  {
              newBoardInfo.connectabilityState =
                                                 localBoards.getConnectability(
                                                    newBoardInfo.pid );
            } else {
              newBoardInfo.connectabilityState =
                                                 ((RemoteBoardInfoEx)info).connectabilityState;
            }
          } else {
            // A plain RemoteBoardInfo has no connectability field, so the state always comes from
            // the local provider.
            newBoardInfo.connectabilityState =
                                               localBoards.getConnectability(
                                                  newBoardInfo.pid );
          }
          // For example, getRemoteBoardInfo passes false here and getRemoteBoardInfoEx passes
          // true, which controls whether dynamic char attributes get a size prefix.
          ByteBuffer dynamicAttribute =
                                        ((BoardDelegateImpl)board).getDynamicPartsOfBoardAsByteArray( addSize4DynamicCharAttributes);
          if (dynamicAttribute != null) {
              newBoardInfo.boardContentBuffer = dynamicAttribute.array();
          } else {
              newBoardInfo.boardContentBuffer = null;
          }
        } 
        //do not report boards without content
        if(newBoardInfo.boardContentBuffer != null)
            resultBoardInfos.add( newBoardInfo );
    }
    
    return resultBoardInfos.toArray( new RemoteBoardInfoEx[0] );
  }
  


  
 
  public boolean canUpdateBoards() throws RemoteException
  {
    return localBoards.canUpdateBoards();
  }
  
  public RemoteBoardInfo [] getRemoteBoardInfo( RemoteBoardInfo [] knownInfo ) throws RemoteException
  {
    RemoteBoardInfoEx [] listOfBoards =
                                        _getRemoteBoardInfoEx( knownInfo, false );
    // A null board list becomes an empty array, so this method never returns null.
    if ( listOfBoards == null )
      return new RemoteBoardInfo[0];
    RemoteBoardInfo [] ret = new RemoteBoardInfo[listOfBoards.length];
    int i = 0;
    for ( RemoteBoardInfoEx elem : listOfBoards )
    {
          ret[i++] = elem;
    }
    return ret;
  }
  

 
  /**
   * Unlike getRemoteBoardInfo, this returns the builder's result as is, so it can be null when the
   * local provider returns null.
   */
  public RemoteBoardInfoEx [] getRemoteBoardInfoEx(
                                                     RemoteBoardInfo [] knownInfo
                                                  )
  throws RemoteException
  {
	  //The flag if data byte arrays have to be prefixed with their size 
	  //has to be set to TRUE
          return _getRemoteBoardInfoEx( knownInfo, true /* prefixDynamicCharAttributesWithSize*/ );
  }

/**
 * ByteBuffer.array() needs an accessible, writable backing array. Otherwise it throws.
 */
public byte[] getAdditionalInfo() {
	return additionaleInformation.getAsByteBuffer().array();
}
}
