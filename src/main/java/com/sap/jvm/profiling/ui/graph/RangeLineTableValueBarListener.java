package com.sap.jvm.profiling.ui.graph;

/**
 * Listener for monitoring the value bar of a range line table.
 */
public interface RangeLineTableValueBarListener {
    
    /**
     * A new position for the value bar is set.
     * @param _value The new position.
     */
    public void positionChanged(final long _value);
}
