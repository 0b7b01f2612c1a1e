package com.sap.jvm.profiling.ui.widgets.vmexplorer;

import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardManager;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.ConnectionHelper.HostSpec;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.dialogs.VmExplorerHostsPage;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.util.threads.ThreadRunner;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.ui.IMemento;

/**
 * This {@link BoardsController} discovers boards on a hosts or some hosts and manages their details. It notifies its listeners about changes regarding
 * these details using {@link BoardsControllerListener}.
 */
public class BoardsController {
	
	private static final BoardsController instance = new BoardsController();
	
	public static BoardsController get() {
		return instance;
	}
	
	private BoardsController() {
		localMgr = BoardManager.createForLocal(true);
	}
	
	private final Object HOSTS_LOCK = new Object();
	private final Object BOARDS_HISTORY_LOCK = new Object();
	/** Contains selected {@link ConnectionHelper.HostSpec hosts} that were added manually */
	private Set<HostSpec> hosts = new LinkedHashSet<HostSpec>();
	/** Collection of manual __active__ {@link ConnectionHelper.HostSpec}s */
	private HashMap<HostSpec, BoardManager> activeHosts = new HashMap<HostSpec, BoardManager>();
	
	private Map<Board, VmExplorerBoardData> boardsHistory = new HashMap<Board, VmExplorerBoardData>();
	
	/** Update threads keyed by {@link HostSpec} */
	private Map<HostSpec, Thread> updateThreads = new HashMap<HostSpec, Thread>();
	private static final String KEY_HOSTS = "MONITORING_HOSTS";
	private static final String KEY_LOCALHOST = "MONITORING_LOCALHOST";
	private BoardManager localMgr;
	
	/**
	 * The manually selected {@link ConnectionHelper.HostSpec}s
	 */
	public HostSpec[] getHosts() {
		synchronized(HOSTS_LOCK) {
			return hosts.toArray(new HostSpec[hosts.size()]);
		}
	}
	
	/**
	 * Retrieve the collection of __active__ {@link ConnectionHelper.HostSpec}s
	 */
	public List<HostSpec> getActiveHosts(){
		synchronized(HOSTS_LOCK) {
			List<HostSpec> result = new ArrayList<HostSpec>(activeHosts.size());
			for(Entry<HostSpec, BoardManager> entry: activeHosts.entrySet()) {
				result.add(entry.getKey());
			}
			return result;
		}
		
	}
	
	/**
	 * Add a new {@link ConnectionHelper.HostSpec}
	 */
	public void addToHosts(HostSpec spec) {
		synchronized (HOSTS_LOCK) {
			// Insertion order is kept and is the order saveControllerState writes.
			if (!hosts.contains(spec)) {
				hosts.add(spec);
			}
		}
	}
	
	/**
	 * Remove all <em>{@link HostSpec}s</em> contained in hosts which aren't specified in resideHosts
	 */
	public void removeUnspecifiedHosts(Set<HostSpec> resideHosts) {
		synchronized(HOSTS_LOCK) {
			Iterator<HostSpec> i = hosts.iterator();
			while(i.hasNext()) {
				HostSpec spec = i.next();
				if (!resideHosts.contains(spec)) {
					i.remove();
					// A host removed from the known hosts is also deactivated. Its boards leave
					// the history on the next update.
					activeHosts.remove(spec);
				}
			}
		}
	}
	
	/**
	 * Check whether a host is active or not.
	 * 
	 * @param spec A {@link ConnectionHelper.HostSpec} or <tt>null</tt> for localhost
	 * @return <tt>true</tt> iff the specified host is active, else <tt>false</tt>
	 */
	public boolean isActive(HostSpec spec) {
		if (spec == null) {
			return activeLocal;
		}
		synchronized(HOSTS_LOCK) {
			return activeHosts.containsKey(spec);
		}
	}
	
