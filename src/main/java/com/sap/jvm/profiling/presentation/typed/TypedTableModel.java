/*
 * A table model with a typed title, icon and selection queries. It returns a ProviderEntry for
 * each item and column, plus an XML exporter and a column resizer, and it can be bound to a viewer
 * with a renderer theme, rethemed or unbound.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.table.TableColumnResizer;
import com.sap.jvm.profiling.viewer.table.TableModel;

import java.io.IOException;

public interface TypedTableModel extends TableModel, TypedColumnBasedModel, TypedSelectableModel {
	public ProviderEntry getEntryForItem(int itemId, int column);
    
    public XmlModelExporter getXmlExporter(boolean saveIndexWhenPossible);
    
    public void setViewer(ModelViewer viewer, RendererThemeSpec theme);
    
    public void changeTheme(RendererThemeSpec theme);
    
    public void removeViewer();
    
    public TableColumnResizer getColumnResizer();

    public RendererTheme getTheme();
    
    public void selectAll();
    
    public void setAllowMixedColumns(boolean val);
    
    /**
     * Takes a progress reporter and declares IOException, so creating items may be reported step
     * by step and can fail on I/O.
     */
    public void ensureItemsCreated(ProgressReporter reporter) throws IOException;
}
