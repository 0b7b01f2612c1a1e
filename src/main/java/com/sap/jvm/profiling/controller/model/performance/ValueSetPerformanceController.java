package com.sap.jvm.profiling.controller.model.performance;

import com.sap.jvm.profiling.controller.ResourceController;
import com.sap.jvm.profiling.presentation.typed.ColumnTypeSpec;

/**
 * Interface for all controllers that represent a {@link ValueSetResource}.
 * <p>
 * Note that several resources, e.g.&nbsp;{@link MethodParameterStatisticResource} are value set resources.
 * 
 *
 * @param <T>
 *            the type parameter of the controller returned by
 *            {@link #getForOtherColumn(int)}
 */
public interface ValueSetPerformanceController<T extends ResourceController> {

    /**
     * Returns in adoption of
     * {@link ValueSetResource#getColumnTypeSpecs(boolean)} for
     * performance-based models, this returns the number format ranges.
     * 
     * @return a non-null spec array
     */
    public ColumnTypeSpec[] getColumnTypeSpecs();

    /**
     * Returns in adoption of
     * {@link ValueSetResource#getDisplayColumnIndex(boolean)} for
     * performance-based resources the index of the column which is displayed.
     * 
     * @return the column which refers to the main value of the resource (e.g.
     *         the measuring column of a tree resource)
     */
    public int getDisplayColumnIndex();

    /**
     * Returns a controller for the same resource which displays the given
     * column.
     * 
     * @param columnIndex
     *            the column to display
     * 
     * @return the updated controller. If null, then this controller does not
     *         support switching the displayed column.
     */
    public ValueSetPerformanceController<T> getForOtherColumn(int columnIndex);
}
