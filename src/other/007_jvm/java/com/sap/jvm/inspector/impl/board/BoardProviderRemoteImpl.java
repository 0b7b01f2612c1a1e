/*
 * Supplies monitoring boards for the JVMs on a remote host by talking over RMI to the registry at
 * the given host and port. The constructor prefers the "RemoteBoardProvider" service and falls
 * back to "RemoteCluster". After that, get() rebuilds the board set from whichever service is
 * bound. On the provider path, raw board bytes are kept per pid in boardBuffers, and
 * BoardWithProviderImpl boards read them back through getContent, so a pid's buffer must be stored
 * before its board is built or updated. A RemoteException drops both services and every board
 * through connectionLost, after which get() has no service left to ask.
 */
package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Attribute;
import com.sap.jvm.inspector.board.AttributeVariabilityType;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardInfo;
import com.sap.jvm.inspector.impl.board.remote.RemoteBoardProvider;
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

public class BoardProviderRemoteImpl implements BoardProvider, BoardContentProvider {
	private RemoteBoardProvider boardProvider;
	private RemoteCluster       clusterProvider;
	private String              hostname;
	private int                 daemonPort;
	private boolean             includeControlAreas;
	private boolean             canSearchBoards;
	/**
	 * Volatile because canUpdateBoards() reads it without taking the object lock that
	 * connectionLost runs under.
	 */
	private volatile boolean    canUpdateBoards;
	/**
	 * Raw board bytes per pid for the current refresh round. A new map replaces it on each
	 * provider refresh, and getContent serves from it.
	 */
	private Map<Integer,ByteBuffer> boardBuffers = new TreeMap<Integer,ByteBuffer>();
	/**
	 * Full boards keyed by pid; TreeMap keeps them in ascending pid order.
	 */
	private Map<Integer,Board> remoteBoards = new TreeMap<Integer,Board>();
	/**
	 * Lighter control-area boards keyed by pid. On the provider path a pid only gets one if it has
	 * no full board.
	 */
	private Map<Integer,Board> remoteControlAreaBoards = new TreeMap<Integer,Board>();
	
	/**
	 * If the provider lookup or its canUpdateBoards call throws anything, the cluster service is
	 * tried instead, and canSearchBoards stays false. If that also fails, every field is reset and
	 * the cause's message is wrapped in a NotBoundException.
	 */
	public BoardProviderRemoteImpl(String hostname, int daemonPort, boolean includeControlAreas ) throws java.rmi.NotBoundException {
		this.hostname = hostname;
		this.daemonPort = daemonPort;
		this.includeControlAreas = includeControlAreas;
		this.clusterProvider = null;
		this.boardProvider = null;
		canUpdateBoards = false;
		try {
			Registry registry = LocateRegistry.getRegistry(hostname, daemonPort);
			try {
				this.boardProvider = (RemoteBoardProvider)registry.lookup("RemoteBoardProvider");
			    canUpdateBoards = this.boardProvider.canUpdateBoards();
			    canSearchBoards = true;
			} catch(Throwable t) {
				this.boardProvider = null;
				this.clusterProvider = (RemoteCluster)registry.lookup("RemoteCluster");
				// The result is discarded; the call only proves the cluster service answers before
				// it is accepted.
				clusterProvider.getClusterInfo();
				canUpdateBoards = true;
			}
		} catch(java.lang.Throwable t) {
			this.clusterProvider = null;
			this.boardProvider = null;
			canUpdateBoards = false;
			throw new NotBoundException("Missing remote services: " + t.getMessage() + ". Is jvmmond running on this host with given port?");
		}		
		return;
	}
	
	@SuppressWarnings("deprecation")
	public synchronized Board[] get() {
		Board[] result = null;
		if (boardProvider!=null) {
			result = getFromBoardProvider();
		} 
		else if (clusterProvider!=null) {
			result = getFromClusterProvider();
		}
		else {
			assert(false);
		}
		
		return (result!=null ? result : new Board[0]);
	}
	
