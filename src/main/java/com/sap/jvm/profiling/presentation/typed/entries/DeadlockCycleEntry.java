/*
 * Wraps a deadlock cycle number and a flag for indirect membership as a table entry that can be
 * ordered, hashed, checked for uniqueness and persisted. Ordering and uniqueness share one
 * comparison: cycle number first, then direct before indirect. The entry persists itself, writing
 * a 32-bit cycle number followed by the flag, and read restores them in that order.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Represents a deadlock cycle number.
 * 
 * Deadlock cycle numbers are represented by a simple integer number identifying a deadlock cycle.
 */
public class DeadlockCycleEntry implements UniqueEntry, PersistableProviderEntry {
    
    /**
     * read ignores this instance's state, so these placeholder values are never used.
     */
    static public PersistableProviderEntry readerInstance = new DeadlockCycleEntry(-1, false);
    
    private final int deadlockCycle;
    private final boolean indirect;

    public DeadlockCycleEntry(int deadlockCycle, boolean indirect) {
        this.deadlockCycle = deadlockCycle;
        this.indirect = indirect;
    }
    
    @Override
    public int compareToUnique(UniqueEntry other) {
        // compareTo never reads the context, so passing null has no effect on the result.
        return compareTo(other, null);
    }

    @Override
    public int compareTo(ProviderEntry other, EntryContext context) {

        DeadlockCycleEntry otherType = (DeadlockCycleEntry) other;
        // Example: cycle 3 against cycle 5 gives -2; with equal cycles, an indirect entry against
        // a direct one gives 1 - 0 = 1, so direct entries sort first.
        int result = deadlockCycle - otherType.deadlockCycle;
        if (result == 0) {
            result = (indirect?1:0) - (otherType.indirect?1:0);
        } 
        
        return result;
        
    }

    @Override
    public PersistableProviderEntry getPersistable() {
        return this;
    }
    
    @Override
    public PersistableProviderEntry read(ResourceReader reader) throws IOException {
        
        final int deadlockCycleVal = reader.readInt32();
        final boolean indirectVal = reader.readBoolean();

        return new DeadlockCycleEntry(deadlockCycleVal, indirectVal);
    }

    @Override
    public void write(ResourceWriter writer) throws IOException {
        writer.writeInt32(deadlockCycle);
        writer.writeBoolean(indirect);
    }
    
    /**
     * Returns the deadlock cycle number
     * 
     * @return the deadlock cycle number
     */
    public int getDeadlockCycle() {
        return deadlockCycle;
    }
    
    /**
     * Returns whether this entry represents an indirect deadlock cycle
     * 
     * @return whether this entry represents an indirect deadlock cycle
     */
    public boolean isIndirect() {
        return indirect;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Mixes both fields that equals checks, so equal entries get equal hash codes.
        result = prime * result + deadlockCycle;
        result = prime * result + (indirect ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Requires the exact same class, so a subclass instance is never equal to this one.
        if (getClass() != obj.getClass())
            return false;
        DeadlockCycleEntry other = (DeadlockCycleEntry) obj;
        if (deadlockCycle != other.deadlockCycle)
            return false;
        if (indirect != other.indirect)
            return false;
        return true;
    }
    
}
