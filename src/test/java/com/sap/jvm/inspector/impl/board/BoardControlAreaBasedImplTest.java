package com.sap.jvm.inspector.impl.board;

import static org.junit.Assert.assertTrue;

import com.sap.jvm.monitor.vm.VmFactory;

import org.junit.Test;

/** A board filled from a live VM, here the one the test runs in. */
public class BoardControlAreaBasedImplTest {

    @Test
    public void boardOfLiveVmReportsItsHeap() throws Exception {
        BoardControlAreaBasedImpl board = new BoardControlAreaBasedImpl(VmFactory.getCurrentVm(), "localhost",
                (int) ProcessHandle.current().pid(), -1);
        long used = board.get("HEAP_CURRENT_USED").getLongValue();
        long capacity = board.get("HEAP_CAPACITY").getLongValue();
        assertTrue(used + " of " + capacity, used > 0 && capacity >= used);
    }
}
