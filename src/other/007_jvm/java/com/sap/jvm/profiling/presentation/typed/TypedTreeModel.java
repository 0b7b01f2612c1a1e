/*
 * Tree counterpart of the typed table model, combining typed columns with typed selection queries.
 * It maps a normal item to one ProviderEntry per column and a multi item to several entries. It
 * also supports collapsing all nodes, setting column visibility through a string, and combining or
 * summing selected items. canCombineSelectedItems and canSumSelectedItems let a caller test the
 * selection before acting on it, for example before combineSelectedItems.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.tree.MultiItem;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.TreeColumnResizer;
import com.sap.jvm.profiling.viewer.tree.TreeModel;

public interface TypedTreeModel extends TreeModel, TypedColumnBasedModel, TypedSelectableModel {
	ProviderEntry getEntryForNormalItem(NormalItem normalItem, int columnIndex);

	ProviderEntry[] getEntriesForMultiItem(MultiItem multiItem, int columnIndex);

	void collapseAll();

	XmlTypedModelViewer getXmlViewer(boolean saveSelection);

	void setViewer(ModelViewer viewer, RendererThemeSpec defaultThemeSpec);

	void removeViewer();

	void changeTheme(RendererThemeSpec defaultThemeSpec);

	TreeColumnResizer getColumnResizer();

	Object[] getSelectedNodes();

	TypedColumnSpec getSpec();

	void setColumnVisibility(String columnVisibility);

	String getColumnVisibility();

	boolean canCombineSelectedItems();

	boolean canSumSelectedItems();

	void combineSelectedItems();
	
	RendererTheme getTheme();
	void selectAll();
}
