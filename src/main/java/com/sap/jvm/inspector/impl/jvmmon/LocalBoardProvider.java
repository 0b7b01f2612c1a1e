/*
 * Builds a map from process id to BoardWrapper for local JVMs by merging the boards that local
 * processes publish with the entries listed in the profiling cluster's control area.
 * getAllBoardsRaw copies and filters the raw board bytes. getAllBoardsImpl then either refreshes
 * the wrapper cached from the previous call or builds a new one, and enriches each wrapper from
 * the control area. A second pass adds control-area VMs that have no board, using empty boards.
 * The oldBoards cache is shared across calls and replaced at the end of each successful call, so
 * every call depends on the one before it.
 */
package com.sap.jvm.inspector.impl.jvmmon;

import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.MonitorBoardFormatException;
import com.sap.jvm.inspector.cluster.natives.ProfilingClusterNatives;
import com.sap.jvm.inspector.impl.board.BoardInternal;
import com.sap.jvm.inspector.impl.board.BoardProviderLocalImpl;
import com.sap.jvm.inspector.jvmmon.BoardUtils;
import com.sap.jvm.inspector.jvmmon.BoardWrapper;
import com.sap.jvm.inspector.natives.InspectorNatives;
import com.sap.jvm.tracing.Trace;
import com.sap.jvm.tracing.Tracer;
import com.sap.jvm.tracing.TracerFactory;
import com.sap.jvm.util.pair.IntPair;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class LocalBoardProvider {

    private static final Tracer trc = TracerFactory.get(LocalBoardProvider.class);

    /**
     * Created once when the class loads; get() always returns this object.
     */
    private static LocalBoardProvider instance = new LocalBoardProvider();

    /**
     * @return the single instance
     */
    public static LocalBoardProvider get() {
        return instance;
    }

    /**
     * Result of the previous successful getAllBoardsImpl call, keyed by pid. It decides whether a
     * board belongs to a known process and is the fallback when a fresh read fails.
     */
    private HashMap<Integer, BoardWrapper> oldBoards;

    /**
     * Constructor. Protected by static instance method as the object should be a
     * singleton.
     */
    protected LocalBoardProvider() {
        oldBoards = new HashMap<>();
    }

    /**
     * Returns all running JVM processes for monitoring. For each JVM process,
     * the resulting hash map has a key, which is its pid.
     *
     * @return information about all java VMs, an empty map if an error occurred
     */
    public HashMap<Integer, BoardWrapper> getAllBoards() {
        // An IOException from reading the cluster info is traced and turned into an empty map.
        // oldBoards then keeps its previous contents, because it is only replaced at the very end
        // of getAllBoardsImpl.
        try {
            return getAllBoardsImpl();
        } catch (IOException e) {
            Trace.warn("Could not get all boards", e);
            return new HashMap<>();
        }
    }

    /**
     * Get all boards without processing anything. It gets the current
     * byte[] bytebuffers of all local boards.
     *
     * @return a list of raw boards as byte arrays
     */
    private byte[][] getAllBoardsRaw() {
        Board[] allBoards = new BoardProviderLocalImpl(false).get();
        ArrayList<byte[]> boards = new ArrayList<>();
        for (Board board : allBoards) {
            ByteBuffer bb = ((BoardInternal) board).getCurrentByteBuffer();
            if (bb != null) {
                // The backing array is cloned, so the bytes checked and parsed later are a
                // snapshot that shares no storage with the buffer.
                byte[] arr = bb.array().clone();
                if (BoardUtils.isCorrupt(arr)) {
                    trc.debug("Board with pid %s was corrupt", board.getPid());
                } else {
                    boards.add(arr);
                }
            } else {
                trc.debug("Board with pid %s had empty buffer", board.getPid());
            }
        }
        // Boards without a buffer and boards that fail the corruption check are left out, so the
        // result can be shorter than allBoards, or empty.
        return boards.toArray(new byte[boards.size()][]);
    }

    /**
     * Get a HashMap with all relevant processes as well as their corresponding
     * boards wrapped in BoardWrapper. It also fills up the complete required
     * properties from the control area.
     *
     * @return a HashMap with all relevant processes
     * @throws IOException if the cluster information could not be read
     */
    public HashMap<Integer, BoardWrapper> getAllBoardsImpl() throws IOException {

        // Only entries put here reach the returned map and the cache for the next call; a pid
        // whose board cannot be built is dropped.
        HashMap<Integer, BoardWrapper> newBoards = new HashMap<>();
        byte[][] boards = getAllBoardsRaw();
        for (byte[] bs : boards) {
            int pid = BoardUtils.getPid(bs);
            boolean isValid = BoardUtils.isValid(bs);

            BoardWrapper oldBoard = oldBoards.get(pid);
            boolean shouldReallyCreate;
            // A new wrapper is built when this pid was not seen last time, or when the cached
            // wrapper reports that the new bytes come from a different process. Otherwise the
            // cached wrapper is the base.
            if (oldBoard == null) {
                shouldReallyCreate = true;
            } else if (!oldBoard.isDifferentProcess(bs)) {
                shouldReallyCreate = false;
            } else {
                shouldReallyCreate = true;
            }

            if (!shouldReallyCreate) {
                // TODO: maybe also reevaluate control area?
                BoardWrapper newBoard;
                // For a known process, the new wrapper is derived from the cached one. When the
                // bytes are invalid, the id lookup yields a negative value, or parsing fails, the
                // cached wrapper is kept instead. In every case this pid is put into the result.
                if (isValid) {
                    newBoard = new BoardWrapper(oldBoard, bs);
                    try {
                        IntPair pair = BoardUtils.getPidAndInstanceId(newBoard);
                        int pidOrInstanceId = pair.getFirst();
                        int index = pair.getSecond();
                        if (pidOrInstanceId < 0) {
                            // Invalid instance, such as UNKNOWN_INSTANCE_ID
                            newBoard = oldBoard;
                            trc.debug("Board with pid %s not pid or instance id %s, so the old board was reused", pid, pidOrInstanceId);
                        } else if (!BoardUtils.udpateFromControlArea(oldBoard, pidOrInstanceId, index)) {
                            if (index >= 0) {
                                // TODO: this is ugly
                                if (BoardUtils.udpateFromControlArea(oldBoard, pid, -1)) {

                                } else {
                                    newBoard = oldBoard;
                                    trc.debug("Board with pid %s could not update from control area for fallback, so the old board was reused", pid);
                                }
                            } else {
                                trc.debug("Board with pid %s could not update from control area, so the old board was reused", pid);
                            }
                        }
                    } catch (MonitorBoardFormatException e) {
                        newBoard = oldBoard;
                        trc.debug("Board with pid %s not valid, so the old board was reused", e, pid);
                    }
                } else {
                    newBoard = oldBoard;
                    trc.debug("Board with pid %s not valid, so the old board was reused", pid);
                }
                newBoards.put(pid, newBoard);
            } else {
                // A new or changed process is added only when its bytes are valid and both adding
                // missing attributes and updating from the control area succeed. The first attempt
                // uses the id and index from the board. If the index is non-negative, a second
                // attempt uses the pid with index -1.
                if (isValid) {
                    try {
                        BoardWrapper newBoard = new BoardWrapper(bs);
                        IntPair pair = BoardUtils.getPidAndInstanceId(newBoard);
                        int pidOrInstanceId = pair.getFirst();
                        int index = pair.getSecond();
                        if (pidOrInstanceId < 0) {
                            // Invalid instance, such as UNKNOWN_INSTANCE_ID
                            trc.debug("Board with pid %s had invalid pid or instance id %s", pid, pair);
                        } else if (BoardUtils.addMissingFromControlArea(newBoard, pidOrInstanceId, index)) {
                            if (BoardUtils.udpateFromControlArea(newBoard, pidOrInstanceId, index)) {
                                newBoards.put(pid, newBoard);
                            } else {
                                trc.debug("Board with pid %s could not update from control area", pid);
                            }
                        } else if (index >= 0) {
                            // TODO: this is ugly
                            if (BoardUtils.addMissingFromControlArea(newBoard, pid, -1)) {
                                if (BoardUtils.udpateFromControlArea(newBoard, pid, -1)) {
                                    newBoards.put(pid, newBoard);
                                } else {
                                    trc.debug("Board with pid %s could not update from control area for fallback", pid);
                                }
                            } else {
                                trc.debug("Board with pid %s could not add missing from control area for fallback", pid);
                            }
                        } else {
                            trc.debug("Board with pid %s could not add missing from control area", pid);
                        }
                    } catch (MonitorBoardFormatException e) {
                        trc.debug("Board with pid %s had execption while parsing", e, pid);
                    }
                } else {
                    trc.debug("Board with pid %s was not valid, so did not add it", pid);
                }
            }
        }

        // Second pass. The cluster info blob starts with an entry count. Each entry then holds a
        // boolean that is skipped, an int type code where 2 marks an instance, and an int pid or
        // instance id.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(ProfilingClusterNatives.getClusterInfo()));
        int size = in.readInt();

        ArrayList<Integer> pidsOrInstanceIds = new ArrayList<>();
        ArrayList<Integer> idxes = new ArrayList<>();

        for(int i = 0; i < size; ++i) {
            in.readBoolean();
            boolean isInstance = in.readInt() == 2;
            int pidOrInstanceId = in.readInt();
            if (isInstance) {
                // An instance contributes one (id, index) pair for each slot below getMaxVms that
                // isValidVm accepts. For example, instance 7 with three slots, of which 0 and 2
                // are valid, yields (7, 0) and (7, 2). A plain entry yields (id, -1).
                int maxVms = ProfilingClusterNatives.getMaxVms(pidOrInstanceId);
                for(int idx = 0; idx < maxVms; ++idx) {
                    if (ProfilingClusterNatives.isValidVm(2, pidOrInstanceId, idx)) {
                        pidsOrInstanceIds.add(pidOrInstanceId);
                        idxes.add(idx);
                    }
                }
            } else {
                pidsOrInstanceIds.add(pidOrInstanceId);
                idxes.add(-1);
            }
        }

        for(int i = 0; i < pidsOrInstanceIds.size(); ++i) {
            int pidOrInstanceId = pidsOrInstanceIds.get(i);
            int idx = idxes.get(i);
            int pid;
            // For an instance slot, the pid comes from the VM state info: its first int is skipped
            // and the second is the pid. A null state info skips the slot.
            if (idx >= 0) {
                byte[] si = ProfilingClusterNatives.getVmStateInfo(2, pidOrInstanceId, idx);
                if (si == null) {
                    // ignore
                    continue;
                }
                DataInputStream din = new DataInputStream(new ByteArrayInputStream(si));
                din.readInt();
                pid = din.readInt();
            } else {
                pid = pidOrInstanceId;
            }
            if (newBoards.containsKey(pid)) {
                // Already contained, ignore
            } else {
                // A VM known only from the control area gets an empty board that carries its pid
                // and its process creation time multiplied by 1000.
                BoardWrapper board = new BoardWrapper(BoardUtils.createEmptyBoard(pid, InspectorNatives.getCreationTimeOfProcess(pid) * 1000L));
                try {
                    // The result of addMissingFromControlArea is ignored here; only the update's
                    // result decides whether the board is considered.
                    BoardUtils.addMissingFromControlArea(board, pidOrInstanceId, idx);
                    if (BoardUtils.udpateFromControlArea(board, pidOrInstanceId, idx)) {
                        // The board is kept only if the update gave it attributes and it does not
                        // carry WILL_HAVE_MONITORING_BAORD.
                        if (!board.hasAttribute("WILL_HAVE_MONITORING_BAORD") && board.hasAttributes()) {
                            newBoards.put(pid, board);
                        } else {
                            // Ignore monitoring board in write process as we just created it for control area access.
                        }
                    }
                } catch (MonitorBoardFormatException e){
                    Trace.error("Unexpected invalid monitoring board", e);
                }
            }
        }

        // The cache is replaced as a whole, so a pid missing from this call has no cached wrapper
        // next time and will be rebuilt from scratch.
        oldBoards = newBoards;
        return newBoards;
    }

}
