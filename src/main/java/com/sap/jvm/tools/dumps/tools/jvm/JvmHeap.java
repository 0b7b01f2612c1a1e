/*
 * Snapshot of the generational heap's space bounds, read once in the constructor by following
 * HotSpot symbols and field offsets through dump memory. It covers the young generation's eden,
 * from and to spaces and, for CMS, the old and perm generations' virtual spaces. Parallel
 * collectors and any non-CMS setup make the constructor throw, so a constructed instance has all
 * five spaces filled and isCMS true. Callers pick a space by the int constants and test addresses
 * against the used part of each space.
 */
package com.sap.jvm.tools.dumps.tools.jvm;

public class JvmHeap extends DumpContentHolder {
    /**
     * Indices accepted by the getSpace methods; any other value throws.
     */
    public final static int EDEN_SPACE = 0;
    public final static int FROM_SPACE = 1;
    public final static int TO_SPACE = 2;
    public final static int OLD_SPACE = 3; // only for CMS
    public final static int PERM_SPACE = 4; // only for CMS

    private final long edenStart;
    private final long edenEnd;
    private final long edenUsedSize;
    private final long fromStart;
    private final long fromEnd;
    private final long fromUsedSize;
    private final long toStart;
    private final long toEnd;
    private final long toUsedSize;
    private final long oldStart;
    private final long oldEnd;
    private final long oldUsedSize;
    private final long permStart;
    private final long permEnd;
    private final long permUsedSize;
    private final boolean isCMS;

    /**
     * Package-private; obtained through Jvm.getJvmHeap, which caches it.
     */
    JvmHeap(Jvm jvm) {
        super(jvm.getDump());
        if (memory.getBool(getAddress("jvm!UseParallelGC"))
                || memory.getBool(getAddress("jvm!UseParallelOldGC"))) {
            throw new RuntimeException("GC currently not supported");
        }
        // _gch holds a pointer to the heap, and _gens is an array of generation pointers whose
        // first element is the young generation.
        long gch = memory.getAddress(getAddress("jvm!GenCollectedHeap::_gch"));
        long gens_offset = getOffset("jvm!GenCollectedHeap._gens");
        long youngGen = memory.getAddress(gch + gens_offset);
        long edenSpace = memory.getAddress(youngGen + getOffset("jvm!DefNewGeneration._eden_space"));
        long fromSpace = memory.getAddress(youngGen + getOffset("jvm!DefNewGeneration._from_space"));
        long toSpace = memory.getAddress(youngGen + getOffset("jvm!DefNewGeneration._to_space"));
        // Young-space used size is top minus bottom, e.g. bottom 0x1000 and top 0x1800 give 0x800;
        // end marks the space's limit.
        long bottomOffset = getOffset("jvm!Space._bottom");
        long endOffset = getOffset("jvm!Space._end");
        long topOffset = getOffset("jvm!ContiguousSpace._top");

        edenStart = memory.getAddress(edenSpace + bottomOffset);
        edenEnd = memory.getAddress(edenSpace + endOffset);
        edenUsedSize = memory.getAddress(edenSpace + topOffset) - edenStart;

        fromStart = memory.getAddress(fromSpace + bottomOffset);
        fromEnd = memory.getAddress(fromSpace + endOffset);
        fromUsedSize = memory.getAddress(fromSpace + topOffset) - fromStart;
        toStart = memory.getAddress(toSpace + bottomOffset);
        toEnd = memory.getAddress(toSpace + endOffset);
        toUsedSize = memory.getAddress(toSpace + topOffset) - toStart;
        if (memory.getBool(getAddress("jvm!UseConcMarkSweepGC"))) {
            // The old generation is the second pointer in _gens, one address size past the first.
            long oldGen = memory.getAddress(gch + gens_offset + memory.getAddressSize());
            long spaceOffset = getOffset("jvm!Generation._virtual_space");
            // The virtual space is embedded in the generation, so its address is the generation
            // plus the offset, not a pointer read from memory.
            long virtualSpace = oldGen + spaceOffset;
            long startOffset = getOffset("jvm!VirtualSpace._low_boundary");
            // endOffset is reassigned from Space._end to VirtualSpace._high_boundary; the young
            // spaces were already read with the old value, so this must stay after them.
            endOffset = getOffset("jvm!VirtualSpace._high_boundary");
            long highOffset = getOffset("jvm!VirtualSpace._high");
            oldStart = memory.getAddress(virtualSpace + startOffset);
            oldEnd = memory.getAddress(virtualSpace + endOffset);
            // For virtual spaces the used size is _high minus _low_boundary.
            oldUsedSize = memory.getAddress(virtualSpace + highOffset) - oldStart;

            long permOffset = getOffset("jvm!SharedHeap._perm_gen");
            long perm = memory.getAddress(gch + permOffset);

            long cmsPermGenOffset;
            try {
                cmsPermGenOffset = getOffset("jvm!CMSPermGen._gen");
            } catch (Exception e) {
                // field not resolvable, assume it follows two pointers
                cmsPermGenOffset = 2 * memory.getAddressSize();
            }
            // The perm generation is read through the holder at SharedHeap._perm_gen, and its
            // virtual space uses the same Generation and VirtualSpace offsets as the old
            // generation.
            long permGen = memory.getAddress(perm + cmsPermGenOffset);
            virtualSpace = permGen + spaceOffset;
            permStart = memory.getAddress(virtualSpace + startOffset);
            permEnd = memory.getAddress(virtualSpace + endOffset);
            permUsedSize = memory.getAddress(virtualSpace + highOffset) - permStart;

            isCMS = true;
        } else {
            throw new RuntimeException("GC currently not supported");
        }
    }

