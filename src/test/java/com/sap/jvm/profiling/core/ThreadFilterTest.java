/*
 * Builds a filter from a name rule for main and checks that it accepts a main thread. It then
 * replaces the names with worker and checks that the same thread object is now rejected, so no
 * earlier decision may be kept for that thread.
 */
package com.sap.jvm.profiling.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.impl.core.ThreadInfoImpl;

import org.junit.Test;

/**
 * The profiler's thread filter: a changed filter decides anew for a thread it has seen before.
 */
public class ThreadFilterTest {

    @Test
    public void changedFilterAppliesToThreadSeenBefore() {
        ThreadFilter filter = new ThreadFilter("tname=main");
        ThreadInfoImpl main = ThreadInfoImpl.createNew((char) 1, 1L, UTF8Creator.create("main"), null, 1L);
        assertTrue(filter.applies(main));

        // removeNames clears the old name before filterName adds the new one, leaving only worker.
        filter.removeNames();
        filter.filterName(UTF8Creator.create("worker"));
        assertFalse(filter.applies(main));
    }
}
