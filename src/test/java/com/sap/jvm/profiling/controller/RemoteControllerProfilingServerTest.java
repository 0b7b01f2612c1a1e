/*
 * Both tests start a JVM whose agent is the profiling-server jar from the build output folder,
 * connect a RemoteController to it by pid, and drive a thread dump trace through ActionSets. The
 * controller's state changes only some time after applyActions, and heart-beat data arrives later
 * still. So each step polls with 20 ms sleeps, bounded only by the 60-second test timeout.
 * disconnect sits in finally, so the agent JVM is released even when an assertion fails. The
 * sessions helper reads the board's profiling count before, during and after the connection.
 */
package com.sap.jvm.profiling.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sap.jvm.inspector.TestJvm;
import com.sap.jvm.inspector.board.Board;
import com.sap.jvm.inspector.board.BoardManager;
import com.sap.jvm.profiling.controller.action.ActionSet;
import com.sap.jvm.profiling.controller.trace.ThreadDumpTraceSpec;
import com.sap.jvm.profiling.core.ProfilingTraceType;
import com.sap.jvm.profiling.snapshot.Snapshot;
import com.sap.jvm.profiling.thread.command.ThreadDumpConfiguration;
import com.sap.jvm.profiling.ui.widgets.vmexplorer.BoardAccessor;

/**
 * The workbench's online profiling session, without its UI: the remote controller that the VM
 * Explorer's Profile action connects (by pid, as its launch does) attaches to a JVM that runs the
 * profiling server stand-in as its agent, with the traces the controller starts on every
 * connection, and that JVM's heart beat comes in; its thread dump analysis starts and, stopped,
 * ends. The VM Explorer's board of that JVM counts the session while it is connected.
 */
public class RemoteControllerProfilingServerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test(timeout = 60000)
    public void attachesAndRunsTheThreadDumpAnalysis() throws Exception {
        // The agent jar is looked up in the parent of the folder that holds TestJvm's classes,
        // taken from its code source location.
        File target = new File(TestJvm.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        try (TestJvm jvm = new TestJvm("-javaagent:" + new File(target, "profiling-server-agent.jar"))) {
            // The board manager is created before connecting, so the count can first be checked as
            // zero.
            BoardManager boards = BoardManager.createForLocal(true);
            assertEquals(0, sessions(boards, jvm.pid()));
            RemoteController controller = ControllerFactory.createRemoteController(new File(tmp.getRoot(), "session.prf").getPath(),
                    tmp.newFolder("work").getPath(), tmp.newFolder("tmp"), true);
            controller.connectSocket(jvm.pid(), "localhost", -1);
            try {
                // The heart-beat values are read only after it reports data received.
                while (!controller.getHeartBeatInfo().isDataReceived()) {
                    Thread.sleep(20);
                }
                long heap = controller.getHeartBeatInfo().getHeapSize();
                // The heap must be positive and at most 16 MB, that is 16 << 20 = 16777216 bytes.
                assertTrue(String.valueOf(heap), heap > 0 && heap <= 16 << 20);
                // While connected, the board must count exactly one profiling session.
                assertEquals(1, sessions(boards, jvm.pid()));

                ActionSet start = new ActionSet();
                start.add(controller.getActionFactory().getEnableAction("dumps",
                        new ThreadDumpTraceSpec(new ThreadDumpConfiguration(Integer.MAX_VALUE, 100, 0))));
                controller.applyActions(start);
                // The trace appears in the trace set only some time after the actions are applied,
                // hence the wait.
                while (!controller.getTraceSet().contains(ProfilingTraceType.THREAD_DUMP_TRACE)) {
                    Thread.sleep(20);
                }
                ActionSet stop = new ActionSet();
                // Disabling the first trace of the set and flushing go into one ActionSet and are
                // applied together.
                stop.add(controller.getActionFactory().getDisableAction(controller.getTraceSet().get(0)));
                stop.add(controller.getActionFactory().getFlushAction());
                controller.applyActions(stop);
                while (controller.getTraceSet().contains(ProfilingTraceType.THREAD_DUMP_TRACE)) {
                    Thread.sleep(20);
                }
            } finally {
                controller.disconnect(true);
            }
            // The board count falls back to zero only with a delay after disconnect. A missing
            // board gives -1, which also keeps this loop waiting until the timeout.
            while (sessions(boards, jvm.pid()) != 0) {
                Thread.sleep(20);
            }
        }
    }

    /** A thread dump analysis started a second time gives a delta snapshot that starts at its own start. */
    @Test(timeout = 60000)
    public void secondThreadDumpAnalysisStartsAtItsOwnStart() throws Exception {
        File target = new File(TestJvm.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParentFile();
        try (TestJvm jvm = new TestJvm("-javaagent:" + new File(target, "profiling-server-agent.jar"))) {
            RemoteController controller = ControllerFactory.createRemoteController(new File(tmp.getRoot(), "session.prf").getPath(),
                    tmp.newFolder("work").getPath(), tmp.newFolder("tmp"), true);
            controller.connectSocket(jvm.pid(), "localhost", -1);
            try {
                // Two full rounds, each waiting for the trace to appear and then vanish, must
                // leave two snapshots.
                for (int run = 0; run < 2; run++) {
                    Thread.sleep(50);
                    ActionSet start = new ActionSet();
                    start.add(controller.getActionFactory().getEnableAction("dumps",
                            new ThreadDumpTraceSpec(new ThreadDumpConfiguration(Integer.MAX_VALUE, 100, 0))));
                    controller.applyActions(start);
                    while (!controller.getTraceSet().contains(ProfilingTraceType.THREAD_DUMP_TRACE)) {
                        Thread.sleep(20);
                    }
                    ActionSet stop = new ActionSet();
                    stop.add(controller.getActionFactory().getDisableAction(controller.getTraceSet().get(0)));
                    stop.add(controller.getActionFactory().getFlushAction());
                    controller.applyActions(stop);
                    while (controller.getTraceSet().contains(ProfilingTraceType.THREAD_DUMP_TRACE)) {
                        Thread.sleep(20);
                    }
                }
                Snapshot[] snapshots = controller.getModelController().getSnapshots();
                assertEquals(2, snapshots.length);
                // The second snapshot must start collecting at the start timestamp of the second
                // trace in the history, not at that of the first.
                assertEquals(controller.getModelController().getTraceHistory().get(1).getStartTimestamp(),
                        snapshots[1].getStartCollectionTimeStamp());
            } finally {
                controller.disconnect(true);
            }
        }
    }

    /** The count of profiling sessions that the VM Explorer reads from the JVM's board, as it is now. */
    private static int sessions(BoardManager boards, int pid) throws Exception {
        // refresh followed by updateBoards brings the boards up to date, so each call reads the
        // count as it is now.
        boards.refresh();
        boards.updateBoards();
        for (Board board : boards) {
            if (board.getPid() == pid) {
                // isProfiling gives the session count as an int, the value compared against 0 and
                // 1 by the callers.
                return new BoardAccessor(board, boards).isProfiling();
            }
        }
        // -1 stands for no board with that pid, which matches neither 0 nor 1 in the callers'
        // checks.
        return -1;
    }
}
