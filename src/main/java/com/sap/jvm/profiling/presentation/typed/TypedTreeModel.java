/*
 * Specifies a tree model whose nodes expose typed entries per column. On top of the tree behaviour
 * it adds expand and collapse, XML export, binding to a viewer and theme, named column-visibility
 * sets, and combining or summing the selected nodes.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.tree.MultiItem;
import com.sap.jvm.profiling.viewer.tree.NormalItem;
import com.sap.jvm.profiling.viewer.tree.TreeColumnResizer;
import com.sap.jvm.profiling.viewer.tree.TreeModel;

public interface TypedTreeModel extends TreeModel, TypedColumnBasedModel, TypedSelectableModel {
	/**
	 * A normal node yields one entry per column, while a multi-item yields an array of entries for
	 * that column.
	 */
	ProviderEntry getEntryForNormalItem(NormalItem item, int column);
	ProviderEntry[] getEntriesForMultiItem(MultiItem item, int column);
	void collapseAll();
	void expandRoots();
	XmlModelExporter getXmlExporter(boolean selectedOnly);
	void setViewer(ModelViewer viewer, RendererThemeSpec themeSpec);
	void removeViewer();
	void changeTheme(RendererThemeSpec themeSpec);
	TreeColumnResizer getColumnResizer();
	Object[] getSelectedNodes();
	TypedColumnSpec getSpec();
	void setColumnVisibility(String setName);
	String getColumnVisibility();
	boolean canCombineSelectedItems();
	boolean canSumSelectedItems();
	void combineSelectedItems();
	RendererTheme getTheme();
	void selectAll();
}