    public long getSpaceStart(int space) {
        switch (space) {
        case EDEN_SPACE:
            return edenStart;
        case FROM_SPACE:
            return fromStart;
        case TO_SPACE:
            return toStart;
        case OLD_SPACE:
            return oldStart;
        case PERM_SPACE:
            return permStart;
        default:
            throw new RuntimeException("Unknown space " + space);
        }
    }

    public long getSpaceUsedSize(int space) {
        switch (space) {
        case EDEN_SPACE:
            return edenUsedSize;
        case FROM_SPACE:
            return fromUsedSize;
        case TO_SPACE:
            return toUsedSize;
        case OLD_SPACE:
            return oldUsedSize;
        case PERM_SPACE:
            return permUsedSize;
        default:
            throw new RuntimeException("Unknown space " + space);
        }
    }

    public long getSpaceEnd(int space) {
        switch (space) {
        case EDEN_SPACE:
            return edenEnd;
        case FROM_SPACE:
            return fromEnd;
        case TO_SPACE:
            return toEnd;
        case OLD_SPACE:
            return oldEnd;
        case PERM_SPACE:
            return permEnd;
        default:
            throw new RuntimeException("Unknown space " + space);
        }
    }

    /**
     * Ranges are half-open [start, start + used): with eden at 0x1000 and 0x200 used, 0x11ff
     * matches and 0x1200 does not. Free space between top and end counts as outside.
     */
    public boolean isInUsedHeap(long address) {
        if (address >= edenStart && address < edenStart + edenUsedSize) {
            return true;
        }
        if (address >= fromStart && address < fromStart + fromUsedSize) {
            return true;
        }
        if (address >= toStart && address < toStart + toUsedSize) {
            return true;
        }
        if (address >= oldStart && address < oldStart + oldUsedSize) {
            return true;
        }
        if (address >= permStart && address < permStart + permUsedSize) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same half-open test, limited to the perm space.
     */
    public boolean isInUsedPerm(long address) {
        if (address >= permStart && address < permStart + permUsedSize) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isCMS() {
        return isCMS;
    }
}
