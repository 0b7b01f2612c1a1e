/*
 * Checks that a builder writing to a temporary file rejects a point whose x is smaller than the
 * previous one. The rejected point must leave the size, the x and y bounds and the last y as the
 * two accepted points set them.
 */
package com.sap.jvm.profiling.snapshot.impl.util.series;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Points added to a builder for a graph, one of them with a smaller x than the point before.
 */
public class XYListBuilderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void rejectedPointLeavesBoundsAndLastY() throws Exception {
        XYListBuilder builder = new XYListBuilder(tmp.newFile("series"));
        try {
            builder.add(10, 5);
            builder.add(20, 7);
            // x = 5 is below the last x of 20, so add returns false. Had it been taken, its y of
            // 100 would have raised maxY from 7 and lastY to 100.
            assertFalse(builder.add(5, 100));
            assertEquals(2, builder.getSize());
            assertEquals(10, builder.getMinX());
            assertEquals(20, builder.getMaxX());
            assertEquals(5, builder.getMinY());
            assertEquals(7, builder.getMaxY());
            assertEquals(7, builder.getLastY());
        } finally {
            // Closing in finally releases the file even when an assertion fails.
            builder.close();
        }
    }
}
