/*
 * Exports profiling filters: every ProfilingExImportItem is offered, and on finish the selected
 * kinds are written into one XML memento saved to the chosen *.epi file. Class, method and
 * parameter filters are collected from each filter store type under a child named after that store
 * type. Parameter lists come from the method parameter group store.
 */
package com.sap.jvm.profiling.ui.workbench.exports;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime.ProfilingFilterStoreType;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.XMLMemento;

/**
 * Page that allows for specifying parameters for exporting profiling filters to a file
 */
public class FiltersExportPage extends AbstractImExportPage<ProfilingExImportItem> {

	public FiltersExportPage() {
		super("EXPF", I18n._s("Export Profiling Filters"), ProfilingIconsPlugin.getImageDescriptor("profiling/items_export_wiz.png"), true);
		setMessage(I18n._ts(TextType.XGRP, "Export profiling filters to the local file system."));
	}
	
	@Override
	protected Collection<ProfilingExImportItem> getItems() {
		return Arrays.asList(ProfilingExImportItem.values());
	}

	@Override
	protected String getItemText(ProfilingExImportItem item) {
		return item.getDescription();
	}

	@Override
	protected Image getItemImage(ProfilingExImportItem item) {
		return item.getImage();
	}
	
	@Override
	protected String getFileExtension() {
		return "*.epi";
	}

	/**
	 * Returns false, leaving the file unwritten, when the user declines to overwrite or writing
	 * fails, and true after a successful save. The path is added to the history before the
	 * overwrite question, so it is kept even if the user cancels.
	 */
	public boolean performExport() {
		File expFile = new File(getFileSpec());
		updateLastUsedFiles(getFileSpec());
		if (expFile.exists() && !canOverwrite()) {
			if (!MessageDialog.openQuestion(getShell(), I18n._s("Confirm overwrite"), I18n._s("The file {0} does already exist. Do you want to overwrite it?", new Object[] {expFile.getAbsolutePath()}))) {
				return false; // cancels the export execution
			}
		}
		XMLMemento export = XMLMemento.createWriteRoot("PROFILING_EXPORT");
		// Selected items come from a hash set, so the order of sections in the file is not fixed.
		for (ProfilingExImportItem item : getSelectedItems()) {
			switch(item) {
			case CLASS_FILTERS:
				exportFilter(export, EntryType.CLASS_FILTER);
				break;
			case METHOD_FILTERS:
				exportFilter(export, EntryType.METHOD_FILTER);
				break;
			case METHOD_PARAMETERS:
				exportFilter(export, EntryType.METHOD_PARAMETER);
				break;
			case METHOD_PARAMETER_LISTS:
				ProfilingRuntime.getRuntime().getMethodParameterGroupStore().exportGroups(export);
				break;
			default:
			}
		}
		try {
			export.save(new FileWriter(expFile));
			return true;
		} catch (IOException e) {
			MessageDialog.openError(getShell(), I18n._s("Export Error"), e.getMessage());
			return false;
		}
	}
	
	private void exportFilter(XMLMemento export, EntryType type) {
		for (ProfilingFilterStoreType sType : ProfilingFilterStoreType.values()) {
			// Reuses the child for a store type if an earlier item already created it, so all
			// filter kinds of one store type end up in the same element.
			XMLMemento storeType = (XMLMemento)export.getChild(sType.name());
			if (storeType == null) {
				storeType = (XMLMemento)export.createChild(sType.name());
			}
			ProfilingRuntime.getRuntime().getFilterStore(sType).exportAll(storeType, type);
		}
	}

}
