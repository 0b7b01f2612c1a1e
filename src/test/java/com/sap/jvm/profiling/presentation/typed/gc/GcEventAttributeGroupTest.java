/*
 * Checks that getGroup chooses G1_MARK_SWEEP_WITH_BASE for an event whose only interface is the G1
 * mark-sweep one.
 */
package com.sap.jvm.profiling.presentation.typed.gc;

import static org.junit.Assert.assertSame;

import com.sap.jvm.profiling.memory.event.GcEventBase;
import com.sap.jvm.profiling.memory.event.GcEventG1MarkSweepGc;

import java.lang.reflect.Proxy;

import org.junit.Test;

/**
 * Group lookup by the event's type.
 */
public class GcEventAttributeGroupTest {

    @Test
    public void g1MarkSweepEventGetsItsGroup() {
        // Every method of the proxy returns null, so getGroup can go only by the event's type. The
        // cast to GcEventBase works because GcEventG1MarkSweepGc extends it.
        GcEventBase event = (GcEventBase) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { GcEventG1MarkSweepGc.class }, (proxy, method, args) -> null);
        assertSame(GcEventAttributeGroup.G1_MARK_SWEEP_WITH_BASE, GcEventAttributeGroup.getGroup(event));
    }
}
