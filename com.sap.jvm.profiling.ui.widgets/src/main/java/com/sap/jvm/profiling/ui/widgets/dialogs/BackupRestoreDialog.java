package com.sap.jvm.profiling.ui.widgets.dialogs;

import com.sap.jvm.profiling.i18n.I18n;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog providing facilities for restoring settings
 * to previous state. 
 *
 * @param <C>	Type of restore item.
 */
public class BackupRestoreDialog<C> extends ListMessageDialog<C> {
	/*
	 * Buttons.
	 */
	private Button selectButton;
	private Button deselectButton;
	
	/**
	 * Constructor
	 * @param parentShell	Parent shell.
	 * @param title			Dialog title.
	 * @param msg			Dialog message.
	 * @param listContent	Interface to list content.
	 */
	protected BackupRestoreDialog(Shell parentShell, String title, String msg,
			IListContent<C> listContent) {
		super(parentShell, title, msg, listContent);
	}

	/**
	 * Open a backup restore dialog.
	 * @param <C>			Details type.
	 * @param shell			Parent shell.
	 * @param title			Dialog title.
	 * @param message		Dialog message.
	 * @param content		Dialog content.
	 * @return	True if dialog was applied, false if cancelled.
	 */
	public static <C> boolean openBackupRestoreDialog(Shell shell, String title,
			String message, IListContent<C> content) {
		
		// True only if the dialog was closed with OK.
		return new BackupRestoreDialog<C>(shell, title, message, content).open() 
			== OK;
	}

	@Override
	protected void createListButtons(Composite parent) {
	
		// set grid layout
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		parent.setLayout(layout);

		// filler
		Label label = new Label(parent, SWT.NONE);
		label.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		// 'Select All' button
		selectButton = new Button(parent, SWT.PUSH);
		selectButton.setText(I18n._ts(I18n.TextType.XBUT, "Select All")); //$NON-NLS-1$
		selectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setAllChecked(true);
				getButton(OK).setEnabled(isAnyChecked());
			}
		});
 		
 		// 'Deselect All' button
		deselectButton = new Button(parent, SWT.PUSH);
		deselectButton.setText(I18n._ts(I18n.TextType.XBUT, "Deselect All")); //$NON-NLS-1$
		deselectButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				setAllChecked(false);
				getButton(OK).setEnabled(isAnyChecked());
			}
		});
		
	 	// set button layout
 		GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
 		// Both buttons get the larger of 61 dialog units and the preferred width of the Deselect
 		// All button.
 		int widthHint = convertHorizontalDLUsToPixels(61);
 		Point minSize = deselectButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
 		data.widthHint = Math.max(widthHint, minSize.x);
 		deselectButton.setLayoutData(data);
 		selectButton.setLayoutData(data);
	}

	@Override
	protected Button createButton(Composite parent, int id, String label,
			boolean defaultButton) {
		if (id == OK) {
			Button okButton = super.createButton(parent, id, label, defaultButton);
			// OK starts disabled because nothing is checked yet. The select buttons and
			// selectionChanged enable it only while at least one item is checked.
			okButton.setEnabled(false);
			return okButton;
		}
		
		return super.createButton(parent, id, label, defaultButton);
	}
	
	@Override
	protected String getListOperationText() {
		return I18n._ts(I18n.TextType.XFLD, "Select items to restore:"); //$NON-NLS-1$
	}

	@Override
	protected boolean isCheckList() {
		return true;
	}

	@Override
	protected void selectionChanged(C item, boolean selected, boolean checked) {
		getButton(OK).setEnabled(isAnyChecked());
	}

	@Override
	protected void okPressed() {
		
		// Runs the action for each checked item before closing. If an action throws,
		// super.okPressed is not reached and the dialog stays open.
		for (C i : getCheckedItems()) {
			getListContent().action(i);
		}
		
		super.okPressed();
	}



}
