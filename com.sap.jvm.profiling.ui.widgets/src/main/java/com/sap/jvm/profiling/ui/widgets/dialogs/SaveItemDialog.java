/*
 * Confirmation dialog that lists items, with a Save button beside the list that runs the list
 * content's action on the current selection. After each save the list is refreshed, and the button
 * stays enabled only while items remain. Selecting or deselecting an item also toggles the button.
 */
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

public class SaveItemDialog<C> extends ListMessageDialog<C> {
    private Button saveButton;
    
    /**
     * Returns true only when open() returns 0.
     */
    public static <C> boolean openSaveItemDialog(Shell shell, String title,
                                                 String message, IListContent<C> content) {
        return (new SaveItemDialog<C>(shell, title, message, content).open() == 0);
    }
    
    protected SaveItemDialog(Shell parentShell, String title, String msg,
                             IListContent<C> listContent) {
        super(parentShell, title, msg, listContent);
    }
    
    @Override
    protected void selectionChanged(C item, boolean selected, boolean checked) {
        // Save follows the selection state; the checked flag is ignored.
        saveButton.setEnabled(selected);
    }
    
    @Override
    protected void createListButtons(Composite parent) {
        GridLayout layout = new GridLayout(2, false);
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        parent.setLayout(layout);
        
        // A filler label takes the spare width of the first column, pushing Save to the right.
        new Label(parent, SWT.NONE).setLayoutData(new GridData(GridData.FILL_BOTH));
        
        saveButton = new Button(parent, SWT.PUSH);
        saveButton.setText(I18n._s("Save"));
        saveButton.setEnabled(false);
        
        saveButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                getListContent().action(getSelection());
                refresh();
                // After acting and refreshing, Save stays enabled only while the list still has
                // items, so an emptied list disables it.
                saveButton.setEnabled(getListContent().getListItems().length > 0);
            }
        });
        
        GridData data = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
        int widthHint = convertHorizontalDLUsToPixels(61);
        Point minSize = saveButton.computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        // The button is at least 61 dialog units wide and wider if its label needs it, e.g. 92
        // pixels from the units against 70 for the text gives 92.
        data.widthHint = Math.max(widthHint, minSize.x);
        saveButton.setLayoutData(data);
    }

	/* (non-Javadoc)
	 * @see com.sap.jvm.profiling.ui.widgets.dialogs.ListMessageDialog#getListOperationText()
	 */
	protected String getListOperationText() {
		// Caption text supplied to ListMessageDialog for the list operation.
		return I18n._s("Select to save:");
	}
}
