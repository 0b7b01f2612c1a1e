/*
 * Imports profiling filters. It requires an existing file, parses it as an XML memento and feeds
 * the selected item kinds into the filter stores and the method parameter group store. Filters go
 * under a directory in each filter store that is named after the time of the import.
 */
package com.sap.jvm.profiling.ui.workbench.exports;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStore;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime.ProfilingFilterStoreType;

import java.io.File;
import java.io.FileReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.XMLMemento;

/**
 * Page that allows for specifying parameters for importing profiling filters from a file
 */
public class FiltersImportPage extends AbstractImExportPage<ProfilingExImportItem> {

	/** This is the message to be displayed when the import file is not valid */
	private String errorMessage;

	public FiltersImportPage() {
		super("IPF", I18n._s("Import Profiling Filters"), ProfilingIconsPlugin.getImageDescriptor("profiling/items_import_wiz.png"), false);
		setMessage(I18n._s("Import profiling filters from the local file system."));
	}

	@Override
	protected Image getItemImage(ProfilingExImportItem item) {
		return item.getImage();
	}

	@Override
	protected String getItemText(ProfilingExImportItem item) {
		return item.getDescription();
	}

	@Override
	protected Collection<ProfilingExImportItem> getItems() {
		return Arrays.asList(ProfilingExImportItem.values());
	}

	@Override
	protected String getFileExtension() {
		return "*.epi";
	}

	@Override
	protected String getInvalidContentMessage() {
		return errorMessage;
	}

	/**
	 * Also sets errorMessage as a side effect, which updatePageCompleteState reads through
	 * getInvalidContentMessage right after a false result. Because every combo change re-runs this
	 * check, the existence test follows the user's typing.
	 */
	@Override
	protected boolean isContentValid() {
		String filePath = getFileSpec();
		if (filePath == null || filePath.length() == 0) {
			errorMessage = I18n._s("Import file specification required!");
			return false;
		} else if (!new File(filePath).exists()) {
			errorMessage = I18n._s("The specified file is not available!");
			return false;
		}
		return true;
	}

	public boolean performImport() {
		// Computed once, so every selected item of one import lands in the same directory; the
		// pattern yields year.month.day_hour:minute:second after the prefix.
		String importDir = "import_" + new SimpleDateFormat("yyyy.MM.dd'_'HH:mm:ss").format(new Date(System.currentTimeMillis()));
		try {
			XMLMemento export = XMLMemento.createReadRoot(new FileReader(new File(getFileSpec())));
			// The path joins the history only after the file has been opened and parsed.
			updateLastUsedFiles(getFileSpec());
			for (ProfilingExImportItem item : getSelectedItems()) {
				switch(item) {
				case CLASS_FILTERS:
					importFilters(export, EntryType.CLASS_FILTER, importDir);
					break;
				case METHOD_FILTERS:
					importFilters(export, EntryType.METHOD_FILTER, importDir);
					break;
				case METHOD_PARAMETERS:
					importFilters(export, EntryType.METHOD_PARAMETER, importDir);
					break;
				case METHOD_PARAMETER_LISTS:
					ProfilingRuntime.getRuntime().getMethodParameterGroupStore().importGroups(export);
					break;
				default:
				}
			}
		} catch (Exception e) {
			// Any failure while reading, parsing or importing is reported in this single dialog,
			// and the false result keeps the wizard open.
			MessageDialog.openError(getShell(), I18n._s("Import Error"), I18n._s("The import could not be performed, supposedly the content of the specified file is not valid ({0})", new Object[] {e.getMessage()}));
			return false;
		}
		return true;
	}
	
	/**
	 * For every filter store type, creates the import directory below the store root if it is
	 * missing, then imports entries of the given type from the child named after that store type.
	 * The directory is looked up again after creation so it can be passed as the target.
	 */
	private void importFilters(XMLMemento export, EntryType type, String importDir) {
		for (ProfilingFilterStoreType sType : ProfilingFilterStoreType.values()) {
			XMLMemento storeImport = (XMLMemento)export.getChild(sType.name());
			ProfilingFilterStore<XMLMemento> store = ProfilingRuntime.getRuntime().getFilterStore(sType);
			if (store.getEntry(importDir) == null) {
				store.addDirectory(store.getRoot(), importDir, I18n._s("Imported filters..."));
			}
			store.importEntries(storeImport, store.getEntry(importDir), type);
		}
	}

}
