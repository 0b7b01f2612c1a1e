/*
 * Round-trips a byte difference: calculateArrayDiff writes into the given stream the changes from
 * an old array to a new one, and updateBufferWithDifference applies those bytes to an array.
 */
package com.sap.jvm.inspector.impl.board;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

/**
 * The difference coding of board contents: a difference applied to the old bytes gives the new ones.
 */
public class BoardByteBufferTest {

    @Test
    public void diffAgainstShorterNewArrayUpdatesItsBytes() {
        byte[] old = { 1, 2, 3, 4 };
        ByteArrayOutputStream diff = BoardByteBuffer.calculateArrayDiff(old, new byte[] { 1, 9 }, new ByteArrayOutputStream());
        // A clone is passed so that old stays as it was, whatever the update does with its
        // argument. The new array is shorter, so the old bytes past its length (3, 4) must survive
        // unchanged.
        byte[] updated = BoardByteBuffer.updateBufferWithDifference(old.clone(), ByteBuffer.wrap(diff.toByteArray()));
        assertArrayEquals(new byte[] { 1, 9, 3, 4 }, updated);
    }
}
