package com.sap.jvm.inspector.board;

import com.sap.jvm.inspector.InspectorInfo;
import com.sap.jvm.inspector.WithInspectorNativeLib;
import com.sap.jvm.inspector.cluster.InstanceInfo;
import com.sap.jvm.inspector.cluster.ProfilingCluster;
import com.sap.jvm.monitor.cluster.ClusterInfo;
import com.sap.jvm.monitor.cluster.ClusterType;
import com.sap.jvm.monitor.cluster.InstanceClusterInfo;
import com.sap.jvm.monitor.cluster.ProcessClusterInfo;
import com.sap.jvm.monitor.vm.InvalidVmException;
import com.sap.jvm.monitor.vm.Vm;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

public class BoardProviderLocal extends WithInspectorNativeLib
		implements BoardProvider {
	private final static Tracer trc = Trace.get(BoardProvider.class);

	/**
	 * The maximum idle time of nodes returned from the control area and missing
	 * updates in milliseconds.
	 */
	private final static int CONTROL_AREA_MAX_IDLE_TIME = 120 * 1000;

	/** Set the system property to leave out the search of the control areas. */
	static final boolean turnOffControlAreaSearch = System.getProperty(
			"com.sap.jvm.inspector.board.BoardProviderLocal.turnOffControlAreaSearch") != null;

	/** Only the value "true" turns the staleness check on the board's uptime off. */
	private static final boolean ignoreUptimeTimeOfBoard = "true".equals(
			System.getProperty("com.sap.jvm.inspector.jvmmon.ignoreUptimeTimeOfBoard", "false"));

	private final static boolean initLocalMonitorBoards;
	private final static boolean couldElevate;
	static final String NORMALIZED_LOCALHOST;

	static {
		String inetAddress;
		try {
			inetAddress = InetAddress.getLocalHost().getHostName();
			int firstDot = inetAddress.indexOf('.');
			if (firstDot != -1) {
				inetAddress = inetAddress.substring(0, firstDot);
			}
		} catch (UnknownHostException e) {
			trc.warn("Unable to get the hostname: " + e.getMessage());
			inetAddress = "NOT_AVAILABLE";
		}
		NORMALIZED_LOCALHOST = inetAddress;

		boolean success = false;
		try {
			initLocalMonitorBoards(BoardDelegateImpl.class);
			success = true;
		} catch (SecurityException e) {
			trc.error(e,
					() ->
							"Unable to init BoardProvider natives: "
									+ e.getMessage());
		}
		initLocalMonitorBoards = success;

		success = false;
		try {
			success = InspectorInfo.couldElevate();
		} catch (SecurityException e) {
			trc.error(e,
					() ->
							"Unable to check whether we can elevate: "
									+ e.getMessage());
		}
		couldElevate = success;
	}

	private Map<Integer, BoardWrapper> oldBoards = new HashMap<>();
	private final boolean includeControlAreas;

	public BoardProviderLocal(boolean includeControlAreas) {
		this.includeControlAreas =
				includeControlAreas && !turnOffControlAreaSearch;
	}

	/**
	 * Get monitoring boards that are accessible for this application.
	 *
	 * @see com.sap.jvm.inspector.board.BoardProvider#get()
	 */
	@Override
	public Board[] get() {
		if (!initLocalMonitorBoards) {
			return new Board[0];
		}
		Object[] tmp = getListOfVisibleMonitorBoards();
		Map<Integer, Board> listOfBoards = new TreeMap<Integer, Board>();
		for (int i = 0; i < tmp.length; i++) {
			Board board = (Board) tmp[i];
			listOfBoards.put(board.getPid(), board);
		}
		if (includeControlAreas) {
			ClusterInfo[] clusterInfos = ProfilingCluster.getClusterInfo();
			for (ClusterInfo clusterInfo : clusterInfos) {
				if (clusterInfo.getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
					int pid = ((ProcessClusterInfo) clusterInfo).getProcessId();
					Vm vm = ProfilingCluster.getProcessVm(pid);
					addVm(vm, pid, listOfBoards, -1);
				} else if (clusterInfo.getType() == ClusterType
						.CLUSTER_TYPE_INSTANCE) {
					int instanceId =
							((InstanceClusterInfo) clusterInfo).getInstanceId();
					InstanceInfo[] instanceVMs =
							ProfilingCluster.getInstanceInfo(instanceId);
					for (InstanceInfo instanceVm : instanceVMs) {
						int pid = instanceVm.getPid();
						int vmIndex = instanceVm.getVmIndex();
						Vm vm =
								ProfilingCluster.getInstanceVm(vmIndex,
										instanceId);
						addVm(vm, pid, listOfBoards, instanceId);
					}
				} else {
					trc.warn("Unknown cluster type " + clusterInfo.getType()
							+ " encountered.");
				}
			}
		}
		return listOfBoards.values().toArray(new Board[] {});
	}

	/**
	 * Checks whether the {@link #get()} method can return boards that are
	 * accessible for updates.
	 *
	 * @return {@code true} if the native board access could be initialized,
	 * {@code false} otherwise
	 */
	@Override
	public boolean canUpdateBoards() {
		return initLocalMonitorBoards;
	}

	/**
	 * Checks whether the {@link #get()} method can search boards.
	 *
	 * @return {@code true} if {@code get()} can search boards
	 */
	@Override
	public boolean canSearchBoards() {
		return true;
	}

	@Override
	public Connectability getConnectability(Board toBeAttached) {
		return getConnectability(toBeAttached.getPid());
	}

	@Override
	public Connectability getConnectability(int pid) {
		Connectability ret = Connectability.TYPE_UNKNOWN;
		// Check whether the node is attachable via control area
		ClusterInfo[] controlAreaBasedVms =
				ProfilingCluster.getClusterInfo();
		for (ClusterInfo cluster : controlAreaBasedVms) {
			if (cluster.getType() == ClusterType.CLUSTER_TYPE_PROCESS) {
				if (pid
						== ((ProcessClusterInfo) cluster).getProcessId()) {
					ret =
							Connectability.TYPE_YES_VIA_CONTROL_AREA;
					break;
				}
			} else if (cluster.getType()
					== ClusterType.CLUSTER_TYPE_INSTANCE) {
				int instanceId =
						((InstanceClusterInfo) cluster).getInstanceId();
				InstanceInfo[] instanceVMs =
						ProfilingCluster.getInstanceInfo(instanceId);
				for (InstanceInfo instanceVm : instanceVMs) {
					if (pid == instanceVm.getPid()) {
						ret =
								Connectability.TYPE_YES_VIA_CONTROL_AREA;
						break;
					}
				}
			}
		}
		// Check whether the node is attachable via file socket
		switch (InspectorInfo
				.isFileSocketServerAttachable(InspectorInfo
						.getProfilingServerIdentifier(pid))) {
			case 1:
			case -1:
				if (ret == Connectability.TYPE_UNKNOWN) {
					ret = couldElevate
							? Connectability.TYPE_NO_NOTELEVATED
							: Connectability.TYPE_NO;
				}
				// else: no change
				break;
			case 0:
				if (ret
						== Connectability.TYPE_YES_VIA_CONTROL_AREA) {
					ret =
							Connectability
									.TYPE_YES_VIA_CONTROL_AREA_OR_DOMAIN_SOCKET;
				} else {
					ret = Connectability.TYPE_YES_VIA_DOMAIN_SOCKET;
				}
				break;
			default:
				// Shouldn't come here - simply return UNKNOWN in that case!
				ret = Connectability.TYPE_UNKNOWN;
		}
		return ret;
	}

	@Override
	public boolean isLocal() {
		return true;
	}

	public Map<Integer, BoardWrapper> getAllBoards() {
		Board[] rawBoards = get();

		Set<BoardWrapper> boards = new HashSet<>();

		for (Board rawBoard : rawBoards) {
			ByteBuffer buffer = ((BoardInternal) rawBoard).getCurrentByteBuffer();
			if (buffer == null) {
				trc.debug(() -> "Board with pid " + rawBoard.getPid() + " had " +
						"empty buffer");
				continue;
			}
			BoardWrapper board;
			try {
				board = new BoardWrapper(buffer.array().clone());
			} catch (MonitorBoardFormatException e) {
				trc.debug(() -> "Board with pid " + rawBoard.getPid() + " was " +
						"corrupt");
				continue;
			}
			boards.add(board);
		}

		Map<Integer, BoardWrapper> newBoards = new HashMap<>();

		for (BoardWrapper newBoard : boards) {
			int pid = newBoard.getPid();
			BoardWrapper oldBoard = oldBoards.get(pid);
			int instanceId = newBoard.getInstanceNr();
			int vmIndex = newBoard.getClusterIndex();
			boolean isClusterInstance = vmIndex > -1;
			boolean updatedFromControlArea = false;
			if (oldBoard == null || oldBoard.isDifferentProcess(newBoard)) {
				// node is new or original creator may have exited, enrich with
				// data from control areas
				if (isClusterInstance &&
						addMissingFromControlArea(newBoard, instanceId,
								vmIndex)) {
					updatedFromControlArea = true;

					if (!udpateFromControlArea(newBoard, instanceId, vmIndex)) {
						trc.debug(() ->
								"Board with instance ID " + instanceId + " and" +
								" " +
										"VM Index " + vmIndex + " could not be " +
										"updated from control area");
					}
				}
				if (!(isClusterInstance && updatedFromControlArea) &&
						addMissingFromControlArea(newBoard, pid, -1)) {
					updatedFromControlArea = true;

					if (!udpateFromControlArea(newBoard, pid, -1)) {
						trc.debug(() ->
								"Board with pid " + pid + " could not be updated" +
										" from control area");
					}
				}
			} else {
				if (isClusterInstance &&
						udpateFromControlArea(newBoard, instanceId,
								vmIndex)) {
					updatedFromControlArea = true;
				}
				if (!(isClusterInstance && updatedFromControlArea) &&
						udpateFromControlArea(newBoard, pid, -1)) {
					updatedFromControlArea = true;
				}
			}
			if (!updatedFromControlArea) {
				trc.debug(() ->
						"Board with pid " + pid + " (instance ID " + instanceId
								+ ", " +
								"VM index " + vmIndex + ") could not be " +
								"enriched with control area information");
			}

			newBoards.put(pid, newBoard);
		}

		try {
			fillControlAreaBords(newBoards);
		} catch (IOException e) {
			trc.debug(e, () ->
					"Caught IOException when reading Control Area based boards");
		}

		oldBoards = newBoards;

		return newBoards;
	}

	private void fillControlAreaBords(
			Map<Integer, BoardWrapper> newBoards) throws IOException {

		DataInputStream stream =
				new DataInputStream(new ByteArrayInputStream(
						ProfilingCluster
								.getClusterInfoRaw()));

		int count = stream.readInt();

		List<Integer> pidsOrInstanceIds = new ArrayList<>();
		List<Integer> vmIndices = new ArrayList<>();

		for (int i = 0; i < count; i++) {
			stream.readBoolean();
			boolean isInstance =
					stream.readInt() == 2;
			int pidOrInstanceId = stream.readInt();

			if (!isInstance) {
				pidsOrInstanceIds.add(pidOrInstanceId);
				vmIndices.add(-1);
				continue;
			}

			/*
				Need to add indexes of all running flavors
			 */
			int maxVms = ProfilingCluster
					.getMaxVms(pidOrInstanceId);
			for (int j = 0; j < maxVms; j++) {

				if (!ProfilingCluster
						.isValidVm(2,
								pidOrInstanceId, j)) {
					continue;
				}

				pidsOrInstanceIds.add(pidOrInstanceId);
				vmIndices.add(j);
			}

		}

		for (int i = 0; i < pidsOrInstanceIds.size(); i++) {
			int pidOrInstanceId = pidsOrInstanceIds.get(i);
			int vmIndex = vmIndices.get(i);

			int pid;
			if (vmIndex >= 0) {

				byte[] info =
						ProfilingCluster
								.getVmStateInfo(
										2,
										pidOrInstanceId,
										vmIndex);
				if (info == null) {
					continue;
				}
				DataInputStream stateInfo =
						new DataInputStream(
								new ByteArrayInputStream(info));

				stateInfo.readInt();
				pid = stateInfo.readInt();
			} else {
				pid = pidOrInstanceId;
			}

			if (newBoards.containsKey(pid)) {
				continue;
			}


			BoardWrapper board = new BoardWrapper(pid,
					InspectorInfo.getCreationTimeOfProcess(pid) * 1000L);

			addMissingFromControlArea(board, pidOrInstanceId, vmIndex);
			if (!udpateFromControlArea(board, pidOrInstanceId,
					vmIndex)) {
				trc.debug(() -> "Pid " + pidOrInstanceId + ": Could not " +
						"update data from control area");
				continue;
			}

			if (board.hasAttribute("WILL_HAVE_MONITORING_BAORD")) {
				continue;
			}

			if (board.hasAttributes()) {
				newBoards.put(pid, board);
			}
		}
	}

	private void addVm(Vm vm, int pid, Map<Integer, Board> listOfBoards,
			int instanceId) {
		Integer pidKey = Integer.valueOf(pid);
		if ((pid < 0) || (listOfBoards.containsKey(pidKey))) {
			return;
		}
		try {
			if (!vm.getStartInfo().isRunningWithAMonitoringBoard()) {
				listOfBoards.put(pidKey,
						new BoardDelegateImpl(new BoardControlAreaBasedImpl(
								vm, NORMALIZED_LOCALHOST, pid, instanceId)));
			}
		} catch (InvalidVmException ex) {
			trc.debug(ex);
		}
	}


	private static synchronized native void initLocalMonitorBoards(
			Class<?> clazz);

	// Returns an Object array that contains Board instances for the visible
	// JVMs.
	private static synchronized native Object[] getListOfVisibleMonitorBoards();

	private static boolean
	addMissingFromControlArea(BoardWrapper board, int pidOrInstanceId,
			int rawVmIndex) {
		try {
			int clusterType = (rawVmIndex == -1)
					? 1
					: 2;
			int vmIndex = Math.max(0, rawVmIndex);
			byte[] stateData =
					ProfilingCluster.getVmStateInfo(clusterType,
							pidOrInstanceId, vmIndex);
			if (stateData == null) {
				trc.debug(
						() ->
								"addMissingFromControlArea for "
										+ "pid/instance "
										+
										pidOrInstanceId
										+
										": Could not get state data");

				return false;
			}

			byte[] startData =
					ProfilingCluster.getVmStartInfo(clusterType,
							pidOrInstanceId, vmIndex);
			if (startData == null) {
				trc.debug(
						() ->
								"addMissingFromControlArea for "
										+ "pid/instance "
										+
										pidOrInstanceId
										+
										": Could not get start data");

				return false;
			}

			DataInputStream stateInfo =
					new DataInputStream(new ByteArrayInputStream(
							stateData));

			stateInfo.readInt();
			int pid = stateInfo.readInt();

			DataInputStream startInfo =
					new DataInputStream(new ByteArrayInputStream(
							startData));

			String vmVersion = startInfo.readUTF();
			String workingDir = startInfo.readUTF();
			String tmpVmFlags = startInfo.readUTF();
			String tmpVmArgs = startInfo.readUTF();
			String javaArgs = startInfo.readUTF();
			String vmTag = startInfo.readUTF();
			String splitArgs = startInfo.readUTF();
			String jarMainClass = startInfo.readUTF();
			boolean withBoard = startInfo.readBoolean();

			List<String> tokens = new ArrayList<>();
			if (tmpVmFlags != null) {
				StringTokenizer tokenizer =
						new StringTokenizer(tmpVmFlags, "\1");
				while (tokenizer.hasMoreTokens()) {
					tokens.add(tokenizer.nextToken());
				}
			}
			String[] vmFlags = tokens.toArray(new String[tokens.size()]);

			tokens.clear();
			if (tmpVmArgs != null) {
				StringTokenizer tokenizer =
						new StringTokenizer(tmpVmArgs, "\1");
				while (tokenizer.hasMoreTokens()) {
					tokens.add(tokenizer.nextToken());
				}
			}
			String[] vmArgs = tokens.toArray(new String[tokens.size()]);

			String toSplit = splitArgs;
			String splitChar = "\u0001";
			if (splitArgs.length() == 0) {
				toSplit = javaArgs;
				splitChar = " ";
			}
			String mainClass = null;
			String[] javaArgsArray = new String[] {};
			String jarFilename = null;
			if (toSplit.length() > 0) {
				StringTokenizer tokenizer =
						new StringTokenizer(toSplit, splitChar);
				tokens.clear();
				while (tokenizer.hasMoreTokens()) {
					tokens.add(tokenizer.nextToken());
				}
				if (jarMainClass.length() > 0) {
					mainClass = jarMainClass;
					jarFilename = tokens.get(0);
				} else {
					mainClass = tokens.get(0);
				}

				javaArgsArray = new String[tokens.size() - 1];
				for (int i = 1; i < tokens.size(); i++) {
					javaArgsArray[i - 1] = tokens.get(i);
				}
			}
			board.addMissing(
					board.getStartTime(),
					pid,
					withBoard,
					rawVmIndex >= 0 ? pidOrInstanceId : -1,
					rawVmIndex,
					vmVersion,
					workingDir,
					vmFlags,
					vmArgs,
					javaArgsArray,
					mainClass,
					vmTag,
					javaArgs,
					jarFilename);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean
	udpateFromControlArea(BoardWrapper board, int pidOrInstanceId,
			int rawVmIndex) {
		try {
			int clusterType = (rawVmIndex == -1)
					? 1
					: 2;

			int vmIndex = Math.max(0, rawVmIndex);
			long startupTime = board.getStartTime();
			byte[] debugData = ProfilingCluster.getVmDebugInfo(clusterType,
					pidOrInstanceId, vmIndex);
			if (debugData == null) {
				trc.debug(() ->
						"udpateFromControlArea for pid "
						+ pidOrInstanceId
						+
						": Could not get debug data");

				return false;
			}
			byte[] timeData = ProfilingCluster
					.getVmTimeInfo(clusterType, pidOrInstanceId,
							vmIndex);
			if (timeData == null) {
				trc.debug(() ->
						"udpateFromControlArea for pid "
						+ pidOrInstanceId
						+
						": Could not get time data");

				return false;
			}
			byte[] memData = ProfilingCluster
					.getVmMemoryInfo(clusterType, pidOrInstanceId, vmIndex);
			if (memData == null) {
				trc.debug(() ->
						"udpateFromControlArea for pid "
						+ pidOrInstanceId
						+
						": Could not get memory data");

				return false;
			}

			DataInputStream debugInfo =
					new DataInputStream(new ByteArrayInputStream(debugData));
			boolean onDemand = debugInfo.readBoolean();
			int fromPort = debugInfo.readInt();
			int toPort = debugInfo.readInt();
			int debugState = debugInfo.readInt();
			int debugPort = debugInfo.readInt();
			String client = debugInfo.readUTF();
			boolean isLocal =
					(debugInfo.available() > 0
							? debugInfo.readBoolean()
							: false);

			debugInfo.close();

			DataInputStream timeInfo =
					new DataInputStream(new ByteArrayInputStream(timeData));
			timeInfo.readLong();
			long systemTime = timeInfo.readLong();
			long userTime = timeInfo.readLong();
			long elapsedTime = timeInfo.readLong();

			timeInfo.close();

			if (!ignoreUptimeTimeOfBoard) {
				if (startupTime + elapsedTime / 1000L <
						(System.currentTimeMillis() - CONTROL_AREA_MAX_IDLE_TIME)) {
					trc.debug(() ->
							"udpateFromControlArea for pid "
							+ pidOrInstanceId
							+
							": uptime check failed");

					return false;
				}
			}

			DataInputStream memoryInfo =
					new DataInputStream(new ByteArrayInputStream(memData));
			memoryInfo.skip(48);
			long committedHeap = memoryInfo.readLong();
			long committedPerm = memoryInfo.readLong();
			long committedCodeCache = memoryInfo.readLong();
			memoryInfo.skip(128);
			long nrOfGcs = memoryInfo.readLong();
			long nrOfFullGcs = memoryInfo.readLong();

			memoryInfo.close();

			if (board.isSynthetic("DEBUGGING_PORT")) {
				board.setInt("DEBUGGING_PORT", debugPort);
			}
			if (board.isSynthetic("DEBUGGING_DEFAULT_PORT_FROM")) {
				board.setInt("DEBUGGING_DEFAULT_PORT_FROM",
						fromPort);
			}
			if (board.isSynthetic("DEBUGGING_DEFAULT_PORT_TO")) {
				board.setInt("DEBUGGING_DEFAULT_PORT_TO", toPort);
			}
			if (board.isSynthetic("DEBUGGING_CLIENT")) {
				board.setString("DEBUGGING_CLIENT", client);
			}
			if (board.isSynthetic("DEBUGGING_MODE")) {
				board.setShort("DEBUGGING_MODE", (short) (debugState >= 2
						? 1
						: 0));
			}
			if (board.isSynthetic("DEBUGGING_STATE")) {
				board.setInt("DEBUGGING_STATE", debugState);
			}
			if (board.isSynthetic("SYS_CPU_TIME")) {
				board.setLong("SYS_CPU_TIME", systemTime);
			}
			if (board.isSynthetic("USER_CPU_TIME")) {
				board.setLong("USER_CPU_TIME", userTime);
			}
			if (board.isSynthetic("ELAPSED_TIME")) {
				board.setLong("ELAPSED_TIME", elapsedTime);
			}
			if (board.isSynthetic("HEAP_COMMITTED_AFTER_GC")) {
				board.setLong("HEAP_COMMITTED_AFTER_GC",
						committedHeap);
			}
			if (board.isSynthetic("PERM_COMMITTED_AFTER_GC")) {
				board.setLong("PERM_COMMITTED_AFTER_GC",
						committedPerm);
			}
			if (board.isSynthetic("CC_COMMITTED")) {
				board.setLong("CC_COMMITTED",
						committedCodeCache);
			}
			if (board.isSynthetic("DEBUGGING_ON_DEMAND_ENABLED")) {
				board.setBoolean("DEBUGGING_ON_DEMAND_ENABLED",
						onDemand);
			}
			if (board.isSynthetic("DEBUGGING_ACCESSIBILITY_ONLY_LOCAL")) {
				board.setBoolean(
						"DEBUGGING_ACCESSIBILITY_ONLY_LOCAL",
						isLocal);
			}
			if (board.isSynthetic("NUM_GCS")) {
				board.setLong("NUM_GCS", nrOfGcs);
			}
			if (board.isSynthetic("NUM_FULL_GCS")) {
				board.setLong("NUM_FULL_GCS", nrOfFullGcs);
			}

			return true;
		} catch (IOException e) {
			trc.debug(e, () ->
					"udpateFromControlArea for pid " + pidOrInstanceId
							+ ": Caught exception");

			return false;
		}
	}
}
