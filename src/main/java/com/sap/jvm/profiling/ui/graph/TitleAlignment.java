package com.sap.jvm.profiling.ui.graph;

/**
 * This enumeration defines the alignment of the axis titles.
 */
public enum TitleAlignment {
    /**
     * The declared order defines ordinal() and values(), so reordering changes both.
     */
    LEFT,
    CENTER,
    RIGHT,
    LEFT_MAX,
    RIGHT_MAX
}