	/**
	 * Sends the identity of every board it already holds so the daemon can answer with deltas,
	 * then rebuilds remoteBoards, boardBuffers and, if enabled, remoteControlAreaBoards from the
	 * reply. Returns null when nothing is left or the connection failed.
	 */
	private Board[] getFromBoardProvider() {
		if (this.boardProvider==null) {
			return null;
		}
		
		RemoteBoardInfo[] curRemoteInfo = null;
		try{ 
			// Only identity is sent (pid, start timestamp, kind), so each content buffer is left
			// null.
			RemoteBoardInfo[] knownInfo = new RemoteBoardInfo[remoteBoards.size()+remoteControlAreaBoards.size()];
			RemoteBoardInfo remoteInfo  = null;
			int j = 0;
			for(Board knownBoard : remoteBoards.values()) {
				remoteInfo = null;
				remoteInfo = new RemoteBoardInfo();
				remoteInfo.pid = knownBoard.getPid();
				remoteInfo.startingTimestamp = knownBoard.getStartingTimeStamp();
				remoteInfo.boardContentBuffer = null;
				remoteInfo.isBoardBased = knownBoard.isBoardBased();
				knownInfo[j] = remoteInfo;	
				j++;
			}
			for(Board knownBoard : remoteControlAreaBoards.values()) {
				remoteInfo = null;
				remoteInfo = new RemoteBoardInfo();
				remoteInfo.pid = knownBoard.getPid();
				remoteInfo.startingTimestamp = knownBoard.getStartingTimeStamp();
				remoteInfo.boardContentBuffer = null;
				remoteInfo.isBoardBased = knownBoard.isBoardBased();
				knownInfo[j] = remoteInfo;	
				j++;
			}
		    curRemoteInfo = this.boardProvider.getRemoteBoardInfo(knownInfo);
		    
		    
		    
		} catch(RemoteException e) {
			connectionLost();
			return null;
		}
		  
		
		// Each pid handled this round is set to null in the old map; non-null entries left over
		// afterwards mark boards the daemon no longer reported.
		Map<Integer,ByteBuffer> oldBoardBuffers = boardBuffers;
		boardBuffers = new TreeMap<Integer,ByteBuffer>();
		if (curRemoteInfo!=null) {
		   for(RemoteBoardInfo remoteInfo : curRemoteInfo) {
			   if (remoteInfo!=null && remoteInfo.isBoardBased) {
			  	 if (remoteInfo.fullContent) {
			  		ByteBuffer contentBuffer = ByteBuffer.wrap(remoteInfo.boardContentBuffer);
					// This put must come before the constructor below, because that constructor
					// reads the content back through getContent.
					boardBuffers.put(remoteInfo.pid, contentBuffer);  
					// An existing board for this pid is marked gone and replaced by one parsed
					// from the full content.
					Board boardToRemove = remoteBoards.get(remoteInfo.pid);
					if (boardToRemove!=null && boardToRemove.isBoardBased()) {
						((BoardImpl)boardToRemove).processOfBoardIsGone();
						remoteBoards.remove(remoteInfo.pid);
					}
					try {
						BoardWithProviderImpl newBoard = new BoardWithProviderImpl(this, remoteInfo.pid);
						remoteBoards.put(remoteInfo.pid, newBoard);
					} catch (MonitorBoardFormatException ex) {
					    //Board was not valid, ignore
					}
					oldBoardBuffers.put(remoteInfo.pid, null);
			  	 }
			     else {
			    	// Delta path: the previous round's buffer is reused and overwritten in place,
			    	// so both it and the parsed board must exist.
			    	ByteBuffer oldBuffer = oldBoardBuffers.get(remoteInfo.pid);
			    	Board knownBoard = remoteBoards.get(remoteInfo.pid);
			    	if (oldBuffer!=null && knownBoard!=null) {
			    		// The header has to be replaced completely
			    		
			    		int copyPos = 0;
			    		// A delta holds the whole header first, then the raw bytes of each dynamic
			    		// attribute in the board's iteration order. Static attribute bytes are not
			    		// sent. For example, a 64-byte header and dynamic attributes of 8 and 4
			    		// bytes give a 76-byte delta, with copyPos ending at 76.
			    		int headerSize = BoardImpl.getHeaderSize(oldBuffer);
			    		oldBuffer.position(0);
			    		for(int i=0; i < headerSize; i++){
			    			final byte headerValue = remoteInfo.boardContentBuffer[copyPos++];
			    			oldBuffer.put(headerValue);
			    		}
			    		final Iterator<Attribute> attrs = knownBoard.getAttributeIterator();
			    		
			    		while (attrs.hasNext()) {
			    			final Attribute attr = attrs.next();
                            if (attr.getVariabilityType() == AttributeVariabilityType.TYPE_DYNAMIC) {
                                final AttributeImpl attrImpl = (AttributeImpl) attr;
			                    final int pos = attrImpl.getRawValuePosition();
			                    final int size = attrImpl.getRawValueSize();
                                oldBuffer.position(pos);
                                for(int i = 0; i < size; i++) {
                    			    final byte value = remoteInfo.boardContentBuffer[copyPos++];
                    			    oldBuffer.put(value);
                                }
			                }
			    		}
			    		// Checks the delta carried exactly the header plus all dynamic values, no
			    		// more and no less.
			    		assert(copyPos == remoteInfo.boardContentBuffer.length);
                        boardBuffers.put(remoteInfo.pid, oldBuffer);
	
			    		// update() pulls the content back through getContent, which is why the
			    		// buffer is stored on the line above first.
			    		try {
				    				((BoardImpl)knownBoard).update();
				    	} catch(MonitorBoardFormatException ex) {
				    			//update failed, ignore
				    	}
			    		
			    		oldBoardBuffers.put(remoteInfo.pid, null);
			    	} else {
				    // Without the prior buffer and board a delta cannot be applied. Such an entry
				    // is skipped and only trips the assertion when assertions are enabled.
				    assert(false);
			    	}
				}
			  
			  }
			}
		}
		
		// Boards whose pids were not reported this round are marked gone and dropped. Their
		// buffers were never copied into the new map.
		Iterator<Integer> oldKeysIter = oldBoardBuffers.keySet().iterator();			
		while (oldKeysIter.hasNext()) {
			Integer removeKey = oldKeysIter.next();
			if (oldBoardBuffers.get(removeKey)!=null) {
				Board boardToRemove = remoteBoards.get(removeKey);
				if (boardToRemove!=null && boardToRemove.isBoardBased())
					((BoardImpl)boardToRemove).processOfBoardIsGone();
				remoteBoards.remove(removeKey);
			}
		}
		oldBoardBuffers.clear();
		oldBoardBuffers = null;
		
		
		//Part II: Checking the control area based boards
		if (includeControlAreas && curRemoteInfo!=null) {
	  	    Map<Integer,Board> oldControlAreaBoards = remoteControlAreaBoards;
	  	    remoteControlAreaBoards = new TreeMap<Integer,Board>();
	  	    
		    for(RemoteBoardInfo remoteInfo : curRemoteInfo) {
				if (remoteInfo!=null && !remoteInfo.isBoardBased) {
					
					try {
						 int pid = remoteInfo.pid;
						 Integer vmKey = new Integer(pid);
						 if (!remoteBoards.containsKey(vmKey)) { // if this pid has already a BoardImpl one, we do not want to create a smaller version of the board.
						    Board vmBoard = (Board)oldControlAreaBoards.get(vmKey);
	    				    if (vmBoard==null) {
	    					    // A new board wraps the received bytes. A known board is updated
	    					    // in place, so callers keep the same object across rounds.
	    					    vmBoard = new BoardControlAreaBasedOnByteBufferImpl(ByteBuffer.wrap(remoteInfo.boardContentBuffer));
	    				    }
	    				    else {
	    				    	((BoardControlAreaBasedOnByteBufferImpl)vmBoard).update(remoteInfo.boardContentBuffer);
	    				    }
    					    remoteControlAreaBoards.put(vmKey, vmBoard);
	    				    oldControlAreaBoards.put(vmKey, null);    					    
						 }
		    		} catch(MonitorBoardFormatException ive) {
					//Board content was not valid - ignoring
		    		}		   
				}
			}   
		    oldControlAreaBoards.clear();
		    oldControlAreaBoards = null;
		} 
		//Finished control area based boards
		
		int numBoards = remoteBoards.values().size() + remoteControlAreaBoards.values().size(); 
		
		// Full boards come first, then control-area boards, each in ascending pid order. An empty
		// result becomes null, which get() turns into an empty array.
		if (numBoards>0) {
			// merge the remote boards
			Board[] mergedRemoteBoards = new Board[numBoards];
			int pos=0;
			for(Board board : remoteBoards.values()) {
				mergedRemoteBoards[pos++] = board;
			}
			for(Board board : remoteControlAreaBoards.values()) {
				mergedRemoteBoards[pos++] = board;
			}
			return mergedRemoteBoards;
		} else {
			return null;
		}			
	}
	
