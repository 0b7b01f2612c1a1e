/*
 * Provides a reusable wizard page where the user picks some or all items of type T and names a
 * file, for both import and export. Subclasses supply the items and the file extension.
 * createControl builds the radio buttons, a checkable item table and a file combo, and every
 * listener ends in updatePageCompleteState, which decides whether the page is complete.
 * selectedItems is the shared state: in All mode it holds every item, and in Choose mode it
 * follows the checked table rows. The file combo is backed by a per-extension history in the
 * plugin preference store, refreshed by updateLastUsedFiles.
 */
package com.sap.jvm.profiling.ui.workbench.exports;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.ui.runtime.ProfilingRuntime;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public abstract class AbstractImExportPage<T> extends WizardPage {
	
	/**
	 * True places the file controls and an overwrite checkbox below the item table; false places
	 * the file controls above the radio buttons and creates no overwrite checkbox.
	 */
	protected boolean isExportPage;
	/**
	 * The file extension is appended to form the preference key, so every page returning "*.epi"
	 * reads and writes the same history under EXPORT_FILES_[*.epi.
	 */
	private static final String PRF_KEY_PREFIX="EXPORT_FILES_[";
	private Button butAll;
	private Button butChoose;
	private Button butOverwrites;
	/**
	 * Items the finish action will process; it starts empty and is filled in createControl to
	 * match the initially selected All radio.
	 */
	private Set<T> selectedItems;
	private Table tableItems;
	private Combo cmbExportFile;
	
	protected AbstractImExportPage(String pageName, String title, ImageDescriptor titleImage, boolean isExportPage) {
		super(pageName, title, titleImage);
		selectedItems=new HashSet<T>();
		this.isExportPage=isExportPage;
	}
	
	@Override
	public void createControl(Composite parent) {
		// The page starts in All mode, so every item is selected before any widget exists.
		selectedItems.addAll(getItems());
		// main composite
		Composite content = new Composite(parent, SWT.NULL);
		content.setLayout(new GridLayout(1, false));
		if (!isExportPage) {
			createFileSpecUI(content);
			Label lblSpace = new Label(content, SWT.NULL);
			lblSpace.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
		// all items radio button
		butAll = new Button(content, SWT.RADIO);
		butAll.setText(isExportPage?I18n._ts(TextType.XRBL, "Export All"):I18n._ts(TextType.XRBL, "Import All"));
		butAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// All is the default mode; butChoose stays unselected and the table rows start unchecked,
		// so the check marks do not reflect the selection until Choose mode is entered.
		butAll.setSelection(true);
		butAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (butAll.getSelection()) {
					// Going back to All re-adds every item but leaves the table check marks as
					// they are.
					selectedItems.addAll(getItems());
					updatePageCompleteState();
				}
			}
		});
		// choose items radio button
		butChoose = new Button(content, SWT.RADIO);
		if (isExportPage) {
			butChoose.setText(I18n._ts(TextType.XRBL, "Choose the specific items to export"));
		} else {
			butChoose.setText(I18n._ts(TextType.XRBL, "Choose the specific items to import"));
		}
		butChoose.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		butChoose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (butChoose.getSelection()) {
					// force makes setChooseMode rebuild the selection from the current check marks
					// even though the radio already shows Choose.
					setChooseMode(true);
					updatePageCompleteState();
				}
			}
		});
		// items table group box
		Group grItems = new Group(content, SWT.NULL);
		grItems.setText(I18n._ts(TextType.XGRP, " Items "));
		grItems.setLayoutData(new GridData(GridData.FILL_BOTH));
		grItems.setLayout(new GridLayout());
		tableItems = new Table(grItems, SWT.CHECK | SWT.BORDER);
		tableItems.setHeaderVisible(false);
		tableItems.setLinesVisible(false);
		tableItems.setLayoutData(new GridData(GridData.FILL_BOTH));
		Label lblDescription = new Label(grItems, SWT.NULL);
		lblDescription.setText(I18n._ts(TextType.XFLD, "Description:"));
		lblDescription.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Text txtDescription = new Text(grItems, SWT.MULTI | SWT.BORDER);
		txtDescription.setEnabled(false);
		txtDescription.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		txtDescription.setText("\n");
		// select all / deselect all buttons
		Composite cmpButtons = new Composite(grItems, SWT.NULL);
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginWidth = 0;
		cmpButtons.setLayout(layout);
		// The nested equal-width two-column composite gives Select All and Deselect All the same
		// width without stretching them across the group.
		cmpButtons = new Composite(cmpButtons, SWT.NULL);
		cmpButtons.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false));
		layout = new GridLayout(2, true);
		layout.marginLeft = 0;
		layout.marginWidth = 0;
		cmpButtons.setLayout(layout);
		Button butSelectAll = new Button(cmpButtons, SWT.PUSH);
		butSelectAll.setText(I18n._ts(TextType.XBUT, "Select All"));
		butSelectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button butDeselectAll = new Button(cmpButtons, SWT.PUSH);
		butDeselectAll.setText(I18n._ts(TextType.XBUT, "Deselect All"));
		butDeselectAll.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// add item selection listeners, completes items group
		completeItemsGroup(txtDescription, butSelectAll, butDeselectAll);
		if (isExportPage) {
			Label lblSpace = new Label(content, SWT.NULL);
			lblSpace.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			createFileSpecUI(content);
		}
		setControl(content);
		// Runs only after the file controls exist, because the check reads cmbExportFile.
		updatePageCompleteState();
		getShell().setText("Hallo");
	}

	private void  createFileSpecUI(Composite content) {
		// file composite 
		Composite cmpFile = new Composite(content, SWT.NULL);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginLeft = 0;
		layout.marginWidth = 0;
		cmpFile.setLayout(layout);
		cmpFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Label lblFile = new Label(cmpFile, SWT.NULL);
		lblFile.setText(isExportPage?I18n._ts(TextType.XFLD, "To file: "):I18n._ts(TextType.XFLD, "From file:"));
		lblFile.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
		cmbExportFile = new Combo(cmpFile, SWT.NONE);
		cmbExportFile.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		// browse button
		Button butBrowse = new Button(cmpFile, SWT.PUSH);
		butBrowse.setText(I18n._ts(TextType.XBUT, "Browse"));
		butBrowse.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, false, false));
		// Loads the history into the combo before the modify listener is attached, so this first
		// fill does not trigger a completeness check.
		updateLastUsedFiles(null);
		butBrowse.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(butChoose.getShell(), SWT.SAVE | SWT.MULTI);
				dlg.setFilterExtensions(new String[] { getFileExtension() });
				String file = dlg.open();
				if (file != null) {
					// Setting the chosen path as the combo text fires the modify listener, which
					// re-validates the page.
					updateLastUsedFiles(file);
				}
			}
		});
		// export file combo
		cmbExportFile.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				updatePageCompleteState();
			}
		});
		if (isExportPage) {
			butOverwrites = new Button(content, SWT.CHECK);
			butOverwrites.setText(I18n._ts(TextType.XCKL, "Overwrite existing files without warning"));
			butOverwrites.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		}
	}
	
	/**
	 * Reloads the table from getItems for subclasses whose item set changes. Every new row is
	 * unchecked, and the selection is refilled with all items only in All mode, so in Choose mode
	 * it stays empty until rows are checked again.
	 */
	protected void rebuildItems() {
		selectedItems.clear();
		if (butAll.getSelection()) {
			selectedItems.addAll(getItems());
		}
		tableItems.removeAll();
		for (T item : getItems()) {
			TableItem i = new TableItem(tableItems, SWT.NONE);
			i.setData(item);
			i.setText(getItemText(item));
			i.setImage(getItemImage(item));
		}
		updatePageCompleteState();
	}
	
	public boolean isAllSelected() {
		return butAll.getSelection();
	}
	
	/**
	 * An empty result here is what updatePageCompleteState reports as an unset file.
	 */
	public String getFileSpec() {
		return cmbExportFile.getText().trim();
	}
	
	/**
	 * butOverwrites is created only when isExportPage is true.
	 */
	public boolean canOverwrite() {
		return butOverwrites.getSelection();
	}
	
	/**
	 * Rebuilds the combo from the semicolon-separated history stored under the extension's key.
	 * When file is non-null, its trimmed value moves to the front and the list is saved back. For
	 * example, stored "a.epi;b.epi" with file "b.epi" gives combo entries b.epi and a.epi, selects
	 * b.epi, and stores "b.epi;a.epi".
	 */
	protected void updateLastUsedFiles(String file) {
		cmbExportFile.removeAll();
		IPreferenceStore store = ProfilingRuntime.getPreferenceStore();
		String key = PRF_KEY_PREFIX + getFileExtension();
		String lastUsedFiles = store.getString(key);
		String newFile = file != null ? file.trim() : null;
		if (lastUsedFiles != null && lastUsedFiles.length() > 0) {
			List<String> list = new ArrayList<String>();
			for (String i : lastUsedFiles.split(";")) {
				list.add(i);
			}
			if (newFile != null) {
				// Removing the path first keeps a reused path from appearing twice.
				list.remove(newFile);
				list.add(0, newFile);
				if (list.size() > 5) {
					for (int i = 0; i < list.size() - 5; i++) {
						list.remove(5 + i);
					}
				}
			}
			StringBuffer newFiles = new StringBuffer(list.get(0));
			cmbExportFile.add(list.get(0));
			for (int i = 1; i < list.size(); i++) {
				newFiles.append(";");
				newFiles.append(list.get(i));
				cmbExportFile.add(list.get(i));
			}
			cmbExportFile.select(0);
			store.setValue(key, newFiles.toString());
		} else {
			if (newFile != null) {
				cmbExportFile.setText(newFile);
				store.setValue(key, newFile);
			}
		}
	}
	
	private void completeItemsGroup(final Text txtDescription, final Button butSelectAll, final Button butDeselectAll) {
		// Each row keeps its item as data, so the listeners can map check marks back to T.
		for (T item : getItems()) {
			TableItem i = new TableItem(tableItems, SWT.NONE);
			i.setData(item);
			i.setText(getItemText(item));
			i.setImage(getItemImage(item));
		}
		tableItems.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only checkbox toggles change the selection; a plain row selection is ignored.
				if (e.detail == SWT.CHECK) {
					// On the first toggle, switching to Choose mode rebuilds the selection from
					// all check marks, which already include this toggle. The add or remove below
					// then repeats it, which is harmless in a set.
					setChooseMode(false);
					TableItem i = (TableItem)e.item;
					if (i.getChecked()) {
						selectedItems.add((T)i.getData());
					} else {
						selectedItems.remove((T)i.getData());
					}
					updatePageCompleteState();
				}
			}
		});
		butSelectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Leaves All mode first so the radio buttons agree with the explicit selection.
				setChooseMode(false);
				selectedItems.addAll(getItems());
				for (TableItem i : tableItems.getItems()) {
					i.setChecked(true);
				}
				updatePageCompleteState();
			}
		});
		butDeselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				setChooseMode(false);
				selectedItems.clear();
				for (TableItem i : tableItems.getItems()) {
					i.setChecked(false);
				}
				updatePageCompleteState();
			}
		});
	}

	/**
	 * Rebuilds selectedItems from the checked rows and selects the Choose radio. Without force,
	 * nothing happens when Choose is already selected, so the table listener's incremental updates
	 * are not overwritten.
	 */
	private void setChooseMode(boolean force) {
		if (!butChoose.getSelection() || force) {										
			selectedItems.clear();
			for (TableItem item : tableItems.getItems()) {
				if (item.getChecked()) {
					selectedItems.add((T)item.getData());
				}
			}
			butAll.setSelection(false);
			butChoose.setSelection(true);
		}
	}
	
	/**
	 * Checks in a fixed priority: subclass content validity, then a non-empty selection, then a
	 * non-blank file. The first failure sets the error message and marks the page incomplete.
	 * Because isContentValid runs before getInvalidContentMessage, a subclass may compute its
	 * message inside isContentValid.
	 */
	private void updatePageCompleteState() {
		if (!isContentValid()) {
			setErrorMessage(getInvalidContentMessage());
			setPageComplete(false);
		} else if (selectedItems.isEmpty()) {
			if (isExportPage) {
				setErrorMessage(I18n._s("There is nothing to be exported!"));
			} else {
				setErrorMessage(I18n._s("There is nothing to be imported!"));
			}
			setPageComplete(false);
		} else if (cmbExportFile.getText().trim().length() == 0) {
			if (isExportPage) {
				setErrorMessage(I18n._s("The export file is not set! "));
			} else {
				setErrorMessage(I18n._s("The import file is not set! "));
			}
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}
	
	protected String getItemText(T item) {
		return item.toString();
	}
	
	protected Image getItemImage(T item) {
		return null;
	}
	
	protected abstract Collection<T> getItems();
	
	protected abstract String getFileExtension();
	
	/**
	 * Returns the field itself, so changes made by callers change the page's selection.
	 */
	protected Set<T> getSelectedItems() {
		return selectedItems;
	}
	
	/**
	 * Consulted only when isContentValid returns false.
	 */
	protected String getInvalidContentMessage() {
		return null;
	}
	
	protected boolean isContentValid() {
		return true;
	}
	
}
