/*
 * A workbench preference page that lists every profiling filter store type in a table and opens a
 * filter-editing dialog for the chosen one. createContents builds an intro label, the table, an
 * Edit button and a description label. The Edit button and a double-click on a row both go through
 * showSelection to editFilterStore, while selecting a row updates the description via
 * showDescription. The table and description label are fields assigned in createContents, so the
 * listeners and helpers rely on it having run first.
 */
package com.sap.jvm.profiling.ui.workbench.preferences;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.snapshot.filter.ProfilingFilterStoreEntry.EntryType;
import com.sap.jvm.profiling.ui.filter.ClassFilterCompletionProvider;
import com.sap.jvm.profiling.ui.filter.FilterDialog;
import com.sap.jvm.profiling.ui.filter.MethodFilterCompletionProvider;
import com.sap.jvm.profiling.ui.icons.ProfilingIconsPlugin;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime.ProfilingFilterStoreType;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Profiling filters preference page.
 */
public class ProfilingFiltersPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	/** The preference table. */
	private Table tabStores;

	/** The description of the selected preference element. */
	private Label lblDescription;
	
	@Override
	public IPreferenceStore getPreferenceStore() {
		// Values are read from the profiling runtime's store rather than this plugin's own default
		// store.
		return ProfilingRuntime.getPreferenceStore();
	}

	@Override
	public void init(IWorkbench workbench) {
		// The page holds no values of its own, so the Restore Defaults and Apply buttons are
		// removed.
		noDefaultAndApplyButton();
		setTitle(I18n._s("Profiling Filters & Method Parameters"));
	}

	@Override
	protected Control createContents(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		label.setText(I18n._s("Allows you to manage the profiling filters used throughout the profiling sessions"));
		// A label with no text, used as a blank line below the intro text.
		label = new Label(parent, SWT.NONE);
		
		Composite cmpMain = new Composite(parent, SWT.NONE);
		cmpMain.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Two columns: the stores table on the left, the Edit button beside it on the right.
		cmpMain.setLayout(new GridLayout(2, false));
		
		tabStores = new Table(cmpMain, SWT.BORDER);
		tabStores.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// Rows are created before the listeners below are attached, each row carrying its store
		// type as data.
		fillStoresTableContent();
		
		Button but = new Button(cmpMain, SWT.PUSH);
		but.setText(I18n._s(" Edit... "));
		but.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		
		but.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				showSelection();
			}
		});
		
		tabStores.addMouseListener(new MouseAdapter() {
			
			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// getItem returns null for a point outside any row, so double-clicking empty table
				// space opens nothing.
				if (tabStores.getItem(new Point(e.x, e.y)) != null) {
					showSelection();
				}
			}
		});
		
		tabStores.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (tabStores.getSelectionCount() > 0) {
					// The table has no SWT.MULTI style, so at most one row is selected and index 0
					// is that row.
					showDescription(tabStores.getSelection()[0].getData());
				}
			}
		});
		
		label = new Label(parent, SWT.NONE);
		label.setText(I18n._s("Description: "));
		lblDescription = new Label(parent, SWT.WRAP | SWT.BORDER);
		lblDescription.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// The intro and description labels are added straight to parent, so parent rather than
		// cmpMain is the page's content.
		return parent;
	}
	
	/**
	 * Opens the editor for the selected filter store.
	 */
	private void showSelection() {
		if (tabStores.getSelectionCount() > 0) {
			TableItem selection = tabStores.getSelection()[0];
			if (selection.getData() != null) {
				editFilterStore((ProfilingFilterStoreType)selection.getData());
			}
		}
	}
	
	/**
	 * Sets the description for the given preference element {@code data}.
	 * 
	 * @param data
	 *            preference element.
	 */
	private void showDescription(Object data) {
		if (data == null) {
			// A row without data is described as the method parameter store.
			lblDescription.setText(I18n._s("The data store containing the method parameter lists."));
		} else {
			lblDescription.setText(((ProfilingFilterStoreType)data).getDescription());
		}
	}
	
	/**
	 * Fill the preferences table.
	 */
	private void fillStoresTableContent() {
		for (ProfilingFilterStoreType type : ProfilingFilterStoreType.values()) {
			TableItem item = new TableItem(tabStores, SWT.NONE);
			item.setText(type.getName());
			item.setImage(ProfilingIconsPlugin.getImage("navigation/filter_store.gif"));
			item.setData(type);
		}
	}
	
	/**
	 * Edit the filter store of the given {@code type}.
	 * 
	 * @param type
	 *            filter store type.
	 */
	private void editFilterStore(ProfilingFilterStoreType type) {
		// METHOD_PARAMETERS gets the "Method Parameters" title and METHOD_PARAMETER entries; OTHER
		// gets ALL entries; every other type gets FILTERS entries and the class/method filter
		// title. The store and its history both come from the runtime for the same type.
		FilterDialog dlg = new FilterDialog(getShell(), (type == ProfilingFilterStoreType.METHOD_PARAMETERS ? 
				I18n._s("Method Parameters") : I18n._s("Class/Method Filters")), 
				null, 
				ProfilingRuntime.getRuntime().getFilterStore(type), 
				ProfilingRuntime.getRuntime().getFilterHistory(type), 
				new ClassFilterCompletionProvider(null), 
				new MethodFilterCompletionProvider(null), 
				false, 
				false, 
				false, 
				true, 
				type == ProfilingFilterStoreType.METHOD_PARAMETERS ? 
				EntryType.METHOD_PARAMETER : 
				type == ProfilingFilterStoreType.OTHER ? EntryType.ALL : EntryType.FILTERS);
		
		dlg.open();
	}
}
