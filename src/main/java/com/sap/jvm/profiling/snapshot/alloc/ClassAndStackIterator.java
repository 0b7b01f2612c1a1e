/*
 * Declares a cursor over allocation records that each pair a class with a stack index. next
 * advances it and returns a boolean, and the getters read the current class, its indexes and its
 * heap and stack counts. Progress and maximum progress are given as longs.
 */
package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.core.type.ClassObject;

public interface ClassAndStackIterator {

    public long getProgress();

    public long getMaxProgress();

    public boolean next();

    public ClassObject getClassObject();

    public int getClassIndex();

    public int getStackIndex();

    public long getHeapObjects();

    public long getHeapBytes();

    public long getStackObjects();

    public long getStackBytes();

    public boolean isStackAllocation();

    public boolean isHeapAllocation();

}