	/**
	 * Restore the {@link BoardsController}'s state from a {@link IMemento}.
	 */
	public void restoreControllerState(IMemento memento) {
		synchronized(HOSTS_LOCK) {
			if (memento != null) {
				// A missing key keeps the current local flag, which starts as true.
				if (memento.getString(KEY_LOCALHOST) != null) {
					activeLocal = Boolean.valueOf(memento.getString(KEY_LOCALHOST));
				}
				String hostsSpec = memento.getString(KEY_HOSTS);
				if (hostsSpec != null && hostsSpec.trim().length() > 0) {
					// Entries are "name:port:active" joined by ';', as written by
					// saveControllerState. An entry with fewer than three fields or a non-numeric
					// port throws and stops the restore at that entry.
					for(String hostSpec: hostsSpec.split(";")) {
						String[] host = hostSpec.split(":");
						HostSpec spec = new HostSpec(host[0], Integer.parseInt(host[1]));
						addToHosts(spec);
						boolean check = Boolean.parseBoolean(host[2]);
						if (check) {
							// Both calls reenter HOSTS_LOCK, which this thread already holds.
							activateHost(spec);
						} else {
							deactivateHost(spec);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Save the state of this {@link BoardsController} to an {@link IMemento}
	 */
	public void saveControllerState(IMemento memento) {
		synchronized(HOSTS_LOCK) {
			memento.putString(KEY_LOCALHOST, activeLocal ? "true" : "false");
			StringBuilder hostsSpec = new StringBuilder();
			boolean next = false;
			for(HostSpec spec: hosts) {
				if (next) {
					hostsSpec.append(';');
				}
				hostsSpec.append(spec.getHostName());
				hostsSpec.append(':');
				hostsSpec.append(spec.getPort());
				hostsSpec.append(':');
				// isActive reenters HOSTS_LOCK, which this thread already holds.
				hostsSpec.append(isActive(spec));
				next = true;
			}
			memento.putString(KEY_HOSTS, hostsSpec.toString());
		}
	}
	
	
	/**
	 * Obtain the {@link ConnectionHelper.HostSpec} which the corresponding {@link Board} managed by <em>board</em> belongs to.
	 * 
	 * It finds the {@link Board} along the {@link BoardManager BoardManagers} of all active {@link ConnectionHelper.HostSpec hosts}.
	 * 
	 * @param board
	 * @return The {@link ConnectionHelper.HostSpec} the {@link Board} managed by <em>board</em> is reachable from, or <tt>null</tt> for the
	 * local host, or if it's unreachable on each of them.
	 */
	public HostSpec getHostSpec(BoardAccessor board) {
		synchronized(HOSTS_LOCK) {
			for(Entry<HostSpec, BoardManager> entry: activeHosts.entrySet()) {
				// Hosts whose manager is still null never match, and local boards also yield null.
				if (entry.getValue() != null && entry.getValue().contains(board.getBoard())) {
					return entry.getKey();
				}
			}
			return null;
		}
	}
	
	/**
	 * @return A {@link Set} with the known {@link BoardAccessor}s. They aren't guaranteed to be alive, nor
	 * up to date.
	 */
	public Set<BoardAccessor> getBoards() {
		// The copy is built under the lock, so callers can iterate it freely.
		Set<BoardAccessor> set = new HashSet<BoardAccessor>(); 
		synchronized(BOARDS_HISTORY_LOCK) {
			for(Entry<Board, VmExplorerBoardData> e: boardsHistory.entrySet()) {
				set.add(e.getValue().getBoardAccessor());
			}
		}
		return set;
	}
	
	public VmExplorerBoardData getHistory(BoardAccessor board) {
		synchronized(BOARDS_HISTORY_LOCK) {
			return boardsHistory.get(board.getBoard());
		}
	}
	
	/**
	 * Whether local is monitored
	 */
	private boolean activeLocal = true;
	
	/**
	 * @return <tt>true</tt> iff VMs running on <em>localhost</em> should be included to the VM explorer.
	 */
	public boolean isLocalhostActive() {
		return activeLocal;
	}
	
	/**
	 * If local is selected, localhost will be included to the explorer, and all available VMs on the local host will be added to the tree.
	 * @param selection
	 */
	public void setLocalhostActive(boolean selection) {
		activeLocal = selection;
	}
	
	public boolean isLocal(BoardAccessor board) {
		return localMgr.contains(board.getBoard());
	}
	
	/**
	 * Activates a host, adding it to the known hosts if necessary. Its {@link BoardManager} is created later on.
	 * @param spec
	 */
	public void activateHost(HostSpec spec) {
		if (spec == null) {
			return;
		}
		synchronized(HOSTS_LOCK) {
			if (!hosts.contains(spec)) {
				hosts.add(spec);
			}
			if (!activeHosts.containsKey(spec)) {
				spec.enableJvmMonD(false);
				// A null manager marks the host active but not yet connected. checkAndActivateHost
				// creates the manager, and JvmMonD stays disabled until then.
				activeHosts.put(spec, null);
			}
		}
	}
	
	/**
	 * Deactivate a host.
	 * @param spec
	 */
	public void deactivateHost(HostSpec spec) {
		synchronized (HOSTS_LOCK) {
			// Only the active flag is removed. The history drops the host's boards on the next
			// update.
			if (activeHosts.containsKey(spec)) {
				activeHosts.remove(spec);
			}
		}
	}

	public boolean isConnectable(BoardAccessor board) {
		return board.isConnectable();
	}
	
	/**
	 * Check whether the host name of <em>spec</em> can be resolved
	 *
	 * @param spec
	 */
	public boolean isHostAvailable(HostSpec spec) {
		try {
			// May block while the name is looked up.
			InetAddress.getByName(spec.getHostName());
			return true;
		} catch (UnknownHostException e) {
			return false;
		}
	}
	
	/**
	 * Starts the update thread {@link #updateThreads}
	 * @param hostToBeScanned
	 */
	private void startNewUpdateThread(final ActiveHost hostToBeScanned) {
		// Update thread
		Thread newThread = new Thread(new Runnable() {
							
			public void run() {
				Map<HostSpec, List<BoardAccessor>> boardList = new HashMap<HostSpec, List<BoardAccessor>>();
				List<BoardAccessor> theHostsNewBoards = updateBoardManager(hostToBeScanned.spec, hostToBeScanned.mgr);
				// Hosts without new boards get no entry, but the history is still pruned.
				if (!theHostsNewBoards.isEmpty()) {
					boardList.put(hostToBeScanned.spec, theHostsNewBoards);
				}
				updateBoardsHistory(boardList);
			}
			
		}, "Update " + hostToBeScanned.spec.getHostName() + ":" + hostToBeScanned.spec.getPort());
		// Registering and starting under the map's lock means refreshBoardsState never finds the
		// entry without a started thread.
		synchronized(updateThreads) {
			updateThreads.put(hostToBeScanned.spec, newThread);
			newThread.start();
		}
	}
	
	/**
	 * Refresh the boards currently hosted on each host.
	 * 
	 */
	public void refreshBoardsState() {
		// Board discovery does blocking refreshes, so it is kept off the thread named "main".
		assert !Thread.currentThread().getName().equals("main");
		// The boards for local are gathered first, in the calling thread
		List<ActiveHost> actHosts = getActiveHosts0();
		Map<HostSpec, List<BoardAccessor>> localBoards = new HashMap<HostSpec, List<BoardAccessor>>();
		// Local boards are scanned in the calling thread and stored under the null host key.
		// History is pruned even when nothing new was found.
		List<BoardAccessor> newBoards = updateBoardManager(null, localMgr);
		if (!newBoards.isEmpty()) {
			localBoards.put(null, newBoards);
		}
		updateBoardsHistory(localBoards);
		
		for (ActiveHost host : actHosts) {
			if (updateThreads.get(host.spec) != null) { // See whether an update thread already exists for this host
				Thread updateThread = null;
				// Get the update thread for this host
				synchronized (updateThreads) {
					updateThread = updateThreads.get(host.spec);
				}
				// If a thread for this host exists, check whether it's still running
				if (updateThread != null && updateThreads.get(host.spec) != null) {
					// At most one update thread per host. While one is still alive this refresh
					// skips the host, and a finished one is replaced.
					if (!updateThread.isAlive()) {
						// Remove the update thread so it can be started again below
						synchronized (updateThreads) {
							updateThreads.remove(host.spec);
						}
						// Forcibly update the hosts boards
						startNewUpdateThread(host);
					}
				}
			} else {
				startNewUpdateThread(host);
			}
		}
	}
	
	/**
	 * Encapsule the active hosts that took part in {@link #activeHosts}
	 */
	private List<ActiveHost> getActiveHosts0() {
		synchronized (HOSTS_LOCK) {
			List<ActiveHost> result = new ArrayList<ActiveHost>(activeHosts.size());
			for(Entry<HostSpec, BoardManager> entry: activeHosts.entrySet()) {
				result.add(new ActiveHost(entry.getKey(), entry.getValue()));
			}
			return result;
		}
		
	}
	
	/**
	 * Pairs an active host with its {@link BoardManager}, which may be <tt>null</tt>.
	 */
	private static class ActiveHost {
		HostSpec spec;
		BoardManager mgr;
		public ActiveHost(HostSpec spec, BoardManager mgr) {
			super();
			this.spec = spec;
			this.mgr = mgr;
		}
	}

	/**
	 * Update the contents of the {@link BoardManager} and determine the new Boards on the corresponding {@link HostSpec}.
	 * 
	 * If <em>host</em> and <em>mgr</em> is not consistent, the results are undefined.
	 *
	 * @param host The {@link ConnectionHelper.HostSpec} corresponding to the {@link BoardManager} <em>mgr</em>, localhost if <tt>null</tt>
	 * @param mgr The {@link BoardManager}
	 * 
	 * @return A list of new discovered {@link BoardAccessor}s on <em>host</em>
	 */
	private List<BoardAccessor> updateBoardManager(HostSpec host, BoardManager mgr) {
		List<BoardAccessor> result = new ArrayList<BoardAccessor>();
		try {
			if (mgr != null) {
				if (mgr.canUpdateBoards()) {
					mgr.refresh();
					mgr.updateBoards();
					synchronized(BOARDS_HISTORY_LOCK) {
						for (Board board: mgr) {
							// Skip dead boards, the own process, already known boards and filtered JVMMonD VMs
							if (!board.isAlive() || board.belongsToOwnProcess() || boardsHistory.containsKey(board) || 
									filterJvmmonDVms(new BoardAccessor(board, mgr))) {
								continue;
							}
							result.add(new BoardAccessor(board, mgr));
						}
					}
				} else if (host != null) {
					// A remote manager that can no longer update boards is dropped back to null, so the
					// next checkInternalState builds a new one.
					synchronized(HOSTS_LOCK) {
						host.enableJvmMonD(false);
						activeHosts.put(host, null);
					}
				}
			}	
			
		} catch (MonitorBoardFormatException e1) {
			// Format errors are traced and the boards collected so far are still returned.
			Trace.error("There was a problem while updating VM board information", new Object[] { e1 });
		}
		return result;
	}

	
	private void updateBoardsHistory(Map<HostSpec, List<BoardAccessor>> seenBoards) {
		List<BoardAccessor> boards = new ArrayList<BoardAccessor>();
		BoardAccessor[] addedBoards = null;
		synchronized(BOARDS_HISTORY_LOCK) {
			for(Entry<HostSpec, List<BoardAccessor>> e: seenBoards.entrySet()) {
				boards.addAll(e.getValue());
				for (BoardAccessor board: e.getValue()) {
					boardsHistory.put(board.getBoard(), new VmExplorerBoardData(board, e.getKey()));
				}
			}
			addedBoards = boards.toArray(new BoardAccessor[boards.size()]);
			boards.clear();
			// Remove boards that are dead, filtered or belong to an inactive host
			
			for(Iterator<Entry<Board, VmExplorerBoardData>> iterator = boardsHistory.entrySet().iterator(); iterator.hasNext(); ) {
				Entry<Board, VmExplorerBoardData> entry = iterator.next();
				VmExplorerBoardData data = entry.getValue();
				// A null host means a local board. It is kept only while local monitoring is on,
				// the board is alive and it isn't filtered, so changing the JvmMonD preference
				// drops such boards here. Remote boards are dropped only when their host is
				// inactive or the board is dead.
				if (data.getHost() == null) {
					if (activeLocal && entry.getKey().isAlive() && !(filterJvmmonDVms(entry.getValue().getBoardAccessor()))) {
						continue;
					}
					BoardAccessor boardAcc = data.getBoardAccessor();
					data.dispose();
					iterator.remove();
					boards.add(boardAcc);
				} else {
					if (!isActive(data.getHost()) || !entry.getKey().isAlive()) {
						BoardAccessor boardAcc = data.getBoardAccessor();
						data.dispose();
						iterator.remove();
						boards.add(boardAcc);
					}
				}		
			}
		}
		BoardAccessor[] remBoards = boards.toArray(new BoardAccessor[boards.size()]);
		// addedBoards is always set by now. Listeners are told only when something was added or
		// removed, and they are called outside BOARDS_HISTORY_LOCK.
		if (addedBoards != null && (addedBoards.length > 0 || remBoards.length > 0)) {
			notifyStatChanged(addedBoards, remBoards);
		}
	}

	/**
	 * @param board
	 * @return <tt>true</tt> iff <em>board</em> is a JVMMonD VM and those VMs aren't to be shown
	 */
	private boolean filterJvmmonDVms(BoardAccessor board) {
		// JvmMonD VMs are filtered only while the preference says to hide them.
		if (!VmExplorerHostsPage.isShowJvmmonDVms()) return board.isJvmmonD();
		else return false;
	}
	
	/**
	 * Checks for inconsistencies in the {@link BoardManager}s 
	 */
	public void checkInternalState() {
		Collection<BoardManager> mgrs = new ArrayList<BoardManager>();
		Set<HostSpec> hostSpecs = null;
		synchronized(HOSTS_LOCK) {
			// Add all activeHosts to the mgrs
			for(Entry<HostSpec, BoardManager> entry: activeHosts.entrySet()) {
				if (entry.getValue() != null) {
					mgrs.add(entry.getValue());
				}
			}
			// Add the local host, if it should be monitored
			if (activeLocal) {
				mgrs.add(localMgr);
			}
			// Keys are copied so the listeners and the activation checks below run without
			// HOSTS_LOCK.
			hostSpecs = new HashSet<HostSpec>(activeHosts.keySet());
		}
		
		notifyCheckState(mgrs);
		for(HostSpec spec: hostSpecs) {
			checkAndActivateHost(spec);
		}
	}
	
	private Map<HostSpec, Integer> initiCheck = new HashMap<HostSpec, Integer>();

	/**
	 * Try to activate a new {@link ConnectionHelper.HostSpec}
	 * @param spec The new {@link ConnectionHelper.HostSpec}
	 */
	private void checkAndActivateHost(final HostSpec spec) {
		if (spec == null || !hosts.contains(spec)) {
			return;
		}
		// A host stays in activeHosts with a null manager until the background task created here
		// succeeds. requestedActivations holds at most one pending task per host, so repeated
		// checks while a connection attempt is running start no second attempt.
		if (activeHosts.get(spec) == null) {
			if (!requestedActivations.containsKey(spec)) {
				requestedActivations.put(spec, new Runnable() { public void run() {
					try {
						BoardManager mgr = BoardManager.createForRemote(spec.getHostName(), spec.getPort(), true);
						if (mgr != null && mgr.canUpdateBoards()) {
							synchronized(HOSTS_LOCK) {
								if (initiCheck.containsKey(spec)) {
									int check = initiCheck.get(spec);
									if (check != 0 && !mgr.canSearchBoards()) {
										initiCheck.put(spec, check - 1);
									} else {
										initiCheck.remove(spec);
										spec.enableJvmMonD(true);
										activeHosts.put(spec, mgr);
									}
								} else if (!mgr.canSearchBoards()) {
									// A manager that can update but not search boards is only
									// accepted after a countdown. The first check stores 3, later
									// checks go 3, 2, 1, 0, and the check that finds 0 activates
									// the host anyway. If searching starts to work earlier, the
									// host activates at once.
									initiCheck.put(spec, 3);
								} else {
									spec.enableJvmMonD(true);
									activeHosts.put(spec, mgr);
								}
							}
						} else {
							// Mark whether the host name can at least be resolved
							spec.enableHostReachable(isHostAvailable(spec));
							
						}
					} finally {
						// Removing the entry even when creating the manager throws lets a later
						// checkInternalState retry the host.
						requestedActivations.remove(spec);
					}
				}});
				ThreadRunner.runAndLog(requestedActivations.get(spec));			
			}
		}
	}
	private Hashtable<HostSpec, Runnable> requestedActivations = new Hashtable<HostSpec, Runnable>();
	
	/** The registered {@link BoardsControllerListener}s */
	private final List<BoardsControllerListener> listeners = new ArrayList<BoardsControllerListener>();
	
	public void addControllerListener(BoardsControllerListener boardsControllerListener) {
		// Registering the same listener twice has no effect.
		if (listeners.indexOf(boardsControllerListener) == -1) {
			listeners.add(boardsControllerListener);
		}
	}
	
	public void removeControllerListener(BoardsControllerListener boardsControllerListener) {
		listeners.remove(boardsControllerListener);
	}
	
	/**
	 * Notify clients about board history changes
	 */
	private void notifyStatChanged(BoardAccessor[] newBoard, BoardAccessor[] oldBoards) {
		for (BoardsControllerListener l: listeners) {
			l.boardsStatChanged(newBoard, oldBoards);
		}
	}

	/**
	 * Notify clients that the {@link BoardManager}s are to be checked for consistency. 
	 */
	private void notifyCheckState(Collection<BoardManager> mgrs) {
		for(BoardsControllerListener l: listeners) {
			l.checkState(mgrs);
		}	
	}
}
