/*
 * Combines the generic table model with typed columns and typed selection queries. A table view
 * can then map each cell to a ProviderEntry, switch renderer themes, resize columns and export to
 * XML. setViewer attaches a viewer along with its default theme, and removeViewer detaches it.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.table.TableColumnResizer;
import com.sap.jvm.profiling.viewer.table.TableModel;

import java.io.IOException;

public interface TypedTableModel extends TableModel, TypedColumnBasedModel, TypedSelectableModel {
	ProviderEntry getEntryForItem(int itemId, int columnIndex);
	XmlTypedModelViewer getXmlViewer(boolean saveSelection);
	void setViewer(ModelViewer viewer, RendererThemeSpec defaultThemeSpec);
	void changeTheme(RendererThemeSpec newTheme);
	void removeViewer();
	TableColumnResizer getColumnResizer();
	RendererTheme getTheme();
	void selectAll();
	void ensureItemsCreated(ProgressReporter reporter) throws IOException;
}
