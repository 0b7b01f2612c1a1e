package com.sap.jvm.profiling.memory.event;

/**
 * The detail level of GC statistic traces.
 */
public enum GcStatisticTraceLevel {
    SHORT(0),
    MEDIUM(1),
    FULL(2);

    /**
     * The order must stay 0, 1, 2, since get() uses a numeric level as the array index.
     */
    private static final GcStatisticTraceLevel[] VALUES = new GcStatisticTraceLevel[] {SHORT, MEDIUM, FULL};
    
    /**
     * Starts at FULL and stays there until setCurrentLevel() is called.
     */
    private static GcStatisticTraceLevel currentLevel = FULL;
    
    private final int level;

    /**
     * Creates a trace level object.
     *
     * @param level the numeric level
     */
    private GcStatisticTraceLevel(int level)
    {
        this.level = level;
    }

    /**
     * Returns the numeric level.
     *
     * @return the numeric level
     */
    public int getLevel()
    {
        return level;
    }
    
    /**
     * Returns the current global trace level.
     * 
     * @return the current level
     */
    public static GcStatisticTraceLevel getCurrentLevel() {
    	return currentLevel;
    }
    
    /**
     * Sets the current global trace level.
     * 
     * @param newLevel the new level
     * @throws NullPointerException if the new level is null
     */
    public static void setCurrentLevel(GcStatisticTraceLevel newLevel) {
    	if (newLevel == null)
    		throw new NullPointerException();
    	currentLevel = newLevel;
    }
    
    /**
     * Returns the trace level for the given numeric level, clamped to the range
     * of the available levels.
     *
     * @param level numeric level
     * @return the matching trace level
     */
    public static GcStatisticTraceLevel get(int level)
    {
        int nearestLevel = Math.max(VALUES[0].level, level);
        nearestLevel = Math.min(VALUES[VALUES.length - 1].level, nearestLevel);
        // Indexing VALUES by the clamped level works only while each constant's level equals its
        // position in VALUES. For example, get(-3) gives SHORT and get(7) gives FULL.
        return VALUES[nearestLevel];
    }

}
