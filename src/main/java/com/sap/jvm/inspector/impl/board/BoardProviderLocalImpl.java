package com.sap.jvm.inspector.impl.board;

import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardProviderLocal;
import com.sap.jvm.inspector.board.Connectability;
import com.sap.jvm.inspector.cluster.ProfilingCluster;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.inspector.cluster.InstanceInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.TreeMap;

public class BoardProviderLocalImpl implements BoardProvider {
	/**
	 * The presence of the property, with any value, disables control area search for every
	 * instance, whatever the constructor flag.
	 */
	static final boolean turnOffControlAreaSearch = (System
			.getProperty("com.sap.jvm.inspector.impl.board.BoardProviderLocalImpl.turnOffControlAreaSearch") != null) ? true
			: false;

	static boolean initLocalMonitorBoards = false;
	private final boolean includeControlAreaSearch;
	// local host name
	private String host;

	static {
		// Native setup runs once, when the class loads. Only a SecurityException is caught; after
		// one, get returns no boards and canUpdateBoards returns false. The boards are delegates (over
		// a BoardDirectBufferImpl), as the remote board provider that serves them expects.
		Class<BoardDelegateImpl> boardClass = BoardDelegateImpl.class;
		try {
			InspectorNatives.initLocalMonitorBoards(boardClass);
			initLocalMonitorBoards = true;
		} catch (SecurityException ex) {
			BoardTracing.trace.error(
					"Unable to init VmNatives: ", ex.getMessage());
		}
	}

	public BoardProviderLocalImpl(boolean includeControlAreaSearch) {
		this.includeControlAreaSearch = includeControlAreaSearch && !turnOffControlAreaSearch;
		try {
			host = InetAddress.getLocalHost().getHostName();
		} catch (UnknownHostException ex) {
			BoardTracing.trace.warn(
					"Unable to get the hostname : ", ex.getMessage());
			// This fallback name is passed to every control area based board created here.
			host = "not available";
		}
	}

	public Board[] get() {

		// local boards initialized, so it is safe to call getList
		if (!initLocalMonitorBoards) {
			return new Board[0];
		}

		Object[] visibleBoards = InspectorNatives
				.getListOfVisibleMonitorBoards();

		// create the hash table in which we can transport the list of boards
		Map<Integer, Board> listOfBoards = new TreeMap<Integer, Board>();
		int i;
		// Keyed by pid in a TreeMap, so a later board with the same pid replaces an earlier one,
		// and the result comes out in ascending pid order.
		for (i = 0; i < visibleBoards.length; i++) {
			Board board = (Board) visibleBoards[i];
			listOfBoards.put(board.getPid(), board);
		}

		// if not disabled by system property search also for control area based
		// boards
		if (includeControlAreaSearch) {

			ClusterInfo[] controlAreaBasedVms = ProfilingCluster
					.getClusterInfo();

			// Native boards take precedence: addVm adds a control area board only for a pid that
			// has no board yet.
			for (ClusterInfo cluster : controlAreaBasedVms) {
				if (cluster.getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
					int pid = ((ProcessClusterInfo) cluster).getProcessId();
					Vm vm = ProfilingCluster.getProcessVm(pid);

					addVm(vm, pid, listOfBoards, -1);
				}

				else if (cluster.getType() == ClusterType.CLUSTER_TYPE_INSTANCE) {
					int instanceId = ((InstanceClusterInfo) cluster)
							.getInstanceId();
					InstanceInfo[] instanceVMs = ProfilingCluster
							.getInstanceInfo(instanceId);

					for (InstanceInfo instanceVm : instanceVMs) {
						int pid = instanceVm.getPid();
						int vmIndex = instanceVm.getVmIndex();
						Vm vm = ProfilingCluster.getInstanceVm(vmIndex,
								instanceId);

						addVm(vm, pid, listOfBoards, instanceId);
					}
				}
			}
		}

		return listOfBoards.values().toArray(new Board[0]);
	}

	/**
	 * Instantiate a new Board for a given VM
	 * 
	 * @param vm
	 * @param pid
	 * @param listOfBoards
	 */
	private void addVm(Vm vm, int pid, Map<Integer, Board> listOfBoards, int instanceId) {

		// A null vm or a negative pid is skipped, and an InvalidVmException leaves the pid without
		// a board.
		if ((vm != null) && (pid >= 0)) {
			Integer pidKey = new Integer(pid);
			if (!listOfBoards.containsKey(pidKey)) {
				try {
					Board newBoard = new BoardControlAreaBasedImpl(vm, host, pid, instanceId);
					listOfBoards.put(pidKey, newBoard);
				} catch (InvalidVmException ex) {
					// do nothing, because it is no valid VM
				}
			}
		}
	}

	public boolean canUpdateBoards() {
		return initLocalMonitorBoards;
	}

	public boolean canSearchBoards() {
		return true;
	}
	
	public Connectability getConnectability(Board board) {
		return getConnectability(board.getPid());
	}

	/** Same checks (control area, file socket) as the board package's local provider. */
	public Connectability getConnectability(int pid) {
		return new BoardProviderLocal(false).getConnectability(pid);
	}

	public boolean isLocal() {
		return true;
	}

	public int getPidOfProvider() {
		return InspectorNatives.getOwnProcessId();
	}
}
