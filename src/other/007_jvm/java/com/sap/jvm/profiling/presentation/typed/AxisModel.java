package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.util.pair.LongPair;

/**
 * Serves as an axis to view data in an optimal way. For a given range (start, end) overall
 * caption, tick labels and range  are computed accordingly. 
 * 
 * 
 *
 */
public interface AxisModel {
    
    /**
     * Returns the actual range for desired range [start, end]
     * @param start start of desired range
     * @param end end of desired range
     * @return actual range
     */
    public LongPair getRange(long start, long end);
    
    /**
     * Returns the number of minor ticks per major ticks for given interval [start, end] and distance 
     * between major ticks.
     * @param start start of the range
     * @param end end of the range
     * @param majorTickSize distance between major ticks
     * @return number of minor ticks per major ticks
     */
    public int getNrOfMinorTicks(long start, long end, long majorTickSize);

    /**
     * Returns the tick label string for given interval [start, end] and distance 
     * between major ticks.
     * @param start start of the range
     * @param end end of the range
     * @param tick for which tick the label should be generated
     * @param majorTickSize distance between major ticks
     * @return tick label
     */
    public String getTickLabel(long tick, long start, long end, long majorTickSize);

    /**
     *  Returns overall caption for tick labels (e.g. <code>"time in s"</code>).
     * @param start start of the range
     * @param end end of the range
     * @param majorTickSize distance between major ticks
     * @return overall caption
     */
    public String getUnitOfTicks(long start, long end, long majorTickSize);

    /**
     * For a given interval [start, end] returns a caption suffix string (e.g. <code>"in ms"</code>).
     * @param nsStart start of the range
     * @param nsEnd end of the range
     * @return caption suffix
     */
    public String getCaptionSuffix(long nsStart, long nsEnd);
    
     /**
     *  For a given interval [start, end] returns the major tick size. The major tick size might be
     *  a hint from the user. The actual major tick size might be smaller or not even equal to <code>suggestion</code>.	
     * @param start start of the range
     * @param end end of the range
     * @param suggestion hint for major tick size
     * @return major tick size
     */
    public long getMajorTickSize(long start, long end, long suggestion);
        
}
