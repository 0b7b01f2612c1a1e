package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;

/**
 * This interface defines the back communication stage for models such as tree, table or mosaic models
 * which are column based. Such models might be viewed by different viewers thus selection and sorting
 * has to be stored in that models, because viewers do not (have to) know the underlying column structure.
 * Viewers can only cast a model, and the can be sure that the model supports this interface and thus
 * the column based models.
 * 
 *
 */
public interface ColumnBasedModel {
    
    /**
     * Returns the column spec of the model.
     * @return column spec
     */
    public TypedColumnSpec getSpec();
    
    /**
     * Returns the selected entries of column <code>column</code>.
     * @param column index of the column
     * @return array of selected entries
     * @see #isAnySelected()
     */
    public ProviderEntry[] getSelectedEntries(int column);
    
    /**
     * Returns whether some entry is selected in the model.
     * @return <code>true</code>, when at least some entries are selected 
     * @see #getSelectedEntries(int)
     */
    public boolean isAnySelected();

    /**
     * Returns whether only one entry is selected in the model.
     * @return <code>true</code>, if only one entry is selected
     */
    public boolean isSingleSelected();
    
    /**
     * Sets the entries whose column is enabled in the viewer.
     * This value might be explicitly set by the underlying resource, e.g. to hide underlying data structure.
     * @param visibility visible columns
     */
    public void setColumnVisibility(String visibility);
    
    
    /**
     * Returns the entries whose column is enabled in the viewer. 
     * This value might be explicitly set by the underlying resource, e.g. to hide underlying data structure.
     * @return visible columns or <code>null</code>
     */
    public String getColumnVisibility();

    /**
     * Returns whether this model is comparable with another model. For instance this can be true when the underlying
     * resource is a {@link ProviderResource} and (the corresponding ProviderEntries are comparable panels which are
     * defined by the possible {@link ProviderEntry}s for a ProviderResource and an {@link EntryContext}.
     * @param model model to compare with
     * @return <code>true</code>, if the models are comparable
     */
    public boolean isComparableWith(ColumnBasedModel model);
    
    /**
     * Returns the model's sorted column. This is needed to present correct sorting in all viewers and because
     * sorting depends on underlying model, sorting is stored in here.
     * @return column index or {@link MultiColumnBasedModel#NO_COLUMN} when no column is sorted
     * @see #getSortDirection()
     * @see #setSorting(int, int)
     */
    public int getSortedColumn();
    
    /**
     * Returns the sort direction of the sorted column (see {@link #getSortedColumn()}).
     * @return direction
     * @see TableNode#getSortDirection()
     * @see TreeNode#getSortDirection()
     * @see #setSorting(int, int)
     * @see #getSortedColumn()
     */
    public int getSortDirection();

    /**
     * Sets sorted column and sort direction of that column. 
     * @param sortedColumn sorted column
     * @param sortDirection sort direction of that column
     * @see #getSortDirection()
     * @see #getSortedColumn()
     */
    public void setSorting(int sortedColumn, int sortDirection);
}