    /**
     * Process clusters yield one VM by process id, and instance clusters yield all VMs of that
     * instance; null VMs and non-attachable entries are skipped. On a RemoteException the
     * connection is dropped and whatever was collected so far is returned.
     */
    private List<Vm> getRemoteVms() {
    	LinkedList<Vm> result = new LinkedList<Vm>();
        ClusterInfo[] info = null;
        try {
        	info = this.clusterProvider.getClusterInfo();
        	for( ClusterInfo current : info ) {
            if( current.isAttachable() && current.getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
               final ProcessClusterInfo processInfo = (ProcessClusterInfo)current;
               final RemoteVm remoteVm = this.clusterProvider.getVm(processInfo.getProcessId());
               final Vm vm = this.clusterProvider.getVm(remoteVm);
               if( vm != null) {
            	  result.add(vm);
               }
            } else if( current.isAttachable() && current.getType() == ClusterType.CLUSTER_TYPE_INSTANCE ) {
                final InstanceClusterInfo instanceInfo = (InstanceClusterInfo)current;
                final RemoteVm remoteVms[] = this.clusterProvider.getVms(instanceInfo.getInstanceId());
                final Vm vms[] = this.clusterProvider.getVms(remoteVms);
                for(Vm vm : vms) {
                	if (vm!=null) {
                	  result.add(vm);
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
     * The cluster path yields only control-area boards, so with includeControlAreas off it returns
     * null and get() gives an empty array. Board objects are reused per pid across calls; VMs no
     * longer listed lose their board, and VMs that throw InvalidVmException are skipped.
     */
    @SuppressWarnings("deprecation")
	private Board[] getFromClusterProvider() {
 	   if (this.clusterProvider==null) {
		   return null;
	   }
	   else {
	       if (includeControlAreas) {
	               List<Vm> currentVms = getRemoteVms();
	  	       Map<Integer,Board> oldControlAreaBoards = remoteControlAreaBoards;
	  	       remoteControlAreaBoards = new TreeMap<Integer,Board>();
	  	       
	               
	               Iterator<Vm> iter = currentVms.iterator();
	               while(iter.hasNext()) {
				Vm vm = iter.next();
	            	try {
					int pid = vm.getStateInfo().getPid();
					Integer vmKey = new Integer(pid);
					
					Board vmBoard = (Board)oldControlAreaBoards.get(vmKey);
					if (vmBoard==null) {
							vmBoard = new BoardControlAreaBasedImpl(vm, hostname, pid);
					}
					remoteControlAreaBoards.put(vmKey, vmBoard);
					
	            	} catch(InvalidVmException ive) {
					//Vm has become invalid - ignoring
	            	}
		        	
	               }
	          
	               // Array order follows ascending pid because of the TreeMap.
	               return (Board[])remoteControlAreaBoards.values().toArray(new Board[0]);
                   
	       }
	       else {
		   return null;
	       }	   
	   }
    }
    
    /**
     * Every held board is told the connection is gone before the maps are cleared and both
     * services are nulled. Nothing here reconnects.
     */
    private void connectionLost() {
        for(Board boardToRemove : remoteBoards.values()) {
         	assert(boardToRemove.isBoardBased());
        	if (boardToRemove.isBoardBased()) {
        		((BoardImpl)boardToRemove).lostConnection();
        	}
        }
        for(Board boardToRemove : remoteControlAreaBoards.values()) {
         	assert(!boardToRemove.isBoardBased());
        	if (!boardToRemove.isBoardBased()) {
        		((BoardControlAreaBasedCommonImpl)boardToRemove).lostConnection();
        	}
        }
        remoteBoards.clear();
	boardBuffers.clear();
	remoteControlAreaBoards.clear();
	boardProvider = null;
	clusterProvider = null;
	canUpdateBoards = false;
    }
    
    public boolean canUpdateBoards() {
	return canUpdateBoards;
    }
    
    /**
     * Called back by BoardWithProviderImpl. Returns null for a pid that is absent from this
     * round's buffers.
     */
    public synchronized ByteBuffer getContent(int pid) {
        return boardBuffers.get(new Integer(pid));	
    }
    
    /**
     * Content from the daemon is live data, which BoardWithProviderImpl passes to updateBoard.
     */
    public boolean deliversOnlineData() {
	return true;
    }
    
    public boolean canSearchBoards() {
	return canSearchBoards;	
    }
}
